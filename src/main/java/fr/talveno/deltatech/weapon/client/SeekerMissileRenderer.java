/*
 * Draws a seeker missile each frame in three stages that share the time value t. First comes a
 * world-space trail built from the entity's stored trail points, drawn with the incoming pose
 * before anything is pushed. Then a pushed, rotated and spinning box-model body with fins is
 * drawn. Last come additive glow effects (the flame and an optional flash) drawn with that same
 * rotated matrix, so they follow the body's orientation, spin and micro scale.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.SeekerMissileEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Small, fast missile: a hot glow envelope, a white-hot core, a short flame
 * tail, a charred smoke trail and a reveal flash.
 */
public class SeekerMissileRenderer extends EntityRenderer<SeekerMissileEntity> {
    private static final BoxModel.Uv BODY = BoxModel.Uv.px(0, 16, 16, 16);
    private static final BoxModel.Uv NOSE = BoxModel.Uv.px(16, 16, 16, 16);
    private static final BoxModel.Uv FIN = BoxModel.Uv.px(32, 16, 16, 16);
    private static final BoxModel.Uv NOZZLE = BoxModel.Uv.px(48, 16, 16, 16);

    public SeekerMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(SeekerMissileEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        // Adds the partial tick to entity.f_19797_ to get a continuous time value, so the spin and
        // flicker stay smooth between ticks.
        float t = entity.f_19797_ + partialTick;
        Vec3 here = entity.m_20318_(partialTick);

        // --- trail: charred smoke puffs + a fading hot flame (world space) -----
        renderTrail(entity, here, poseStack, buffers, t);

        // --- the object -------------------------------------------------------
        Vec3 dir = entity.prevRenderDir.m_165921_(entity.renderDir, partialTick);
        // A near-zero blended direction is replaced with +Z, the model's own forward axis, so the
        // rotation below reduces to identity instead of working from a degenerate vector.
        if (dir.m_82556_() < 1.0e-6) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();

        poseStack.m_85836_();
        // rotationTo maps the model's +Z axis onto the flight direction, so the nose (built toward
        // +Z) leads and the nozzle and flame (toward -Z) trail.
        poseStack.m_252781_(new Quaternionf()
                .rotationTo(new Vector3f(0, 0, 1), new Vector3f((float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)));
        // Roll grows linearly with t (factor 24); it is applied after the heading rotation, so the
        // body spins about its own long axis.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(t * 24f));
        // The micro variant is shrunk uniformly by 0.55, the same factor renderTrail uses for
        // ribbon width.
        if (entity.isMicro()) poseStack.m_85841_(0.55f, 0.55f, 0.55f);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // Body, two stepped nose boxes and nozzle are stacked along Z from -6 to 7 in BoxModel's
        // units.
        BoxModel.boxPx(vc, pose, -1.5f, -1.5f, -5f, 1.5f, 1.5f, 4f, BODY, light);
        BoxModel.boxPx(vc, pose, -1.0f, -1.0f, 4f, 1.0f, 1.0f, 6f, NOSE, light);
        BoxModel.boxPx(vc, pose, -0.5f, -0.5f, 6f, 0.5f, 0.5f, 7f, NOSE, light);
        BoxModel.boxPx(vc, pose, -1.2f, -1.2f, -6f, 1.2f, 1.2f, -5f, NOZZLE, light);
        for (int k = 0; k < 4; k++) {
            poseStack.m_85836_();
            // Each fin set gets its own push/pop, so every rotation starts from the body pose;
            // without the pop the angles would pile up as 0, 90, 270, 540 instead of 0, 90, 180,
            // 270.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(90 * k));
            PoseStack.Pose fp = poseStack.m_85850_();
            // guidance fins: long, swept, hugging the body
            BoxModel.boxPx(vc, fp, 1.5f, -0.25f, -5f, 3.6f, 0.25f, -2f, FIN, light);
            // A second, shorter fin set sits forward of the main swept fins.
            BoxModel.boxPx(vc, fp, 1.5f, -0.2f, 1.5f, 2.4f, 0.2f, 3f, FIN, light);
            poseStack.m_85849_();
        }

        // afterburner flame: hot core + wide faint halo, flickering
        Matrix4f m = poseStack.m_85850_().m_252922_();
        // m captures the heading, spin and micro scale, so the flame spheres and beams below
        // inherit all three.
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // The product of two sines lies in [-1, 1], so flicker stays within [0.5, 1.0]; when the
        // product is 0, flicker is 0.75.
        float flicker = 0.75f + 0.25f * (float) Math.sin(t * 2.7f) * (float) Math.sin(t * 1.3f + 1f);
        // the flame sits behind the object, along local -Z
        VoidFx.sphere(glow, m, 0, 0, -0.42, 0.13 * flicker, 255, 230, 160, 230, 5, 8);
        VoidFx.sphere(glow, m, 0, 0, -0.50, 0.26 * flicker, 255, 120, 30, 120, 5, 8);
        // The inner beam length runs from 0.7 to 0.9, and the outer halo beam is 1.5 times that.
        double len = 0.5 + 0.4 * flicker;
        VoidFx.beam(glow, m, new Vec3(0, 0, -0.4), new Vec3(0, 0, -0.4 - len), 0.09, 255, 200, 110, 230, 0);
        VoidFx.beam(glow, m, new Vec3(0, 0, -0.4), new Vec3(0, 0, -0.4 - len * 1.5), 0.16, 255, 90, 20, 140, 0);

        // reveal flash
        int flash = entity.flash();
        if (flash > 0) {
            // f assumes flash counts at most 6: at flash 6 the outer sphere has radius 0.6 and
            // alpha 220, and at flash 3 it has radius 1.05 and alpha 110, so the flash grows as it
            // fades.
            float f = flash / 6f;
            VoidFx.sphere(glow, m, 0, 0, 0.9, 0.6 + 0.9 * (1f - f), 255, 150, 40, (int) (220 * f), 8, 12);
            VoidFx.sphere(glow, m, 0, 0, 0.9, 0.3 + 0.5 * (1f - f), 255, 245, 220, (int) (255 * f), 6, 10);
        }
        // Pops the push above before the superclass call, so that call sees the pose as it came
        // in.
        poseStack.m_85849_();

        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    private void renderTrail(SeekerMissileEntity entity, Vec3 here, PoseStack poseStack,
                             MultiBufferSource buffers, float t) {
        // The list starts with the origin, which stands for here itself; the first stored trail
        // point is dropped, and every other point is rebased against here with m_82546_, so the
        // ribbon starts exactly at here.
        List<Vec3> points = new ArrayList<>();
        points.add(Vec3.f_82478_);
        boolean first = true;
        for (Vec3 p : entity.trail) {
            if (first) { first = false; continue; }
            points.add(p.m_82546_(here));
        }
        // With fewer than two points no segment can be formed, which happens when the trail holds
        // at most one entry.
        if (points.size() < 2) return;
        float w = entity.isMicro() ? 0.55f : 1f;
        Matrix4f m = poseStack.m_85850_().m_252922_();

        // charred smoke core (dark ribbon, widening and fading)
        VertexConsumer smoke = buffers.m_6299_(DeltaRenderTypes.DARK);
        int n = points.size();
        // Smoke starts at i = 2, so the two newest segments carry only flame. Alpha fades in
        // through min(1, (i-1)/4) and then fades out with f. For example, with n = 20 and i = 2, f
        // = 0.1, alpha = 80 × 0.9 × 0.25 = 18, and width = 0.155 × w.
        for (int i = 2; i < n - 1; i++) {
            float f = i / (float) n;
            int alpha = (int) (80 * (1 - f) * Math.min(1f, (i - 1) / 4f));
            VoidFx.beam(smoke, m, points.get(i), points.get(i + 1), (0.12 + 0.35 * f) * w,
                    70, 68, 72, alpha, (int) (alpha * 0.9f));
        }
        // hot flame on the newest stretch: outer orange, inner white-yellow
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // The flame covers at most 16 segments, starting from the newest end at index 0.
        int hot = Math.min(n - 1, 16);
        for (int i = 0; i < hot; i++) {
            // Each segment is shaded from f0 at its start to f1 at its end, so alphas match at
            // joints. For example, with hot = 16 and i = 8, the outer beam has g = 135, b = 75,
            // and alpha goes from 85 to 74.
            float f0 = i / (float) hot, f1 = (i + 1) / (float) hot;
            Vec3 a = points.get(i), b = points.get(i + 1);
            int r = 255, g0 = (int) (220 - 170 * f0), b0 = (int) (140 - 130 * f0);
            VoidFx.beam(glow, m, a, b, (0.16 * (1 - f0) + 0.03) * w, r, g0, b0,
                    (int) (170 * (1 - f0)), (int) (170 * (1 - f1)));
            VoidFx.beam(glow, m, a, b, (0.05 * (1 - f0) + 0.01) * w, 255, 250, 220,
                    (int) (230 * (1 - f0)), (int) (230 * (1 - f1)));
        }
    }

    @Override
    public ResourceLocation m_5478_(SeekerMissileEntity entity) {
        // Uses the same texture sheet that BreachingChargeRenderer exposes, which the body boxes
        // above also sample.
        return BreachingChargeRenderer.TEXTURE;
    }
}
