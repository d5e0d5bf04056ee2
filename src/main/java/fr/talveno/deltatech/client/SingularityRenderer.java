/*
 * Renders a chronal singularity entity one block above its position. While
 * ChronalSingularityEntity.size of its age is positive, it draws a pulsing opaque black core,
 * three fading halos, four orbiting crowns and eight flickering arcs. Once the size is zero, it
 * draws an expanding white flash instead. Geometry goes through VoidFx into the DARK and GLOW
 * buffers inside one pushed pose, which is popped before the base renderer runs.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.chronal.ChronalSingularityEntity;
import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class SingularityRenderer extends EntityRenderer<ChronalSingularityEntity> {
    public SingularityRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public boolean m_5523_(ChronalSingularityEntity e, Frustum f, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(ChronalSingularityEntity entity, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partial;
        float size = ChronalSingularityEntity.size(age);
        pose.m_85836_();
        pose.m_85837_(0, 1.0, 0);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

        if (size > 0) {
            // Coeur de pur neant : sphere opaque noire
            VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
            float breath = 1f + 0.05f * (float) Math.sin(age * 0.4f);
            VoidFx.sphere(dark, m, 0, 0, 0, size * breath, 0, 0, 0, 255, 14, 20);
            // GLOW is fetched again after DARK, because asking for another render type may end the
            // batch behind the earlier consumer.
            glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
            // Halos : orange -> violet -> bleu nuit
            VoidFx.sphere(glow, m, 0, 0, 0, size * 1.15, 255, 120, 40, 120, 12, 18);
            VoidFx.sphere(glow, m, 0, 0, 0, size * 1.8, 200, 80, 255, 50, 10, 16);
            VoidFx.sphere(glow, m, 0, 0, 0, size * 3.2, 90, 60, 255, 18, 10, 16);
            // Couronnes orbitales, chacune sur son axe
            for (int k = 0; k < 4; k++) {
                pose.m_85836_();
                // Crown k is tilted 10, 22, 34 or 46 degrees, turned 0 to 75 degrees on a second
                // axis and spun at 8 to 17 degrees per tick. Even crowns get warmer colours than
                // odd ones.
                pose.m_252781_(Axis.f_252529_.m_252977_(10 + k * 12));
                pose.m_252781_(Axis.f_252403_.m_252977_(k * 25));
                pose.m_252781_(Axis.f_252436_.m_252977_(age * (8 + k * 3)));
                VoidFx.ring(glow, pose.m_85850_().m_252922_(), size * (1.3 + k * 0.4), size * (2.6 + k * 0.9), 64,
                        k % 2 == 0 ? 255 : 150, k % 2 == 0 ? 150 : 90, 255, 160, 0);
                pose.m_85849_();
            }
            // Arcs electriques vers toutes les directions
            Random seed = new Random((long) (age / 2f) * 71L + entity.m_19879_());
            for (int i = 0; i < 8; i++) {
                double a = seed.nextDouble() * Math.PI * 2, b = (seed.nextDouble() - 0.5) * Math.PI;
                double d = size * (2 + seed.nextDouble() * 3);
                Vec3 end = new Vec3(Math.cos(a) * Math.cos(b) * d, Math.sin(b) * d, Math.sin(a) * Math.cos(b) * d);
                VoidFx.arc(glow, m, Vec3.f_82478_, end, seed.nextLong(), 8, size * 0.6, 0.06, 255, 160, 80, 180);
            }
        } else {
            // Taille nulle : flash blanc qui s'etend et s'efface
            float f = Math.min(1f, (age - 1200f) / 20f);
            VoidFx.sphere(glow, m, 0, 0, 0, 4f + 40f * f, 255, 255, 255, (int) (255 * (1f - f)), 12, 18);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(ChronalSingularityEntity e) {
        return InventoryMenu.f_39692_;
    }
}
