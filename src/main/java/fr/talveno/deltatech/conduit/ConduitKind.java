package fr.talveno.deltatech.conduit;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

/**
 * The three transport mediums a conduit can carry, each mapped to its Forge capability.
 */
public enum ConduitKind {

    /** Forge energy — a thin wire. */
    ENERGY("cable", 5f),
    /** Fluids — a slightly bigger pipe. */
    FLUID("fluid_pipe", 4f),
    /** Items. */
    ITEM("item_pipe", 4f);

    /** Name suffix of this kind's conduits. */
    public final String suffix;

    /** Lower bound of the conduit's core, in block pixels; {@link #max()} mirrors it. */
    public final float min;

    ConduitKind(String suffix, float min) {
        this.suffix = suffix;
        this.min = min;
    }

    /** Upper bound of the conduit's core, in block pixels. */
    public float max() {
        // The core is centred: ENERGY spans pixels 5 to 11 (6 wide), FLUID and ITEM 4 to 12 (8
        // wide).
        return 16f - min;
    }

    /**
     * @return the capability this kind of conduit carries.
     */
    public Capability<?> capability() {
        // Must match the handler type createCap builds for each kind, since the conduit casts it
        // unchecked.
        return switch (this) {
            case ENERGY -> ForgeCapabilities.ENERGY;
            case FLUID -> ForgeCapabilities.FLUID_HANDLER;
            case ITEM -> ForgeCapabilities.ITEM_HANDLER;
        };
    }
}
