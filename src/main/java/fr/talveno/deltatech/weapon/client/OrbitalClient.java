/*
 * Runs client-side only while camera() finds a ReconCameraEntity that is the current camera entity
 * and is owned by the local player. In mode 1, the END phase of each client tick turns five key
 * states and the scroll total into an InputPacket. Attack clicks in mode 1 become ActionPacket 0
 * and use clicks in any mode become ActionPacket 1, while the local action is cancelled. While the
 * camera is active, the vanilla overlays and hand are hidden and a HUD is drawn whose readouts
 * differ for mode 0, mode 1 and any other mode. The static scroll field carries wheel input from
 * onScroll into the next tick's packet.
 */
package fr.talveno.deltatech.weapon.client;

import fr.talveno.deltatech.weapon.ReconCameraEntity;
import fr.talveno.deltatech.weapon.StrikeMissileEntity;
import fr.talveno.deltatech.weapon.WeaponNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/** Client-side drive of the orbital strike uplink: intercept the local
 * player's inputs, forward them to the server, hide the vanilla HUD and
 * draw a tactical HUD. */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class OrbitalClient {

    /**
     * Sum of wheel deltas times 3 since the last packet; it is reset after each send and on any
     * tick where the camera is missing or not in mode 1, so stale scrolling never leaks into a
     * later session.
     */
    private static float scroll;

    private OrbitalClient() {
    }

    @Nullable
    public static ReconCameraEntity camera() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        return mc.m_91288_() instanceof ReconCameraEntity cam
                && cam.owner().map(u -> u.equals(mc.f_91074_.m_20148_())).orElse(false)
                ? cam
                : null;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so at most one input packet is sent per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        ReconCameraEntity cam = camera();
        if (cam == null || cam.mode() != 1) {
            scroll = 0;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Each axis is -1, 0 or +1 from a pair of keys; holding both keys of a pair cancels to 0.
        float forward = (mc.f_91066_.f_92085_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92087_.m_90857_() ? 1 : 0);
        float strafe = (mc.f_91066_.f_92088_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92086_.m_90857_() ? 1 : 0);
        // Key and wheel add together: with the key held and a scroll delta of 1, the result is 1 +
        // 3 = 4.
        float vertical = (mc.f_91066_.f_92089_.m_90857_() ? 1 : 0) + scroll;
        scroll = 0;
        // Sent on every tick in mode 1, even when all inputs are zero.
        WeaponNetwork.CHANNEL.sendToServer(
                new WeaponNetwork.InputPacket(forward, strafe, vertical, mc.f_91066_.f_92091_.m_90857_()));
    }

    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        ReconCameraEntity cam = camera();
        if (cam == null || cam.mode() != 1) return;
        // Cancelling keeps the wheel from also reaching the vanilla handling while aiming.
        scroll += (float) event.getScrollDelta() * 3.0F;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        ReconCameraEntity cam = camera();
        if (cam == null) return;
        // Every interaction is swallowed in all modes, even when no packet follows, such as an
        // attack outside mode 1.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (event.isAttack() && cam.mode() == 1) {
            WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.ActionPacket(0));
        } else if (event.isUseItem()) {
            WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.ActionPacket(1));
        }
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        // Hides every vanilla overlay layer; the tactical HUD is drawn afterwards in onGui.
        if (camera() != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (camera() != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        ReconCameraEntity cam = camera();
        if (cam == null) return;
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int w = g.m_280182_();
        int h = g.m_280206_();
        // Animation clock from day time modulo 24000 plus the partial tick; it wraps back to 0
        // every 24000 ticks.
        float t = (mc.f_91073_.m_46467_() % 24000L) + event.getPartialTick();

        //! Dark vignette fading in from the screen edges.
        int edge = Math.max(20, w / 14);
        for (int i = 0; i < edge; i += 2) {
            // Alpha starts at 150 on the outer band and falls linearly inward; shifting it into
            // the top byte leaves the RGB black.
            int a = (int) (150 * (1.0F - i / (float) edge));
            int c = a << 24;
            g.m_280509_(0, i, w, i + 2, c);
            g.m_280509_(0, h - i - 2, w, h - i, c);
            g.m_280509_(i, 0, i + 2, h, c);
            g.m_280509_(w - i - 2, 0, w - i, h, c);
        }
        //! Faint scanlines over everything: tactical terminal.
        for (int y = (int) (t * 2) % 4; y < h; y += 4) {
            g.m_280509_(0, y, w, y + 1, 0x0A00FF80);
        }

        int cx = w / 2;
        int cy = h / 2;
        int green = 0xFF40FF90;
        int red = 0xFFFF4030;
        boolean aim = cam.mode() == 1;
        int col = aim ? green : red;
        //! Crosshair: gapped lines + corner brackets, breathing gap.
        int gap = 6 + (int) (2.0 * Math.sin(t * 0.3));
        g.m_280509_(cx - 22, cy, cx - gap, cy + 1, col);
        g.m_280509_(cx + gap, cy, cx + 22, cy + 1, col);
        g.m_280509_(cx, cy - 22, cx + 1, cy - gap, col);
        g.m_280509_(cx, cy + gap, cx + 1, cy + 22, col);
        // Each corner bracket is two 8 px strokes meeting 30 px from the centre.
        g.m_280509_(cx - 30, cy - 30, cx - 22, cy - 29, col);
        g.m_280509_(cx - 30, cy - 30, cx - 29, cy - 22, col);
        g.m_280509_(cx + 22, cy - 30, cx + 30, cy - 29, col);
        g.m_280509_(cx + 29, cy - 30, cx + 30, cy - 22, col);
        g.m_280509_(cx - 30, cy + 29, cx - 22, cy + 30, col);
        g.m_280509_(cx - 30, cy + 22, cx - 29, cy + 30, col);
        g.m_280509_(cx + 22, cy + 29, cx + 30, cy + 30, col);
        g.m_280509_(cx + 29, cy + 22, cx + 30, cy + 30, col);

        //! Side readouts.
        int line = 12;
        int x0 = edge + 6;
        int y0 = edge + 6;
        // Mode 0 shows only the launch label and returns early; the vignette and the crosshair
        // (red, since mode 0 is not aim) are already drawn.
        if (cam.mode() == 0) {
            g.m_280614_(font, Component.m_237115_("hud.deltatech.uplink.launch"), x0, y0, green, true);
            return;
        }
        // Any mode other than 0 and 1 is treated as the kill-cam.
        g.m_280614_(font, Component.m_237115_(aim
                ? "hud.deltatech.uplink.title"
                : "hud.deltatech.uplink.killcam"), x0, y0, col, true);

        Vec3 pos = cam.m_20182_();
        if (aim) {
            //! Ray straight down to the ground gives target and altitude.
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(pos,
                    new Vec3(pos.f_82479_, mc.f_91073_.m_141937_() - 1, pos.f_82481_),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, cam));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                Vec3 at = hit.m_82450_();
                g.m_280614_(font, Component.m_237110_("hud.deltatech.uplink.target",
                        (int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_)),
                        x0, y0 + line * 2, 0xFFE0FFE8, true);
                // Truncated height difference: a camera at y 200.7 over a hit at 63.0 shows 137.
                g.m_280614_(font, Component.m_237110_("hud.deltatech.uplink.altitude",
                        (int) (pos.f_82480_ - at.f_82480_)), x0, y0 + line * 3, 0xFFB0D8C0, true);
            } else {
                g.m_280614_(font, Component.m_237115_("hud.deltatech.uplink.no_ground"),
                        x0, y0 + line * 2, 0xFFFF8060, true);
            }
            if (mc.f_91074_ != null) {
                // Horizontal distance only, with height ignored; "%,d" groups digits, so 12345
                // prints as "12,345" in a locale that uses commas.
                double dist = Math.sqrt(Math.pow(pos.f_82479_ - mc.f_91074_.m_20185_(), 2)
                        + Math.pow(pos.f_82481_ - mc.f_91074_.m_20189_(), 2));
                g.m_280614_(font, Component.m_237110_("hud.deltatech.uplink.distance",
                        String.format("%,d", (int) dist)), x0, y0 + line * 4, 0xFFB0D8C0, true);
            }
            String[] help = {"hud.deltatech.uplink.help1", "hud.deltatech.uplink.help2",
                    "hud.deltatech.uplink.help3"};
            for (int i = 0; i < help.length; i++) {
                Component c = Component.m_237115_(help[i]);
                int dim = 0xFF90C0A0;
                // Right-aligned by measuring each line, and stacked upward from the bottom margin
                // so the last help line sits lowest.
                g.m_280614_(font, c, w - edge - 6 - font.m_92852_(c), h - edge - 6 - line * (help.length - i), dim, true);
            }
        } else {
            //! Kill-cam: take a strike missile in the level for telemetry.
            StrikeMissileEntity missile = null;
            // The loop keeps the last match, so with several strike missiles loaded the last one
            // iterated is shown.
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e instanceof StrikeMissileEntity m) missile = m;
            }
            // True and false alternate every 6 units of t.
            boolean blink = (int) (t / 6) % 2 == 0;
            if (missile != null) {
                // Shown speed is speed * 20 and the Mach figure is speed / 17: a speed of 25 reads
                // "500.0" and "1.47"; the text turns amber when supersonic() is true.
                float mach = missile.speed() / 17.0F;
                g.m_280614_(font, Component.m_237110_("hud.deltatech.uplink.speed",
                        String.format("%.1f", missile.speed() * 20.0F),
                        String.format("%.2f", mach)), x0, y0 + line * 2,
                        missile.supersonic() ? 0xFFFFB040 : 0xFFE0FFE8, true);
            } else if (blink) {
                g.m_280614_(font, Component.m_237115_("hud.deltatech.uplink.inbound"),
                        x0, y0 + line * 2, red, true);
            }
            Component c = Component.m_237115_("hud.deltatech.uplink.help3");
            g.m_280614_(font, c, w - edge - 6 - font.m_92852_(c), h - edge - 6 - line, 0xFF90C0A0, true);
        }
    }
}
