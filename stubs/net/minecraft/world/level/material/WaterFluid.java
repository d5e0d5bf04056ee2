// Stand-in for Minecraft's WaterFluid: water, as a source and as a flowing fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraftforge.fluids.FluidType;

public abstract class WaterFluid extends FlowingFluid {
    /**
     * Built with default properties, while Forge's water type sets more, such as canExtinguish and
     * canConvertToSource.
     */
    private static final FluidType TYPE = Fluids.registerType("water", FluidType.Properties.create());

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tag.equals(FluidTags.f_13131_);
    }

    @Override
    public Fluid m_5613_() {
        return Fluids.f_76192_;
    }

    @Override
    public Fluid m_5615_() {
        return Fluids.f_76193_;
    }

    @Override
    public int m_6718_(LevelReader level) {
        return 5;
    }

    public static class Source extends WaterFluid {
        @Override
        protected boolean m_7444_(FluidState state) {
            return true;
        }
    }

    public static class Flowing extends WaterFluid {
    }
}
