package fr.talveno.deltatech.conduit;

import net.minecraft.ChatFormatting;

/**
 * How a conduit side treats what is on it. Saved by ordinal, so NORMAL stays first: new conduits
 * and old saves hold 0.
 */
public enum SideMode {
    NORMAL("normal", ChatFormatting.GRAY),
    EXTRACT("extract", ChatFormatting.GOLD),
    INSERT("insert", ChatFormatting.AQUA),
    DISABLED("disabled", ChatFormatting.RED);

    private static final SideMode[] VALUES = values();

    /** Used as the lang key "mode.deltatech.&lt;id&gt;". */
    public final String id;
    public final ChatFormatting color;

    SideMode(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    /** An id out of range reads as NORMAL. */
    public static SideMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : NORMAL;
    }

    public SideMode next() {
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    /** Every mode but DISABLED links the side. */
    public boolean connects() {
        return this != DISABLED;
    }

    /** The neighbour on this side is an endpoint that the network delivers to. */
    public boolean receivesFromNetwork() {
        return this == NORMAL || this == INSERT;
    }

    /** The neighbour on this side may push into the conduit. */
    public boolean acceptsFromNeighbor() {
        return this == NORMAL || this == EXTRACT;
    }
}
