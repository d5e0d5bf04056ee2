/*
 * Draws the computer's screen as flat coloured quads a hair in front of the monitor face, turned
 * to match the block's FACING. Each frame reads three values from the block entity: its on flag,
 * its appearance tag and its client boot time. Boot progress is the number of ticks since boot,
 * plus the partial tick, divided by 50. Colours come from the tag's int keys Accent, Wall1, Wall2
 * and Led and its boolean Top. Opaque areas go to the DARK buffer, while the accent bar and the
 * LED go to GLOW.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.talveno.deltatech.client.fx.DeltaRenderTypes;
import fr.talveno.deltatech.client.fx.VoidFx;
import fr.talveno.deltatech.computer.ComputerBlock;
import fr.talveno.deltatech.computer.ComputerBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.nbt.CompoundTag;

import org.joml.Matrix4f;

/** The computer's monitor face: dark when off, a boot bar for 50 ticks after the OS starts booting, then the desktop look. */
public class ComputerRenderer implements BlockEntityRenderer<ComputerBlockEntity> {
    /** Screen bounds on the north-facing model, in blocks; the front face of the monitor is at z 7/16. */
    private static final float X0 = 2 / 16f, X1 = 14 / 16f, Y0 = 5 / 16f, Y1 = 14 / 16f, Z = 7 / 16f - 0.002f;

    /**
     * The context is not needed, because every size and position comes from the constants above.
     */
    public ComputerRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ComputerBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // Without a level there is no game time to measure the boot against, so nothing is drawn.
        if (be.m_58904_() == null) return;
        boolean on = be.isOn();

        pose.m_85836_();
        pose.m_85837_(0.5, 0, 0.5);
        // The turn happens around the block's centre column, set by the translations on either
        // side of it. This moves the north-facing bounds of the constants onto whichever side the
        // block's FACING names.
        pose.m_252781_(Axis.f_252436_.m_252977_(-be.m_58900_().m_61143_(ComputerBlock.FACING).m_122435_() + 180f));
        pose.m_85837_(-0.5, 0, -0.5);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer dark = buffers.m_6299_(DeltaRenderTypes.DARK);
        if (!on) {
            quad(dark, m, X0, Y0, X1, Y1, 0x101418, 255);
            // The pose pushed above has to be popped on this early return too, or the stack is
            // left one level deeper for whatever renders next.
            pose.m_85849_();
            return;
        }
        CompoundTag look = be.appearance();
        // This is assigned in both branches below, so the LED quad after them always has the GLOW
        // consumer.
        VertexConsumer glow;
        // Example: with boot time 1000, game time 1025 and partial 0.5, boot is 25.5 / 50 = 0.51
        // and the bar is about half filled. From game time 1050 it reaches 1 and the desktop is
        // drawn.
        float boot = (be.m_58904_().m_46467_() + partial - be.clientBootTime()) / 50f;
        if (boot < 1f) {
            // Black screen with the accent-coloured progress bar, as the OS boot screen shows.
            quad(dark, m, X0, Y0, X1, Y1, 0x000000, 255);
            float w = (X1 - X0) * 0.6f;
            // The bar is 0.45 blocks wide (60% of 0.75) and starts at 0.275, which centres it. The
            // Math.max below gives it zero length while the boot time is still ahead of the client
            // clock.
            float bx = X0 + (X1 - X0 - w) / 2f;
            glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
            quad(glow, m, bx, 8 / 16f, bx + w * Math.max(0f, boot), 8.5f / 16f, look.m_128451_("Accent"), 220);
        } else {
            // The split sits at 9.5/16. Wall1 fills the upper half and Wall2 the lower half.
            float mid = (Y0 + Y1) / 2f;
            quad(dark, m, X0, mid, X1, Y1, look.m_128451_("Wall1"), 255);
            quad(dark, m, X0, Y0, X1, mid, look.m_128451_("Wall2"), 255);
            // With Top set, the one-pixel accent bar runs along the top edge from 13/16 to 14/16;
            // otherwise it runs along the bottom edge from 5/16.
            float bar = look.m_128471_("Top") ? Y1 - 1 / 16f : Y0;
            glow = buffers.m_6299_(DeltaRenderTypes.GLOW);
            quad(glow, m, X0, bar, X1, bar + 1 / 16f, look.m_128451_("Accent"), 160);
        }
        // Power LED under the screen.
        quad(glow, m, 13 / 16f, 4.2f / 16f, 13.6f / 16f, 4.8f / 16f, look.m_128451_("Led"), 255);
        pose.m_85849_();
    }

    /**
     * Emits four corners at depth Z in the order (x0,y0), (x0,y1), (x1,y1), (x1,y0). It splits the
     * packed colour into channels, so 0x101418 gives 16, 20 and 24.
     */
    private static void quad(VertexConsumer c, Matrix4f m, float x0, float y0, float x1, float y1, int rgb, int a) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        VoidFx.vertex(c, m, x0, y0, Z, r, g, b, a);
        VoidFx.vertex(c, m, x0, y1, Z, r, g, b, a);
        VoidFx.vertex(c, m, x1, y1, Z, r, g, b, a);
        VoidFx.vertex(c, m, x1, y0, Z, r, g, b, a);
    }
}
