package fr.talveno.deltatech.computer;

import fr.talveno.deltatech.common.DeltaEntityBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A Wi-Fi router you can place anywhere. While powered it projects a signal that clients
 * within {@link RouterBlockEntity#RANGE} blocks can pick up.
 */
public class RouterBlock extends DeltaEntityBlock {

    /**
     * The box is in sixteenths of a block: 12 wide, 5 high and 10 deep, resting on the floor.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 3, 14, 5, 13);

    public RouterBlock(BlockBehaviour.Properties properties) {
        super(properties, Family.ROUTER, null, null, null);
    }

    /**
     * The same box is used for every state.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
