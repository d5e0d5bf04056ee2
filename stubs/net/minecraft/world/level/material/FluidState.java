// Stand-in for Minecraft's FluidState: the fluid held at a position (its type, whether it is a source).
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type.m_6759_();
    }

    public boolean m_76170_() {
        return type.m_7444_(this);
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
