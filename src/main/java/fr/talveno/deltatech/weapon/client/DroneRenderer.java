/*
 * Draws the drone's model and effects from its state number, target and motion. State 0 keeps the
 * arms folded and spins the body. State 1 unfolds the arms over 16 ticks counted from
 * clientStateTick, and any other state keeps them open. From state 2 a beam and a spinning ring
 * mark a non-null target. Outside state 0 the body yaws into its horizontal velocity and pitches
 * with speed. State 3 speeds up the pulses, turns the nose glow red and adds a halo.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.DroneEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The drone: body disc, top plate, hazard rim and four arms with rotors that unfold in state 1.
 * From state 2 a beam and a ring mark the target. It spins in place while idle, leans into its
 * flight vector otherwise, and gets a heat halo while diving (state 3).
 */
public class DroneRenderer extends EntityRenderer<DroneEntity> {

    private static final BoxModel.Uv PLATE = BoxModel.Uv.px(0, 0, 16, 16);
    private static final BoxModel.Uv DARK = BoxModel.Uv.px(32, 0, 16, 16);
    private static final BoxModel.Uv LEG = BoxModel.Uv.px(48, 0, 16, 16);
    private static final BoxModel.Uv FIN = BoxModel.Uv.px(32, 16, 16, 16);
    private static final BoxModel.Uv LED = BoxModel.Uv.px(0, 32, 16, 16);
    private static final BoxModel.Uv HAZARD = BoxModel.Uv.px(16, 0, 16, 16);

    public DroneRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(DroneEntity entity, Frustum frustum,
                           double x, double y, double z) {
        // Drawn regardless of the frustum, so the beam and ring that reach the target still show
        // when the drone's own box is off-screen.
        return true;
    }

