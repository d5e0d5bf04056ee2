/*
 * Drives a screen-space lensing shader and a camera shake from nearby entities. Each AFTER_LEVEL
 * frame, sources collects spacetime breaches, chronal singularities, impact shocks and the queued
 * transient pinches, keeps at most three nearest to the camera and converts each into lensing
 * strength, ripple radius and ripple amplitude. onRenderLevel lazily builds the post chain,
 * projects each source centre to screen coordinates, loads the uniforms and runs the chain once
 * per source. Separately, two ComputeCameraAngles handlers add shake from breaches within 32
 * blocks and record the final roll that the next frame's projection needs. The static chain, the
 * failure flag, the cached window size and the TRANSIENT queue are shared across all frames.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.logging.LogUtils;

import fr.talveno.deltatech.chronal.ChronalSingularityEntity;
import fr.talveno.deltatech.weapon.ImpactShockEntity;
import fr.talveno.deltatech.weapon.SpacetimeBreachEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The space-time distortion post effect. Every active breach within 160 blocks
 * bends the image toward itself (gravitational lensing, GPU-side), and nearby
 * breaches shake the camera. Any failure degrades to "no effect".
 */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
@SuppressWarnings("removal")
public final class BreachDistortion {
    private static final ResourceLocation CHAIN =
            new ResourceLocation("deltatech", "shaders/post/spacetime_distort.json");
    /**
     * Breach cutoff distance; singularities and shocks use twice this, and it also sets the linear
     * fade of strength (and of ripple amplitude at twice the range).
     */
    private static final double MAX_DISTANCE = 160.0;
    /**
     * Per-frame cap on sources; the nearest are kept.
     */
    private static final int MAX_BREACHES = 3;

    private static PostChain chain;
    private static PostPass distort;
    /**
     * Once set, the chain is never rebuilt, so the effect stays off for the rest of the session.
     */
    private static boolean failed;
    /**
     * Window size the chain was last resized to, compared every frame.
     */
    private static int width;
    private static int height;

    private BreachDistortion() {
    }

    // ---- Transient distortion sources ----------------------------------------------

    private static final java.util.List<Source> TRANSIENT = new java.util.ArrayList<>();

    /** Spawns a short-lived pinch at a point — lensing + ripple with no entity. */
    public static void addTransient(Vec3 center, float strength, float radius) {
        // At most eight pinches queue between frames; extra calls are dropped silently.
        if (TRANSIENT.size() < 8) {
            // Age is a placeholder replaced with world time when consumed; wave -1 with amplitude
            // 0 means the pinch has no ripple.
            TRANSIENT.add(new Source(center, 0, strength, -1.0f, 0.0f, radius));
        }
    }

    /** A normalized distortion source: lensing pinch, expanding ripple, world radius. */
    private record Source(Vec3 center, float age, float strength,
                          float wave, float waveAmp, float worldRadius) {
    }

