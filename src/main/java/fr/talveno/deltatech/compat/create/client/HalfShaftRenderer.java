/*
 * Draws a shaft stub for kinetic block entities whose block state has a facing property. Each
 * frame it reads the facing and the network rotation angle. It then offsets the pose by half a
 * block on each axis and applies two rotations, one from the facing and one by the angle. It emits
 * four side quads and one end cap through quad and vertex, and the final pose-stack call closes
 * the pose change opened before them.
 */
package fr.talveno.deltatech.compat.create.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a half-length Create shaft from the block centre towards its facing side,
 * rotated with the kinetic network.
 */
public class HalfShaftRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {

    private static final ResourceLocation AXIS = new ResourceLocation("create", "block/axis");
    private static final ResourceLocation AXIS_TOP = new ResourceLocation("create", "block/axis_top");

    /**
     * R = 2/16 gives a cross-section 4/16 of a block wide, which matches the 4-pixel UV strip (6
     * to 10) sampled below. LEN = 8/16 runs from the centre to the block face.
     */
    private static final float R = 2f / 16f; // body radius
    private static final float LEN = 8f / 16f; // half-length from centre

    public HalfShaftRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(T be, float pt, PoseStack ps, MultiBufferSource buffers, int light, int overlay) {
        // Nothing is drawn without a level or when the state lacks the facing property. Any block
        // entity given this renderer must carry that property to be visible.
        if (be.m_58904_() == null || !be.m_58900_().m_61138_(BlockStateProperties.f_61372_))
            return;
        Direction dir = be.m_58900_().m_61143_(BlockStateProperties.f_61372_);
        float angle = KineticBlockEntityRenderer.getAngleForBe(be, be.m_58899_(), dir.m_122434_());
        // The angle is negated for facings along a negative axis, so stubs facing opposite ways
        // along one axis get opposite signs before the spin rotation is applied.
        if (dir.m_122421_() == Direction.AxisDirection.NEGATIVE)
            angle = -angle;

        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_);
        TextureAtlasSprite side = atlas.apply(AXIS);
        TextureAtlasSprite top = atlas.apply(AXIS_TOP);

        ps.m_85836_();
        ps.m_85837_(0.5, 0.5, 0.5);
        ps.m_252781_(dir.m_253075_());
        ps.m_252781_(Axis.f_252436_.m_252961_(angle));

        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110452_(InventoryMenu.f_39692_));

        // side (textured by Create's axis sprite, top half of the UV)
        float u0 = side.m_118367_(6), u1 = side.m_118367_(10);
        // V spans 0 to 8, an 8-pixel run matching LEN. vv1 is passed as the bottom and vv0 as the
        // top, so the sprite's first row lands at the outer end, y = LEN.
        float vv0 = side.m_118393_(0), vv1 = side.m_118393_(8);
        // Each side runs from y = 0 at the centre to y = LEN, with local normals +Z, -Z, +X and -X
        // in that order.
        quad(vc, m, n, light, -R, 0, R, R, 0, R, R, LEN, R, -R, LEN, R, u0, u1, vv1, vv0, 0, 0, 1);
        quad(vc, m, n, light, R, 0, -R, -R, 0, -R, -R, LEN, -R, R, LEN, -R, u0, u1, vv1, vv0, 0, 0, -1);
        quad(vc, m, n, light, R, 0, R, R, 0, -R, R, LEN, -R, R, LEN, R, u0, u1, vv1, vv0, 1, 0, 0);
        quad(vc, m, n, light, -R, 0, -R, -R, 0, R, -R, LEN, R, -R, LEN, -R, u0, u1, vv1, vv0, -1, 0, 0);

        // cap
        float t0 = top.m_118367_(6), t1 = top.m_118367_(10);
        // The cap samples the central 4x4 pixels of the end sprite, the same size as the 4/16
        // cross-section. Only the outer end at y = LEN gets a cap.
        float s0 = top.m_118393_(6), s1 = top.m_118393_(10);
        quad(vc, m, n, light, -R, LEN, R, R, LEN, R, R, LEN, -R, -R, LEN, -R, t0, t1, s1, s0, 0, 1, 0);

        ps.m_85849_();
    }

    // Four vertices sharing one normal; the first two use vBottom, the last two vTop.
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, int light, float x0, float y0, float z0,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
            float u0, float u1, float vBottom, float vTop, float nx, float ny, float nz) {
        vertex(vc, m, n, light, x0, y0, z0, u0, vBottom, nx, ny, nz);
        vertex(vc, m, n, light, x1, y1, z1, u1, vBottom, nx, ny, nz);
        vertex(vc, m, n, light, x2, y2, z2, u1, vTop, nx, ny, nz);
        vertex(vc, m, n, light, x3, y3, z3, u0, vTop, nx, ny, nz);
    }

    /**
     * Positions are transformed by m and normals by n, so callers give coordinates in the rotated
     * local space. Colour is fixed white and the overlay is a fixed OverlayTexture constant.
     */
    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, int light, float x, float y, float z,
            float u, float v, float nx, float ny, float nz) {
        vc.m_252986_(m, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, nx, ny, nz).m_5752_();
    }
}
