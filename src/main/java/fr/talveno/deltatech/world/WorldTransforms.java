package fr.talveno.deltatech.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * Les transformations qui se jouent sur le monde lui-même,
 * regroupées par mode.
 */
public final class WorldTransforms {

    public enum Mode {
        QUENCH("quench"), LAVA("lava_forge"), BLUE_ICE("freezing"),
        LIGHTNING("lightning"), CHRONAL("chronal_displacement");

        public final String id;
        Mode(String id) { this.id = id; }
    }

    /** Une transformation : item d'entrée → item produit, avec une durée en ticks. */
    public record Transform(Mode mode, Supplier<? extends Item> input,
                            Supplier<? extends Item> output, int ticks) {}

    /**
     * Registration order matters: find and findAny return the first match, so a later entry with
     * the same input (and mode) is never reached.
     */
    private static final List<Transform> ALL = new ArrayList<>();

    private WorldTransforms() {}

    public static void add(Mode mode, Supplier<? extends Item> input,
                           Supplier<? extends Item> output, int ticks) {
        ALL.add(new Transform(mode, input, output, ticks));
    }

    public static List<Transform> all() {
        // A read-only view, not a copy: entries added afterwards still show through it.
        return Collections.unmodifiableList(ALL);
    }

    /** Toutes les transformations d'un mode donné. */
    public static List<Transform> of(Mode mode) {
        // Builds a new unmodifiable list on each call from the current entries.
        return ALL.stream().filter(t -> t.mode() == mode).toList();
    }

    /** La transformation de cet item pour ce mode, ou null. */
    public static Transform find(Item item, Mode mode) {
        for (Transform t : ALL) {
            // Input suppliers are resolved at each lookup, not when the entry is added.
            if (t.mode() == mode && t.input().get() == item) return t;
        }
        return null;
    }

    /** La première transformation de cet item, quel que soit le mode, ou null. */
    public static Transform findAny(Item item) {
        for (Transform t : ALL) {
            if (t.input().get() == item) return t;
        }
        return null;
    }
}
