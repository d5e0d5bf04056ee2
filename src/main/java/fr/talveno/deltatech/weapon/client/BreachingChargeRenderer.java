/*
 * Draws a deployed charge from textured boxes and glow spheres, driven by the entity's tick timer
 * plus the partial tick. The first 14 ticks are a deploy animation: three overlapping eased
 * windows drive the slam-down, the legs swinging out and the column extending. After deploy, an
 * LED follows BreachingChargeEntity.beepPeriod. Between ticks 80 and 100 a danger factor adds
 * shake and a stronger, faster glow, and from tick 100 nothing is drawn.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.BreachingChargeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Upright-pillar model of the Breaching Charge. Hierarchy: base plate, hazard collar,
 * eased extension, core housing, blinking LED, folding legs and the glow on top of the core.
 * From t=80 the body shakes and glows harder toward the detonation at t=100.
 */
public class BreachingChargeRenderer extends EntityRenderer<BreachingChargeEntity> {

    /**
     * Atlas for the box models here, and the texture every renderer in this package returns.
     */
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("deltatech", "textures/entity/weapons.png");

    /**
     * Each face region is a 16 by 16 pixel square of the atlas at the given pixel offset.
     */
    private static final BoxModel.Uv PLATE = BoxModel.Uv.px(0, 0, 16, 16);
    private static final BoxModel.Uv HAZARD = BoxModel.Uv.px(16, 0, 16, 16);
    private static final BoxModel.Uv DARK = BoxModel.Uv.px(32, 0, 16, 16);
    private static final BoxModel.Uv LEG = BoxModel.Uv.px(48, 0, 16, 16);
    private static final BoxModel.Uv LED_ON = BoxModel.Uv.px(0, 32, 16, 16);
    private static final BoxModel.Uv LED_OFF = BoxModel.Uv.px(16, 32, 16, 16);
    private static final BoxModel.Uv CORE = BoxModel.Uv.px(32, 32, 16, 16);

    public BreachingChargeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** EaseOutBack, with a slight overshoot. */
    private static float ease(float x) {
        // The input is clamped first, so the output is 0 at 0 and 1 at 1 but overshoots in
        // between; for example x = 0.5 gives 1 - 2.70158*0.125 + 1.70158*0.25 ≈ 1.088.
        x = Mth.m_14036_(x, 0f, 1f);
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(x - 1f, 3) + c1 * (float) Math.pow(x - 1f, 2);
    }

    private static float range(float t, float from, float to) {
        // Linear position of t inside from..to, clamped to 0..1; for example range(10, 8, 12) =
        // 0.5.
        return Mth.m_14036_((t - from) / (to - from), 0f, 1f);
    }

