// Stand-in for Forge's ForgeHooks: the furnace burn time of an item stack.
package net.minecraftforge.common;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeHooks {
    /** Vanilla fuels by item id, in ticks (a furnace smelts one item per 200 ticks). */
    private static final Map<String, Integer> VANILLA_BURN_TIMES = Map.ofEntries(
            Map.entry("minecraft:lava_bucket", 20000),
            Map.entry("minecraft:coal_block", 16000),
            Map.entry("minecraft:dried_kelp_block", 4001),
            Map.entry("minecraft:blaze_rod", 2400),
            Map.entry("minecraft:coal", 1600),
            Map.entry("minecraft:charcoal", 1600),
            Map.entry("minecraft:crafting_table", 300),
            Map.entry("minecraft:oak_planks", 300),
            Map.entry("minecraft:oak_log", 300),
            Map.entry("minecraft:stick", 100),
            Map.entry("minecraft:dead_bush", 100),
            Map.entry("minecraft:bamboo", 50));

    private ForgeHooks() {
    }

    /** The item's own burn time if it sets one (anything but -1), else the vanilla fuel time, else 0. */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        if (stack.m_41619_()) return 0;
        Item item = stack.m_41720_();
        int own = item.getBurnTime(stack, recipeType);
        if (own != -1) return Math.max(own, 0);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id == null ? 0 : VANILLA_BURN_TIMES.getOrDefault(id.toString(), 0);
    }
}
