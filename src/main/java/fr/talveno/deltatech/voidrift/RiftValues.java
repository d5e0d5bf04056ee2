/*
 * Prices item stacks. A lazily built map gives fixed per-item values, and any other item is priced
 * by its rarity. valueOf multiplies the per-item value by the stack count.
 */
package fr.talveno.deltatech.voidrift;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Item value table. Values are per item; unlisted items fall back to a value
 * by rarity.
 */
public final class RiftValues {

    /**
     * Null until the first call to values(), then reused for the rest of the session.
     */
    private static Map<Item, Long> values;

    private RiftValues() { }

    private static void put(Map<Item, Long> map, Item item, long value) {
        map.put(item, value);
    }

    /**
     * Looks the id up in the Forge item registry. Ids that resolve to nothing, or to the item
     * compared against, are skipped, so an absent item simply stays unlisted.
     */
    private static void put(Map<Item, Long> map, String id, long value) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item != null && item != net.minecraft.world.item.Items.f_41852_) {
            map.put(item, value);
        }
    }

    /**
     * Built once. Ids must resolve by the first call, or they stay priced by rarity. A later put
     * for the same item overwrites the earlier value.
     */
    private static Map<Item, Long> values() {
        if (values != null) return values;
        Map<Item, Long> map = new HashMap<>();
        // Vanilla items
        put(map, net.minecraft.world.item.Items.f_42102_, 1_000L);
        put(map, net.minecraft.world.item.Items.f_42103_, 1_500L);
        put(map, net.minecraft.world.item.Items.f_42730_, 4_000L);
        put(map, net.minecraft.world.item.Items.f_42731_, 10_000L);
        put(map, net.minecraft.world.item.Items.f_42003_, 20_000L);
        put(map, net.minecraft.world.item.Items.f_42004_, 6_000L);
        put(map, net.minecraft.world.item.Items.f_41999_, 10_000L);
        put(map, net.minecraft.world.item.Items.f_42754_, 60_000L);
        put(map, net.minecraft.world.item.Items.f_42584_, 50_000L);
        put(map, net.minecraft.world.item.Items.f_42545_, 120_000L);
        put(map, net.minecraft.world.item.Items.f_42585_, 25_000L);
        put(map, net.minecraft.world.item.Items.f_42593_, 10_000L);
        put(map, net.minecraft.world.item.Items.f_42525_, 6_000L);
        put(map, net.minecraft.world.item.Items.f_42451_, 3_000L);
        put(map, net.minecraft.world.item.Items.f_42153_, 27_000L);
        put(map, net.minecraft.world.item.Items.f_151049_, 20_000L);
        put(map, net.minecraft.world.item.Items.f_220224_, 2_000_000L);
        put(map, net.minecraft.world.item.Items.f_42415_, 250_000L);
        put(map, net.minecraft.world.item.Items.f_41959_, 2_250_000L);
        put(map, net.minecraft.world.item.Items.f_42616_, 150_000L);
        put(map, net.minecraft.world.item.Items.f_42110_, 1_350_000L);
        put(map, net.minecraft.world.item.Items.f_42419_, 1_000_000L);
        put(map, net.minecraft.world.item.Items.f_42418_, 5_000_000L);
        put(map, net.minecraft.world.item.Items.f_42791_, 45_000_000L);
        put(map, net.minecraft.world.item.Items.f_42748_, 500_000L);
        put(map, net.minecraft.world.item.Items.f_42735_, 800_000L);
        put(map, net.minecraft.world.item.Items.f_42729_, 1_500_000L);
        put(map, net.minecraft.world.item.Items.f_42686_, 80_000_000L);
        put(map, net.minecraft.world.item.Items.f_42065_, 90_000_000L);
        put(map, net.minecraft.world.item.Items.f_42683_, 25_000_000L);
        put(map, net.minecraft.world.item.Items.f_42741_, 120_000_000L);
        put(map, net.minecraft.world.item.Items.f_42104_, 300_000_000L);
        // Deltatech materials
        put(map, "deltatech:void_shard", 2_000_000L);
        put(map, "deltatech:strange_matter", 4_000_000L);
        put(map, "deltatech:excited_matter", 8_000_000L);
        put(map, "deltatech:space_time_fragment", 6_000_000L);
        put(map, "deltatech:dark_matter_cell", 30_000_000L);
        put(map, "deltatech:temporal_crystal", 12_000_000L);
        put(map, "deltatech:resonant_crystal", 3_000_000L);
        put(map, "deltatech:uranium", 200_000L);
        put(map, "deltatech:enriched_uranium", 800_000L);
        put(map, "deltatech:improved_uranium", 3_000_000L);
        put(map, "deltatech:stellar_alloy_ingot", 10_000_000L);
        values = map;
        return values;
    }

    /** Value of the whole stack; 0 for an empty stack. */
    public static long valueOf(ItemStack stack) {
        if (stack.m_41619_()) return 0L;
        Long fixed = values().get(stack.m_41720_());
        long each;
        if (fixed != null) {
            each = fixed;
        } else {
            // Unlisted items: value by rarity.
            Rarity rarity = stack.m_41791_();
            // Common and any other rarity fall back to 2,000. For example, 16 unlisted uncommon
            // items are worth 16 × 25,000 = 400,000.
            each = switch (rarity) {
                case UNCOMMON -> 25_000L;
                case RARE -> 250_000L;
                case EPIC -> 2_500_000L;
                default -> 2_000L;
            };
        }
        // A listed item worth 1,000 in a stack of 64 gives 64,000.
        return each * stack.m_41613_();
    }
}
