/*
 * Describes a screen as immutable data: slot positions with roles, optional rectangles for an
 * energy bar, up to two tanks, a progress arrow and a flame, plus a status kind and total height.
 * Static factories build each variant; machine() computes centred columns from slot counts, while
 * the rest use fixed coordinates. indicesOf finds a role's slots by their position in the slot
 * list, so the order in which a factory adds slots defines those indices.
 */
package fr.talveno.deltatech.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes where every slot and widget sits in a machine screen, including which
 * {@link SlotRole} each slot has.
 */
public final class Layout {

    public record Rect(int x, int y, int w, int h) {}

    public record SlotDef(int x, int y, SlotRole role) {}

    /**
     * Several factories share identical geometry and differ only in this value: router, wireless,
     * emitter, chronal and battery.
     */
    public enum Info {
        MACHINE, GENERATOR, SOLAR, PUMP, BATTERY, MULTIBLOCK, FUSION, TURBINE,
        LAUNCH, CONCENTRATOR, EMITTER, EXTRACTOR, CAGE, BOILER, WIRELESS, ROUTER,
        CHRONAL
    }

    public static final int WIDTH = 176;

    public final List<SlotDef> slots;
    /**
     * Null only in the boiler layout.
     */
    public final Rect energy;
    public final Rect tank;
    /** Optional second tank. Null when absent. */
    public final Rect tank2;
    /**
     * arrow and flame are null when the screen has none.
     */
    public final Rect arrow;
    public final Rect flame;
    public final Info info;
    public final int height;
    /**
     * Derived as height - 82; with the 166 used by every factory here this is 84.
     */
    public final int inventoryY;

    private Layout(int height, List<SlotDef> slots, Rect energy, Rect tank,
                   Rect arrow, Rect flame, Info info) {
        // The seven-argument form leaves tank2 null.
        this(height, slots, energy, tank, null, arrow, flame, info);
    }

    private Layout(int height, List<SlotDef> slots, Rect energy, Rect tank, Rect tank2,
                   Rect arrow, Rect flame, Info info) {
        this.height = height;
        this.tank2 = tank2;
        this.inventoryY = height - 82;
        // List.copyOf gives an unmodifiable copy, so later edits to the caller's list don't reach
        // the layout, and it rejects null entries.
        this.slots = List.copyOf(slots);
        this.energy = energy;
        this.tank = tank;
        this.arrow = arrow;
        this.flame = flame;
        this.info = info;
    }

