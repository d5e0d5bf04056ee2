// Stand-in for Minecraft's Fluid: a kind of fluid (with Forge's FluidType), and its default FluidState.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Fluid {
    private FluidState defaultState;

    public final FluidState m_76145_() {
        if (defaultState == null) defaultState = new FluidState(this);
        return defaultState;
    }

    public boolean m_6212_(Fluid other) {
        return other == this;
    }

    /** Whether this fluid is in the tag; vanilla fluids know their built-in tags. */
    public boolean m_205067_(TagKey<Fluid> tag) {
        return false;
    }

    /** Forge's fluid type: the shared properties and name of a fluid's still and flowing forms. */
    public abstract FluidType getFluidType();

    public int m_6718_(LevelReader level) {
        return 0;
    }

    protected boolean m_6759_() {
        return false;
    }

    protected boolean m_7444_(FluidState state) {
        return false;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.FLUIDS.getKey(this);
        return "Fluid{" + (key == null ? getClass().getSimpleName() : key) + "}";
    }
}
