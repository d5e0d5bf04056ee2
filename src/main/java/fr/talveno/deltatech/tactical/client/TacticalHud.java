/*
 * Drives client-side camera and screen feedback from shared static state. kick and shake raise
 * recoil and shake, and onFx routes each TacticalFxEntity by its kind, where the blinding kind
 * also sets flash and flashHold and plays the ear-ring sound. onClientTick decays everything once
 * per tick. onCamera turns recoil, interpolated between recoilO and recoil, and shake into pitch,
 * yaw and roll offsets, and onRenderGui paints a white overlay whose opacity follows flash.
 * Effects from several sources merge into the same fields by max or capped sum instead of stacking
 * separately.
 */
package fr.talveno.deltatech.tactical.client;

import fr.talveno.deltatech.tactical.TacticalFxEntity;
import fr.talveno.deltatech.tactical.TacticalWeapons;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client feedback for tactical weaponry: camera kick from recoil, camera
 * shake from nearby effects, and a white screen flash with an ear-ringing
 * sound when a blinding effect goes off close to the player.
 */
@Mod.EventBusSubscriber(modid = "deltatech", value = Dist.CLIENT)
public final class TacticalHud {
    /**
     * Only used for the per-frame shake jitter in onCamera.
     */
    private static final Random RANDOM = new Random();
    /**
     * Overlay opacity from 0 to 1; flashHold counts the ticks during which flash is held before it
     * starts fading.
     */
    private static float flash;
    private static int flashHold;
    private static float shake;
    /**
     * Current upward kick in degrees; recoilO keeps the value from before the last decay so
     * onCamera can interpolate between ticks.
     */
    private static float recoil;
    private static float recoilO;

    private TacticalHud() {
    }

    /** Adds (and caps) vertical camera kick, e.g. from recoil. */
    public static void kick(float amount) {
        // Kicks add up to a ceiling, e.g. 12 + 5 gives 14, not 17.
        recoil = Math.min(14f, recoil + amount);
    }

    public static void shake(float amount) {
        // Keeps the larger of the current and new shake instead of adding, e.g. 0.5 then 0.35
        // stays 0.5, and never exceeds 1.5.
        shake = Math.min(1.5f, Math.max(shake, amount));
    }

    /**
     * Does nothing without a local player. Kind 0 shakes only within 3 blocks, kind 3 scales
     * linearly to zero at 16 blocks (dist 8 gives 1.2 * 0.5 = 0.6), kind 4 goes to shakeBlinder,
     * and other kinds are ignored.
     */
    public static void onFx(TacticalFxEntity fx) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        Vec3 at = fx.m_20182_();
        Vec3 eye = player.m_146892_();
        double dist = eye.m_82554_(at);
        switch (fx.kind()) {
            case 0 -> {
                if (dist < 3) shake(0.35f);
            }
            case 3 -> {
                if (dist < 16) shake((float) (1.2 * (1 - dist / 16)));
            }
            case 4 -> shakeBlinder(player, at, eye, dist);
            default -> {
            }
        }
    }

    private static void shakeBlinder(LocalPlayer player, Vec3 at, Vec3 eye, double dist) {
        if (dist > 18) return;
        // Occlusion: blocks between the flash and your eyes weaken it hard.
        Vec3 src = at.m_82520_(0, 0.3, 0);
        BlockHitResult sight = player.m_9236_().m_45547_(new ClipContext(src, eye,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        // A hit closer than 0.6 to the eye still counts as visible, so a block right at the
        // player's face does not shield them.
        boolean visible = sight.m_6662_() == HitResult.Type.MISS
                || sight.m_82450_().m_82554_(eye) < 0.6;
        double facing = player.m_20252_(1f).m_82526_(src.m_82546_(eye).m_82541_());
        // Worked example at dist 9: the base is 0.5, giving 0.5 when visible and facing, 0.275
        // when visible but not facing, and 0.075 when occluded.
        float strength = (float) ((1 - dist / 18) * (visible ? (facing > 0.2 ? 1.0 : 0.55) : 0.15));
        if (strength > 0.05f) {
            // For strength 0.5 the flash is 0.75 and the hold is 35 ticks. max keeps a weaker
            // later flash from shortening a stronger one.
            flash = Math.max(flash, Math.min(1f, strength * 1.5f));
            flashHold = Math.max(flashHold, (int) (strength * 70));
            // Tinnitus: a ringing sound whose volume tracks the blast.
            mc().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    TacticalWeapons.EAR_RING.get(), 1f, Math.min(1f, strength * 1.2f)));
        }
        // Shake is applied even when strength is below the flash threshold, e.g. 0.3 at dist 9.
        shake(0.6f * (float) (1 - dist / 18));
    }

    private static Minecraft mc() {
        return Minecraft.m_91087_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each decay step runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        // recoilO must be saved before decaying. Recoil shrinks by 28% per tick (14, 10.08, 7.26,
        // ...) and is cut to zero below 0.01 so it ends.
        recoilO = recoil;
        recoil *= 0.72f;
        if (recoil < 0.01f) recoil = 0;
        // Shake falls linearly, so the 1.5 maximum lasts 25 ticks.
        shake = Math.max(0, shake - 0.06f);
        // flash stays at full strength until the hold runs out, then fades 0.025 per tick, so a
        // full flash takes 40 more ticks.
        if (flashHold > 0) {
            flashHold--;
        } else {
            flash = Math.max(0, flash - 0.025f);
        }
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        float pt = (float) event.getPartialTick();
        // Interpolating with the partial tick smooths the kick between ticks. Subtracting from
        // pitch tilts the view upward.
        float r = recoilO + (recoil - recoilO) * pt;
        if (r > 0) event.setPitch(event.getPitch() - r);
        if (shake > 0) {
            // Squaring keeps light shake subtle: 0.35 gives about 0.31, while 1.5 gives 5.6. Each
            // axis jitters within plus or minus half of s, and roll within 0.6 of that.
            float s = shake * shake * 2.5f;
            event.setPitch(event.getPitch() + (RANDOM.nextFloat() - 0.5f) * s);
            event.setYaw(event.getYaw() + (RANDOM.nextFloat() - 0.5f) * s);
            event.setRoll(event.getRoll() + (RANDOM.nextFloat() - 0.5f) * s * 0.6f);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Skips drawing once the flash is practically gone.
        if (flash <= 0.001f) return;
        GuiGraphics g = event.getGuiGraphics();
        // flash 0.5 gives alpha 127, which is shifted into the top byte over a white RGB to form
        // the fill colour.
        int alpha = (int) (Math.min(1f, flash) * 255);
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), (alpha << 24) | 0xFFFFFF);
    }
}
