/*
 * Draws the assembly arm each frame as nested, scaled block models posed by a two-link
 * inverse-kinematics solve. A goal point comes from the block entity's state: either the table
 * with a tool-specific sway, or an idle pose. It is eased through a per-arm point kept in SMOOTH,
 * and the solved yaw, shoulder pitch and elbow angle then drive the pose transforms from the
 * turret up to the tool head.
 */
package fr.talveno.deltatech.utility.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.talveno.deltatech.utility.ArmBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Articulated arm: every render frame it computes a smoothed target tool position
 * over the table, solves a 2-link inverse-kinematics (shoulder pitch + elbow), and
 * poses a segmented arm to match. Plus a rotating tool head.
 */
public class ArmRenderer implements BlockEntityRenderer<ArmBlockEntity> {
    /**
     * Upper-arm and forearm lengths; reach is capped at L1 + L2 − 0.02 = 1.63, so the solve never
     * needs a fully straight arm.
     */
    private static final float L1 = 0.85f, L2 = 0.80f;
    /**
     * Smoothed target per arm, shared by all renderer instances; weak keys let an entry go once
     * its block entity is no longer referenced.
     */
    private static final Map<ArmBlockEntity, float[]> SMOOTH = new WeakHashMap<>();
    private final BlockRenderDispatcher blocks;

    public ArmRenderer(BlockEntityRendererProvider.Context ctx) {
        blocks = ctx.m_173584_();
    }

