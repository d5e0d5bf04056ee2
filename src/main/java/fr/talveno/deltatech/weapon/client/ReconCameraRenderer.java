/*
 * Draws a recon drone as textured boxes: a body, a full-bright lens and four arms 90° apart, each
 * carrying a spinning blade and a glow ring, all turned by the entity's interpolated yaw. Nothing
 * is drawn when this entity is the current camera entity.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.ReconCameraEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

//! Drone de reconnaissance : corps, lentille lumineuse et quatre bras
//! portant chacun une hélice tournante.
public class ReconCameraRenderer extends EntityRenderer<ReconCameraEntity> {

    /**
     * Four 16 px regions of BreachingChargeRenderer.TEXTURE, the texture this renderer also
     * reports from m_5478_.
     */
    private static final BoxModel.Uv DARK = BoxModel.Uv.px(32, 0, 16, 16);
    private static final BoxModel.Uv LEG = BoxModel.Uv.px(48, 0, 16, 16);
    private static final BoxModel.Uv FIN = BoxModel.Uv.px(32, 16, 16, 16);
    private static final BoxModel.Uv LENS = BoxModel.Uv.px(0, 32, 16, 16);

    public ReconCameraRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ReconCameraEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (Minecraft.m_91087_().m_91288_() == entity) return; //! we are the eye
        // Adding partialTick keeps the blade spin smooth between ticks.
        float t = entity.f_19797_ + partialTick;

        // Paired with the pop just before the super call, so super receives the stack
        // untransformed.
        poseStack.m_85836_();
        //! Orientation selon le lacet de l'entité.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.m_5675_(partialTick)));

        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();

        //! Corps + lentille en pleine lumière.
        BoxModel.boxPx(vc, pose, -3, -1.5F, -3, 3, 1.5F, 3, DARK, light);
        // 15728880 is 0xF000F0, so the lens ignores the light passed in.
        BoxModel.boxPx(vc, pose, -1, -2.5F, -1, 1, -1.5F, 1, LENS, 15728880);

        //! Quatre bras-rotor + hélice.
        for (int k = 0; k < 4; k++) {
            // Each arm gets its own pushed frame, popped at the end of the pass, so rotations do
            // not pile up across iterations.
            poseStack.m_85836_();
            // Arms sit at 45°, 135°, 225° and 315°.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(45 + 90 * k));
            // Fetched again each pass because the previous pass fetched the GLOW buffer from the
            // same source.
            vc = buffers.m_6299_(RenderType.m_110458_(BreachingChargeRenderer.TEXTURE));
            BoxModel.boxPx(vc, poseStack.m_85850_(), 2.5F, -0.4F, -0.5F, 7.5F, 0.4F, 0.5F, LEG, light);
            //! Hélice au bout du bras, à plat, tournante.
            poseStack.m_252880_(0.4375F + 0.03125F, 0.0375F, 0);
            // 80° per tick, offset by 30° per arm so the four blades are out of phase.
            float spin = t * 80 + k * 30;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
            BoxModel.boxPx(vc, poseStack.m_85850_(), -3.5F, 0, -0.35F, 3.5F, 0.2F, 0.35F, FIN, light);
            //! Halo lumineux sous chaque hélice.
            VoidFx.ring(buffers.m_6299_(DeltaRenderTypes.GLOW),
                    poseStack.m_85850_().m_252922_(), 0.05, 0.21875, 16, 160, 220, 255, 30, 0);
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ReconCameraEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
