/*
 * Client-only mod-bus listener that binds renderers to the assembly arm and weather controller
 * block entity types; the growth accelerator gets no renderer here.
 */
package fr.talveno.deltatech.utility.client;

import fr.talveno.deltatech.utility.UtilityRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class UtilityClient {
    private UtilityClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(UtilityRegistry.ARM_BE.get(), ArmRenderer::new);
        event.registerBlockEntityRenderer(UtilityRegistry.WEATHER_BE.get(), WeatherRenderer::new);
    }
}
