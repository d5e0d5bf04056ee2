/*
 * A small rift block with no collision, whose look and behaviour come from its block entity. The
 * block declares a boolean stable property that starts false, gives an 8×8×8 outline with an empty
 * collision shape, creates a RiftBlockEntity, and supplies a ticker only for the registered rift
 * entity type: clientTick on the client, serverTick on the server. Random display ticks add
 * particles that converge on the rift.
 */
package fr.talveno.deltatech.voidrift;

import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A rift in space: a small block without collision, drawn by its block entity renderer, with a
 * {@link #STABLE} state.
 */
public class RiftBlock extends BaseEntityBlock {

    public static final BooleanProperty STABLE = BooleanProperty.m_61465_("stable");
    /**
     * Pixel coordinates 4..12 on each axis, so a half-block cube centred in the block space.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(4, 4, 4, 12, 12, 12);

    public RiftBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This works because m_7926_ registers STABLE on the state definition before any default
        // state is taken from it.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(STABLE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(STABLE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The animated entity-block shape means no baked block model is drawn; the block entity
        // renderer draws everything.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The empty collision shape lets entities pass through while the outline above still
        // allows targeting.
        return Shapes.m_83040_();
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RiftBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (type != ModBlockEntities.RIFT.get()) return null;
        // f_46443_ is the client-side flag, so the ticker is chosen once per level side.
        return level.f_46443_
                ? (lvl, pos, st, be) -> ((RiftBlockEntity) be).clientTick()
                : (lvl, pos, st, be) -> ((RiftBlockEntity) be).serverTick();
    }

    /** A few particles that start on a surrounding shell and stream inward toward the rift. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        for (int i = 0; i < 3; i++) {
            // a is the azimuth over a full turn, b the elevation in -π/2..π/2, and r a radius in
            // 2.5..5.5, giving a random point on a thick shell around the centre.
            double a = random.m_188500_() * Math.PI * 2;
            double b = random.m_188500_() * Math.PI - Math.PI / 2;
            double r = 2.5 + random.m_188500_() * 3.0;
            double dx = Math.cos(a) * Math.cos(b) * r;
            double dy = Math.sin(b) * r;
            double dz = Math.sin(a) * Math.cos(b) * r;
            // The velocity is the negated offset, aimed straight at the centre: with a=0, b=0, r=3
            // the particle starts 3 blocks out on +x and moves at -3 on x.
            level.m_7106_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5 + dx, pos.m_123342_() + 0.5 + dy,
                    pos.m_123343_() + 0.5 + dz, -dx, -dy, -dz);
        }
    }
}
