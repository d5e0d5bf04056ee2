/*
 * Registers client renderers for the tactical entities on the mod event bus: grenades are drawn as
 * item models, effect entities go through the effect renderer, and smoke clouds get a renderer
 * that draws nothing itself.
 */
package fr.talveno.deltatech.tactical.client;

import fr.talveno.deltatech.tactical.TacticalWeapons;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TacticalClient {

    private TacticalClient() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TacticalWeapons.GRENADE.get(), GrenadeRenderer::new);
        event.registerEntityRenderer(TacticalWeapons.FX.get(), TacticalFxRenderer::new);
        event.registerEntityRenderer(TacticalWeapons.SMOKE_CLOUD.get(), NoopRenderer::new);
    }
}
