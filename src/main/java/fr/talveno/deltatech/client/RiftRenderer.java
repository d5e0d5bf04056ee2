/*
 * Draws a void rift at the block centre from layered effects. It uses an opaque dark core, three
 * translucent glow shells, three tilted spinning rings and flickering arcs. While the rift is not
 * stable, it also draws two light columns rising from its top. Sizes scale with
 * RiftBlockEntity.radius of the interpolated render size, and animations run on a tick counter
 * that wraps. The pose is pushed once around everything and once more for each ring, with a
 * matching pop each time.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.voidrift.RiftBlockEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RiftRenderer implements BlockEntityRenderer<RiftBlockEntity> {
    public RiftRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean m_5932_(RiftBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 256; }

    @Override
    public void m_6922_(RiftBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        if (be.m_58904_() == null) return;
        // Wrapping at 24000 keeps t a small float, and the animations jump once at each wrap. For
        // example, game time 48005 with partial 0.5 gives t = 5.5.
        float t = (be.m_58904_().m_46467_() % 24000L) + partial;
        boolean stable = be.isStable();
        float size = be.renderSize(partial);
        float r = RiftBlockEntity.radius(size);
        float breath = 1f + 0.06f * (float) Math.sin(t * 0.12f);
        // The feed flash is 1 at the tick of clientFeedTime and falls linearly to 0 eight ticks
        // later. Four ticks after, it is 0.5, which raises the inner halo alpha from 90 to 150.
        float feed = Math.max(0f, 1f - (be.m_58904_().m_46467_() - be.clientFeedTime()) / 8f);

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        Matrix4f m = pose.m_85850_().m_252922_();

        // Coeur sombre opaque : masque le monde derriere la faille
        VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
        VoidFx.sphere(dark, m, 0, 0, 0, r * 0.52 * breath, 6, 0, 14, 255, 12, 18);

        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // Halo dense : cyan si stable, violet sinon
        int cr = stable ? 60 : 150;
        int cg = stable ? 170 : 50;
        int cb = 255;
        VoidFx.sphere(glow, m, 0, 0, 0, r * 0.60 * breath, cr, cg, cb, (int) (90 + 120 * feed), 12, 18);
        VoidFx.sphere(glow, m, 0, 0, 0, r * 0.85 * breath, 120, 40, 200, 45, 10, 16);
        VoidFx.sphere(glow, m, 0, 0, 0, r * 1.2 * breath, 70, 120, 255, 18, 10, 16);

        // Trois anneaux d'accretion flottants, inclines et dephases
        for (int k = 0; k < 3; k++) {
            pose.m_85836_();
            // Ring k is tilted by 25, 80 or 135 degrees and spun at 1.6, 2.5 or 3.4 degrees per
            // tick. Ring 1 spins the other way and gets its own colour.
            pose.m_252781_(Axis.f_252529_.m_252977_(25 + k * 55));
            pose.m_252781_(Axis.f_252436_.m_252977_(t * (1.6f + k * 0.9f) * (k % 2 == 0 ? 1 : -1)));
            Matrix4f rm = pose.m_85850_().m_252922_();
            VoidFx.ring(glow, rm, r * (0.7 + k * 0.12), r * (1.25 + k * 0.25), 48,
                    k == 1 ? 90 : 170, k == 1 ? 200 : 70, 255, 110, 0);
            pose.m_85849_();
        }

        // Arcs electriques sur la surface
        Random seed = new Random((long) (t / 3f) * 31L + be.m_58899_().m_121878_());
        int arcs = stable ? 3 : 5;
        for (int i = 0; i < arcs; i++) {
            double a = seed.nextDouble() * Math.PI * 2;
            double b = (seed.nextDouble() - 0.5) * Math.PI;
            double d = r * (1.4 + seed.nextDouble() * 0.6);
            // The endpoint is spherical: a is the azimuth, b is the elevation in [-pi/2, pi/2],
            // and d lies between 1.4 and 2.0 times the radius.
            Vec3 end = new Vec3(Math.cos(a) * Math.cos(b) * d, Math.sin(b) * d, Math.sin(a) * Math.cos(b) * d);
            VoidFx.arc(glow, m, Vec3.f_82478_, end, seed.nextLong(), 6, r * 0.5, 0.025, 200, 120, 255, 150);
        }

        // Colonne lumineuse vers le ciel tant que la faille est instable
        if (!stable) {
            float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.08f);
            VoidFx.beam(glow, m, new Vec3(0, r, 0), new Vec3(0, 320, 0),
                    0.12 + 0.10 * size, 150, 60, 255, (int) (160 * pulse), 0);
            VoidFx.beam(glow, m, new Vec3(0, r, 0), new Vec3(0, 200, 0),
                    0.04, 255, 230, 255, (int) (200 * pulse), 0);
        }
        pose.m_85849_();
    }
}
