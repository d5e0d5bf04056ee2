// Stand-in for Minecraft's BlockPlaceContext: a UseOnContext for placing a block next to (or into) the clicked one.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.hitResult());
    }

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.replaceClicked = replaceable(level, hit.m_82425_());
    }

    /** Air, or a bare fluid (no collision), can be placed into. */
    private static boolean replaceable(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || (!state.m_60819_().m_76178_() && state.m_60812_(level, pos).m_83281_());
    }

    /** The clicked block when it can be replaced, otherwise the block next to the clicked face. */
    @Override
    public BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : super.m_8083_().m_121945_(m_43719_());
    }

    /** Whether the target position can take a new block. */
    public boolean m_7059_() {
        return replaceClicked || replaceable(m_43725_(), m_8083_());
    }
}
