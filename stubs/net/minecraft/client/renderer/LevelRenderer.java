// Stand-in for Minecraft's LevelRenderer: outline drawing does nothing; packed light reads as full brightness.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
    }

    /** Packed block/sky light at a position; lighting is not simulated, so always full (15, 15). */
    public static int m_109541_(BlockGetter level, BlockPos pos) {
        return 0xF000F0;
    }
}
