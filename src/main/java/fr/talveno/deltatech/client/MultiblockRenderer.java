/*
 * Draws the client-side visuals of every multiblock controller from one block-entity renderer. The
 * main render override checks the controller's formed flag, the local player's held item and the
 * controller's concrete type. It then hands off to a hologram pass, the shared formed skins and
 * one effect routine per machine kind, and several of these can run in the same call. The hologram
 * pass routes block models through a tinting, alpha-scaling wrapper around a translucent buffer.
 * It throttles its player message with a static tick field that every controller shares. Effect
 * routines work in coordinates relative to the controller position and push quads, beams and
 * spheres into the buffer source they receive.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.StructurePattern;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.voidrift.QuantumCageBlockEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Shared renderer for every multiblock controller: a ghost hologram of the lowest missing layer while the
 * Structure Projector is held (with outlines on wrong blocks and a chat hint), the formed skins, and
 * per-machine effects.
 */
public class MultiblockRenderer implements BlockEntityRenderer<MultiblockControllerBlockEntity> {

    public MultiblockRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public boolean m_5932_(MultiblockControllerBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 256;
    }

    /**
     * Each branch below is tested on its own, so a formed controller can get its skin and its
     * machine effect in the same call. Machine effects receive game time folded into 0–24000 plus
     * partialTick, which keeps the float small for sine-based animation; the hologram and rocket
     * receive the raw tick count.
     */
    @Override
    public void m_6922_(MultiblockControllerBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int light, int overlay) {
        // Without a level there is no game time to animate from, so nothing at all is drawn.
        if (be.m_58904_() == null) return;
        long time = be.m_58904_().m_46467_();
        Player player = Minecraft.m_91087_().f_91074_;

        // The ghost is drawn only while the structure is unformed and the local player passes the
        // held-item check with the Structure Projector; with no local player it is skipped.
        if (!be.isFormed() && player != null && player.m_21055_(ModItems.STRUCTURE_PROJECTOR.get())) {
            renderHologram(be, poseStack, bufferSource, time, partialTick);
        }

        if (be.isFormed()) {
            fr.talveno.deltatech.client.MultiblockSkins.render(be, poseStack, bufferSource);
        }

        if (be instanceof fr.talveno.deltatech.voidrift.QuantumCageBlockEntity cage && be.isFormed()) {
            renderCage(cage, poseStack, bufferSource, (time % 24000L) + partialTick);
        }

        if (be instanceof fr.talveno.deltatech.ignis.IgnisBoilerBlockEntity boiler && be.isFormed()) {
            renderBoiler(boiler, poseStack, bufferSource, (time % 24000L) + partialTick);
        }

        // Unlike the other machines, this branch runs even when unformed, because renderChronal
        // draws the computer cable first and only then checks the formed flag itself.
        if (be instanceof fr.talveno.deltatech.chronal.ChronalEngineBlockEntity chronal) {
            renderChronal(chronal, poseStack, bufferSource, (time % 24000L) + partialTick, partialTick);
        }

        if (be instanceof fr.talveno.deltatech.multiblock.LaunchComplexBlockEntity launcher && be.isFormed()) {
            renderRocket(launcher, poseStack, bufferSource, time, partialTick);
        }

        // The beam shows only while the block state's ACTIVE property is true.
        if (be instanceof fr.talveno.deltatech.multiblock.HeatConcentratorBlockEntity conc && be.isFormed()
                && be.m_58900_().m_61143_(fr.talveno.deltatech.common.DeltaEntityBlock.ACTIVE)) {
            BlockPos rx = conc.receiverPos().m_121996_(be.m_58899_());
            poseStack.m_85836_();
            // The extra block of height starts the beam on top of the receiver instead of inside
            // it; the paired stack calls keep this translation from leaking into later drawing.
            poseStack.m_252880_(rx.m_123341_(), rx.m_123342_() + 1, rx.m_123343_());
            BeaconRenderer.m_112184_(poseStack, bufferSource, BeaconRenderer.f_112102_,
                    partialTick, 1.0F, time, 0, 1024, new float[]{1.0F, 0.82F, 0.35F}, 0.35F, 0.45F);
            poseStack.m_85849_();
        }
    }

