// Stand-in for Minecraft's LavaFluid: lava, as a source and as a flowing fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraftforge.fluids.FluidType;

public abstract class LavaFluid extends FlowingFluid {
    private static final FluidType TYPE = Fluids.registerType("lava", FluidType.Properties.create().density(3000).viscosity(6000).temperature(1300).lightLevel(15));

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tag.equals(FluidTags.f_13132_);
    }

    @Override
    public Fluid m_5613_() {
        return Fluids.f_76194_;
    }

    @Override
    public Fluid m_5615_() {
        return Fluids.f_76195_;
    }

    @Override
    public int m_6718_(LevelReader level) {
        // Always 30 here, whatever the level; Minecraft's lava returns 10 in ultra-warm
        // dimensions.
        return 30;
    }

    public static class Source extends LavaFluid {
        @Override
        protected boolean m_7444_(FluidState state) {
            return true;
        }
    }

    public static class Flowing extends LavaFluid {
    }
}
