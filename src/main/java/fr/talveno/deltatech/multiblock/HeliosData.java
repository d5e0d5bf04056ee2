package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.registry.ModItems;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-global progress of the orbital station project: one delivery counter per
 * required module. Saved in the overworld data storage.
 */
public class HeliosData extends SavedData {
    /**
     * Storage key in the overworld's data; renaming it orphans existing progress.
     */
    private static final String NAME = "deltatech_helios";

    public enum Module {
        /**
         * Ids are the save keys, and the counts are the totals needed: 16 + 8 + 1 + 4 = 29
         * deliveries in all. Items are looked up through suppliers on each call.
         */
        MIRROR("mirror", 16, () -> ModItems.SOLAR_MIRROR_SEGMENT.get()),
        SHIELD("shield", 8, () -> ModItems.HEAT_SHIELD_PANEL.get()),
        CORE("core", 1, () -> ModItems.STATION_HABITAT_CORE.get()),
        LENS("lens", 4, () -> ModItems.ORBITAL_FOCUSING_LENS.get());

        public final String id;
        public final int required;
        private final Supplier<Item> item;

        Module(String id, int required, Supplier<Item> item) {
            this.id = id;
            this.required = required;
            this.item = item;
        }

        public Item item() { return item.get(); }

        /** The module carried by {@code stack}, or {@code null} for any other item. */
        public static Module of(ItemStack stack) {
            // Empty stacks and unmatched items give null, so callers must check.
            for (Module m : values()) {
                if (!stack.m_41619_() && stack.m_150930_(m.item())) return m;
            }
            return null;
        }
    }

    /**
     * Indexed by ordinal. Saving goes by id, so reordering the enum keeps saved counts.
     */
    private final int[] delivered = new int[Module.values().length];

    public static HeliosData get(MinecraftServer server) {
        // Always uses the overworld's storage, whichever level asks, so all dimensions share one
        // record.
        return server.m_129783_().m_8895_().m_164861_(HeliosData::load, HeliosData::new, NAME);
    }

    public static HeliosData load(CompoundTag tag) {
        HeliosData data = new HeliosData();
        // A missing key reads as 0.
        for (Module m : Module.values()) data.delivered[m.ordinal()] = tag.m_128451_(m.id);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Module m : Module.values()) tag.m_128405_(m.id, delivered[m.ordinal()]);
        return tag;
    }

    public int delivered(Module m) { return delivered[m.ordinal()]; }

    public boolean needs(Module m) { return delivered[m.ordinal()] < m.required; }

    /** Records one delivered module (capped at the requirement). */
    public void deliver(Module m) {
        // Deliveries past the requirement are not counted. Marking dirty gets the change saved.
        delivered[m.ordinal()] = Math.min(m.required, delivered[m.ordinal()] + 1);
        m_77762_();
    }

    /** Wipes all deliveries. */
    public void reset() {
        Arrays.fill(delivered, 0);
        m_77762_();
    }

    /** Marks every module as delivered. */
    public void completeAll() {
        for (Module m : Module.values()) delivered[m.ordinal()] = m.required;
        m_77762_();
    }

    /** True once every module has been fully delivered. */
    public boolean isComplete() {
        for (Module m : Module.values()) if (needs(m)) return false;
        return true;
    }
}
