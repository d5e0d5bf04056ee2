/*
 * Builds axis-aligned boxes from pixel coordinates for the weapon renderers. boxPx divides the
 * corners by 16 and emits six faces through quad, each with a fixed normal. Every face maps the
 * same Uv cell, made by Uv.px from pixel offsets in the 64-pixel atlas. Every vertex is white and
 * opaque, with no overlay and the caller's light. Positions go through the pose's position matrix
 * and normals through its normal matrix, so the caller's transforms apply to the box.
 */
package fr.talveno.deltatech.weapon.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Textured boxes given in pixels (1/16 block) for the weapon renderers, on the 64-wide weapons atlas. */
final class BoxModel {
    /**
     * Used for both u and v, so v offsets are also measured against 64 pixels.
     */
    private static final float ATLAS = 64f;

    private BoxModel() {}

    /** A cell of the atlas as UV bounds. */
    record Uv(float u0, float v0, float u1, float v1) {
        static Uv px(int u, int v, int w, int h) {
            // Example: px(16, 0, 8, 4) gives u from 0.25 to 0.375 and v from 0 to 0.0625.
            return new Uv(u / ATLAS, v / ATLAS, (u + w) / ATLAS, (v + h) / ATLAS);
        }
    }

    /** Emits the six faces of the box, each showing the whole cell. */
    static void boxPx(VertexConsumer c, PoseStack.Pose pose, float x0, float y0, float z0,
                      float x1, float y1, float z1, Uv uv, int light) {
        // After this step, a box from 2 to 14 pixels spans 0.125 to 0.875 blocks.
        x0 /= 16f; y0 /= 16f; z0 /= 16f; x1 /= 16f; y1 /= 16f; z1 /= 16f;
        // The faces come in the order y-, y+, z-, z+, x-, x+, each with its corners listed from a
        // to d.
        quad(c, pose, uv, light, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        quad(c, pose, uv, light, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        quad(c, pose, uv, light, 0, 0, -1, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0);
        quad(c, pose, uv, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(c, pose, uv, light, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0);
        quad(c, pose, uv, light, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
    }

    /** Corners a, b, c, d take the cell's bottom-left, bottom-right, top-right and top-left. */
    private static void quad(VertexConsumer c, PoseStack.Pose pose, Uv uv, int light,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        // Both matrices are fetched once and reused for all four vertices.
        Matrix4f pm = pose.m_252922_();
        Matrix3f nm = pose.m_252943_();
        c.m_252986_(pm, ax, ay, az).m_6122_(255, 255, 255, 255).m_7421_(uv.u0(), uv.v1()).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, bx, by, bz).m_6122_(255, 255, 255, 255).m_7421_(uv.u1(), uv.v1()).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, cx, cy, cz).m_6122_(255, 255, 255, 255).m_7421_(uv.u1(), uv.v0()).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
        c.m_252986_(pm, dx, dy, dz).m_6122_(255, 255, 255, 255).m_7421_(uv.u0(), uv.v0()).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(nm, nx, ny, nz).m_5752_();
    }
}
