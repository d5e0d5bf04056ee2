/*
 * Draws the beam from the top centre of the emitter to the centre of its target block while the
 * emitter is firing. Four VoidFx calls share one GLOW consumer: a wide pulsing beam, a thin white
 * core beam, an arc along the same line, and a pulsing sphere at the emitter end. Time is the game
 * time modulo 24000 plus the partial tick. It drives both the pulse and the value passed to the
 * arc.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.voidrift.RiftEmitterBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The void infusion laser's beam into the rift it feeds. */
public class EmitterRenderer implements BlockEntityRenderer<RiftEmitterBlockEntity> {
    public EmitterRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public boolean m_5932_(RiftEmitterBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 64; }

    @Override
    public void m_6922_(RiftEmitterBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        BlockPos target = be.target();
        // Nothing is drawn if there is no level, if the emitter is not firing, or if it has no
        // target. The target is read first but is used only after this check.
        if (be.m_58904_() == null || !be.firing() || target == null) return;
        // The modulo keeps t below 24001 before it becomes a float, so the sine and the arc value
        // keep their precision.
        float t = (be.m_58904_().m_46467_() % 24000L) + partial;
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
        // Both ends are relative to the emitter's corner, where the pose stands.
        Vec3 from = new Vec3(0.5, 1.0, 0.5);
        BlockPos pos = be.m_58899_();
        // Example: an emitter at (10, 64, 10) with a target at (13, 64, 8) gives to = (3.5, 0.5,
        // -1.5), the target's centre in the emitter's local frame.
        Vec3 to = new Vec3(target.m_123341_() - pos.m_123341_() + 0.5, target.m_123342_() - pos.m_123342_() + 0.5,
                target.m_123343_() - pos.m_123343_() + 0.5);
        // The pulse swings between 0.75 and 1.25 over about 15.7 ticks (2π / 0.4). It scales the
        // outer beam's 0.12 and the sphere's 0.18.
        double pulse = 1.0 + 0.25 * Math.sin(t * 0.4);
        VoidFx.beam(glow, m, from, to, 0.12 * pulse, 150, 60, 255, 200, 140);
        VoidFx.beam(glow, m, from, to, 0.04, 255, 255, 255, 230, 200);
        // The value passed here changes once every two ticks.
        VoidFx.arc(glow, m, from, to, (long) (t / 2f), 8, 0.5, 0.03, 190, 110, 255, 120);
        VoidFx.sphere(glow, m, from.f_82479_, from.f_82480_, from.f_82481_, 0.18 * pulse, 170, 90, 255, 160, 6, 8);
    }
}
