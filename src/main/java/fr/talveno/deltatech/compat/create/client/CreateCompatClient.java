/*
 * Registers client renderers for the Create compatibility blocks: init attaches onRenderers to the
 * given event bus, and when renderer registration fires, the dynamo and motor block entity types
 * each get a HalfShaftRenderer.
 */
package fr.talveno.deltatech.compat.create.client;

import fr.talveno.deltatech.compat.create.CreateCompat;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class CreateCompatClient {
    private CreateCompatClient() {
    }

    public static void init(IEventBus bus) {
        bus.addListener(CreateCompatClient::onRenderers);
    }

    private static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CreateCompat.DYNAMO_BE.get(), HalfShaftRenderer::new);
        event.registerBlockEntityRenderer(CreateCompat.MOTOR_BE.get(), HalfShaftRenderer::new);
    }
}
