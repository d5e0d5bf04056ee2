/*
 * Renders the client-side copies of the router, wireless transmitter and computer block entities
 * with the renderers the mod registers. Each test checks the number of vertices sent to each
 * render type as the block changes state. frame drives the renderer into counting buffers, and
 * every test ticks the level first so the client copy has caught up.
 */
package fr.talveno.deltatech.computer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.os.OsTest;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

class RenderersTest extends OsTest {

    /** Draws the client copy of the block entity at pos with the renderer the mod registers, counting vertices per render type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<RenderType, Integer> frame(BlockEntityType<?> type, BlockPos pos) {
        // Posting a fresh registration event on the mod bus collects whatever renderer providers
        // the mod registers. Each frame therefore builds a new renderer for the requested type.
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        Host.modBus().post(event);
        BlockEntityRenderer renderer = event.blockEntityRenderers().get(type)
                .m_173570_(new BlockEntityRendererProvider.Context(mc()));
        Map<RenderType, Integer> counts = new HashMap<>();
        BlockEntity be = mc().f_91073_.m_7702_(pos);
        // The buffer source hands out a new BufferBuilder for each requested render type, and its
        // m_5752_ override adds one to that type's count. Types never requested stay out of the
        // map, so an empty map means nothing was drawn.
        renderer.m_6922_(be, 0f, new PoseStack(), t -> new BufferBuilder() {
            @Override
            public void m_5752_() {
                counts.merge(t, 1, Integer::sum);
            }
        }, 0xF000F0, 0);
        return counts;
    }

    @Test
    void anActiveRouterDrawsThreeRingsAndFourDiodes() {
        BlockPos pos = area();
        place(level(), pos, block("wifi_router"));
        tick(1);
        // An uncharged router draws nothing at all.
        assertEquals(Map.of(), frame(ModBlockEntities.ROUTER.get(), pos));
        charge(level().m_7702_(pos), 1000);
        tick(1);
        // Once charged, the router draws 496 vertices, all of them glowing.
        assertEquals(Map.of(DeltaRenderTypes.GLOW, 496), frame(ModBlockEntities.ROUTER.get(), pos));
    }

    @Test
    void aClosedWirelessPortalDrawsItsDarkDiscAndGlowingWhorl() {
        BlockPos pos = area();
        place(level(), pos, block("wireless_transmitter"));
        tick(1);
        // No charge is given here, yet the closed portal still draws both layers.
        assertEquals(Map.of(DeltaRenderTypes.DARK, 128, DeltaRenderTypes.GLOW, 16 + 160 + 160 + 400 + 128),
                frame(ModBlockEntities.WIRELESS.get(), pos));
    }

    @Test
    void theComputerScreenIsDarkWhenOffThenShowsTheBootBarThenTheDesktop() {
        pc = area();
        place(level(), pc, block("computer"));
        charge(level().m_7702_(pc), 100_000);
        tick(1);
        // Charged but switched off, the computer draws only its 4 dark screen vertices.
        assertEquals(Map.of(DeltaRenderTypes.DARK, 4), frame(ModBlockEntities.COMPUTER.get(), pc));
        player = player(level(), pc.m_121945_(net.minecraft.core.Direction.NORTH));
        use(player, pc, net.minecraft.core.Direction.NORTH, net.minecraft.world.item.ItemStack.f_41583_);
        tick(1);
        // Booting: the black screen, the progress bar and the LED.
        assertEquals(Map.of(DeltaRenderTypes.DARK, 4, DeltaRenderTypes.GLOW, 8), frame(ModBlockEntities.COMPUTER.get(), pc));
        // Fifty ticks are long enough for the boot to finish, so the desktop is drawn.
        tick(50);
        // On: both wallpaper halves, the taskbar and the LED.
        assertEquals(Map.of(DeltaRenderTypes.DARK, 8, DeltaRenderTypes.GLOW, 8), frame(ModBlockEntities.COMPUTER.get(), pc));
    }
}
