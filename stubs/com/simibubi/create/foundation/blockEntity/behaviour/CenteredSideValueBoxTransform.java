// Stand-in for Create's CenteredSideValueBoxTransform: places a value box at the centre of the block sides a predicate allows.
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.function.BiPredicate;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CenteredSideValueBoxTransform {
    private final BiPredicate<BlockState, Direction> allowedDirection;

    public CenteredSideValueBoxTransform(BiPredicate<BlockState, Direction> allowedDirection) {
        this.allowedDirection = allowedDirection;
    }
}