    /** Indices (into {@link #slots}) of the slots holding the given role. */
    public int[] indicesOf(SlotRole role) {
        // Indices come out in slot-list order; a role with no slots gives an empty array.
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).role() == role) {
                out.add(i);
            }
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Lays out left to right: energy bar, optional tank, inputs, optional matter grid, arrow, then
     * an output column, each group centred vertically on midY 44.
     */
    public static Layout machine(int inputs, int outputs, int matterSlots, boolean hasTank) {
        List<SlotDef> slots = new ArrayList<>();
        Rect energy = new Rect(8, 17, 14, 54);
        Rect tank = hasTank ? new Rect(26, 17, 18, 54) : null;
        // Slot columns start after the tank when there is one (x 50), otherwise right after the
        // energy bar (x 32).
        int firstX = hasTank ? 50 : 32;
        int midY = 44;
        if (matterSlots > 0) {
            // In matter mode the inputs form one column centred on midY: two inputs start at 44 -
            // 18 = 26, giving slot y values 27 and 45.
            int inputsY = midY - inputs * 9;
            for (int i = 0; i < inputs; i++) {
                slots.add(new SlotDef(firstX + 1, inputsY + i * 18 + 1, SlotRole.INPUT));
            }
            firstX += 24;
            // Matter slots fill a grid three wide with ceil(n/3) rows; four slots give two rows
            // starting at y 26.
            int gridRows = (matterSlots + 2) / 3;
            int gridY = midY - gridRows * 9;
            for (int i = 0; i < matterSlots; i++) {
                slots.add(new SlotDef(firstX + (i % 3) * 18 + 1, gridY + (i / 3) * 18 + 1, SlotRole.MATTER));
            }
            firstX += 54;
        } else {
            // Without matter, inputs form a grid of at most three columns, shifted right by 9 per
            // missing column to stay centred in the 54-wide area; one input with no tank lands at
            // x 32 + 18 + 1 = 51.
            int inputCols = Math.min(3, inputs);
            int inputRows = (inputs + 2) / 3;
            int inputsY = midY - inputRows * 9;
            int inputsX = firstX + (3 - inputCols) * 9;
            for (int i = 0; i < inputs; i++) {
                slots.add(new SlotDef(inputsX + (i % 3) * 18 + 1, inputsY + (i / 3) * 18 + 1, SlotRole.INPUT));
            }
            firstX += 54;
        }
        Rect arrow = new Rect(firstX + 5, midY - 8, 24, 17);
        int outputsX = firstX + 36;
        // Outputs form one column centred like the inputs; with the 54-wide grid and no tank, the
        // column sits at x 86 + 36 + 1 = 123.
        int outputsY = midY - outputs * 9;
        for (int i = 0; i < outputs; i++) {
            slots.add(new SlotDef(outputsX + 1, outputsY + i * 18 + 1, SlotRole.OUTPUT));
        }
        return new Layout(166, slots, energy, tank, arrow, null, Info.MACHINE);
    }

    /**
     * Without fuel the status becomes SOLAR; the fuel slot is added first, so the output's index
     * is 1 with fuel and 0 without.
     */
    public static Layout generator(boolean hasFuel, boolean hasOutput) {
        List<SlotDef> slots = new ArrayList<>();
        Rect flame = null;
        if (hasFuel) {
            slots.add(new SlotDef(34, 53, SlotRole.FUEL));
            flame = new Rect(35, 35, 14, 14);
        }
        if (hasOutput) {
            slots.add(new SlotDef(62, 53, SlotRole.OUTPUT));
        }
        return new Layout(166, slots, new Rect(8, 17, 14, 54), null, null, flame,
                hasFuel ? Info.GENERATOR : Info.SOLAR);
    }

    /** Copy of this layout with a different status line. */
    public Layout withInfo(Info info) {
        return new Layout(height, slots, energy, tank, tank2, arrow, flame, info);
    }

    /**
     * FUEL indices are 0 and 1, OUTPUT is 2.
     */
    public static Layout fusion() {
        List<SlotDef> slots = new ArrayList<>();
        slots.add(new SlotDef(34, 21, SlotRole.FUEL));
        slots.add(new SlotDef(34, 53, SlotRole.FUEL));
        slots.add(new SlotDef(62, 53, SlotRole.OUTPUT));
        return new Layout(166, slots, new Rect(8, 17, 14, 54), null, null, new Rect(35, 37, 14, 14), Info.FUSION);
    }

    /**
     * A tank but no slots, arrow or flame.
     */
    public static Layout turbine() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), new Rect(26, 17, 18, 54), null, null, Info.TURBINE);
    }

    public static Layout launch() {
        List<SlotDef> slots = new ArrayList<>();
        // Three input slots, no output.
        slots.add(new SlotDef(30, 21, SlotRole.INPUT));
        slots.add(new SlotDef(30, 53, SlotRole.INPUT));
        slots.add(new SlotDef(56, 37, SlotRole.INPUT));
        return new Layout(166, slots, new Rect(8, 17, 14, 54), null, null, null, null, Info.LAUNCH);
    }

    /**
     * The second tank sits on the right at x 150.
     */
    public static Layout concentrator() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), new Rect(26, 17, 18, 54),
                new Rect(150, 17, 18, 54), null, null, Info.CONCENTRATOR);
    }

    public static Layout router() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), null, null, null, Info.ROUTER);
    }

    public static Layout wireless() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), null, null, null, Info.WIRELESS);
    }

    public static Layout emitter() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), null, null, null, Info.EMITTER);
    }

    /**
     * The input is index 0 and the output index 1, with the arrow between them.
     */
    public static Layout extractor() {
        List<SlotDef> slots = new ArrayList<>();
        slots.add(new SlotDef(62, 36, SlotRole.INPUT));
        slots.add(new SlotDef(124, 36, SlotRole.OUTPUT));
        return new Layout(166, slots, new Rect(8, 17, 14, 54), new Rect(26, 17, 18, 54),
                new Rect(88, 35, 24, 17), null, Info.EXTRACTOR);
    }

    /**
     * One output slot and nothing else besides the energy bar.
     */
    public static Layout cage() {
        List<SlotDef> slots = new ArrayList<>();
        slots.add(new SlotDef(152, 54, SlotRole.OUTPUT));
        return new Layout(166, slots, new Rect(8, 17, 14, 54), null, null, null, Info.CAGE);
    }

    public static Layout chronal() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), null, null, null, Info.CHRONAL);
    }

    /**
     * The only factory that leaves energy null.
     */
    public static Layout boiler() {
        // Two tanks (left and right), no energy bar.
        return new Layout(166, List.of(), null, new Rect(26, 17, 18, 54), new Rect(150, 17, 18, 54), null, null, Info.BOILER);
    }

    public static Layout pump() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), new Rect(26, 17, 18, 54), null, null, Info.PUMP);
    }

    public static Layout battery() {
        return new Layout(166, List.of(), new Rect(8, 17, 14, 54), null, null, null, Info.BATTERY);
    }
}
