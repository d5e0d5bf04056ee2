/*
 * Defines a port block that sits in a multiblock shell and carries a Kind (energy, item or fluid)
 * fixed at construction. Each placed port gets a PortBlockEntity, which does the capability
 * forwarding. The block adds the shared FORMED property, renders as a plain model, has no ticker,
 * and unlinks its entity when it is replaced by a different block.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/** A port block placed on a multiblock shell — energy, item or fluid. */
public class PortBlock extends BaseEntityBlock {

    public enum Kind { ENERGY, ITEM, FLUID }

    public final Kind kind;

    public PortBlock(BlockBehaviour.Properties props, Kind kind) {
        super(props);
        this.kind = kind;
        // FORMED starts false, and it must be declared in the state definition override below,
        // because a state can only be given properties that are registered there.
        m_49959_(f_49792_.m_61090_().m_61124_(CasingBlock.FORMED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(CasingBlock.FORMED); }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new PortBlockEntity(pos, state); }

    @Nullable @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ports have no per-tick logic; they only answer capability queries.
        return null;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a change to a different block unlinks the port; a state change on the same block,
        // such as toggling FORMED, keeps the link.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof PortBlockEntity port) port.unlink();
        super.m_6810_(state, level, pos, newState, moving);
    }

    public static BlockEntityType<PortBlockEntity> type() { return ModBlockEntities.PORT.get(); }
}
