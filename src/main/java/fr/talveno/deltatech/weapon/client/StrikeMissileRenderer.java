/*
 * Draws the strike missile each frame. A speed-scaled glow trail comes first, in world space. It
 * is followed by a pushed, oriented, spinning and scaled body. Around that body, the code draws
 * the flame and rings driven by tick distances from entity.pulseTick and entity.boomTick. The
 * shared time t and the speed-derived heat feed the trail, the flame length and the spin. All
 * object-space effects use matrix m, taken after the body transforms, or further pushes on top of
 * it, and these are popped before the superclass call.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.StrikeMissileEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Strike missile: a small high-speed body, a long glowing trail, a flame that
 * pulses on ignition and sonic-boom rings while supersonic.
 */
public class StrikeMissileRenderer extends EntityRenderer<StrikeMissileEntity> {
    private static final BoxModel.Uv BODY = BoxModel.Uv.px(0, 16, 16, 16);
    private static final BoxModel.Uv NOSE = BoxModel.Uv.px(16, 16, 16, 16);
    private static final BoxModel.Uv FIN = BoxModel.Uv.px(32, 16, 16, 16);
    private static final BoxModel.Uv NOZZLE = BoxModel.Uv.px(48, 16, 16, 16);

    public StrikeMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(StrikeMissileEntity entity, Frustum frustum,
                           double x, double y, double z) {
        return true; // fast object, boxes will lie; always draw it
    }

