/*
 * Draws a thrown grenade entity as its item model. The pose is lifted slightly, turned by the
 * blended yaw, spun about a second axis by the blended spin, shrunk to 45 percent, and the item is
 * drawn in the fixed display context before the base entity rendering runs.
 */
package fr.talveno.deltatech.tactical.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.talveno.deltatech.tactical.GrenadeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

public class GrenadeRenderer extends EntityRenderer<GrenadeEntity> {

    private final ItemRenderer items;

    public GrenadeRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.items = context.m_174025_();
        this.f_114477_ = 0.12F;
    }

    @Override
    public void m_7392_(GrenadeEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // The pose is pushed here and popped after the item draw, so the translate, rotations and
        // scale don't carry over into the base render call or later entities.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.14F, 0.0F);
        // Yaw is blended between its previous and current value by partialTick and negated before
        // being applied as a rotation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_())));
        // Blending spinO and spin by partialTick keeps the tumble smooth between ticks instead of
        // jumping once per tick.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTick, entity.spinO, entity.spin)));
        poseStack.m_85841_(0.45F, 0.45F, 0.45F);
        items.m_269128_(entity.m_7846_(), ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(GrenadeEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
