/*
 * Renders a void fragment entity as an opaque dark core wrapped in glowing halos, plus a fading
 * trail sampled from the entity's own path. The entity's alpha scales the opacity of everything
 * drawn. All shapes are placed relative to the current path point, which sits at the pose origin.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.voidrift.VoidFragmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class VoidFragmentRenderer extends EntityRenderer<VoidFragmentEntity> {
    public VoidFragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(VoidFragmentEntity entity, float yaw, float partialTick, PoseStack poseStack,
                         MultiBufferSource buffers, int light) {
        // At or below 1% alpha, nothing is drawn, and the base renderer call is skipped as well.
        float alpha = entity.alpha(partialTick);
        if (alpha <= 0.01f) {
            return;
        }
        float p = entity.progressAt(partialTick);
        // The current path point becomes the origin. The spheres sit at 0,0,0, and each trail
        // point is taken relative to it.
        Vec3 here = entity.pathAt(p);
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
        float t = entity.f_19797_ + partialTick;
        // wobble swings between 0.85 and 1.15 and pulses the two inner halos; the outer halo keeps
        // a fixed radius of 1.8.
        float wobble = 1.0f + 0.15f * (float) Math.sin(t * 0.7f);
        // Coeur noir opaque.
        VoidFx.sphere(dark, m, 0, 0, 0, 0.35, 10, 0, 20, (int) (255 * alpha), 6, 10);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // Halos violets lumineux autour du coeur, de plus en plus larges et pales.
        VoidFx.sphere(glow, m, 0, 0, 0, 0.55 * wobble, 170, 70, 255, (int) (200 * alpha), 6, 10);
        VoidFx.sphere(glow, m, 0, 0, 0, 1.0 * wobble, 90, 140, 255, (int) (70 * alpha), 6, 10);
        VoidFx.sphere(glow, m, 0, 0, 0, 1.8, 120, 40, 220, (int) (25 * alpha), 6, 10);
        // Trainee construite a partir des positions passees de la trajectoire.
        Vec3 prev = Vec3.f_82478_;
        for (int i = 1; i <= 12; i++) {
            // Twelve samples step back 0.006 in progress each, clamped at 0, so early in flight
            // the trail collapses onto the start point. fade drops from 12/13 to 1/13; sample 6
            // gives 7/13 ≈ 0.54 and an outer width of about 0.29.
            float q = Math.max(0f, p - i * 0.006f);
            Vec3 point = entity.pathAt(q).m_82546_(here);
            float fade = 1f - i / 13f;
            // Each segment pairs a wide violet beam with a narrow near-white core, drawn from the
            // previous point. The first segment starts at the origin.
            VoidFx.beam(glow, m, prev, point, 0.45 * fade + 0.05, 160, 80, 255,
                    (int) (170 * alpha * fade), (int) (150 * alpha * fade));
            VoidFx.beam(glow, m, prev, point, 0.12 * fade + 0.02, 255, 240, 255,
                    (int) (220 * alpha * fade), (int) (200 * alpha * fade));
            prev = point;
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(VoidFragmentEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