    @Override
    public void m_7392_(DroneEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float t = entity.f_19797_ + partialTick;
        // Any state other than 0 or 1 counts as fully unfolded; for example, 8 ticks after
        // entering state 1, unfold is 0.5.
        int state = entity.state();
        // Arms unfold 0 → 1 over 16 ticks after entering state 1.
        float unfold = state == 1
                ? Mth.m_14036_((entity.f_19797_ - entity.clientStateTick + partialTick) / 16f, 0f, 1f)
                : (state == 0 ? 0f : 1f);
        // The interpolated position is subtracted from the target's below, so the beam vector is
        // relative to the drone's render origin.
        Vec3 here = entity.m_20318_(partialTick);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

        // Target marking: a beam to the target's middle and a ring at its feet.
        Entity target = entity.target();
        if (target != null && state >= 2) {
            // The aim point is the target's vertical middle.
            Vec3 aim = target.m_20318_(partialTick).m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(here);
            Matrix4f m = poseStack.m_85850_().m_252922_();
            // pulse stays within 0.2..1.0 and cycles faster in state 3.
            float pulse = 0.6f + 0.4f * (float) Math.sin(t * (state == 3 ? 2.0f : 0.6f));
            VoidFx.beam(glow, m, new Vec3(0, -0.05, 0), aim, 0.015,
                    255, 40, 30, (int) (200 * pulse), (int) (160 * pulse));
            poseStack.m_85836_();
            // Moves from the aim point down half the target's height, landing 0.05 blocks above
            // its feet, and spins the ring 6° per tick.
            poseStack.m_85837_(aim.f_82479_, aim.f_82480_ - target.m_20206_() * 0.5 + 0.05, aim.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(t * 6f));
            VoidFx.ring(glow, poseStack.m_85850_().m_252922_(), 0.7, 0.8, 32,
                    255, 50, 30, (int) (180 * pulse), (int) (180 * pulse));
            poseStack.m_85849_();
        }

        poseStack.m_85836_();
        Vec3 v = entity.m_20184_();
        // Spins 40° per tick around Y.
        if (state == 0) { // steady yaw spin
            poseStack.m_252781_(Axis.f_252436_.m_252977_(t * 40f));
        } else { // head into the flight vector with a pitch attitude
            double h = v.m_165924_();
            // The heading is skipped when horizontal speed is at most 0.001, where atan2 gives an
            // unstable direction; the bob below still applies.
            if (h > 0.001) {
                float heading = (float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(heading));
                // The pitch is 60° per block-per-tick of horizontal speed, capped at 35°: h = 0.3
                // gives 18°, and anything from about 0.58 up gives 35°.
                poseStack.m_252781_(Axis.f_252529_.m_252977_((float) Math.min(35, h * 60)));
            }
            poseStack.m_85837_(0, Math.sin(t * 0.3) * 0.03, 0); // hover bob
        }

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        BoxModel.boxPx(vc, pose, -3.5f, -1f, -3.5f, 3.5f, 1f, 3.5f, DARK, light);      // body disc
        BoxModel.boxPx(vc, pose, -2.5f, 1f, -2.5f, 2.5f, 2f, 2.5f, PLATE, light);      // top plate
        BoxModel.boxPx(vc, pose, -3.6f, -0.3f, -3.6f, 3.6f, 0.3f, 3.6f, HAZARD, light);// hazard rim
        // The nose LED uses a fixed light value, so it stays bright in shadow.
        BoxModel.boxPx(vc, pose, -1f, -0.5f, 3.4f, 1f, 0.5f, 3.9f, LED, 15728880);     // nose LED

        // Four arms extending with the unfold, each carrying a rotor.
        float len = 5.5f * unfold;
        // Arm length runs from 0 to 5.5 px beyond the 2.5 px body edge.
        for (int k = 0; k < 4; k++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(45 + 90 * k));
            PoseStack.Pose ap = poseStack.m_85850_();
            // An arm shorter than 0.2 px, when unfold is below about 0.036, is skipped along with
            // its rotor.
            if (len > 0.2f) {
                // The textured buffer is requested again for each arm, because the previous arm's
                // rotor blur may have requested the glow type in between.
                vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
                BoxModel.boxPx(vc, ap, 2.5f, -0.4f, -0.5f, 2.5f + len, 0.4f, 0.5f, LEG, light);
                BoxModel.boxPx(vc, ap, 2.5f + len - 0.9f, 0.4f, -0.9f, 2.5f + len + 0.9f, 1.4f, 0.9f, DARK, light);
                // Rotor at the arm tip: two crossed blades.
                poseStack.m_85836_();
                // The rotor centre sits at the arm tip, 1.5 px up (0.09375 blocks), just above the
                // hub box top at 1.4 px.
                poseStack.m_252880_((2.5f + len) / 16f, 0.09375f, 0f);
                // Rotor speed scales with unfold up to 70° per tick, and k*30 offsets each rotor's
                // angle.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(t * 70f * unfold + k * 30));
                PoseStack.Pose bp = poseStack.m_85850_();
                float blade = 3.2f * unfold;
                BoxModel.boxPx(vc, bp, -blade, 0f, -0.35f, blade, 0.2f, 0.35f, FIN, light);
                BoxModel.boxPx(vc, bp, -0.35f, 0f, -blade, 0.35f, 0.2f, blade, FIN, light);
                // The blur ring appears only past half unfold and spans from 0.05 blocks out to
                // the blade tip.
                if (unfold > 0.5f) {
                    glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
                    VoidFx.ring(glow, poseStack.m_85850_().m_252922_(), 0.05, blade / 16f, 16,
                            160, 220, 255, 30, 0); // rotor blur
                }
                poseStack.m_85849_();
            }
            poseStack.m_85849_();
        }

        // Taken after the arm loop's pops, so it holds the body transform with yaw, pitch and bob.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        boolean diving = state == 3;
        float blink = (float) Math.sin(t * (diving ? 2.4f : 0.4f)) * 0.5f + 0.5f;
        // Red while diving or whenever a target exists, in any state; cyan-blue otherwise.
        int r = diving ? 255 : (target != null ? 255 : 60);
        int g = diving ? 40 : (target != null ? 40 : 220);
        int b = diving ? 30 : (target != null ? 30 : 255);
        glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // This sphere sits 3.7 px forward, inside the nose LED box at 3.4..3.9 px.
        VoidFx.sphere(glow, m, 0, 0, 3.7f / 16f, 0.05 + 0.03 * blink, r, g, b, 220, 4, 6);
        if (diving) { // overheated halo
            // The halo surrounds the body with a radius of 0.35 to 0.45 blocks.
            VoidFx.sphere(glow, m, 0, 0, 0, 0.35 + 0.1 * blink, 255, 70, 20, 90, 6, 8);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(DroneEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
