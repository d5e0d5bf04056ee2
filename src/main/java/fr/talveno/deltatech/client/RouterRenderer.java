/*
 * Animates an active router block with three expanding, fading wave rings above it and a row of
 * four diodes lit one at a time. Nothing is drawn when the level is missing or the ACTIVE property
 * is false. Both shapes are emitted as position-and-colour quads into the GLOW buffer in
 * block-local coordinates, without changing the pose.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.computer.RouterBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

public class RouterRenderer implements BlockEntityRenderer<RouterBlockEntity> {
    public RouterRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(RouterBlockEntity be, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (be.m_58904_() == null || !be.m_58900_().m_61143_(DeltaEntityBlock.ACTIVE)) return;
        float t = (be.m_58904_().m_46467_() % 24000L) + partial;
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);

        // Anneaux d'onde qui s'elargissent en montant
        for (int i = 0; i < 3; i++) {
            // The three rings are a third of a cycle apart, and each cycle lasts 50 ticks. At t =
            // 10, ring 0 has p = 0.2, which gives radius 0.43, height 0.5 and alpha 128.
            float p = ((t * 0.02f) + i / 3f) % 1f;   // 0 -> 1, s'eloigne et s'efface
            float r = 0.15f + p * 1.4f;
            int alpha = (int) (160 * (1f - p));
            ring(glow, m, 0.5f, 0.45f + p * 0.25f, 0.5f, r, r + 0.05f, 90, 220, 255, alpha);
        }

        // Diodes qui s'allument a tour de role
        int blink = (int) (t / 3f) % 4;
        for (int i = 0; i < 4; i++) {
            float x = 0.30f + i * 0.13f;
            int on = (i == blink) ? 255 : 80;
            box(glow, m, x, 0.20f, 0.19f, x + 0.05f, 0.25f, 0.20f, 60, 255, 120, on);
        }
    }

    private static void ring(VertexConsumer vc, Matrix4f m, float cx, float y, float cz,
                             float r0, float r1, int r, int g, int b, int a) {
        // There are forty segments, each one quad whose inner edge carries alpha a and outer edge
        // alpha 0, so the band fades outward.
        int n = 40;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            vc.m_252986_(m, cx + (float) Math.cos(a0) * r0, y, cz + (float) Math.sin(a0) * r0)
                    .m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(m, cx + (float) Math.cos(a1) * r0, y, cz + (float) Math.sin(a1) * r0)
                    .m_6122_(r, g, b, a).m_5752_();
            vc.m_252986_(m, cx + (float) Math.cos(a1) * r1, y, cz + (float) Math.sin(a1) * r1)
                    .m_6122_(r, g, b, 0).m_5752_();
            vc.m_252986_(m, cx + (float) Math.cos(a0) * r1, y, cz + (float) Math.sin(a0) * r1)
                    .m_6122_(r, g, b, 0).m_5752_();
        }
    }

    private static void box(VertexConsumer vc, Matrix4f m, float x0, float y0, float z,
                            float x1, float y1, float z1, int r, int g, int b, int a) {
        // The quad is pulled 0.001 toward negative z, so it sits just off the z plane rather than
        // on it.
        vc.m_252986_(m, x0, y0, z - 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y0, z - 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x1, y1, z - 0.001f).m_6122_(r, g, b, a).m_5752_();
        vc.m_252986_(m, x0, y1, z - 0.001f).m_6122_(r, g, b, a).m_5752_();
    }
}
