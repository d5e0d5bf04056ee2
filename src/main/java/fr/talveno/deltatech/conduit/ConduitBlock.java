/*
 * Defines a conduit block whose state holds six side-connection flags and a waterlogged flag, and
 * whose shape comes from 64 shapes prebuilt in the constructor from the conduit kind's core size.
 * canConnect decides each flag from the per-side SideMode stored in a ConduitBlockEntity and from
 * the neighbour, which is either a conduit of the same kind or a block entity exposing the kind's
 * capability. Placement sets every flag and the neighbour callbacks recompute them. Placement,
 * removal and neighbour changes all call the static ConduitBlockEntity.invalidateNetworks. A
 * ticker forwarding to serverTick is handed out only when f_46443_ is false.
 */
package fr.talveno.deltatech.conduit;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** Generic conduit block; 6 directional boolean properties mark which sides are connected. */
public class ConduitBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {

    public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
    public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
    public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
    public static final BooleanProperty WEST = BlockStateProperties.f_61371_;
    public static final BooleanProperty UP = BlockStateProperties.f_61366_;
    public static final BooleanProperty DOWN = BlockStateProperties.f_61367_;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    /**
     * Maps each Direction to its flag property. The static block fills in all six directions, so
     * PROPERTIES.get never returns null in the loops over Direction.values().
     */
    public static final Map<Direction, BooleanProperty> PROPERTIES = new EnumMap<>(Direction.class);
    static {
        PROPERTIES.put(Direction.NORTH, NORTH);
        PROPERTIES.put(Direction.SOUTH, SOUTH);
        PROPERTIES.put(Direction.EAST, EAST);
        PROPERTIES.put(Direction.WEST, WEST);
        PROPERTIES.put(Direction.UP, UP);
        PROPERTIES.put(Direction.DOWN, DOWN);
    }

    public final ConduitKind kind;
    public final Tier tier;
    /**
     * One shape per connection mask, with bit d.ordinal() set when side d connects. Six sides give
     * 2^6 = 64 entries, read by m_5940_.
     */
    private final VoxelShape[] shapes = new VoxelShape[64];

    public ConduitBlock(BlockBehaviour.Properties props, ConduitKind kind, Tier tier) {
        super(props);
        this.kind = kind;
        this.tier = tier;
        // The default state has WATERLOGGED and all six side flags false. m_61124_ can set them
        // because m_7926_ declares these seven properties.
        BlockState def = (BlockState) ((BlockState) this.f_49792_.m_61090_()).m_61124_(WATERLOGGED, false);
        for (BooleanProperty p : PROPERTIES.values()) def = (BlockState) def.m_61124_(p, false);
        m_49959_(def);
        buildShapes();
    }