    /** All distortion sources near the camera: breaches, singularities, shockwaves. */
    private static java.util.List<Source> sources(Minecraft mc, Vec3 cam, float partial) {
        java.util.List<Source> list = new java.util.ArrayList<>();
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof SpacetimeBreachEntity b && b.center().m_82554_(cam) < MAX_DISTANCE) {
                float age = b.f_19797_ + partial;
                list.add(new Source(b.center(), age, BreachFx.strength(age),
                        BreachFx.wave(age), BreachFx.waveAmp(age), BreachFx.WORLD_RADIUS));
            } else if (e instanceof ChronalSingularityEntity sing
                    && sing.center().m_82554_(cam) < 2 * MAX_DISTANCE) {
                float age = sing.f_19797_ + partial;
                float size = ChronalSingularityEntity.size(age);
                // A singularity lenses at a constant 1.4 until age 1200, then stops.
                float strength = age < 1200.0f ? 1.4f : 0.0f;
                // The ripple spreads over the first 40 ticks; at age 20, w is 0.5, amplitude 0.6
                // and the radius is 4 + 2.5 × size.
                float w = age < 40.0f ? age / 40.0f : -1.0f;
                list.add(new Source(sing.center(), age, strength, w,
                        w >= 0.0f ? 1.2f * (1.0f - w) : 0.0f, 4.0f + size * 2.5f));
            } else if (e instanceof ImpactShockEntity shock
                    && shock.m_20182_().m_82554_(cam) < 2 * MAX_DISTANCE) {
                float age = shock.f_19797_ + partial;
                // At age 4, w is about 0.13, the ripple amplitude about 1.56 and strength 0.65,
                // which reaches zero at age 8 while the ripple runs to age 30.
                float w = Mth.m_14036_(age / 30.0f, 0.0f, 1.0f);
                float strength = age < 8.0f ? 1.3f * (1.0f - age / 8.0f) : 0.0f;
                // The shock's lensing centre sits 2 blocks above its position.
                list.add(new Source(shock.m_20182_().m_82520_(0, 2.0, 0), age, strength,
                        w, 1.8f * (1.0f - w), 7.0f));
            }
        }
        // Transient sources last a single frame.
        for (Source t : TRANSIENT) {
            if (t.center().m_82554_(cam) < MAX_DISTANCE) {
                // Transients get a time-like age from the world clock modulo 24000 plus the
                // partial tick.
                list.add(new Source(t.center(), (mc.f_91073_.m_46467_() % 24000L) + partial,
                        t.strength(), t.wave(), t.waveAmp(), t.worldRadius()));
            }
        }
        // The queue empties even for pinches out of range, so a pinch lasts one frame unless its
        // caller re-adds it every frame.
        TRANSIENT.clear();
        // Keep the closest first: cap to what the shader supports.
        list.sort(java.util.Comparator.comparingDouble(s -> s.center().m_82557_(cam)));
        return list.size() > MAX_BREACHES ? list.subList(0, MAX_BREACHES) : list;
    }

    /** Nearby breaches for the camera shake, closest first. */
    private static java.util.List<SpacetimeBreachEntity> nearby(Minecraft mc, Vec3 cam) {
        java.util.List<SpacetimeBreachEntity> list = new java.util.ArrayList<>();
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof SpacetimeBreachEntity b && b.center().m_82554_(cam) < MAX_DISTANCE) {
                list.add(b);
            }
        }
        list.sort(java.util.Comparator.comparingDouble(b -> b.center().m_82557_(cam)));
        // The shake uses the same three-nearest cap, but only for breaches.
        return list.size() > MAX_BREACHES ? list.subList(0, MAX_BREACHES) : list;
    }

    /**
     * Returns false on a past failure, builds the chain on first success and resizes it whenever
     * the window changes.
     */
    private static boolean ensureChain(Minecraft mc) {
        if (failed) {
            return false;
        }
        int w = mc.m_91268_().m_85441_();
        int h = mc.m_91268_().m_85442_();
        if (chain == null) {
            try {
                chain = new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), CHAIN);
                // The distortion pass reads the main target into the "swap" target, and the
                // following blit copies swap back; without the blit the warp would never reach the
                // screen.
                distort = chain.m_110042_("deltatech:spacetime_distort",
                        mc.m_91385_(), chain.m_110036_("swap"));
                chain.m_110042_("blit", chain.m_110036_("swap"), mc.m_91385_());
                chain.m_110025_(w, h);
                width = w;
                height = h;
            } catch (Exception e) {
                failed = true;
                LogUtils.getLogger().warn("Delta Tech: could not load the space-time distortion shader", e);
                return false;
            }
        }
        if (w != width || h != height) {
            chain.m_110025_(w, h);
            width = w;
            height = h;
        }
        return true;
    }

    /**
     * Only valid after ensureChain has returned true, since distort is null before that.
     */
    private static void uniform(String name, float value) {
        distort.m_110074_().m_108960_(name).m_5985_(value);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        // Sources are gathered before the chain check, so TRANSIENT is drained each frame even
        // when the shader failed to load.
        java.util.List<Source> breaches = BreachDistortion.sources(mc, cam, event.getPartialTick());
        if (breaches.isEmpty() || !ensureChain(mc)) {
            return;
        }

        Camera camera = event.getCamera();
        // View-projection up to (not including) the camera-relative translation: the
        // shader warps the image after the level is finished, so it needs to know
        // exactly where the breach sits on screen. Camera roll is not part of
        // getPitch/getYaw, so it is re-applied here to project true screen positions.
        Matrix4f view = new Matrix4f()
                .rotationZ(BreachDistortion.lastRoll * (float) (Math.PI / 180.0))
                .rotateX(camera.m_90589_() * (float) (Math.PI / 180.0))
                .rotateY((camera.m_90590_() + 180) * (float) (Math.PI / 180.0));
        // The projection from the event maps the view-space point to clip space.
        Matrix4f proj = event.getProjectionMatrix();
        float partial = event.getPartialTick();
        boolean applied = false;
        for (Source b : breaches) {
            float age = b.age();
            Vec3 c = b.center();
            double dist = c.m_82554_(cam);
            // Lensing fades linearly to zero at 160 blocks; at 40 blocks it keeps 75 percent.
            float strength = b.strength() * (float) Mth.m_14008_(1.0 - dist / MAX_DISTANCE, 0.0, 1.0);
            float wave = b.wave();
            float waveAmp = b.waveAmp()
                    * (float) Mth.m_14008_(1.0 - dist / (2.0 * MAX_DISTANCE), 0.0, 1.0);
            // Sources too weak to see are skipped, saving a whole chain run.
            if (strength < 0.01f && waveAmp < 0.01f) {
                continue;
            }
            // Project the source centre to NDC to find its on-screen position.
            Vector4f p = new Vector4f(
                    (float) (c.f_82479_ - cam.f_82479_),
                    (float) (c.f_82480_ - cam.f_82480_),
                    (float) (c.f_82481_ - cam.f_82481_), 1.0f);
            // JOML multiplies the matrix by the vector, so the view rotation is applied first and
            // then the projection.
            p.mul(view);
            p.mul(proj);
            // A small or negative w means the point is behind or almost at the camera, where
            // dividing by w breaks.
            if (p.w < 0.1f) {
                continue;
            }
            float nx = p.x / p.w;
            float ny = p.y / p.w;
            // This gives the world radius's screen extent in texture units; for example 3.2 × m11
            // of 2 ÷ w of 16 × 0.5 gives 0.2.
            float radius = (float) b.worldRadius() * proj.m11() / p.w * 0.5f;
            // Outgoing waves reach much further than the pinch: cull them separately.
            float reach = radius * (wave >= 0.0f ? 6.0f : 1.5f);
            // The horizontal margin is twice the vertical one.
            if (nx * 0.5f + 0.5f < -reach * 2.0f || nx * 0.5f + 0.5f > 1.0f + reach * 2.0f
                    || ny * 0.5f + 0.5f < -reach || ny * 0.5f + 0.5f > 1.0f + reach) {
                continue; // off-screen for the pinch (and for the wave): no warp needed
            }
            uniform("CenterX", nx * 0.5f + 0.5f);
            uniform("CenterY", ny * 0.5f + 0.5f);
            // Very close sources are clamped so the warp radius stays at most 1.5.
            uniform("Radius", Math.min(radius, 1.5f));
            uniform("Strength", strength);
            uniform("Wave", wave);
            uniform("WaveAmp", waveAmp);
            uniform("RiftTime", age);
            // The full chain runs once per visible source, so up to three warps stack each frame.
            chain.m_110023_(partial);
            applied = true;
        }
        if (applied) {
            mc.m_91385_().m_83947_(false);
        }
    }

    // ---- Camera shake ------------------------------------------------------------------

    /** Camera roll as computed by the other handlers, recorded at LOWEST priority. */
    private static float lastRoll;

    /**
     * LOWEST priority runs after onCameraAngles on the same event, so the recorded roll already
     * includes this class's shake.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCameraRoll(ViewportEvent.ComputeCameraAngles event) {
        lastRoll = event.getRoll();
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        float partial = (float) event.getPartialTick();
        float shake = 0.0f;
        for (SpacetimeBreachEntity b : nearby(mc, cam)) {
            double d = b.center().m_82554_(cam);
            // Shake falls off linearly to zero at 32 blocks; a breach at strength 1.6 and 8 blocks
            // away gives 1.2, and the strongest breach wins.
            if (d < 32.0) {
                shake = Math.max(shake, BreachFx.strength(b.f_19797_ + partial) * (float) (1.0 - d / 32.0));
            }
        }
        if (shake > 0.01f) {
            // Reducing the world clock modulo 24000 keeps the float phase small enough for smooth
            // sines.
            float t = (mc.f_91073_.m_46467_() % 24000L) + partial;
            // Roll, pitch and yaw swing at different frequencies and amplitudes (2.5, 1.2 and 1.0
            // degrees per unit of shake), so the three never move in lockstep.
            event.setRoll(event.getRoll() + (float) Math.sin(t * 1.9f) * shake * 2.5f);
            event.setPitch(event.getPitch() + (float) Math.cos(t * 2.7f) * shake * 1.2f);
            event.setYaw(event.getYaw() + (float) Math.sin(t * 2.3f + 1.0f) * shake * 1.0f);
        }
    }
}
