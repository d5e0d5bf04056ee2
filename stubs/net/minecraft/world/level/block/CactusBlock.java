// Stand-in for Minecraft's CactusBlock: a plant that grows upward, up to three blocks, on random ticks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Unlike Minecraft's cactus, this one never hurts entities and never checks its footing, so it
 * never breaks off.
 */
public class CactusBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 15);

    public CactusBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AGE);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        SugarCaneBlock.growUp(this, AGE, state, level, pos);
    }
}