    /** Scaled cube whose base sits at local origin (so rotations orbit the joint). */
    private void cube(PoseStack pose, MultiBufferSource buffer, BlockState state,
                      float x, float y, float z, int light) {
        pose.m_85836_();
        pose.m_252880_(-x / 2, 0, -z / 2);
        pose.m_85841_(x, y, z);
        blocks.m_110912_(state, pose, buffer, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    @Override
    public void m_6922_(ArmBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        if (be.m_58904_() == null) return;
        float time = (be.m_58904_().m_46467_() % 24000L) + partialTick;
        Vec3 shoulder = new Vec3(0.5, 0.62, 0.5);
        BlockPos tab = be.tablePos();
        Vec3 goal;
        if (be.working() && tab != null) {
            BlockPos base = be.m_58899_();
            // Table centre relative to the arm block, 1.08 above the table block's base, because
            // render coordinates are local to the arm block.
            Vec3 hover = new Vec3(tab.m_123341_() - base.m_123341_() + 0.5, tab.m_123342_() - base.m_123342_() + 1.08,
                    tab.m_123343_() - base.m_123343_() + 0.5);
            // Lissajous sway so the tool works the piece, not frozen over center.
            float t = (be.m_58904_().m_46467_() - be.stepStart()) + partialTick;
            String tool = be.technique();
            double swayX = Math.sin(t * 0.13) * 0.22, swayZ = Math.cos(t * 0.09) * 0.20, drop = 0.08;
            if (tool.equals("hammer") || tool.equals("rivet")) {
                // Hammer and rivet strike: the clipped sine holds drop at 0.05 for half of each
                // cycle and raises it to at most 0.30, with sideways sway cut to 30%.
                drop = 0.05 + Math.max(0, Math.sin(t * 0.5)) * 0.25;
                swayX *= 0.3; swayZ *= 0.3;
            } else if (tool.equals("fit") || tool.equals("screw")) {
                drop = 0.10 + Math.sin(t * 0.2) * 0.08;
            }
            goal = hover.m_82520_(swayX, drop, swayZ);
        } else {
            goal = shoulder.m_82520_(Math.sin(time * 0.02) * 0.05, 1.1, 0.35);
        }
        // Smooth the IK target so the arm never snaps between sway samples.
        float[] sm = SMOOTH.computeIfAbsent(be, k -> new float[]{(float) goal.f_82479_, (float) goal.f_82480_, (float) goal.f_82481_});
        // Each frame closes 12% of the gap, so a coordinate moving from 0 toward 1 goes to 0.12,
        // then 0.2256; the easing speed therefore depends on frame rate.
        float k = 0.12f;
        sm[0] += ((float) goal.f_82479_ - sm[0]) * k;
        sm[1] += ((float) goal.f_82480_ - sm[1]) * k;
        sm[2] += ((float) goal.f_82481_ - sm[2]) * k;

        // --- 2-link IK (planar in the plane containing shoulder and target) ---
        double dx = sm[0] - shoulder.f_82479_, dy = sm[1] - shoulder.f_82480_, dz = sm[2] - shoulder.f_82481_;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.atan2(dx, dz);
        // Distance is clamped to 0.25..1.63 so both acos arguments stay valid and the arm neither
        // folds shut nor locks straight.
        double d = Math.max(0.25, Math.min(L1 + L2 - 0.02, Math.sqrt(horiz * horiz + dy * dy)));
        double phi = Math.atan2(dy, horiz);
        // Law of cosines: alpha is the angle at the shoulder between the target line and the upper
        // arm, and elbow is the angle between the two links. For d = 1.0, alpha ≈ 0.88 rad and
        // elbow ≈ 1.30 rad; adding alpha to phi picks the elbow-up pose.
        double alpha = Math.acos(Math.max(-1, Math.min(1, (L1 * L1 + d * d - L2 * L2) / (2 * L1 * d))));
        double elbow = Math.acos(Math.max(-1, Math.min(1, (L1 * L1 + L2 * L2 - d * d) / (2 * L1 * L2))));
        double theta1 = phi + alpha; // shoulder pitch

        var steel = Blocks.f_50543_.m_49966_();
        var machine = Blocks.f_50497_.m_49966_();
        var gold = Blocks.f_50075_.m_49966_();

        pose.m_85836_();
        pose.m_85837_(shoulder.f_82479_, 0.38, shoulder.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252961_(yaw)); // face the target
        cube(pose, buffer, machine, 0.5f, 0.16f, 0.5f, light); // turret base

        pose.m_85837_(0, 0.16, 0);
        cube(pose, buffer, steel, 0.30f, 0.10f, 0.30f, light);

        // Brings the frame to shoulder height: 0.38 + 0.16 + 0.08 = 0.62.
        pose.m_85837_(0, shoulder.f_82480_ - 0.38 - 0.16, 0);
        cube(pose, buffer, machine, 0.24f, 0.20f, 0.24f, light); // shoulder joint
        pose.m_85837_(0, 0.10, 0);
        // Cubes extend along +y, so tilting by π/2 − theta1 lines the upper arm up with the pitch;
        // theta1 = π/2 leaves it vertical.
        pose.m_252781_(Axis.f_252529_.m_252961_((float) (Math.PI / 2 - theta1))); // upper arm
        cube(pose, buffer, steel, 0.16f, L1, 0.16f, light);

        pose.m_252880_(0, L1, 0);
        cube(pose, buffer, machine, 0.20f, 0.12f, 0.20f, light); // elbow joint
        // π − elbow is the bend relative to the upper arm, so a straight arm (elbow = π) gets no
        // rotation.
        pose.m_252781_(Axis.f_252529_.m_252961_((float) (Math.PI - elbow)));
        cube(pose, buffer, steel, 0.12f, L2, 0.12f, light); // forearm

        pose.m_252880_(0, L2, 0);
        cube(pose, buffer, machine, 0.16f, 0.10f, 0.16f, light); // wrist

        pose.m_85837_(0, 0.08, 0);
        if (be.working()) {
            // Screw spins faster than the other techniques.
            pose.m_252781_(Axis.f_252436_.m_252977_(time * (be.technique().equals("screw") ? 40f : 4f)));
        }
        cube(pose, buffer, gold, 0.07f, 0.16f, 0.07f, light); // tool head
        pose.m_85849_();
    }

    @Override
    public boolean m_5932_(ArmBlockEntity be) {
        return true;
    }
}