    @Override
    public void m_7392_(StrikeMissileEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float t = entity.f_19797_ + partialTick;
        Vec3 here = entity.m_20318_(partialTick);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

        // glow trail (world space), long fading
        List<Vec3> points = new ArrayList<>();
        // Builds the trail the same way as the seeker: the origin first, the first stored point
        // skipped, and the rest rebased against here. There is no size check, because a single
        // point simply gives zero loop passes.
        points.add(Vec3.f_82478_);
        boolean first = true;
        for (Vec3 p : entity.trail) {
            if (first) { first = false; continue; }
            points.add(p.m_82546_(here));
        }
        Matrix4f wm = poseStack.m_85850_().m_252922_();
        float speed = entity.speed();
        // heat rises linearly with speed and is clamped at 1. At speed 4 it is 0.5, making the
        // outer width factor 0.06 + 0.06 = 0.12; at speed 8 or more it is 1.
        float heat = Math.min(1f, speed / 8f);
        for (int i = 0; i < points.size() - 1; i++) {
            // f divides by the point count, so the last segment's f1 equals 1 and its end alpha
            // drops to 0, while the first segment starts at full alpha.
            float f0 = i / (float) points.size(), f1 = (i + 1) / (float) points.size();
            int g0 = (int) (230 - 150 * f0);
            VoidFx.beam(glow, wm, points.get(i), points.get(i + 1),
                    (0.06 + 0.12 * heat) * (1 - f0) + 0.02, 255, g0, (int) (160 - 140 * f0),
                    (int) (200 * (1 - f0)), (int) (200 * (1 - f1)));
            // white-hot core
            VoidFx.beam(glow, wm, points.get(i), points.get(i + 1), 0.025 * (1 - f0) + 0.01,
                    255, 250, 230, (int) (240 * (1 - f0)), (int) (240 * (1 - f1)));
        }

        Vec3 dir = entity.prevRenderDir.m_165921_(entity.renderDir, partialTick);
        // Unlike the seeker, the fallback here is +Y, so a degenerate direction tips the model to
        // point along +Y rather than leaving it unrotated.
        if (dir.m_82556_() < 1.0e-6) dir = new Vec3(0, 1, 0);
        dir = dir.m_82541_();

        poseStack.m_85836_();
        poseStack.m_252781_(new Quaternionf()
                .rotationTo(new Vector3f(0, 0, 1), new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)));
        // The roll is faster than the seeker's (factor 30 instead of 24), and the body is always
        // drawn at 0.7 scale.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(t * 30f));
        poseStack.m_85841_(0.7f, 0.7f, 0.7f);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        BoxModel.boxPx(vc, pose, -1.5f, -1.5f, -5f, 1.5f, 1.5f, 4f, BODY, light);
        BoxModel.boxPx(vc, pose, -1.0f, -1.0f, 4f, 1.0f, 1.0f, 6f, NOSE, light);
        BoxModel.boxPx(vc, pose, -0.5f, -0.5f, 6f, 0.5f, 0.5f, 7f, NOSE, light);
        BoxModel.boxPx(vc, pose, -1.2f, -1.2f, -6f, 1.2f, 1.2f, -5f, NOZZLE, light);
        // Only the rear fin set is drawn here, again with one push/pop per fin so the 90-degree
        // steps do not accumulate.
        for (int k = 0; k < 4; k++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90 * k));
            BoxModel.boxPx(vc, poseStack.m_85850_(), 1.5f, -0.25f, -5f, 3.6f, 0.25f, -2f, FIN, light);
            poseStack.m_85849_();
        }

        // strike flame: brief blazing pulse after each pulse tick, then a steady hot tail
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // since is the tick distance from entity.pulseTick. pulse falls linearly from 1 to 0 over
        // 6 ticks; for example, since = 3 gives pulse = 0.5.
        float since = entity.f_19797_ - entity.pulseTick + partialTick;
        float pulse = since < 6f ? 1f - since / 6f : 0f;
        // flicker stays within [0.4, 1.0].
        float flicker = 0.7f + 0.3f * (float) Math.sin(t * 3.1f);
        // glow is requested again from buffers after the textured body buffer was taken, instead
        // of reusing the consumer from the trail.
        glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // the flame sits behind the object, along local -Z
        VoidFx.sphere(glow, m, 0, 0, -0.42, 0.10 + 0.25 * pulse, 255, 240, 200, 230, 5, 8);
        VoidFx.sphere(glow, m, 0, 0, -0.50, (0.20 + 0.60 * pulse) * flicker, 255, 120, 30, (int) (90 + 140 * pulse), 6, 8);
        // Flame length is 0.3 at rest and grows by 1.6 at full pulse and 0.4 at full heat,
        // reaching 2.3 when both are 1.
        double flame = 0.3 + 1.6 * pulse + 0.4 * heat;
        VoidFx.beam(glow, m, new Vec3(0, 0, -0.4), new Vec3(0, 0, -0.4 - flame), 0.08 + 0.1 * pulse, 255, 200, 110, 240, 0);
        if (pulse > 0f) {
            // shock ring out of the tail nozzle on the ignition kick
            poseStack.m_85836_();
            // As pulse decays, the shock ring slides back from z = -0.6 to -1.8, and its inner
            // radius widens from 0.2 to 1.8.
            poseStack.m_85837_(0, 0, -0.6 - 1.2 * (1f - pulse));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
            VoidFx.ring(glow, poseStack.m_85850_().m_252922_(), 0.2 + 1.6 * (1f - pulse),
                    0.35 + 1.9 * (1f - pulse), 32, 255, 180, 90, (int) (200 * pulse), 0);
            poseStack.m_85849_();
        }

        // sonic boom: trailing shock-cone rings while supersonic, plus a big expanding ring right after the boom tick
        float boom = entity.f_19797_ - entity.boomTick + partialTick;
        if (entity.supersonic()) {
            // strength is 1 - boom/14 for the first 14 ticks after entity.boomTick and 0.25
            // afterward; boom = 7 gives 0.5.
            float strength = boom < 14f ? 1f - boom / 14f : 0.25f;
            for (int i = 0; i < 6; i++) {
                // Six rings step 0.35 back and 0.22 wider, from radius 0.25 at z = -0.2 to radius
                // 1.35 at z = -1.95, forming a cone. Alpha also drops by 1/6 per ring.
                double z = -0.2 - i * 0.35;
                double r = 0.25 + i * 0.22;
                poseStack.m_85836_();
                poseStack.m_85837_(0, 0, z);
                poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                VoidFx.ring(glow, poseStack.m_85850_().m_252922_(), r, r + 0.12, 32, 230, 240, 255,
                        (int) (140 * strength * (1f - i / 6f)), 0);
                poseStack.m_85849_();
            }
            // The big ring expands for 20 ticks after the boom and only while supersonic; at f =
            // 0.5 it spans radii 8 to 9.8 with alpha 110.
            if (boom < 20f) {
                float f = boom / 20f;
                poseStack.m_85836_();
                poseStack.m_252781_(Axis.f_252529_.m_252977_(90f));
                VoidFx.ring(glow, poseStack.m_85850_().m_252922_(), 1.0 + 14.0 * f, 1.8 + 16.0 * f, 64,
                        255, 255, 255, (int) (220 * (1f - f)), 0);
                poseStack.m_85849_();
                // This sphere uses m, captured before the ring's push, so it is centred on the
                // body and carries the same heading, spin and 0.7 scale.
                VoidFx.sphere(glow, m, 0, 0, 0, 0.8 + 4.0 * f, 255, 255, 255, (int) (160 * (1f - f)), 8, 12);
            }
        }
        // Closes the body push, so the superclass call receives the pose as it came in.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(StrikeMissileEntity entity) {
        // Shares BreachingChargeRenderer's texture sheet with the body boxes.
        return BreachingChargeRenderer.TEXTURE;
    }
}
