/*
 * Registers steam under the deltatech namespace as one fluid type plus a source fluid and a
 * flowing fluid, using two deferred registers. The fluid type holds the physical properties and
 * supplies the client textures. The two fluids each build their own properties object, which links
 * all three registry holders together so each fluid can reach the others lazily. register must
 * receive the mod event bus so that both registers are attached before registry events fire.
 */
package fr.talveno.deltatech.registry;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluids {

    /**
     * Fluid types and fluids live in separate Forge registries, so each needs its own deferred
     * register, and register attaches both.
     */
    public static final DeferredRegister<FluidType> TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "deltatech");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "deltatech");

    /**
     * Texture locations handed to the client renderer for the still and flowing forms.
     */
    private static final ResourceLocation STILL = new ResourceLocation("deltatech", "block/steam_still");
    private static final ResourceLocation FLOW = new ResourceLocation("deltatech", "block/steam_flow");

    public static final RegistryObject<FluidType> STEAM_TYPE = TYPES.register("steam", () ->
            new FluidType(FluidType.Properties.create()
                    .density(-1000).viscosity(200).temperature(400).lightLevel(0)) {
                // Forge calls this hook for client-side rendering data, and the consumer is given
                // one extension object that answers the texture and tint queries.
                @Override
                public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new IClientFluidTypeExtensions() {
                        @Override
                        public ResourceLocation getStillTexture() {
                            return STILL;
                        }

                        @Override
                        public ResourceLocation getFlowingTexture() {
                            return FLOW;
                        }

                        @Override
                        public int getTintColor() {
                            return 0xFFFFFFFF; // blanc : texture affichée sans teinte
                        }
                    });
                }
            });

    public static final RegistryObject<ForgeFlowingFluid.Source> STEAM =
            FLUIDS.register("steam", () -> new ForgeFlowingFluid.Source(properties()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> STEAM_FLOWING =
            FLUIDS.register("flowing_steam", () -> new ForgeFlowingFluid.Flowing(properties()));

    private ModFluids() {
    }

    /**
     * Builds a new properties object on every call, once for the source and once for the flowing
     * fluid, and passes the RegistryObject holders rather than their values. By the time the fluid
     * suppliers run, all three static fields are assigned.
     */
    private static ForgeFlowingFluid.Properties properties() {
        return new ForgeFlowingFluid.Properties(STEAM_TYPE, STEAM, STEAM_FLOWING);
    }

    /**
     * Both registers must be attached because the fluids' properties refer to STEAM_TYPE, which
     * only holds a value once the fluid-type registry has been filled.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        FLUIDS.register(bus);
    }
}
