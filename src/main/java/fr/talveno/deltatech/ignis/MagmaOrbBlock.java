/*
 * A block with a fixed, smaller shape, an effect on entities that touch it, and random particle
 * and sound effects. The entity hook applies its effect before deferring to the inherited
 * behaviour, and the random-effect method spawns particles at different chances on each call.
 */
package fr.talveno.deltatech.ignis;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MagmaOrbBlock extends Block {
    /**
     * Spans 3 to 13 on each axis out of 16, a centred box 10 units wide.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 3, 3, 13, 13, 13);

    public MagmaOrbBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Entities for which m_5825_ returns true are skipped. The superclass call afterwards
        // keeps the inherited handling.
        if (!entity.m_5825_()) entity.m_20254_(4);
        super.m_141947_(level, pos, state, entity);
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.m_123341_() + 0.5, y = pos.m_123342_() + 0.5, z = pos.m_123343_() + 0.5;
        // The first particle is emitted on every call, within ±0.2 of the centre and drifting
        // upward at 0.04. The others follow at chances of 1 in 3 and 1 in 2, and the sound at 1 in
        // 20 with its pitch drawn from 0.6..0.9.
        level.m_7106_(ParticleTypes.f_123755_, x + (random.m_188500_() - 0.5) * 0.4, y + 0.4,
                z + (random.m_188500_() - 0.5) * 0.4, 0, 0.04D, 0);
        if (random.m_188503_(3) == 0) level.m_7106_(ParticleTypes.f_123756_, x, y + 0.3, z, 0, 0, 0);
        if (random.m_188503_(2) == 0) {
            level.m_6485_(ParticleTypes.f_123777_, true,
                    x + (random.m_188500_() - 0.5) * 0.3, y + 0.5, z + (random.m_188500_() - 0.5) * 0.3,
                    0, 0.05D, 0);
        }
        if (random.m_188503_(20) == 0) {
            level.m_7785_(x, y, z, SoundEvents.f_12030_, SoundSource.BLOCKS, 0.4f, 0.6f + random.m_188501_() * 0.3f, false);
        }
    }
}
