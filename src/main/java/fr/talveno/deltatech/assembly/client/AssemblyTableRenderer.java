package fr.talveno.deltatech.assembly.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.talveno.deltatech.assembly.AssemblyTableBlock;
import fr.talveno.deltatech.assembly.AssemblyTableBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the parts being assembled in a ring above the table's centre while a craft is active,
 * plus the finished part bobbing above the bench. The renderer draws the real {@link ItemStack}
 * models.
 */
public class AssemblyTableRenderer implements BlockEntityRenderer<AssemblyTableBlockEntity> {
    public AssemblyTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(AssemblyTableBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Everything below reads the time from this object, so nothing is drawn while it is null.
        if (be.m_58904_() == null) { return; }
        Direction facing = be.m_58900_().m_61143_(AssemblyTableBlock.FACING);
        // Adding partialTick to whole ticks keeps the animation smooth between ticks.
        float time = (be.m_58904_().m_46467_() % 24000L) + partialTick;
        ItemRenderer items = Minecraft.m_91087_().m_91291_();

        pose.m_85836_();
        // Orient to the block's facing.
        pose.m_85837_(0.5, 0.0, 0.5);
        // The half-block offset comes first, so the facing rotation turns about the block centre
        // rather than a corner.
        pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_() + 180.0F));

        List<ItemStack> parts = be.display();
        if (be.active() && !parts.isEmpty()) {
            // Parts circle above the table's centre at a constant height.
            int count = parts.size();
            int progress = be.step();
            for (int i = 0; i < count; i++) {
                ItemStack stack = parts.get(i);
                // An empty stack leaves a gap but still counts toward the spacing, so the other
                // parts keep their angles.
                if (stack.m_41619_()) {
                    continue;
                }
                float orbitX;
                float orbitZ;
                if (count == 1) {
                    // A single part sits at the centre.
                    orbitX = 0.0F;
                    orbitZ = 0.0F;
                } else {
                    double angle = Math.PI * 2.0 * i / count;
                    // The ring tightens as progress grows — the craft takes shape at its centre.
                    float radius = 0.26F * Math.max(0.35F, 1.0F - progress * 0.25F);
                    orbitX = (float) Math.cos(angle) * radius;
                    // The whole ring sits 0.05 back along the rotated Z axis.
                    orbitZ = (float) Math.sin(angle) * radius - 0.05F;
                }
                pose.m_85836_();
                pose.m_85837_(orbitX, 0.940625, orbitZ);
                // Lie the part flat and turn it with its index and the progress.
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(i * 47 + progress * 20));
                pose.m_85841_(0.32F, 0.32F, 0.32F);
                // Adding i gives each part a different value derived from the block position.
                items.m_269128_(stack, ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_, pose, buffers, be.m_58904_(), (int) be.m_58899_().m_121878_() + i);
                pose.m_85849_();
            }
        }

        // Finished part: floats above the bench, gently bobbing.
        ItemStack out = be.output().getStackInSlot(0);
        if (!out.m_41619_()) {
            pose.m_85836_();
            // The part bobs ±0.04 around height 1.2. One cycle takes 2π/0.08 ≈ 78.5 ticks.
            pose.m_85837_(0.25, 1.2 + Math.sin(time * 0.08) * 0.04, -0.2);
            // It spins 2 degrees per tick, which is a full turn every 180 ticks.
            pose.m_252781_(Axis.f_252436_.m_252977_(time * 2.0F));
            pose.m_85841_(0.4F, 0.4F, 0.4F);
            items.m_269128_(out, ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_, pose, buffers, be.m_58904_(), (int) be.m_58899_().m_121878_());
            pose.m_85849_();
        }
        // This closes the pose state opened at the start, so the facing rotation does not carry
        // over to later rendering.
        pose.m_85849_();
    }
}
