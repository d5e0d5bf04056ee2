// Stand-in for Create's GeneratingKineticBlockEntity: a kinetic source that turns at the speed it generates.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getGeneratedSpeed() {
        return 0;
    }

    /** Puts the generated speed into the network: this block now turns at it. */
    public void updateGeneratedRotation() {
        speed = getGeneratedSpeed();
        m_6596_();
        sendData();
    }

    /** A speed for a source facing this way: turning towards a negative direction reverses it. */
    public static float convertToDirection(float speed, Direction facing) {
        return facing.m_122421_() == Direction.AxisDirection.NEGATIVE ? -speed : speed;
    }
}
