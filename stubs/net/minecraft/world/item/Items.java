// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their "minecraft" ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers each item in the Forge item registry under the minecraft namespace when the class
 * loads, but with simplified kinds and properties. Most entries are plain Item objects where the
 * game uses block items or special item classes, so using them on a block returns PASS and places
 * nothing; only the four built with BlockItem can place their block. Shears and elytra stack to 1
 * here without the durability the game gives them, and the music disc lacks the RARE rarity it has
 * in the game.
 */
public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42153_ = register("redstone_block", new Item(new Item.Properties()));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42363_ = register("blue_ice", new BlockItem(Blocks.f_50568_, new Item.Properties()));
    public static final Item f_42201_ = register("packed_ice", new Item(new Item.Properties()));
    public static final Item f_41980_ = register("ice", new Item(new Item.Properties()));
    public static final Item f_41981_ = register("snow_block", new Item(new Item.Properties()));
    public static final Item f_42452_ = register("snowball", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_41982_ = register("cactus", new BlockItem(Blocks.f_50128_, new Item.Properties()));
    public static final Item f_41902_ = register("sponge", new Item(new Item.Properties()));
    public static final Item f_41903_ = register("wet_sponge", new Item(new Item.Properties()));
    public static final Item f_42575_ = register("melon_slice", new Item(new Item.Properties()));
    public static final Item f_42028_ = register("melon", new Item(new Item.Properties()));
    public static final Item f_42588_ = register("nether_wart", new Item(new Item.Properties()));
    public static final Item f_42259_ = register("nether_wart_block", new Item(new Item.Properties()));
    public static final Item f_42260_ = register("warped_wart_block", new Item(new Item.Properties()));
    public static final Item f_42586_ = register("ghast_tear", new Item(new Item.Properties()));
    public static final Item f_41954_ = register("sugar_cane", new BlockItem(Blocks.f_50130_, new Item.Properties()));
    public static final Item f_41955_ = register("kelp", new Item(new Item.Properties()));
    public static final Item f_41956_ = register("bamboo", new Item(new Item.Properties()));
    public static final Item f_41957_ = register("vine", new Item(new Item.Properties()));
    public static final Item f_41906_ = register("grass", new Item(new Item.Properties()));
    public static final Item f_41907_ = register("fern", new Item(new Item.Properties()));
    public static final Item f_41908_ = register("dead_bush", new Item(new Item.Properties()));
    public static final Item f_41910_ = register("sea_pickle", new Item(new Item.Properties()));
    public static final Item f_41843_ = register("oak_leaves", new Item(new Item.Properties()));
    public static final Item f_41844_ = register("spruce_leaves", new Item(new Item.Properties()));
    public static final Item f_41894_ = register("birch_leaves", new Item(new Item.Properties()));
    public static final Item f_41895_ = register("jungle_leaves", new Item(new Item.Properties()));
    /**
     * The game's honey bottle leaves a glass bottle behind; with no remainder set here,
     * getCraftingRemainingItem on it gives the empty stack.
     */
    public static final Item f_42783_ = register("honey_bottle", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_151041_ = register("lightning_rod", new Item(new Item.Properties()));
    public static final Item f_41960_ = register("crafting_table", new Item(new Item.Properties()));
    public static final Item f_41962_ = register("furnace", new Item(new Item.Properties()));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42545_ = register("ender_eye", new Item(new Item.Properties()));
    public static final Item f_41869_ = register("piston", new Item(new Item.Properties()));
    public static final Item f_42749_ = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42146_ = register("anvil", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42692_ = register("quartz", new Item(new Item.Properties()));
    /**
     * The game's compass stacks to 64; this one stacks to 1.
     */
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42525_ = register("glowstone_dust", new Item(new Item.Properties()));
    public static final Item f_42102_ = register("end_stone", new BlockItem(Blocks.f_50259_, new Item.Properties()));
    public static final Item f_42103_ = register("end_stone_bricks", new Item(new Item.Properties()));
    public static final Item f_42104_ = register("dragon_egg", new Item(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final Item f_42730_ = register("chorus_fruit", new Item(new Item.Properties()));
    public static final Item f_42731_ = register("popped_chorus_fruit", new Item(new Item.Properties()));
    public static final Item f_41999_ = register("end_rod", new Item(new Item.Properties()));
    public static final Item f_42003_ = register("chorus_flower", new Item(new Item.Properties()));
    public static final Item f_42004_ = register("purpur_block", new Item(new Item.Properties()));
    public static final Item f_42754_ = register("music_disc_blocks", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_151049_ = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item f_220224_ = register("echo_shard", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_41959_ = register("diamond_block", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42110_ = register("emerald_block", new Item(new Item.Properties()));
    public static final Item f_42419_ = register("netherite_scrap", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42791_ = register("netherite_block", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42748_ = register("shulker_shell", new Item(new Item.Properties()));
    public static final Item f_42735_ = register("dragon_breath", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42729_ = register("end_crystal", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42065_ = register("beacon", new Item(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final Item f_42683_ = register("dragon_head", new Item(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final Item f_42741_ = register("elytra", new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private Items() {
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