    @Override
    public void m_7392_(BreachingChargeEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        int timer = entity.timer();
        // From tick 100 the charge is invisible and super is skipped too; the pose push comes
        // after this return, so the stack stays balanced.
        if (timer >= 100) {
            return;
        }
        float t = timer + partialTick;
        // One phase unit is 14 ticks, so slam spans ticks 0 to 5.6, legs 4.2 to 11.9 and rise 7.7
        // to 14; the windows overlap.
        float phase = t / 14f;
        float slam = ease(range(phase, 0f, 0.40f));
        float legs = ease(range(phase, 0.30f, 0.85f));
        float rise = ease(range(phase, 0.55f, 1f));
        float danger = range(t, 80f, 100f);

        poseStack.m_85836_();
        // Rotates by entity.face()'s rotation, so the pillar's up axis follows that face.
        poseStack.m_252781_(entity.face().m_253075_());
        poseStack.m_85837_(0, -0.02, 0);
        if (danger > 0f) {
            // At danger 1 the shake reaches 0.01 blocks per axis; the differing frequencies keep X
            // and Z out of step.
            float s = 0.020f * danger;
            poseStack.m_85837_(Math.sin(t * 7.3f) * s * 0.5, 0, Math.cos(t * 9.1f) * s * 0.5);
        }

        // Before the slam lands, the model is 1.35 times larger and 0.20 blocks higher. The ease
        // overshoot then briefly takes slam above 1: at 1.088 the scale is ≈ 0.97 and the model
        // dips just below rest.
        float scale = 1f + 0.35f * (1f - slam);
        poseStack.m_252880_(0f, (1f - slam) * 0.20f, 0f);
        poseStack.m_85841_(scale, scale, scale);

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();

        // Base plate and hazard collar.
        BoxModel.boxPx(vc, pose, -5, 0f, -5, 5, 1.2f, 5, PLATE, light);
        BoxModel.boxPx(vc, pose, -4, 1.2f, -4, 4, 1.8f, 4, HAZARD, light);

        // Eased extension that snaps open, the core housing rides on it.
        float h = 1f + 3f * rise;
        // The column grows from 1 to 4 pixels with rise, so top runs from 2.8 to 5.8 px, and the
        // core cap and LED ride on it.
        float top = 1.8f + h;
        BoxModel.boxPx(vc, pose, -3, 1.8f, -3, 3, top, 3, DARK, light);
        // The core cap gets a fixed light value instead of the world light, so it does not darken
        // in shadow; the lit LED below does the same.
        BoxModel.boxPx(vc, pose, -1.8f, top, -1.8f, 1.8f, top + 0.3f, 1.8f, CORE, 15728880);

        // LED on the column, blinking at the entity's beep rhythm.
        int period = BreachingChargeEntity.beepPeriod(timer);
        // The LED stays off during deploy, then lights for the first two ticks of every beep
        // period.
        boolean led = timer >= 14 && (timer % period) < 2;
        BoxModel.boxPx(vc, pose, 1.8f, top, 1.8f, 2.8f, top + 0.6f, 2.8f, led ? LED_ON : LED_OFF,
                led ? 15728880 : light);

        // Four folding legs, swung down as they ease open.
        float legAngle = 90f - 100f * legs;
        // legAngle runs from 90° at legs = 0, which points each leg up along the column, to -10°
        // at legs = 1, ten degrees past horizontal.
        for (int k = 0; k < 4; k++) {
            poseStack.m_85836_();
            // Each leg turns to a diagonal, then moves out to its hinge 4.6 px from the centre and
            // 0.6 px up (0.2875 and 0.0375 blocks). Only then does the fold rotation about Z swing
            // it around that hinge.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(45 + 90 * k));
            poseStack.m_252880_(0.2875f, 0.0375f, 0f);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(legAngle));
            PoseStack.Pose lp = poseStack.m_85850_();
            BoxModel.boxPx(vc, lp, 0f, -0.6f, -0.6f, 4.5f, 0.6f, 0.6f, LEG, light);
            BoxModel.boxPx(vc, lp, 4.5f, -0.4f, -0.4f, 5.6f, 0.4f, 0.4f, DARK, light);
            poseStack.m_85849_();
        }

        // Glow on top of the core; it grows with the extension and pulses faster with danger.
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // pulse stays within 0..1, and its rate grows from 0.25 to 1.45 radians per tick as danger
        // goes from 0 to 1.
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * (0.25f + danger * 1.2f));
        // Alpha is zero until the column starts rising and reaches 250 at full rise and danger.
        // The rise overshoot can exceed 255 (1.088 × 250 ≈ 272), hence the min below.
        int coreAlpha = (int) (rise * (60 + 90 * pulse + 100 * danger));
        // Uses the pose taken before the leg loop, so the glow follows the shake and slam scale;
        // its centre sits 0.4 px above the column top, converted to blocks.
        VoidFx.sphere(glow, pose.m_252922_(), 0, (top + 0.4f) / 16f, 0,
                (0.09 + 0.08 * danger) * (0.8 + 0.2 * pulse),
                255, 130, 30, Math.min(255, coreAlpha), 6, 10);
        // The bloom sits at 2.3 px, the centre of the 1.8 to 2.8 px LED box.
        if (led) { // LED bloom on the column
            VoidFx.sphere(glow, pose.m_252922_(), 2.3f / 16f, (top + 0.4f) / 16f, 2.3f / 16f, 0.07,
                    255, 40, 30, 200, 5, 8);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(BreachingChargeEntity entity) {
        return TEXTURE;
    }
}
