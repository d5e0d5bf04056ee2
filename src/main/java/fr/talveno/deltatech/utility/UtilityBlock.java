/*
 * Serves as one block class for three machines. The Kind passed at construction picks the outline
 * shape and the UtilityBlockEntity subclass created for the block. The ticker forwards every tick
 * to the entity's clientTick or serverTick by side. Main-hand use is forwarded to the entity's use
 * on the server. Placement and neighbour updates push the current redstone signal into the
 * entity's redstone.
 */
package fr.talveno.deltatech.utility;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Shared base for the three utility machines; the Kind picks the block
 *  entity and the hitbox. */
public class UtilityBlock extends BaseEntityBlock {
    /**
     * Shapes are in sixteenths of a block, e.g. ARM is 12 wide, 10 tall and centred.
     */
    public enum Kind {
        ARM(Block.m_49796_(2, 0, 2, 14, 10, 14)),
        WEATHER(Block.m_49796_(1, 0, 1, 15, 16, 15)),
        GROWTH(Block.m_49796_(3, 0, 3, 13, 12, 13));

        final VoxelShape shape;

        Kind(VoxelShape shape) {
            this.shape = shape;
        }
    }

    private final Kind kind;

    public UtilityBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return kind.shape;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The switch covers every Kind, so no null block entity is produced.
        return switch (kind) {
            case ARM -> new ArmBlockEntity(pos, state);
            case WEATHER -> new WeatherBlockEntity(pos, state);
            case GROWTH -> new GrowthBlockEntity(pos, state);
        };
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The same ticker is returned for any type, so the instanceof check guards against other
        // block entities at the position.
        return (lvl, pos, st, be) -> {
            if (be instanceof UtilityBlockEntity u) {
                // When lvl.f_46443_ is set the client hook runs, otherwise the server hook.
                if (lvl.f_46443_) u.clientTick();
                else u.serverTick();
            }
        };
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks pass so a single click does not trigger use twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level.m_7702_(pos) instanceof UtilityBlockEntity u) {
            // use runs only on the server side; both sides return the same result call with the
            // side flag.
            if (!level.f_46443_) u.use(player);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Redstone is read only on the server, where serverTick checks powered.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof UtilityBlockEntity u) {
            // The redstone state is also read when the block is placed.
            u.redstone(level.m_276867_(pos));
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        super.m_6861_(state, level, pos, block, from, moving);
        // Re-reading the signal on every neighbour change lets the machines stop and resume as
        // redstone toggles.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof UtilityBlockEntity u) {
            u.redstone(level.m_276867_(pos));
        }
    }
}
