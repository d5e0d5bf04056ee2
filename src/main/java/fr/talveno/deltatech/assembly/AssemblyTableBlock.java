/*
 * A horizontal-facing block whose block entity is an AssemblyTableBlockEntity, built fresh for
 * each position. The constructor gives the default state a FACING of NORTH, and the method taking
 * a BlockPlaceContext replaces it with a direction read from that context. On interaction, the
 * server side opens the entity's menu for a ServerPlayer through NetworkHooks. When the block is
 * removed, the entity empties its contents before the superclass removal code runs.
 */
package fr.talveno.deltatech.assembly;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** The assembly table: opens its menu on use and drops everything it holds when broken. */
public class AssemblyTableBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public AssemblyTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING only exists in the state once the builder override has added it, so the default
        // state can carry a value for it here; NORTH holds only until a placement sets one.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Every property except FACING keeps its default value; FACING takes the context's
        // direction after m_122424_ is applied to it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Both the menu and the drop logic below look the entity up by pos, and they do nothing if
        // they find some other kind of entity there.
        return new AssemblyTableBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client reads the table's position from the buffer to find its block entity.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof AssemblyTableBlockEntity table
                && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, table, pos);
        }
        // The result depends only on f_46443_, not on whether a menu opened, so a click on a table
        // whose entity is missing still returns the same result.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // dropAll runs only when newState's block fails the m_60713_ test against state, and it
        // runs before the superclass call, while m_7702_ can still find the entity at pos.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof AssemblyTableBlockEntity table) {
            table.dropAll();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
