package fr.talveno.deltatech.item;

import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.conduit.ConduitBlock;
import fr.talveno.deltatech.conduit.ConduitBlockEntity;
import fr.talveno.deltatech.conduit.SideMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Utility tool: sneak-right-click dismantles Delta blocks (dropping them like
 * vanilla), normal click yaws them. On conduits a normal click targets the
 * side that was pointed at and cycles its mode; sneak-click dismantles.
 */
public class WrenchItem extends ModItem {

    public WrenchItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The conduit side the player is aiming at: the axis on which the local
     * hit point lies furthest outside the conduit core decides the side.
     * Falls back to the clicked face when the point is within the core.
     */
    private static Direction pickSide(ConduitBlock conduit, Vec3 local, Direction clickedFace) {
        // Core bounds in block units, widened by 0.01 so hits on or just past the core faces count
        // as inside. For example, a min of 6 gives 0.375 - 0.01 = 0.365.
        double min = conduit.kind.min / 16.0 - 0.01;
        double max = conduit.kind.max() / 16.0 + 0.01;
        // Local x, y, z of the hit, measured from the block origin in block units.
        double[] v = {local.f_82479_, local.f_82480_, local.f_82481_};

        Direction best = null;
        double bestDist = 0;
        // Row i pairs the negative and positive face of axis i, in the same x, y, z order as v.
        Direction[][] dirs = {
                {Direction.WEST, Direction.EAST},
                {Direction.DOWN, Direction.UP},
                {Direction.NORTH, Direction.SOUTH},
        };
        // The strict comparison means a tie keeps the earlier axis (X, then Y, then Z). Because
        // bestDist starts at 0, a point exactly on a widened bound never wins.
        for (int i = 0; i < 3; i++) {
            if (v[i] < min && min - v[i] > bestDist) {
                bestDist = min - v[i];
                best = dirs[i][0];
            } else if (v[i] > max && v[i] - max > bestDist) {
                bestDist = v[i] - max;
                best = dirs[i][1];
            }
        }
        // No axis lies outside the core, so the face the ray hit decides.
        return best != null ? best : clickedFace;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        Player player = context.m_43723_();

        // Conduits are handled first and return early, so they never reach the generic rotate
        // branch below.
        if (state.m_60734_() instanceof ConduitBlock conduit) {
            // All changes happen on the server; the client only returns the result.
            if (!level.f_46443_) {
                // A use with no player never dismantles; it cycles the mode instead.
                if (player != null && player.m_6144_()) {
                    level.m_46953_(pos, true, player);
                    return InteractionResult.SUCCESS;
                }
                // Pick the side from the hit point relative to the block origin.
                Direction side = pickSide(conduit,
                        context.m_43720_().m_82492_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                        context.m_43719_());
                // With no conduit block entity nothing is cycled, but the click sound below still
                // plays.
                if (level.m_7702_(pos) instanceof ConduitBlockEntity be) {
                    SideMode mode = be.cycleMode(side);
                    if (player != null) {
                        // The true flag shows the message on the action bar rather than in chat.
                        player.m_5661_(Component.m_237110_("message.deltatech.side",
                                        Component.m_237115_("direction.deltatech." + side.m_122433_()),
                                        Component.m_237115_("mode.deltatech." + mode.id).m_130940_(mode.color))
                                , true);
                    }
                }
                level.m_5594_(null, pos, SoundEvents.f_12011_, SoundSource.BLOCKS, 0.6f, 1.5f);
            }
            // Gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (state.m_60734_() instanceof DeltaEntityBlock) {
            if (!level.f_46443_) {
                if (player != null && player.m_6144_()) {
                    // Dismantle: break the block and drop it.
                    level.m_46953_(pos, true, player);
                } else {
                    // Turns FACING one step clockwise. Flag 3 both notifies neighbours and sends
                    // the change to clients.
                    level.m_7731_(pos, state.m_61124_(DeltaEntityBlock.FACING,
                            state.m_61143_(DeltaEntityBlock.FACING).m_122427_()), 3);
                    level.m_5594_(null, pos, SoundEvents.f_12012_, SoundSource.BLOCKS, 0.6f, 1.3f);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }
}
