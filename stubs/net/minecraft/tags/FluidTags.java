// Stand-in for Minecraft's FluidTags: the fluid tag names the mod uses.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    private static final ResourceKey<Registry<Fluid>> FLUID =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "fluid"));

    /** minecraft:water (water and flowing water). */
    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", "water"));
    /** minecraft:lava (lava and flowing lava). */
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(FLUID, new ResourceLocation("minecraft", "lava"));

    private FluidTags() {
    }
}
