/*
 * Draws an explosion effect purely from the entity's age in ticks. A pair of orbs shows for the
 * first 10 ticks, and two rings grow and fade over a 40-tick progress value. Frustum culling is
 * off because the rings grow far beyond the entity.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.ImpactShockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** Impact blast: a brief expanding orb plus two expanding shockwave rings. */
public class ImpactShockRenderer extends EntityRenderer<ImpactShockEntity> {

    public ImpactShockRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(ImpactShockEntity entity, Frustum frustum,
                           double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(ImpactShockEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partialTick;
        // Clamped at 1, so after 40 ticks the rings stay at full radius with zero alpha.
        float progress = Math.min(1f, age / 40f);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        poseStack.m_85836_();
        // The whole effect is lifted 0.3 blocks.
        poseStack.m_85837_(0, 0.3, 0);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        if (age < 10f) { // initial expanding orb
            // k goes from 0 to 1 over ten ticks, with the orbs centred 2 blocks up; at age 5 the
            // radii are 7 and 12 blocks with alpha 127 and 85.
            float k = age / 10f;
            VoidFx.sphere(glow, m, 0, 2, 0, 2f + 10f * k, 255, 250, 230, (int) (255 * (1f - k)), 10, 16);
            VoidFx.sphere(glow, m, 0, 2, 0, 4f + 16f * k, 255, 140, 40, (int) (170 * (1f - k)), 10, 16);
        }
        // Two shockwave rings sliding outward at different radii.
        double r = 2f + 40f * progress;
        // The outer ring runs from 2 to 42 blocks. At age 20, progress is 0.5, so r is 22 with
        // alpha 100, and the inner ring sits at 15.4 with alpha 70.
        VoidFx.ring(glow, m, r, r + 1.5, 96, 255, 200, 140, (int) (200 * (1f - progress)), 0);
        VoidFx.ring(glow, m, r * 0.7, r * 0.7 + 0.8, 96, 255, 120, 40, (int) (140 * (1f - progress)), 0);
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ImpactShockEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
