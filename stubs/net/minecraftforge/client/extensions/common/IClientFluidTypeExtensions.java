// Stand-in for Forge's IClientFluidTypeExtensions: client-side looks of a fluid type (textures, tint), supplied by FluidType.initializeClient.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    /** The extensions the fluid's type hands to its initializeClient consumer (asked once per type), else DEFAULT. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        FluidType type = fluid.getFluidType();
        if (type == null) return DEFAULT;
        synchronized (Cache.BY_TYPE) {
            return Cache.BY_TYPE.computeIfAbsent(type, t -> {
                IClientFluidTypeExtensions[] found = {DEFAULT};
                t.initializeClient(ext -> found[0] = ext);
                return found[0];
            });
        }
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture(FluidStack stack) {
        return getStillTexture();
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }

    final class Cache {
        private static final Map<FluidType, IClientFluidTypeExtensions> BY_TYPE = new WeakHashMap<>();

        private Cache() {
        }
    }
}
