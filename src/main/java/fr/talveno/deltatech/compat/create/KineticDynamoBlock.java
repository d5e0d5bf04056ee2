package fr.talveno.deltatech.compat.create;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;

/**
 * Kinetic Dynamo: shaft on its FACING side, converts rotation into Forge Energy.
 * There is no on/off switch — it produces whenever it is spinning and not
 * over-stressed. Cannot be pathed through by mobs.
 */
public class KineticDynamoBlock extends DirectionalKineticBlock implements IBE<KineticDynamoBlockEntity> {

    public KineticDynamoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only the FACING face connects to a shaft. The other five faces stay free for energy, which
     * matches the one side where the block entity refuses the energy capability.
     */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return face == state.m_61143_(FACING);
    }

    /**
     * The axis follows FACING, so it always agrees with the single shaft face.
     */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.m_61143_(FACING).m_122434_();
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }

    @Override
    public Class<KineticDynamoBlockEntity> getBlockEntityClass() {
        return KineticDynamoBlockEntity.class;
    }

    /**
     * Must be the type registered for this block in CreateCompat, or IBE lookups would get a
     * mismatched entity.
     */
    @Override
    public BlockEntityType<? extends KineticDynamoBlockEntity> getBlockEntityType() {
        return CreateCompat.DYNAMO_BE.get();
    }
}
