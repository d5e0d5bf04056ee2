// Stand-in for Minecraft's BuiltInLootTables: ids of vanilla loot tables.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_78697_ = new ResourceLocation("minecraft", "chests/bastion_treasure");
    public static final ResourceLocation f_78760_ = new ResourceLocation("minecraft", "chests/nether_bridge");
}
