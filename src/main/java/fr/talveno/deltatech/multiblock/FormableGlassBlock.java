/*
 * A glass block that reuses CasingBlock's FORMED property, so casing and glass share one formed
 * flag. It defaults to false.
 */
package fr.talveno.deltatech.multiblock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/** Glass block carrying the shared {@code formed} state property. */
public class FormableGlassBlock extends GlassBlock {
    public FormableGlassBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(CasingBlock.FORMED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This must add the shared property, otherwise the default state set in the constructor
        // could not hold it.
        builder.m_61104_(CasingBlock.FORMED);
    }
}
