/*
 * Draws a spacetime breach on a timeline shared with the distortion shader through BreachFx.
 * Before BreachFx.OPEN, a core scaled by BreachFx.core shows a dark sphere, glowing shells, three
 * spinning rings and forked arcs. From OPEN on it adds a six-tick flash and a sixteen-tick
 * expanding ring. Everything is drawn 0.5 above the entity inside one push and pop of the pose
 * stack.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.SpacetimeBreachEntity;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class BreachRenderer extends EntityRenderer<SpacetimeBreachEntity> {

    public BreachRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Always returns true, so the breach is drawn even when its small box is off-screen.
     */
    @Override
    public boolean m_5523_(SpacetimeBreachEntity entity, Frustum frustum, double x, double y, double z) {
        // The visual extends far beyond the entity's bounding box: bypass culling.
        return true;
    }

    @Override
    public void m_7392_(SpacetimeBreachEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partialTick;
        poseStack.m_85836_();
        // The whole effect is raised by 0.5; the pop near the end undoes it before the super call.
        poseStack.m_85837_(0, 0.5, 0);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

        // The core is zero from OPEN onward, so this whole block shows only during the charge-up.
        float core = BreachFx.core(age);
        if (core > 0.01f) {
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
            // Event horizon + corona.
            VoidFx.sphere(dark, pose, 0, 0, 0, 0.90 * core, 0, 0, 0, 255, 10, 16);
            // Requesting the DARK type can end the previous batch in a MultiBufferSource, so the
            // GLOW consumer is fetched again before use.
            glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
            VoidFx.sphere(glow, pose, 0, 0, 0, 1.05 * core, 150, 70, 255, 150, 10, 16);
            VoidFx.sphere(glow, pose, 0, 0, 0, 1.60 * core, 90, 40, 220, 50, 8, 12);
            VoidFx.sphere(glow, pose, 0, 0, 0, 2.60 * core, 60, 90, 255, 18, 8, 12);

            // Three accretion rings tumbling at different speeds and tilts.
            for (int k = 0; k < 3; k++) {
                poseStack.m_85836_();
                // Each ring gets a fixed tilt (20, 70 and 120 degrees, then 0, 35 and 70) and
                // spins at 14, 21 or 28 degrees per tick, with the middle ring turning the
                // opposite way.
                poseStack.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(20 + k * 50));
                poseStack.m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(k * 35));
                poseStack.m_252781_(com.mojang.math.Axis.f_252436_
                        .m_252977_(age * (14.0f + k * 7.0f) * (k % 2 == 0 ? 1 : -1)));
                Matrix4f rm = poseStack.m_85850_().m_252922_();
                // Inner radius 1.1 × core, outer 1.9, 2.4 and 2.9 × core; the middle ring takes
                // the cyan-tinted colour.
                VoidFx.ring(glow, rm, 1.1 * core, (1.9 + k * 0.5) * core, 48,
                        k == 1 ? 120 : 200, k == 1 ? 230 : 110, 255, 170, 0);
                poseStack.m_85849_();
            }

            // Lightning that forks around the singularity.
            java.util.Random seed = new java.util.Random((long) (age / 2.0f) * 17L + entity.m_19879_());
            for (int i = 0; i < 5; i++) {
                double a = seed.nextDouble() * Math.PI * 2;
                double b = (seed.nextDouble() - 0.5) * Math.PI;
                // Bolts reach 2 to 4.5 times the core size in a random direction over the full
                // sphere.
                double d = (2.0 + seed.nextDouble() * 2.5) * core;
                Vec3 end = new Vec3(Math.cos(a) * Math.cos(b) * d, Math.sin(b) * d, Math.sin(a) * Math.cos(b) * d);
                VoidFx.arc(glow, pose, Vec3.f_82478_, end, seed.nextLong(), 6,
                        0.8 * core, 0.03, 200, 140, 255, 170);
            }
        }

        float since = age - BreachFx.OPEN;
        // For six ticks after opening, a white and a violet shell grow from 0.5 to 6.5 and from 1
        // to 10 while their alpha fades to zero.
        if (since >= 0 && since < 6.0f) {
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            float f = since / 6.0f;
            VoidFx.sphere(glow, pose, 0, 0, 0, 0.5 + 6.0 * f, 255, 255, 255, (int) (230 * (1 - f)), 10, 16);
            VoidFx.sphere(glow, pose, 0, 0, 0, 1.0 + 9.0 * f, 170, 90, 255, (int) (140 * (1 - f)), 10, 16);
        }
        // Visible snap wave front.
        if (since >= 0 && since < 16.0f) {
            float f = since / 16.0f;
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            // The ring's radius grows from 1 to 16 over sixteen ticks, matching BreachFx.wave's
            // sixteen-tick spread, with its alpha falling from 200 to 0.
            double r = 1.0 + 15.0 * f;
            VoidFx.ring(glow, pose, r, r + 0.8, 64, 200, 150, 255, (int) (200 * (1 - f)), 0);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(SpacetimeBreachEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
