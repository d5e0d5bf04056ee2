// Stand-in for Minecraft's BlockGetter: read access to blocks, block entities and fluids, with ray casting.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    FluidState m_6425_(BlockPos pos);

    /** Walks the blocks along the ray and returns the first hit on a block's collision shape (or a fluid, if asked), else a miss. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from, to = ctx.to;
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int ex = (int) Math.floor(to.f_82479_), ey = (int) Math.floor(to.f_82480_), ez = (int) Math.floor(to.f_82481_);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        int steps = Math.abs(ex - x) + Math.abs(ey - y) + Math.abs(ez - z);
        for (int i = 0; i <= steps; i++) {
            BlockHitResult hit = clipBlock(this, ctx, new BlockPos(x, y, z));
            if (hit != null) return hit;
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                if (tx > 1.0) break;
                x += sx;
                tx += tdx;
            } else if (ty <= tz) {
                if (ty > 1.0) break;
                y += sy;
                ty += tdy;
            } else {
                if (tz > 1.0) break;
                z += sz;
                tz += tdz;
            }
        }
        Direction face;
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) face = dx > 0 ? Direction.WEST : Direction.EAST;
        else if (ay >= az) face = dy > 0 ? Direction.DOWN : Direction.UP;
        else face = dz > 0 ? Direction.NORTH : Direction.SOUTH;
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
    }

    private static BlockHitResult clipBlock(BlockGetter level, ClipContext ctx, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Each cell uses the block's collision shape whatever ctx.block asks, and any fluid counts
        // as a full cube; Minecraft uses the shape the context selects and the fluid's own height.
        BlockHitResult blockHit = state.m_60795_() ? null : state.m_60812_(level, pos).m_83220_(ctx.from, ctx.to, pos);
        BlockHitResult fluidHit = null;
        if (ctx.fluid == ClipContext.Fluid.ANY && !level.m_6425_(pos).m_76178_()) {
            fluidHit = AABB.m_82342_(List.of(new AABB(0, 0, 0, 1, 1, 1)), ctx.from, ctx.to, pos);
        }
        if (blockHit == null) return fluidHit;
        if (fluidHit == null) return blockHit;
        return fluidHit.m_82450_().m_82557_(ctx.from) < blockHit.m_82450_().m_82557_(ctx.from) ? fluidHit : blockHit;
    }
}
