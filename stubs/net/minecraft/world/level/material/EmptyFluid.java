// Stand-in for Minecraft's EmptyFluid: the absence of fluid.
package net.minecraft.world.level.material;

import net.minecraftforge.fluids.FluidType;

/**
 * Absence of fluid, which reports itself as empty.
 */
public class EmptyFluid extends Fluid {
    private static final FluidType TYPE = Fluids.registerType("empty", FluidType.Properties.create());

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    protected boolean m_6759_() {
        return true;
    }
}
