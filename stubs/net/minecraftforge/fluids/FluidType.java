// Stand-in for Forge's FluidType: the shared physical properties and name of a fluid's still and flowing forms.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class FluidType {
    private final int density;
    private final int viscosity;
    private final int temperature;
    private final int lightLevel;

    /**
     * Forge's FluidType exposes these values through getDensity, getViscosity, getTemperature and
     * getLightLevel; this stub only stores them and has no such getters.
     */
    public FluidType(Properties properties) {
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.temperature = properties.temperature;
        this.lightLevel = properties.lightLevel;
    }

    // "fluid_type.<namespace>.<path>" from this type's registry name; vanilla types are named after their blocks.
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.FLUID_TYPES.get().getKey(this);
        if (key == null) {
            return "fluid_type.minecraft.empty";
        }
        String prefix = key.m_135827_().equals("minecraft") ? "block." : "fluid_type.";
        return prefix + key.m_135827_() + "." + key.m_135815_();
    }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private int lightLevel;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }
    }
}
