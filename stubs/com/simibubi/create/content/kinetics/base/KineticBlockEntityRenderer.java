// Stand-in for Create's KineticBlockEntityRenderer: only the shaft angle helper that the mod's renderers use.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer {
    private KineticBlockEntityRenderer() {
    }

    /** Rotation in radians at the current game time: 1 rpm is 360° per 1200 ticks, so 0.3° per tick. */
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        if (be.m_58904_() == null) return 0;
        float degrees = (be.m_58904_().m_46467_() * be.getSpeed() * 0.3f) % 360f;
        return (float) Math.toRadians(degrees);
    }
}
