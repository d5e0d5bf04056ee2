// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their "minecraft" ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft, each entry here sets only strength and a few collision, occlusion or
 * random-tick flags, with no light, sound or tool needs; blocks such as magma_block, soul_torch,
 * skeleton_skull, blast_furnace and lava_cauldron are plain Blocks, so magma does not hurt
 * entities standing on it and the torch and shroomlight give no light.
 */
public class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(props(0.0F, 0.0F).m_60910_().m_222994_()));
    public static final Block f_49990_ = register("water",
            new LiquidBlock(() -> Fluids.f_76193_, () -> Items.f_42447_, props(100.0F, 100.0F).m_60910_().m_222994_()));
    public static final Block f_49991_ = register("lava",
            new LiquidBlock(() -> Fluids.f_76195_, () -> Items.f_42448_, props(100.0F, 100.0F).m_60910_().m_222994_()));
    public static final Block f_50075_ = register("gold_block", new Block(props(3.0F, 6.0F)));
    public static final Block f_50080_ = register("obsidian", new Block(props(50.0F, 1200.0F)));
    public static final Block f_50083_ = register("fire", new BaseFireBlock(props(0.0F, 0.0F).m_60910_()));
    public static final Block f_50084_ = register("soul_fire", new BaseFireBlock(props(0.0F, 0.0F).m_60910_()));
    public static final Block f_50085_ = register("spawner", new SpawnerBlock(props(5.0F, 5.0F).m_60955_()));
    public static final Block f_50087_ = register("chest", new ChestBlock(props(2.5F, 2.5F)));
    public static final Block f_50128_ = register("cactus", new CactusBlock(props(0.4F, 0.4F).m_60977_()));
    public static final Block f_50130_ = register("sugar_cane", new SugarCaneBlock(props(0.0F, 0.0F).m_60910_().m_60977_()));
    public static final Block f_50135_ = register("soul_sand", new Block(props(0.5F, 0.5F)));
    public static final Block f_50136_ = register("soul_soil", new Block(props(0.5F, 0.5F)));
    public static final Block f_50138_ = register("polished_basalt", new Block(props(1.25F, 4.2F)));
    public static final Block f_50139_ = register("soul_torch", new Block(props(0.0F, 0.0F).m_60910_()));
    public static final Block f_50197_ = register("nether_bricks", new Block(props(2.0F, 6.0F)));
    public static final Block f_50198_ = register("nether_brick_fence", new Block(props(2.0F, 6.0F)));
    public static final Block f_50259_ = register("end_stone", new Block(props(3.0F, 9.0F)));
    public static final Block f_50310_ = register("skeleton_skull", new Block(props(1.0F, 1.0F)));
    public static final Block f_50450_ = register("magma_block", new Block(props(0.5F, 0.5F)));
    public static final Block f_50330_ = register("redstone_block", new PoweredBlock(props(5.0F, 6.0F)));
    public static final Block f_50452_ = register("red_nether_bricks", new Block(props(2.0F, 6.0F)));
    public static final Block f_50497_ = register("blast_furnace", new Block(props(3.5F, 3.5F)));
    public static final Block f_50543_ = register("iron_block", new Block(props(5.0F, 6.0F)));
    public static final Block f_50568_ = register("blue_ice", new Block(props(2.8F, 2.8F)));
    public static final Block f_50682_ = register("soul_lantern", new LanternBlock(props(3.5F, 3.5F).m_60955_()));
    public static final Block f_50684_ = register("soul_campfire", new Block(props(2.0F, 2.0F).m_60955_()));
    public static final Block f_50701_ = register("shroomlight", new Block(props(1.0F, 1.0F)));
    public static final Block f_50706_ = register("gilded_blackstone", new Block(props(1.5F, 6.0F)));
    public static final Block f_50712_ = register("chiseled_nether_bricks", new Block(props(2.0F, 6.0F)));
    public static final Block f_50713_ = register("cracked_nether_bricks", new Block(props(2.0F, 6.0F)));
    public static final Block f_50723_ = register("crying_obsidian", new Block(props(50.0F, 1200.0F)));
    public static final Block f_50730_ = register("blackstone", new Block(props(1.5F, 6.0F)));
    public static final Block f_50734_ = register("polished_blackstone", new Block(props(2.0F, 6.0F)));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(props(1.5F, 6.0F)));
    public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(props(1.5F, 6.0F)));
    public static final Block f_152477_ = register("lava_cauldron", new Block(props(2.0F, 2.0F).m_60955_()));

    private static Properties props(float destroyTime, float explosionResistance) {
        return Properties.m_284310_().m_60913_(destroyTime, explosionResistance);
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
