/*
 * Lists every machine type with its input, output and matter slot counts, water use, energy
 * buffer, maximum energy input and power-loss behaviour. MachineBlockEntity reads these values to
 * build its inventory, energy store and tank, and layout and waterCapacity derive further settings
 * from them.
 */
package fr.talveno.deltatech.machine;

import fr.talveno.deltatech.common.Layout;

public enum MachineKind {
    // id, inputs, outputs, matter, water, energyCapacity, maxInput, resetOnPowerLoss
    BASIC_COMPRESSOR("basic_compressor", 4, 1, 0, false, 20000, 256, false),
    HYDRAULIC_PRESS("hydraulic_press", 1, 1, 0, false, 20000, 256, false),
    CRUSHER("crusher", 1, 2, 0, false, 20000, 256, false),
    ARC_FURNACE("arc_furnace", 3, 1, 0, false, 40000, 512, false),
    WIREMILL("wiremill", 1, 1, 0, false, 20000, 256, false),
    HYDRAULIC_CLEANER("hydraulic_cleaner", 1, 2, 0, true, 20000, 256, false),
    ADVANCED_HYDRAULIC_CLEANER("advanced_hydraulic_cleaner", 1, 2, 0, true, 100000, 2048, false),
    CENTRIFUGE("centrifuge", 1, 3, 0, false, 50000, 1024, false),
    ASSEMBLER("assembler", 6, 1, 0, false, 50000, 1024, false),
    LASER("laser", 2, 1, 0, false, 200000, 4096, false),
    NUCLEAR_COMPRESSOR("nuclear_compressor", 2, 2, 0, false, 200000, 4096, false),
    ADVANCED_NUCLEAR_COMPRESSOR("advanced_nuclear_compressor", 3, 2, 0, false, 1000000, 16384, false),
    ADAPTIVE_CONTROL_SYSTEM("adaptive_control_system", 2, 2, 0, false, 500000, 8192, false),
    SPACE_TIME_BREAKER("space_time_breaker", 1, 2, 0, false, 2000000, 65536, true),
    TEMPORAL_REACTION_CHAMBER("temporal_reaction_chamber", 4, 1, 0, false, 4000000, 65536, true),
    THERMONUCLEAR_SUPERCOMPRESSOR("thermonuclear_supercompressor", 3, 1, 0, false, 4000000, 65536, false),
    /**
     * The only kind with matter slots, nine of them, so only its recipes see a non-empty matter
     * slot list.
     */
    ATOMIC_SUPERCOMPRESSOR("atomic_supercompressor", 2, 1, 9, false, 10000000, 262144, true),
    CRYO_FREEZER("cryo_freezer", 1, 1, 0, false, 40000, 512, false),
    QUENCHING_TANK("quenching_tank", 1, 1, 0, true, 20000, 256, false),
    MAGMA_CRUCIBLE("magma_crucible", 1, 1, 0, false, 60000, 1024, false),
    TESLA_CHARGER("tesla_charger", 1, 1, 0, false, 1000000, 16384, false);

    public final String id;
    public final int inputs;
    public final int outputs;
    public final int matterSlots;
    /**
     * Decides both whether the layout includes a tank and whether waterCapacity returns anything
     * above 0.
     */
    public final boolean water;
    public final int energyCapacity;
    public final int maxInput;
    /**
     * True only for SPACE_TIME_BREAKER, TEMPORAL_REACTION_CHAMBER and ATOMIC_SUPERCOMPRESSOR,
     * whose progress is wiped on any unpowered tick.
     */
    public final boolean resetOnPowerLoss;
    /**
     * Built on the first layout() call rather than in the constructor, then reused by every
     * machine of this kind.
     */
    private Layout layout;

    MachineKind(String id, int inputs, int outputs, int matterSlots, boolean water,
                int energyCapacity, int maxInput, boolean resetOnPowerLoss) {
        this.id = id;
        this.inputs = inputs;
        this.outputs = outputs;
        this.matterSlots = matterSlots;
        this.water = water;
        this.energyCapacity = energyCapacity;
        this.maxInput = maxInput;
        this.resetOnPowerLoss = resetOnPowerLoss;
    }

    public Layout layout() {
        if (layout == null) {
            layout = Layout.machine(inputs, outputs, matterSlots, water);
        }
        return layout;
    }

    public int waterCapacity() {
        if (!water) return 0;
        // ADVANCED_HYDRAULIC_CLEANER gets 32000, the other water kinds 8000, and kinds without
        // water 0.
        return this == ADVANCED_HYDRAULIC_CLEANER ? 32000 : 8000;
    }
}
