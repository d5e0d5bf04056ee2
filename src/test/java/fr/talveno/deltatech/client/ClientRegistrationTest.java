/*
 * Checks client rendering setup by posting a renderer registration event on the mod bus and
 * reading what the mod's listeners put into it. One test pins the exact sorted ids of registered
 * block-entity and entity renderers. Another builds every renderer and draws a real instance of
 * its type, getting block entities by placing each of the mod's entity blocks in the level. The
 * third checks that the computer block's tint follows the case colour stored in its appearance.
 */
package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.talveno.deltatech.DeltaTech;
import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class ClientRegistrationTest extends ModTest {
    private static final int LIGHT = 0xF000F0;

    /**
     * A fresh event on every call, so registrations are not shared between tests.
     */
    private static EntityRenderersEvent.RegisterRenderers record() {
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        Host.modBus().post(event);
        return event;
    }

    /**
     * Only the path is kept; ids are compared without their namespace.
     */
    private static String path(ResourceLocation id) {
        return id.m_135815_();
    }

    @Test
    void everyRendererTheClientClassesNameIsRegistered() {
        EntityRenderersEvent.RegisterRenderers event = record();
        var blockEntities = event.blockEntityRenderers().keySet().stream()
                .map(t -> path(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(t))).sorted().toList();
        // Both lists are sorted, so registration order does not matter, and exact equality fails
        // on any missing or extra renderer.
        assertEquals(java.util.List.of("arsenal_turret", "assembly_arm", "assembly_table", "computer", "conduit",
                "kinetic_dynamo", "kinetic_motor", "multiblock", "void_infusion_laser", "void_rift", "weather_controller",
                "wifi_router", "wireless"), blockEntities);
        var entities = event.entityRenderers().keySet().stream()
                .map(t -> path(ForgeRegistries.ENTITY_TYPES.getKey(t))).sorted().toList();
        assertEquals(java.util.List.of("antimatter_round", "breaching_charge", "chronal_singularity", "flame_glob",
                "grenade", "hunter_drone", "impact_shock", "missile_fragment", "recon_camera", "seeker_missile",
                "smoke_cloud", "spacetime_breach", "strike_missile", "tactical_fx", "void_fragment"), entities);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void eachRendererDrawsARealBlockEntityAndEntityOfItsType() {
        EntityRenderersEvent.RegisterRenderers event = record();
        ServerLevel level = level();
        BlockPos origin = area();
        Map<BlockEntityType<?>, BlockEntity> examples = new HashMap<>();
        int x = 0;
        // Walks every registered block, keeping only entity blocks in the mod's namespace.
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            if (!id.m_135827_().equals(DeltaTech.MODID) || !(block instanceof EntityBlock)) continue;
            BlockPos pos = origin.m_7918_(x, 0, 0);
            // x advances by 2, so the placed blocks stand one block apart along x.
            x += 2;
            place(level, pos, block);
            BlockEntity be = level.m_7702_(pos);
            // putIfAbsent keeps the first block entity seen for each type; a placement that yields
            // no block entity is skipped.
            if (be != null) examples.putIfAbsent(be.m_58903_(), be);
        }
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        Minecraft mc = Host.client();
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : event.blockEntityRenderers().entrySet()) {
            BlockEntity be = examples.get(e.getKey());
            // Every registered block-entity renderer needs a mod block that makes its type; the
            // message names a type with none.
            assertNotNull(be, () -> "no block makes " + e.getKey());
            BlockEntityRenderer renderer = e.getValue().m_173570_(new BlockEntityRendererProvider.Context(mc));
            // Draws once with fixed arguments into a shared buffer source; the test passes if no
            // renderer throws.
            renderer.m_6922_(be, 0.5f, new PoseStack(), buffers, LIGHT, 0);
        }
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : event.entityRenderers().entrySet()) {
            // Each entity is created and positioned but never added to the level.
            Entity entity = e.getKey().m_20615_(level);
            entity.m_6034_(origin.m_123341_(), origin.m_123342_() + 4, origin.m_123343_() + 4);
            EntityRenderer renderer = e.getValue().m_174009_(new EntityRendererProvider.Context(mc));
            renderer.m_7392_(entity, 0f, 0.5f, new PoseStack(), buffers, LIGHT);
        }
    }

    @Test
    void computerTintIsTheCaseColourItsAppearanceKeeps() {
        ServerLevel level = level();
        BlockPos pos = area();
        place(level, pos, ModBlocks.COMPUTER.get());
        ComputerBlockEntity pc = blockEntity(level, pos);
        var colors = Host.client().getBlockColors();
        // Before any appearance is applied, tint index 0 returns the default 0xD8DCE2.
        assertEquals(0xD8DCE2, colors.getColor(level.m_8055_(pos), level, pos, 0), "no Case key yet");
        CompoundTag settings = new CompoundTag();
        settings.m_128405_("caseColor", 0x112233);
        pc.applyAppearance(settings);
        // After caseColor is applied, only tint index 0 with a level present returns it; index 1
        // and a null level still give the default.
        assertEquals(0x112233, colors.getColor(level.m_8055_(pos), level, pos, 0));
        assertEquals(0xD8DCE2, colors.getColor(level.m_8055_(pos), level, pos, 1));
        assertEquals(0xD8DCE2, colors.getColor(level.m_8055_(pos), null, pos, 0));
        // The appearance keeps the colour under a Case key, not under the caseColor key of the
        // settings tag.
        assertTrue(pc.appearance().m_128441_("Case"));
    }
}
