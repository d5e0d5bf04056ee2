/*
 * Draws a turret block entity and, in the same call, updates its aim state. Each frame it works
 * out a desired yaw and pitch, toward the target entity or an idle scan. It then eases be.yaw and
 * be.pitch toward them, using the frame time elapsed since be.lastAimTime, and stores the results
 * back on the block entity. These results persist across frames, so the render call is also the
 * aim update. The body is drawn rotated by the eased yaw. The barrel, the held gadget item and a
 * laser are drawn pitched on top of that.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.TurretBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A small sentry: dark body, amber hazard stripes, slews toward its target
 * (delta-time, so frame rate does not change tracking speed) with the barrel
 * pitched at the target. The held weapon item renders on the barrel.
 */
public class TurretRenderer implements BlockEntityRenderer<TurretBlockEntity> {
    private static final BoxModel.Uv DARK = BoxModel.Uv.px(32, 0, 16, 16);
    private static final BoxModel.Uv LEG = BoxModel.Uv.px(48, 0, 16, 16);
    private static final BoxModel.Uv HAZARD = BoxModel.Uv.px(16, 0, 16, 16);

    public TurretRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public boolean m_5932_(TurretBlockEntity be) {
        return true;
    }

    @Override
    public void m_6922_(TurretBlockEntity be, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int light, int overlay) {
        // With no level there is no time source and no way to look up the target, so nothing is
        // drawn.
        if (be.m_58904_() == null) return;
        float t = be.m_58904_().m_46467_() + partialTick;

        // --- tracking: absolute target -> desired angles, eased delta-time ----
        Entity target = be.targetId() < 0 ? null : be.m_58904_().m_6815_(be.targetId());
        float wantYaw, wantPitch;
        // Aims only when there is a target and gadget().m_41619_() is false; otherwise the else
        // branch applies.
        if (target != null && !be.gadget().m_41619_()) {
            // The aim vector runs from be.pivot() to a point half the target's m_20206_ above its
            // position.
            Vec3 aim = target.m_20318_(partialTick).m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(be.pivot());
            // atan2(-x, -z) gives a yaw of 0 for aim (0, 0, -1) and 90 for aim (-1, 0, 0). Pitch
            // is atan2 of y against m_165924_(), so y = 1 over 1 gives 45.
            wantYaw = (float) Math.toDegrees(Math.atan2(-aim.f_82479_, -aim.f_82481_));
            wantPitch = (float) Math.toDegrees(Math.atan2(aim.f_82480_, aim.m_165924_()));
        } else {
            // idle: scan slowly, level barrel
            wantYaw = be.gadget().m_41619_() ? be.yaw : (t * 1.2f) % 360f;
            wantPitch = 0f;
        }
        // dt is clamped to 0–5 ticks, so a long pause cannot snap the turret, and time running
        // backward gives no motion.
        float dt = Mth.m_14036_(t - be.lastAimTime, 0f, 5f);
        be.lastAimTime = t;
        // k = 1 - 0.55^dt, which makes easing frame-rate independent. With dt = 1, k = 0.45; with
        // dt = 2, k = 0.6975, which equals two steps of 1.
        float k = 1f - (float) Math.pow(0.55f, dt);
        be.yaw = Mth.m_14189_(k, be.yaw, wantYaw);
        be.pitch = Mth.m_14179_(k, be.pitch, wantPitch);

        poseStack.m_85836_();
        // Moves to the block centre before the yaw rotation, so the turret turns about its middle.
        poseStack.m_85837_(0.5, 0, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(be.yaw));

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // turret plate + hazard stripe
        BoxModel.boxPx(vc, pose, -5f, 10f, -5f, 5f, 11f, 5f, DARK, light);
        // The stripe box is slightly wider than the plate (±5.2 against ±5) and thinner in Y, so
        // it shows as a band around the plate's edges.
        BoxModel.boxPx(vc, pose, -5.2f, 10.2f, -5.2f, 5.2f, 10.8f, 5.2f, HAZARD, light);
        // tracks/legs
        BoxModel.boxPx(vc, pose, -6f, 11f, -1.5f, -4.5f, 16f, 1.5f, LEG, light);
        BoxModel.boxPx(vc, pose, 4.5f, 11f, -1.5f, 6f, 16f, 1.5f, LEG, light);

        // --- the barrel: pitched at the target; the held weapon model on it --
        poseStack.m_85837_(0, 0.8, 0);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(be.pitch));
        BoxModel.boxPx(vc, poseStack.m_85850_(), -4.5f, -0.8f, -0.8f, 4.5f, 0.8f, 0.8f, DARK, light);
        ItemStack gadget = be.gadget();
        if (!gadget.m_41619_()) {
            // The item's scale and offset are pushed and popped, so the laser below uses the
            // unscaled barrel pose.
            poseStack.m_85836_();
            poseStack.m_85841_(0.75f, 0.75f, 0.75f);
            poseStack.m_85837_(0, 0.25, 0);
            Minecraft.m_91087_().m_91291_().m_269128_(gadget, ItemDisplayContext.NONE, light,
                    OverlayTexture.f_118083_, poseStack, buffers, be.m_58904_(), (int) be.m_58899_().m_121878_());
            poseStack.m_85849_();
            // tracking laser while locked
            if (target != null) {
                VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
                // pulse lies in [0.2, 1.0], so laser alpha ranges from 38 to 190.
                float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.8f);
                VoidFx.beam(glow, poseStack.m_85850_().m_252922_(),
                        new Vec3(0, 0.12, -0.6), new Vec3(0, 0.12, -7.0), 0.012,
                        255, 40, 30, (int) (190 * pulse), 0);
            }
        }
        // Pops the push made before the yaw rotation.
        poseStack.m_85849_();
    }
}
