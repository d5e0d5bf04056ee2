// Stand-in for Minecraft's SugarCaneBlock: a plant that grows upward, up to three blocks, on random ticks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SugarCaneBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 15);

    public SugarCaneBlock(Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AGE);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        growUp(this, AGE, state, level, pos);
    }

    /** One growth step of a column plant: ages, and at full age grows a new block on top (at most three high). */
    static void growUp(Block block, IntegerProperty age, BlockState state, ServerLevel level, BlockPos pos) {
        BlockPos above = pos.m_7494_();
        if (!level.m_46859_(above)) return;
        int height = 1;
        while (level.m_8055_(pos.m_7918_(0, -height, 0)).m_60713_(block)) height++;
        if (height >= 3) return;
        int a = state.m_61143_(age);
        if (a == 15) {
            level.m_7731_(above, block.m_49966_(), 3);
            level.m_7731_(pos, state.m_61124_(age, 0), 4);
        } else {
            level.m_7731_(pos, state.m_61124_(age, a + 1), 4);
        }
    }
}