    /**
     * Turns a world position into a block-centre point relative to origin, e.g. p (10, 64, 5) with
     * origin (8, 64, 8) gives (2.5, 0.5, -2.5).
     */
    private static Vec3 rel(BlockPos p, BlockPos origin) {
        BlockPos r = p.m_121996_(origin);
        return new Vec3(r.m_123341_() + 0.5, r.m_123342_() + 0.5, r.m_123343_() + 0.5);
    }

    /** Chronal Engine: cable to the linked computer, the spinning crystal over the cradle,
     *  pylons and crown feeding the growing black rift. */
    private void renderChronal(fr.talveno.deltatech.chronal.ChronalEngineBlockEntity be,
                               PoseStack p, MultiBufferSource bs, float t, float pt) {
        // All targets are drawn in controller-relative space, so every world position is converted
        // through rel or by subtracting origin.
        BlockPos origin = be.m_58899_();
        Matrix4f m = p.m_85850_().m_252922_();
        VertexConsumer g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
        VertexConsumer dk = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.DARK);
        BlockPos link = be.linkedComputer();
        if (link != null) {
            Vec3 a = new Vec3(0.5, 0.9, 0.5);
            Vec3 b = rel(link, origin).m_82520_(0, -0.3, 0);
            // Sag grows with cable length and is capped, e.g. 10 blocks gives 1.2 and anything
            // past about 33 blocks gives 4.
            double sag = Math.min(4.0, a.m_82554_(b) * 0.12); // heavy catenary bundle
            Vec3 prev = a;
            for (int i = 1; i <= 20; i++) {
                double f = i / 20.0;
                // Straight interpolation from a to b minus a parabola 4·f·(1−f)·sag, which is zero
                // at both ends and equals the full sag at the midpoint f = 0.5.
                Vec3 cur = a.m_82549_(b.m_82546_(a).m_82490_(f)).m_82520_(0, -sag * 4.0 * f * (1.0 - f), 0);
                // The buffer is requested again before each use because this loop alternates
                // between the DARK and GLOW types on the same source.
                dk = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.DARK);
                fr.talveno.deltatech.client.fx.VoidFx.beam(dk, m, prev, cur, 0.035,
                        20, 22, 26, 255, 255);
                if (be.isActive()) {
                    // pulse sweeps 0→1 every 20 units of t, and cable points within 0.06 of it
                    // (two or three of the twenty) get a glow bead, so light appears to run from
                    // the engine end toward the computer.
                    double pulse = ((t * 0.05) % 1.0);
                    if (Math.abs(f - pulse) < 0.06) {
                        g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
                        fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m,
                                cur.f_82479_, cur.f_82480_, cur.f_82481_, 0.06, 64, 224, 255, 200, 4, 6);
                    }
                }
                prev = cur;
            }
        }
        // The cable is drawn even when the engine is unformed; everything after this needs a
        // formed engine in a level.
        if (!be.isFormed() || be.m_58904_() == null) return;

        Vec3 cradle = rel(be.cradlePos(), origin);
        // riftCenter is already a world-space vector, so only the origin is subtracted and no
        // half-block is added.
        Vec3 rift = be.riftCenter().m_82492_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        int st = be.state();
        float p01 = be.progress(pt);

        // ===== Build animation level =====
        float L = st == 1 ? p01 : st == 2 ? 1f : st == 3 ? 1f - p01 : 0f;
        // L is the build level: it follows progress in state 1, holds at 1 in state 2, falls as 1
        // − progress in state 3 and is 0 otherwise; e.g. state 3 at progress 0.25 gives 0.75.
        g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
        if (be.crystalLoaded()) {
            double bob = Math.sin(t * 0.08) * 0.1;
            // Spin speed scales with 2 + 30·L, so at L = 1 the crystal turns 16 times faster than
            // when idle, while cp lifts it up to 3.5 blocks as L reaches 1.
            double spin = t * (2.0f + L * 30.0f);
            Vec3 cp = cradle.m_82520_(0, 0.9 + bob + L * 3.5, 0);
            p.m_85836_();
            p.m_85837_(cp.f_82479_, cp.f_82480_, cp.f_82481_);
            // The rotation is applied after the translate, so the crystal turns about its own
            // centre and not about the controller.
            p.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_((float) spin));
            Matrix4f rm = p.m_85850_().m_252922_();
            fr.talveno.deltatech.client.fx.VoidFx.beam(g, rm, new Vec3(0, -0.45, 0), new Vec3(0, 0.45, 0), 0.16,
                    150, 230, 255, 230, 230); // bright crystal
            fr.talveno.deltatech.client.fx.VoidFx.beam(g, rm, new Vec3(0, -0.3, 0), new Vec3(0, 0.3, 0), 0.3,
                    120, 80, 255, 120, 120);  // core
            // The halo widens from 0.45 to 0.85 and brightens from alpha 40 to 120 as L goes from
            // 0 to 1.
            fr.talveno.deltatech.client.fx.VoidFx.sphere(g, rm, 0, 0, 0, 0.45 + 0.4 * L, 90, 200, 255, 40 + (int) (80 * L), 6, 10);
            p.m_85849_();
        }
        // A loaded crystal is still drawn while idle; every effect below needs a build level above
        // zero.
        if (L <= 0.001f) return;                 // idle: nothing more to draw

        ChronalHumSound.ensure(be);

        // ===== Power pillars (one by one) feeding the rift with sparks =====
        BlockPos[] pillars = be.pylonTops();
        for (int i = 0; i < pillars.length; i++) {
            // Pylons light up one after another as L passes 0.08, 0.16, 0.24 and so on, one step
            // of 0.08 per index.
            float thr = 0.08f + i * 0.08f;
            if (L <= thr) continue;
            Vec3 s = rel(pillars[i], origin);
            // Each pylon fades in over 0.1 of L after its threshold, e.g. L = 0.3 with threshold
            // 0.24 gives ag 0.6, so a sphere alpha of 72.
            float ag = Math.min(1f, (L - thr) / 0.1f);
            fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, s.f_82479_, s.f_82480_, s.f_82481_,
                    0.6 + 0.1 * Math.sin(t * 0.3 + i), 64, 224, 255, (int) (120 * ag), 6, 8);
            if (L > 0.3f) {
                // The seed changes every 2 units of t, so each arc takes a new jagged shape at
                // that rate, and the i·17 term keeps pylons from sharing a shape.
                long sg = (long) (t / 2) * 131 + i * 17L;
                fr.talveno.deltatech.client.fx.VoidFx.arc(g, m, s, rift, sg, 10, 1.2, 0.05,
                        120, 220, 255, (int) (180 * ag));
                fr.talveno.deltatech.client.fx.VoidFx.beam(g, m, s, rift, 0.06, 90, 140, 255,
                        (int) (90 * ag), (int) (140 * ag));
                Vec3 dir = s.m_82546_(rift);
                for (int k = 0; k < 3; k++) {
                    double f = ((t * 0.03 + k / 3.0 + i * 0.21) % 1.0);
                    // dir points from the rift to the pylon, so sparks move outward to the pylons
                    // in state 2 and inward to the rift in the other states.
                    Vec3 q = rift.m_82549_(dir.m_82490_(st == 2 ? f : 1.0 - f));
                    fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, q.f_82479_, q.f_82480_, q.f_82481_, 0.12, 200, 240, 255, 200, 4, 6);
                }
            }
        }

        // ===== Crown and cradle beams into the rift =====
        if (L > 0.4f) {
            Vec3 crown = rel(be.crownPos(), origin);
            // Crown and cradle beams fade in over L 0.4 to 0.55, e.g. L = 0.475 gives half
            // strength.
            float a2 = Math.min(1f, (L - 0.4f) / 0.15f);
            fr.talveno.deltatech.client.fx.VoidFx.beam(g, m, crown, rift, 0.2 + 0.05 * Math.sin(t * 0.5),
                    200, 120, 255, (int) (160 * a2), (int) (200 * a2));
            fr.talveno.deltatech.client.fx.VoidFx.beam(g, m, cradle.m_82520_(0, 0.6, 0), rift, 0.15,
                    120, 230, 255, (int) (140 * a2), (int) (180 * a2));
        }

        // ===== The black rift =====
        float grow = Math.max(0f, (L - 0.5f) / 0.5f);
        // grow is 0 until L reaches 0.5 and then rises to 1, e.g. L = 0.75 gives 0.5 and a base
        // radius of 0.15 + 2.3·0.25 = 0.725, scaled by the ±6% breathing; at L = 1 it is 2.45.
        float breathe = 1f + 0.06f * (float) Math.sin(t * 0.15f);
        double Rr = (0.15 + 2.3 * grow * grow) * breathe;
        // The dark core sits at 80% of the radius, inside the glow shells drawn after it.
        dk = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.DARK);
        fr.talveno.deltatech.client.fx.VoidFx.sphere(dk, m, rift.f_82479_, rift.f_82480_, rift.f_82481_,
                Rr * 0.8, 0, 0, 8, 255, 12, 18);
        g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
        fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, rift.f_82479_, rift.f_82480_, rift.f_82481_,
                Rr, 120, 80, 255, 150, 12, 18);
        fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, rift.f_82479_, rift.f_82480_, rift.f_82481_,
                Rr * 1.6 + 0.3, 64, 200, 255, 50, 10, 16);
        // Three rings are tilted 20°, 80° and 140° about one axis and spin at speeds 3, 5 and 7 in
        // alternating directions; each push/pop pair keeps one ring's rotations from stacking onto
        // the next.
        for (int k = 0; k < 3; k++) {           // spinning accretion rings
            p.m_85836_();
            p.m_85837_(rift.f_82479_, rift.f_82480_, rift.f_82481_);
            p.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(20 + k * 60));
            p.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(t * (3 + k * 2) * (k % 2 == 0 ? 1 : -1)));
            Matrix4f rm = p.m_85850_().m_252922_();
            // Ring radii scale with Rr so the rings stay outside the glowing sphere; the middle
            // ring gets a red channel of 255 instead of 90, and ring alpha follows L.
            fr.talveno.deltatech.client.fx.VoidFx.ring(g, rm, Rr * 1.1 + 0.2, Rr * (1.5 + k * 0.3) + 0.4, 48,
                    k == 1 ? 255 : 90, k == 1 ? 150 : 220, 255, (int) (140 * L), 0);
            p.m_85849_();
        }
        if (st == 1 && p01 > 0.95f) {            // detonation flash
            // The flash covers the last 5% of state 1, e.g. progress 0.975 gives wf 0.5, a radius
            // of 5 and alpha 90.
            float wf = (p01 - 0.95f) / 0.05f;
            fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, rift.f_82479_, rift.f_82480_, rift.f_82481_,
                    1f + 8f * wf, 255, 255, 255, (int) (180 * wf), 10, 16);
        }
        // Distortion around the rift, growing as it opens
        fr.talveno.deltatech.weapon.client.BreachDistortion.addTransient(be.riftCenter(),
                0.05f + 0.08f * grow, 2.5f + 1.0f * grow);
    }

    /** White+purple ecto lightning joining every siphon to the rift. */
    private void renderCage(QuantumCageBlockEntity be, PoseStack p, MultiBufferSource bs, float t) {
        // The halo is drawn for every siphon; bolts and flow beads need the block state's ACTIVE
        // property.
        boolean active = be.m_58900_().m_61143_(fr.talveno.deltatech.common.DeltaEntityBlock.ACTIVE);
        BlockPos origin = be.m_58899_();
        BlockPos rr = be.riftPos().m_121996_(origin);
        Vec3 rift = new Vec3(rr.m_123341_() + 0.5, rr.m_123342_() + 0.5, rr.m_123343_() + 0.5);
        Matrix4f m = p.m_85850_().m_252922_();
        VertexConsumer g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.25f);
        int idx = 0;
        for (BlockPos sp : be.siphons()) {
            BlockPos rel = sp.m_121996_(origin);
            Vec3 s = new Vec3(rel.m_123341_() + 0.5, rel.m_123342_() + 0.5, rel.m_123343_() + 0.5);
            // Unit direction from the rift toward the siphon, used so both bolt ends are pulled a
            // fixed distance off their block centres.
            Vec3 dir = s.m_82546_(rift).m_82541_();
            Vec3 a = rift.m_82549_(dir.m_82490_(0.9));
            // The bolt starts 0.9 out from the rift centre and stops 0.55 short of the siphon
            // centre.
            Vec3 b = s.m_82546_(dir.m_82490_(0.55));      // meet the actual siphon block
            fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, s.f_82479_, s.f_82480_, s.f_82481_,
                    0.62 + 0.05 * pulse, 190, 110, 255, active ? 70 : 25, 6, 8);  // glass halo
            // idx is advanced on this path too, so each siphon's seed and bead phase stay tied to
            // its place in the siphon list.
            if (!active) { idx++; continue; }
            // The seed changes every 2 units of t so the bolts flicker; the second arc uses seed +
            // 5 so it follows a different path from the first.
            long seed = (long) (t / 2) * 97 + idx * 13L;
            fr.talveno.deltatech.client.fx.VoidFx.arc(g, m, a, b, seed, 9, 0.7, 0.035,
                    170, 90, 255, 150);                 // purple ecto bolt
            fr.talveno.deltatech.client.fx.VoidFx.arc(g, m, a, b, seed + 5, 7, 0.45, 0.02,
                    90, 220, 255, 120);                 // cyan highlight
            fr.talveno.deltatech.client.fx.VoidFx.beam(g, m, a, b, 0.08 + 0.04 * pulse,
                    150, 80, 255, 60, 110);
            Vec3 tb = b.m_82546_(a);
            for (int k = 0; k < 3; k++) {               // flow: rift -> siphon
                // Three beads spaced a third apart travel from the rift end to the siphon end,
                // growing from radius 0.1 to 0.15 along the way.
                double ft = ((t * 0.04 + k / 3.0 + idx * 0.17) % 1.0);
                Vec3 q = a.m_82549_(tb.m_82490_(ft));
                fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, q.f_82479_, q.f_82480_, q.f_82481_,
                        0.1 + 0.05 * ft, 230, 200, 255, 200, 4, 6);
            }
            idx++;
        }
    }

    /** Burning boiler heart: pulsing fire spheres + chimney plume while active. */
    private void renderBoiler(fr.talveno.deltatech.ignis.IgnisBoilerBlockEntity be,
                              PoseStack p, MultiBufferSource bs, float t) {
        boolean active = be.m_58900_()
                .m_61143_(fr.talveno.deltatech.common.DeltaEntityBlock.ACTIVE);
        BlockPos rel = be.orbPos().m_121996_(be.m_58899_());
        Matrix4f m = p.m_85850_().m_252922_();
        VertexConsumer g = bs.m_6299_(fr.talveno.deltatech.client.fx.DeltaRenderTypes.GLOW);
        // pulse swings between 0 and 1, so the inner sphere breathes between radii 0.42 and 0.46
        // and the outer one between 0.75 and 0.85.
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.18f);
        double cx = rel.m_123341_() + 0.5, cy = rel.m_123342_() + 0.5, cz = rel.m_123343_() + 0.5;
        // Both core spheres are always drawn, only dimmer when inactive (alpha 70 and 20 instead
        // of 170 and 60).
        fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, cx, cy, cz,
                0.42 + 0.04 * pulse, 255, 140, 30, active ? 170 : 70, 8, 12);
        fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, cx, cy, cz,
                0.75 + 0.1 * pulse, 255, 70, 10, active ? 60 : 20, 8, 12);
        if (active) {
            fr.talveno.deltatech.client.fx.VoidFx.sphere(g, m, cx, cy, cz,
                    1.3 + 0.15 * pulse, 255, 50, 0, 18, 8, 12);
            BlockPos top = be.chimneyTop().m_121996_(be.m_58899_());
            // The plume sits 1.05 above the chimney block's base, just over its top face.
            fr.talveno.deltatech.client.fx.VoidFx.sphere(
                    g, m, top.m_123341_() + 0.5, top.m_123342_() + 1.05, top.m_123343_() + 0.5,
                    0.35 + 0.08 * pulse, 255, 110, 20, 90, 6, 8);
        }
    }
    /**
     * Vertex wrapper for ghost blocks: it tints and fades every colour sent through m_6122_ and
     * passes every other call straight to the delegate. Chained methods return this wrapper, not
     * the delegate, so later colour calls in the same chain are still rewritten.
     */
    private static final class AlphaConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alpha;

        private AlphaConsumer(VertexConsumer delegate, float alpha) {
            this.delegate = delegate;
            this.alpha = alpha;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Shifts colour toward cyan and scales alpha, e.g. white 255,255,255,255 with alpha
            // 0.38 becomes 191, 242, 255 (300 capped) and 96.
            delegate.m_6122_(
                    (int) (r * 0.75F),
                    (int) (g * 0.95F),
                    Math.min(255, (int) (b * 1.1F) + 20),
                    (int) (a * alpha)
            );
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            delegate.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }


    /**
     * Tick of the last hint sent, shared by all controllers, so at most one hint goes out per
     * matching tick however many holograms are visible.
     */
    private static long lastHint;

    /**
     * Shows only the lowest unfinished layer: air positions get a translucent ghost of the
     * expected block, occupied positions get red outlines, and every 10 ticks a message reports
     * the layer and up to three materials.
     */
    private void renderHologram(MultiblockControllerBlockEntity be, PoseStack poseStack,
                                MultiBufferSource bufferSource, long time, float partialTick) {
        StructurePattern pattern = be.pattern();
        List<StructurePattern.Entry> missing = be.clientMissing();
        if (missing.isEmpty()) return;
        // Finds the smallest y among missing entries; the early return above guarantees at least
        // one, so the result is never left at MAX_VALUE.
        int lowestY = Integer.MAX_VALUE;
        for (StructurePattern.Entry e : missing) lowestY = Math.min(lowestY, e.y());
        BlockPos origin = be.m_58899_();
        // Alpha pulses between 0.28 and 0.48 over time.
        float alpha = 0.38F + 0.10F * (float) Math.sin(((time % 24000L) + partialTick) * 0.12);
        VertexConsumer ghostBuffer = new AlphaConsumer(
                bufferSource.m_6299_(net.minecraft.client.renderer.Sheets.m_110792_()),
                alpha
        );
        // The block renderer may ask for any render type, but this source hands back the same
        // translucent wrapper every time, so each ghost is tinted and faded alike.
        MultiBufferSource dim = type -> ghostBuffer;
        int layerCount = 0;
        Map<net.minecraft.world.level.block.Block, Integer> materials = new LinkedHashMap<>();
        for (StructurePattern.Entry e : missing) {
            if (e.y() != lowestY) continue;
            // layerCount counts every missing entry on this layer, including ones whose key lookup
            // fails.
            layerCount++;
            BlockPos world = be.worldOf(e);
            BlockPos rel = world.m_121996_(origin);
            net.minecraft.world.level.block.state.BlockState existing = be.m_58904_().m_8055_(world);
            StructurePattern.Key key = pattern.key(e.key());
            if (key == null) continue;
            // Anything other than air here is treated as a wrong block: a slightly inflated box
            // and an inner box shrunk by 0.2 at lower alpha are drawn in red.
            if (!existing.m_60795_()) {
                VertexConsumer lines = bufferSource.m_6299_(RenderType.m_110504_());
                net.minecraft.client.renderer.LevelRenderer.m_109646_(poseStack, lines,
                        new AABB(rel).m_82400_(0.01), 1.0F, 0.15F, 0.15F, 1.0F);
                net.minecraft.client.renderer.LevelRenderer.m_109646_(poseStack, lines,
                        new AABB(rel).m_82406_(0.2), 1.0F, 0.15F, 0.15F, 0.6F);
                if (key.display() == null) continue;
            }
            if (key.display() == null) continue;
            // Materials are counted for wrong and empty positions alike; the LinkedHashMap keeps
            // first-seen order, which decides which three appear in the message.
            materials.merge(key.display().get(), 1, Integer::sum);
            // Ghosts are drawn only into air so they never overlap an existing block.
            if (!existing.m_60795_()) continue;
            net.minecraft.world.level.block.state.BlockState state = key.display().get().m_49966_();
            poseStack.m_85836_();
            poseStack.m_85837_(rel.m_123341_() + 0.5, rel.m_123342_() + 0.5, rel.m_123343_() + 0.5);
            // Scaling about the block centre shrinks each ghost by 2%, leaving a small gap at its
            // faces.
            poseStack.m_85841_(0.98F, 0.98F, 0.98F);
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            Minecraft.m_91087_().m_91289_().m_110912_(
                    state, poseStack, dim, 15728880, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }
        Player player = Minecraft.m_91087_().f_91074_;
        // Sent only on ticks divisible by 10, at most once per tick, and only when the player's
        // squared distance to the controller is below 32², i.e. within 32 blocks.
        if (player != null && time != lastHint && time % 10 == 0
                && player.m_20183_().m_123331_(origin) < 32 * 32) {
            lastHint = time;
            // lowestY + 1 turns the 0-based layer into a 1-based number out of the pattern height.
            MutableComponent msg = Component.m_237110_("message.deltatech.hologram.layer",
                    lowestY + 1, pattern.height, layerCount).m_130940_(ChatFormatting.AQUA);
            int shown = 0;
            for (var e : materials.entrySet()) {
                // shown is compared before it is incremented, so entries 0, 1 and 2 are listed and
                // the fourth breaks the loop.
                if (shown++ >= 3) break;
                msg.m_7220_(Component.m_237113_("  " + e.getValue() + "× ").m_130940_(ChatFormatting.WHITE))
                        .m_7220_(e.getKey().m_49954_().m_130940_(ChatFormatting.GRAY));
            }
            player.m_5661_(msg, true);
        }
    }

    /** Rocket model on the silo; it rises with an exhaust flame once the launch runs. */
    private static final net.minecraft.resources.ResourceLocation ROCKET_BODY =
            new net.minecraft.resources.ResourceLocation("deltatech", "textures/entity/rocket_body.png");
    /**
     * Each rocket part uses its own texture, and box maps the full texture onto every face.
     */
    private static final net.minecraft.resources.ResourceLocation ROCKET_NOSE =
            new net.minecraft.resources.ResourceLocation("deltatech", "textures/entity/rocket_nose.png");
    private static final net.minecraft.resources.ResourceLocation ROCKET_FIN =
            new net.minecraft.resources.ResourceLocation("deltatech", "textures/entity/rocket_fin.png");

    private void renderRocket(fr.talveno.deltatech.multiblock.LaunchComplexBlockEntity be,
                              PoseStack p, MultiBufferSource bs, long time, float pt) {
        long start = be.getLaunchStart();
        // A negative launch start means no launch is running; with no rocket and no launch there
        // is nothing to draw.
        if (!be.hasRocket() && start < 0) return;        // no rocket, not launching → nothing
        float rise = 0f, shake = 0f, fuel = 0f;
        if (start >= 0) {
            float elapsed = (float) (time - start) + pt;
            // Past 402 ticks after launch start the rocket is no longer drawn.
            if (elapsed > 402f) return;                   // rocket's in the air
            rise = fr.talveno.deltatech.multiblock.LaunchComplexBlockEntity.rise(elapsed);
            if (elapsed > 180f) {                         // ignition shake
                // Fuel ramps from 0 to 1 between ticks 180 and 220, e.g. elapsed 200 gives 0.5.
                fuel = Math.min(1f, (elapsed - 180f) / 40f);
                // Shake amplitude is up to 0.04 blocks while the rocket is under 3 blocks up, then
                // drops to 30% of that.
                shake = (float) Math.sin(elapsed * 3.1) * 0.04f * fuel * (rise < 3f ? 1f : 0.3f);
            }
        }
        BlockPos silo = be.silo().m_121996_(be.m_58899_());
        p.m_85836_();
        // Shake moves x and z in opposite directions, so the rocket jitters diagonally; rise lifts
        // the whole model, including the flame.
        p.m_252880_(silo.m_123341_() + shake, silo.m_123342_() + rise, silo.m_123343_() - shake);
        final int L = 15728880; // full bright
        // body
        VertexConsumer body = bs.m_6299_(RenderType.m_110458_(ROCKET_BODY));
        // Body runs from 0.3 to 7.0 inside a 0.6-wide footprint centred in the silo block, with
        // the bell below it from 0 to 0.3.
        box(body, p.m_85850_(), 0.2f, 0.3f, 0.2f, 0.8f, 7.0f, 0.8f, L);
        // engine bell
        box(body, p.m_85850_(), 0.3f, 0.0f, 0.3f, 0.7f, 0.3f, 0.7f, L);
        // nose cone
        VertexConsumer nose = bs.m_6299_(RenderType.m_110458_(ROCKET_NOSE));
        // Two narrowing tiers make the nose, reaching 8.1 blocks above the silo base.
        box(nose, p.m_85850_(), 0.28f, 7.0f, 0.28f, 0.72f, 7.6f, 0.72f, L);
        box(nose, p.m_85850_(), 0.38f, 7.6f, 0.38f, 0.62f, 8.1f, 0.62f, L);
        // fins (4, flat plates)
        VertexConsumer fin = bs.m_6299_(RenderType.m_110458_(ROCKET_FIN));
        // The four fins stick out 0.1 to 0.2 past the block edge on each side.
        box(fin, p.m_85850_(), 0.45f, 0.3f, -0.1f, 0.55f, 1.8f, 0.2f, L);
        box(fin, p.m_85850_(), 0.45f, 0.3f, 0.8f, 0.55f, 1.8f, 1.1f, L);
        box(fin, p.m_85850_(), -0.1f, 0.3f, 0.45f, 0.2f, 1.8f, 0.55f, L);
        box(fin, p.m_85850_(), 0.8f, 0.3f, 0.45f, 1.1f, 1.8f, 0.55f, L);
        // fuel flame cone under the bell
        if (fuel > 0f) renderExhaust(p, bs, (time % 24000L) + pt, fuel);
        p.m_85849_();
    }

    /**
     * Exhaust flame: several stacked layers of four rotating quads, each running from the nozzle down to a
     * fading point below it, drawn into one additive buffer so it reads as a billowing flame.
     */
    private static void renderExhaust(PoseStack p, MultiBufferSource bs, float gameTime, float fuel) {
        VertexConsumer c = bs.m_6299_(RenderType.m_110502_()); // additive glow
        Matrix4f m = p.m_85850_().m_252922_();
        // Seeding from the scaled game time keeps the flicker identical for the same time value
        // and changes it three times per tick.
        java.util.Random r = new java.util.Random((long) (gameTime * 3f));
        int layers = 6;
        for (int i = 0; i < layers; i++) {
            // Flame length is 2.5–4 blocks at full fuel, and each layer's length is scaled by 1 −
            // 0.12·i, so the sixth layer is 40% of that.
            float len = (2.5f + r.nextFloat() * 1.5f) * fuel * (1f - i * 0.12f);  // each layer a bit shorter
            float w = (0.32f - i * 0.04f) * (0.8f + r.nextFloat() * 0.4f);        // each layer a bit narrower
            int cr = 255;
            // Green and blue climb with i, so the first layers are orange and later layers paler,
            // e.g. i = 0 gives 255,160,40 and i = 5 gives 255,250,220.
            int cg = (i < 2) ? 160 + i * 40 : 220 + Math.min(35, i * 6);          // orange inner layers, paler outer ones
            int cb = (i < 3) ? 40 : 120 + (i * 20);
            int a = 90 + i * 20;
            float y0 = 0.05f;         // nozzle bottom
            float y1 = y0 - len;      // tip (further below)
            float cxx = 0.5f, czz = 0.5f;
            for (int q = 0; q < 4; q++) {                     // 4 rotated quads = a ragged flame
                // Each quad spans a 90° arc of the rim, and the whole flame turns 0.2 radians per
                // unit of game time.
                double a0 = q * Math.PI / 2.0 + gameTime * 0.2, a1 = a0 + Math.PI / 2.0;
                float x0 = cxx + (float) Math.cos(a0) * w, z0 = czz + (float) Math.sin(a0) * w;
                float x1 = cxx + (float) Math.cos(a1) * w, z1 = czz + (float) Math.sin(a1) * w;
                // Two rim vertices plus the apex sent twice make each quad a triangle that fades
                // to zero alpha at its tip.
                c.m_252986_(m, x0, y0, z0).m_6122_(cr, cg, cb, a).m_5752_();
                c.m_252986_(m, x1, y0, z1).m_6122_(cr, cg, cb, a).m_5752_();
                c.m_252986_(m, cxx, y1, czz).m_6122_(cr, cg / 2, cb / 3, 0).m_5752_();   // transparent apex
                c.m_252986_(m, cxx, y1, czz).m_6122_(cr, cg / 2, cb / 3, 0).m_5752_();
            }
        }
    }

    /** One axis-aligned box, each face mapped to the full texture. */
    private static void box(VertexConsumer c, PoseStack.Pose pose,
                            float x0, float y0, float z0, float x1, float y1, float z1, int light) {
        // Bottom and top faces come first; the four side faces follow with their normals along −z,
        // +z, −x and +x.
        quad(c, pose, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 1f); // bottom
        quad(c, pose, light, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 1f);   // top
        float s = Math.max(1f, y1 - y0);
        quad(c, pose, light, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, s);
        quad(c, pose, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, s);
        quad(c, pose, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, s);
        quad(c, pose, light, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, s);
    }

    /**
     * Emits one textured quad whose vertices a, b, c and d get UV corners (0,1), (1,1), (1,0) and
     * (0,0) in that order, with full white colour, the constant overlay, the given light and the
     * face normal passed with the pose's 3×3 matrix.
     */
    private static void quad(VertexConsumer c, PoseStack.Pose pose, int light,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, float vv) {
        Matrix4f pm = pose.m_252922_();
        Matrix3f nm = pose.m_252943_();
        c.m_252986_(pm, ax, ay, az).m_6122_(255, 255, 255, 255).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, bx, by, bz).m_6122_(255, 255, 255, 255).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, cx, cy, cz).m_6122_(255, 255, 255, 255).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, dx, dy, dz).m_6122_(255, 255, 255, 255).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
    }
}