    private void buildShapes() {
        // lo and hi bound the central cube on every axis in 0–16 block units. Each arm keeps the
        // core's cross-section and runs from a core face out to the block edge at 0 or 16.
        double lo = kind.min, hi = kind.max();
        VoxelShape core = Block.m_49796_(lo, lo, lo, hi, hi, hi);
        Map<Direction, VoxelShape> arms = new EnumMap<>(Direction.class);
        arms.put(Direction.NORTH, Block.m_49796_(lo, lo, 0, hi, hi, lo));
        arms.put(Direction.SOUTH, Block.m_49796_(lo, lo, hi, hi, hi, 16));
        arms.put(Direction.WEST, Block.m_49796_(0, lo, lo, lo, hi, hi));
        arms.put(Direction.EAST, Block.m_49796_(hi, lo, lo, 16, hi, hi));
        arms.put(Direction.DOWN, Block.m_49796_(lo, 0, lo, hi, lo, hi));
        arms.put(Direction.UP, Block.m_49796_(lo, hi, lo, hi, 16, hi));
        // Example: DOWN has ordinal 0 and UP has ordinal 1, so mask 3 unions the core with the
        // down and up arms into a vertical pipe. Mask 0 is the bare core.
        for (int mask = 0; mask < 64; mask++) {
            VoxelShape s = core;
            for (Direction d : Direction.values()) {
                if ((mask & (1 << d.ordinal())) != 0) s = Shapes.m_83110_(s, arms.get(d));
            }
            shapes[mask] = s.m_83296_();
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN, WATERLOGGED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Builds the same bit layout as buildShapes from the state's six flags, so any combination
        // of flags indexes a prebuilt shape.
        int mask = 0;
        for (Direction d : Direction.values()) if (state.m_61143_(PROPERTIES.get(d))) mask |= (1 << d.ordinal());
        return shapes[mask];
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !state.m_61143_(WATERLOGGED);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        // WATERLOGGED is true only when the fluid already at the position is exactly
        // Fluids.f_76193_.
        BlockState s = (BlockState) m_49966_().m_61124_(WATERLOGGED, level.m_6425_(pos).m_76152_() == Fluids.f_76193_);
        // If no ConduitBlockEntity exists at pos, modeAt reports NORMAL for every side, and the
        // flags then depend only on the neighbours.
        for (Direction d : Direction.values()) s = (BlockState) s.m_61124_(PROPERTIES.get(d), canConnect(level, pos, d));
        return s;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        // A waterlogged conduit schedules a tick for Fluids.f_76193_ at its own position.
        if (state.m_61143_(WATERLOGGED)) level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        ConduitBlockEntity.invalidateNetworks();
        // Only the side facing the changed neighbour is recomputed; the other five flags are
        // returned unchanged.
        return (BlockState) state.m_61124_(PROPERTIES.get(facing), canConnect(level, pos, facing));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, fromPos, isMoving);
        // Invalidation runs before the f_46443_ check, so it happens whatever that flag is. The
        // flag rewrite below runs only when it is false.
        ConduitBlockEntity.invalidateNetworks();
        if (level.f_46443_) return;
        BlockState updated = state;
        for (Direction d : Direction.values()) updated = (BlockState) updated.m_61124_(PROPERTIES.get(d), canConnect(level, pos, d));
        // Setting a property to the value it already has returns the same state instance, so the
        // reference comparison skips the write when no flag changed.
        if (updated != state) level.m_7731_(pos, updated, 3);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        ConduitBlockEntity.invalidateNetworks();
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        super.m_6810_(state, level, pos, newState, isMoving);
        ConduitBlockEntity.invalidateNetworks();
    }

    /** The {@link SideMode} a conduit at this position has on a given side. */
    public static SideMode modeAt(LevelAccessor level, BlockPos pos, Direction side) {
        BlockEntity be = level.m_7702_(pos);
        // A missing or non-conduit block entity falls back to NORMAL.
        return (be instanceof ConduitBlockEntity c) ? c.getMode(side) : SideMode.NORMAL;
    }

    /** Whether this conduit visually + functionally connects on the given side. */
    public boolean canConnect(LevelAccessor level, BlockPos pos, Direction side) {
        // This side's own mode is checked first, so a mode that does not connect blocks both
        // conduit links and capability links.
        if (!modeAt(level, pos, side).connects()) return false;
        BlockPos n = pos.m_121945_(side);
        BlockState ns = level.m_8055_(n);
        if (ns.m_60734_() instanceof ConduitBlock other) {
            // Conduit neighbours link only when they share this kind and the neighbour's mode on
            // the opposite face also connects. A conduit of a different kind returns false without
            // reaching the capability check.
            return other.kind == this.kind && modeAt(level, n, side.m_122424_()).connects();
        }
        BlockEntity ne = level.m_7702_(n);
        if (ne == null) return false;
        // Any other neighbour connects when its block entity exposes kind.capability() on the face
        // pointing back at this conduit. No block entity means no connection.
        return ne.getCapability(kind.capability(), side.m_122424_()).isPresent();
    }

    /** Recompute connection properties from the neighbourhood and write them back. */
    public void refreshConnections(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Returns without change if pos no longer holds a ConduitBlock. The flags are then
        // computed with this instance's kind.
        if (!(state.m_60734_() instanceof ConduitBlock)) return;
        BlockState s = state;
        for (Direction d : Direction.values()) s = (BlockState) s.m_61124_(PROPERTIES.get(d), canConnect(level, pos, d));
        if (s != state) level.m_7731_(pos, s, 3);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConduitBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned while f_46443_ is set, and other block entity types get null as
        // well.
        if (level.f_46443_) return null;
        return type == ModBlockEntities.CONDUIT.get()
                ? (lvl, pos, st, be) -> ((ConduitBlockEntity) be).serverTick()
                : null;
    }
}
