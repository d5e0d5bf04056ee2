// Stand-in for Minecraft's Fluids: the vanilla fluids, registered under their "minecraft" ids.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;

public class Fluids {
    public static final Fluid f_76191_ = register("empty", new EmptyFluid());
    public static final FlowingFluid f_76192_ = register("flowing_water", new WaterFluid.Flowing());
    public static final FlowingFluid f_76193_ = register("water", new WaterFluid.Source());
    public static final FlowingFluid f_76194_ = register("flowing_lava", new LavaFluid.Flowing());
    public static final FlowingFluid f_76195_ = register("lava", new LavaFluid.Source());

    private static <T extends Fluid> T register(String id, T fluid) {
        // Fills Forge's fluid registry directly, while vanilla Fluids registers into the built-in
        // fluid registry instead.
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", id), fluid);
        return fluid;
    }

    /** Forge registers the vanilla fluid types under "minecraft" ids. */
    static FluidType registerType(String id, FluidType.Properties properties) {
        FluidType type = new FluidType(properties);
        ForgeRegistries.FLUID_TYPES.get().register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
