/*
 * Draws the weather controller's glow effects each frame through VoidFx into the GLOW buffer. A
 * halo sphere above the block takes arguments that scale with the stored charge. While the beam
 * counter is positive, two beams run from one to 160 blocks up: a coloured beam and a thinner
 * white one.
 */
package fr.talveno.deltatech.utility.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.utility.WeatherBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.Vec3;

/** Renders the charge halo and the double activation beam. */
public class WeatherRenderer implements BlockEntityRenderer<WeatherBlockEntity> {
    /**
     * One colour triple per mode in MODES order; the mode is clamped to 0..2 before indexing.
     */
    private static final int[][] COLORS = {{255, 220, 120}, {90, 160, 255}, {190, 120, 255}};

    public WeatherRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(WeatherBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        if (be.m_58904_() == null) return;
        float time = (be.m_58904_().m_46467_() % 24000L) + partialTick;
        int[] c = COLORS[Math.max(0, Math.min(2, be.mode()))];
        VertexConsumer glow = buffer.m_6299_(DeltaRenderTypes.GLOW);
        // Pulsing charge halo that brightens with stored energy.
        float charge = be.charge();
        // pulse runs from 0 to 1; at charge 0.5 the integer argument is 60 + 75 = 135.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.2f);
        VoidFx.sphere(glow, pose.m_85850_().m_252922_(), 0.5, 1.05, 0.5, 0.12 + 0.05 * charge * pulse,
                c[0], c[1], c[2], (int) (60 + 150 * charge), 6, 8);
        if (be.beam() > 0) {
            // Full strength while beam is 20 or more, then a linear fade over the last 20 ticks;
            // beam 10 gives 0.5, so the widths are 0.175 and 0.05.
            float strength = Math.min(1f, be.beam() / 20f);
            VoidFx.beam(glow, pose.m_85850_().m_252922_(), new Vec3(0.5, 1, 0.5), new Vec3(0.5, 160, 0.5),
                    0.35 * strength, c[0], c[1], c[2], (int) (200 * strength), 0);
            VoidFx.beam(glow, pose.m_85850_().m_252922_(), new Vec3(0.5, 1, 0.5), new Vec3(0.5, 160, 0.5),
                    0.10 * strength, 255, 255, 255, (int) (220 * strength), 30);
        }
    }

    @Override
    public boolean m_5932_(WeatherBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 256;
    }
}
