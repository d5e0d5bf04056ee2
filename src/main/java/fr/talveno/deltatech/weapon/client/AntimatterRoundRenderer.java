/*
 * Renders the flying antimatter round entirely from procedural geometry: three nested spheres at
 * the entity origin form a black core and a pulsing violet corona, and, only while the entity is
 * moving, two beams and a jittering arc trail back along the velocity. Its shapes come from VoidFx
 * and its render types from DeltaRenderTypes, and its texture is BreachingChargeRenderer's.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.AntimatterRoundEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The in-flight slug, condensed into a tiny event horizon streaking a plasma trail. */
public class AntimatterRoundRenderer extends EntityRenderer<AntimatterRoundEntity> {

    public AntimatterRoundRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(AntimatterRoundEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // Interpolated age in ticks, which drives the corona pulse and the arc's seed.
        float age = entity.f_19797_ + partialTick;
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);

        // The bullet itself: a black void core with a violet corona.
        VoidFx.sphere(dark, pose, 0, 0, 0, 0.10, 5, 0, 12, 255, 5, 8);
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // The corona radius pulses between 0.18 and 0.26 as the sine of the age swings.
        VoidFx.sphere(glow, pose, 0, 0, 0, 0.22 + 0.04 * Math.sin(age * 2.3), 190, 110, 255, 200, 5, 8);
        VoidFx.sphere(glow, pose, 0, 0, 0, 0.5, 120, 60, 255, 60, 5, 8);

        // The trail streams behind along the real velocity vector.
        Vec3 vel = entity.m_20184_();
        // A near-zero velocity would give no usable direction to trail along, so the trail is
        // skipped then.
        if (vel.m_82556_() > 1.0E-4) {
            // The scale is the negated minimum of 12 and (f_19797_ + partialTick) times the
            // velocity's m_82553_. At f_19797_ 3, partialTick 0.5 and 2 per tick that is -7, so
            // the trail grows with flight time until it caps at 12.
            Vec3 back = vel.m_82541_().m_82490_(-Math.min(12.0, entity.f_19797_ * vel.m_82553_()
                    + partialTick * vel.m_82553_()));
            VoidFx.beam(glow, pose, Vec3.f_82478_, back, 0.16, 150, 80, 255, 200, 0);
            VoidFx.beam(glow, pose, Vec3.f_82478_, back.m_82490_(0.7), 0.05, 240, 230, 255, 255, 0);
            // The seed mixes the entity id with the doubled age, so the arc reshapes every half
            // tick and differs between rounds.
            VoidFx.arc(glow, pose, Vec3.f_82478_, back.m_82490_(0.5),
                    entity.m_19879_() * 31L + (long) (age * 2), 6, 0.6, 0.02, 200, 150, 255, 160);
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(AntimatterRoundEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
