/*
 * Draws a glowing cube inside the conduit's core for as long as the block entity reports a
 * positive flow visibility. The colour is the shown fluid's tint, taken from its client fluid
 * extensions for a 1000-unit stack. The alpha is 180 scaled by the visibility, so the cube fades
 * out along with it. All six faces go to the GLOW buffer in the block's own coordinates, with no
 * pose changes.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.conduit.ConduitBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;

import org.joml.Matrix4f;

/** The fluid seen through a pipe's core, tinted by its fluid and fading once the flow stops. */
public class ConduitRenderer implements BlockEntityRenderer<ConduitBlockEntity> {
    public ConduitRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ConduitBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        float visibility = be.flowVisibility(partial);
        // A visibility of zero or below skips all the work, including the fluid lookup.
        if (visibility <= 0f) return;
        Fluid fluid = be.getShownFluid();
        int color = IClientFluidTypeExtensions.of(fluid).getTintColor(new FluidStack(fluid, 1000));
        // Just inside the core, so it shows through the pipe's window.
        float lo = (be.getKind().min + 0.5f) / 16f;
        float hi = (be.getKind().max() - 0.5f) / 16f;
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        // At full visibility the alpha is 180; at 0.5 it is 90. The cast rounds toward zero.
        int a = (int) (180 * visibility);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // Each row is one face given as four x, y, z corners. The rows are the y = lo, y = hi, z =
        // lo, z = hi, x = lo and x = hi faces, in that order.
        float[][] faces = {
                {lo, lo, lo, hi, lo, lo, hi, lo, hi, lo, lo, hi}, {lo, hi, hi, hi, hi, hi, hi, hi, lo, lo, hi, lo},
                {lo, lo, lo, lo, hi, lo, hi, hi, lo, hi, lo, lo}, {lo, lo, hi, hi, lo, hi, hi, hi, hi, lo, hi, hi},
                {lo, lo, lo, lo, lo, hi, lo, hi, hi, lo, hi, lo}, {hi, lo, lo, hi, hi, lo, hi, hi, hi, hi, lo, hi}};
        for (float[] f : faces) {
            // Corner v reads the three floats that start at index v * 3.
            for (int v = 0; v < 4; v++) VoidFx.vertex(glow, m, f[v * 3], f[v * 3 + 1], f[v * 3 + 2], r, g, b, a);
        }
    }
}
