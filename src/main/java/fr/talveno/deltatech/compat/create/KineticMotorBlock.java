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
 * Kinetic Motor: shaft on its FACING side, consumes Forge Energy and drives
 * Create's kinetic network in either direction. The speed is set with a Create
 * value box on the sides other than the shaft side. Cannot be pathed through
 * by mobs.
 */
public class KineticMotorBlock extends DirectionalKineticBlock implements IBE<KineticMotorBlockEntity> {

    public KineticMotorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Same shaft rule as the dynamo: only FACING connects, which leaves the value-box and energy
     * sides free.
     */
    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        return face == state.m_61143_(FACING);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.m_61143_(FACING).m_122434_();
    }

    /**
     * The motor applies no stress of its own (its entity returns 0), so the impact line is hidden.
     */
    @Override
    public boolean hideStressImpact() {
        return true;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }

    @Override
    public Class<KineticMotorBlockEntity> getBlockEntityClass() {
        return KineticMotorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends KineticMotorBlockEntity> getBlockEntityType() {
        // Must match the type registered for kinetic_motor in CreateCompat.
        return CreateCompat.MOTOR_BE.get();
    }
}
