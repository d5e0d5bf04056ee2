/*
 * A plain block that carries a boolean formed state property, false by default.
 */
package fr.talveno.deltatech.multiblock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Machine casing block with a {@code formed} state property. */
public class CasingBlock extends Block {
    /**
     * The same property instance is also used by FormableGlassBlock.
     */
    public static final BooleanProperty FORMED = BooleanProperty.m_61465_("formed");

    public CasingBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FORMED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs from the Block constructor, so FORMED is registered before the constructor
        // sets the default state.
        builder.m_61104_(FORMED);
    }
}
