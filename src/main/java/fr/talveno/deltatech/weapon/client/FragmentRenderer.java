/*
 * Draws a missile fragment from glow spheres and a velocity trail, with no box model; the outer
 * glow alternates between two looks as ticks pass.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.weapon.MissileFragmentEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** A missile fragment: a white-hot tip, a blinking orange glow and an orange trail. */
public class FragmentRenderer extends EntityRenderer<MissileFragmentEntity> {

    public FragmentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(MissileFragmentEntity entity, float yaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int light) {
        float t = entity.f_19797_ + partialTick;
        // The parity of int(t*1.5) flips every 2/3 tick: t from 0 to 0.66 is on, 0.67 to 1.33 is
        // off.
        boolean blink = ((int) (t * 1.5f) & 1) == 0;
        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        VoidFx.sphere(glow, m, 0, 0, 0, 0.06, 255, 245, 200, 255, 4, 6); // white-hot tip
        // The on phase is larger (0.18) and redder (green 60); the off phase is 0.12 and more
        // orange (green 140).
        VoidFx.sphere(glow, m, 0, 0, 0, blink ? 0.18 : 0.12, 255, blink ? 60 : 140, 20, 170, 4, 6);
        Vec3 v = entity.m_20184_();
        // Uses the same 1e-4 squared-speed threshold; the trail is 1.6 ticks of velocity backward,
        // so 0.5 blocks per tick gives 0.8 blocks.
        if (v.m_82556_() > 1.0e-4) { // trail behind the fragment
            VoidFx.beam(glow, m, Vec3.f_82478_, v.m_82490_(-1.6d), 0.05, 255, 150, 40, 180, 0);
        }
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(MissileFragmentEntity entity) {
        return BreachingChargeRenderer.TEXTURE;
    }
}
