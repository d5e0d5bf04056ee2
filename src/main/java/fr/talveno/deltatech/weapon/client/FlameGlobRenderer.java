/*
 * Draws a flame projectile purely from glow geometry. Three nested spheres share one flicker
 * factor, and, while the glob moves, two beams trail behind it along the reversed velocity.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.FlameGlobEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** A flame glob: flickering layered glow spheres with a flame trail opposite its velocity. */
public class FlameGlobRenderer extends EntityRenderer<FlameGlobEntity> {

    public FlameGlobRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(FlameGlobEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float t = entity.f_19797_ + partialTick;
        // flicker ranges over 0.6..1.0, and offsetting its phase by the entity id keeps
        // neighbouring globs out of sync.
        float flicker = 0.8f + 0.2f * (float) Math.sin(t * 1.9f + entity.m_19879_());
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // The spheres go from inner to outer, each less opaque than the last and all scaled by
        // flicker.
        VoidFx.sphere(glow, m, 0, 0, 0, 0.12 * flicker, 255, 240, 190, 230, 5, 8); // white core
        VoidFx.sphere(glow, m, 0, 0, 0, 0.26 * flicker, 255, 130, 30, 150, 5, 8);   // fireball
        VoidFx.sphere(glow, m, 0, 0, 0, 0.45 * flicker, 220, 60, 10, 50, 5, 8);     // heat haze
        Vec3 v = entity.m_20184_();
        // The trail is drawn only above about 0.01 blocks per tick of speed, since the squared
        // length must exceed 1e-4.
        if (v.m_82556_() > 1.0e-4) { // tongue of flame trailing the velocity
            // The tail is 2.2 ticks of velocity backward, so a speed of 0.5 gives 1.1 blocks; the
            // bright inner beam is 60% of that length with a fixed width.
            Vec3 tail = v.m_82490_(-2.2d);
            VoidFx.beam(glow, m, Vec3.f_82478_, tail, 0.14 * flicker, 255, 120, 30, 170, 0);
            VoidFx.beam(glow, m, Vec3.f_82478_, tail.m_82490_(0.6), 0.05, 255, 230, 170, 220, 0);
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(FlameGlobEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
