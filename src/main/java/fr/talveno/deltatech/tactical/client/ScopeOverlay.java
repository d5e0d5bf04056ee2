/*
 * Turns use of the sniper rifle into a scope view on the client. While the local player passes the
 * scoped() test, the FOV hook forces a strong zoom and the post-GUI hook paints the spyglass scope
 * texture, blacks out the screen around it and draws a red crosshair. Both hooks share that single
 * test, so zoom and overlay start and stop together.
 */
package fr.talveno.deltatech.tactical.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.talveno.deltatech.tactical.TacticalWeapons;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "deltatech", value = Dist.CLIENT)
public final class ScopeOverlay {

    private static final ResourceLocation SCOPE = new ResourceLocation("minecraft", "textures/misc/spyglass_scope.png");

    private ScopeOverlay() {
    }

    /**
     * True only with a non-null local player who is using an item, that item being the sniper
     * rifle, and the client camera option check passing.
     */
    private static boolean scoped(LocalPlayer player) {
        return player != null
                && player.m_6117_()
                && player.m_21211_().m_150930_(TacticalWeapons.SNIPER_RIFLE.get())
                && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent event) {
        if (event.getPlayer() instanceof LocalPlayer p && scoped(p)) {
            // A modifier of 0.18 narrows the field of view to a small fraction of normal, which
            // gives the zoom.
            event.setNewFovModifier(0.18F);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!scoped(mc.f_91074_)) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_();
        int h = g.m_280206_();
        // The scope is a centered square as large as the shorter side, e.g. a 480x270 GUI gives
        // size 270 at x 105, y 0.
        int size = Math.min(w, h);
        int x = (w - size) / 2;
        int y = (h - size) / 2;

        RenderSystem.enableBlend();
        g.m_280398_(SCOPE, x, y, -90, 0.0F, 0.0F, size, size, size, size);

        // The four opaque black fills cover the bands above, below, left and right of the square,
        // so only the scope area shows through.
        int c = 0xFF000000;
        g.m_280509_(0, 0, w, y, c);
        g.m_280509_(0, y + size, w, h, c);
        g.m_280509_(0, y, x, y + size, c);
        g.m_280509_(x + size, y, w, y + size, c);

        int cx = w / 2;
        int cy = h / 2;
        // The crosshair is fully opaque once the use counter reaches 8 and half transparent before
        // that. Each 17-pixel arm leaves a small gap around the single-pixel center dot.
        boolean ready = mc.f_91074_.m_21252_() >= 8;
        int cross = ready ? 0xFFFF3020 : 0x80FF3020;
        g.m_280509_(cx - 20, cy, cx - 3, cy + 1, cross);
        g.m_280509_(cx + 4, cy, cx + 21, cy + 1, cross);
        g.m_280509_(cx, cy - 20, cx + 1, cy - 3, cross);
        g.m_280509_(cx, cy + 4, cx + 1, cy + 21, cross);
        g.m_280509_(cx, cy, cx + 1, cy + 1, 0xFFFF6040);
    }
}
