/*
 * Defines the computer block, which has a FACING direction and an ON flag and is backed by a
 * ComputerBlockEntity. Placement, rotation and mirroring change only FACING, and the shape method
 * picks one of four prebuilt three-box shapes by FACING. Right-clicking on the side where
 * level.f_46443_ is false boots the computer if it is off and has enough energy, then opens its
 * screen through ComputerNetwork. Redstone output is read per side from the block entity. A
 * ticker, returned only where f_46443_ is false, forwards each tick to
 * ComputerBlockEntity.serverTick.
 */
package fr.talveno.deltatech.computer;

import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class ComputerBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty ON = BooleanProperty.m_61465_("on");

    /**
     * Each shape joins three boxes in pixel units, and the other facings turn the same boxes to
     * match. For example, NORTH's flat base spans z 1 to 5, while SOUTH's spans z 11 to 15.
     */
    private static final VoxelShape NORTH = Shapes.m_83124_(
            Block.m_49796_(1, 4, 7, 15, 15, 10),
            Block.m_49796_(5, 0, 7, 11, 4, 12),
            Block.m_49796_(2, 0, 1, 14, 1, 5));
    private static final VoxelShape SOUTH = Shapes.m_83124_(
            Block.m_49796_(1, 4, 6, 15, 15, 9),
            Block.m_49796_(5, 0, 4, 11, 4, 9),
            Block.m_49796_(2, 0, 11, 14, 1, 15));
    private static final VoxelShape WEST = Shapes.m_83124_(
            Block.m_49796_(7, 4, 1, 10, 15, 15),
            Block.m_49796_(7, 0, 5, 12, 4, 11),
            Block.m_49796_(1, 0, 2, 5, 1, 14));
    private static final VoxelShape EAST = Shapes.m_83124_(
            Block.m_49796_(6, 4, 1, 9, 15, 15),
            Block.m_49796_(4, 0, 5, 9, 4, 11),
            Block.m_49796_(11, 0, 2, 15, 1, 14));

    public ComputerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is NORTH and off, so a new block entity reports isOn() as false until
        // setPower changes the state.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ON, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, ON);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the context's m_8125_ direction passed through m_122424_. ON keeps its
        // default of false, so a placed computer starts off.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any facing other than SOUTH, WEST or EAST, NORTH included, uses the NORTH shape.
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            default -> NORTH;
        };
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ComputerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only for the COMPUTER block entity type and only when
        // level.f_46443_ is false, so serverTick never runs where that flag is set.
        if (type != ModBlockEntities.COMPUTER.get()) return null;
        return level.f_46443_ ? null : (lvl, pos, st, be) -> ((ComputerBlockEntity) be).serverTick();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Where f_46443_ is set, the click only reports SUCCESS; booting and opening the screen
        // happen on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level.m_7702_(pos) instanceof ComputerBlockEntity pc)
                || !(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // Booting needs at least 400 energy stored, far more than the USAGE that setPower itself
        // demands. With 150 stored, for example, the player gets the red no_power message and
        // nothing opens. A computer that is already on skips this check.
        if (!pc.isOn()) {
            if (pc.energy().getEnergyStored() < 400) {
                player.m_5661_(Component.m_237115_("message.deltatech.computer.no_power")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            // setPower only demands USAGE stored, and at least 400 is stored here, so this call
            // does turn the computer on.
            pc.setPower(true);
            level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.4F, 1.8F);
        }
        // The screen opens both after a fresh boot and for a computer that was already running.
        ComputerNetwork.open(serverPlayer, pc);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The queried direction is passed through m_122424_ before it indexes the six-entry
        // redstoneOut array. With no ComputerBlockEntity at pos, the output is 0.
        return level.m_7702_(pos) instanceof ComputerBlockEntity pc ? pc.redstoneOut(direction.m_122424_()) : 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Delegates to m_6378_, so both output methods report the same strength per side.
        return m_6378_(state, level, pos, direction);
    }
}
