package fr.talveno.deltatech.pump;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluid-extraction machine.
 *
 * <p>A tiered pump drains one source block per {@link Tier#pumpInterval
 * interval}: it scans the connected body of fluid below it within
 * {@link Tier#pumpRange}, removes sources farthest first as a
 * {@link BucketPickup} and stores them in its internal tank. Each removed
 * bucket costs {@link Tier#pumpEnergyPerBlock()} energy.
 *
 * <p>A pump without a tier (the temporal pump) copies the source fluid
 * directly beneath it into its tank without removing it, eight buckets per
 * tick, for a fixed energy cost.
 *
 * <p>Stored fluid is pushed into adjacent fluid handlers on every side but
 * the bottom.
 */
public class PumpBlockEntity extends DeltaBlockEntity {

    /** Tank capacity of the temporal pump. */
    public static final int TEMPORAL_TANK = 256_000;

    /** Energy the temporal pump spends per bucket it produces. */
    public static final int TEMPORAL_ENERGY_PER_BUCKET = 4_000;

    /**
     * Null only for the temporal pump; every tier-dependent value in this class branches on it.
     */
    private final @Nullable Tier tier;

    /** Pending source positions, farthest first after a rescan. */
    private final Deque<BlockPos> targets = new ArrayDeque<>();

    /**
     * Ticks left before the next draw attempt. It counts down from the tier's interval, so with an
     * interval of 20 and 15 ticks left, progress shows 5.
     */
    private int cooldown;

    /**
     * Attempts left before the next rescan while the target queue is empty,
     * so an idle pump does not flood-fill its surroundings on every attempt.
     */
    private int rescanCooldown;

    /**
     * The tier comes from the block. A block that is not a DeltaEntityBlock yields the temporal
     * pump.
     */
    public PumpBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, state.m_60734_() instanceof DeltaEntityBlock b ? b.tier : null);
    }

    private PumpBlockEntity(BlockPos pos, BlockState state, @Nullable Tier tier) {
        // A tiered pump's energy buffer holds 100 draws, so a tier costing 500 per block gets
        // 50,000.
        super(ModBlockEntities.PUMP.get(), pos, state, Layout.pump(),
                tier == null ? 200 * 10_000 : tier.pumpEnergyPerBlock() * 100,
                tier == null ? 131_072 : tier.energyRate, 0,
                tier == null ? TEMPORAL_TANK : tier.pumpTankCapacity(), f -> true);
        this.tier = tier;
    }

    /** Whether this is the temporal pump, which has no tier and does not remove the fluid it draws. */
    public boolean isTemporal() {
        return tier == null;
    }

    /**
     * How far, horizontally, this pump reaches. {@code 0} for the temporal
     * pump, which only draws from the block directly beneath it.
     */
    public int range() {
        return tier == null ? 0 : tier.pumpRange;
    }

    /** How much fluid this pump can push into its neighbours in one tick; the tier's fluid rate. */
    private int pushRate() {
        return tier == null ? 32_000 : tier.fluidRate;
    }

    /**
     * Exposes the tank as drain-only. isFluidValid and fill refuse everything, and both drain
     * forms pass straight to the tank. The tank index is ignored because there is only one tank.
     */
    @Override
    protected IFluidHandler createFluidView() {
        var inner = tank;
        return new IFluidHandler() {
            @Override public int getTanks() { return 1; }
            @Override public @NotNull FluidStack getFluidInTank(int t) { return inner.getFluid(); }
            @Override public int getTankCapacity(int t) { return inner.getCapacity(); }
            @Override public boolean isFluidValid(int t, @NotNull FluidStack s) { return false; }
            /** External handlers may only drain the pump, never fill it. */
            @Override public int fill(FluidStack r, FluidAction a) { return 0; }
            @Override public @NotNull FluidStack drain(FluidStack r, FluidAction a) { return inner.drain(r, a); }
            @Override public @NotNull FluidStack drain(int m, FluidAction a) { return inner.drain(m, a); }
        };
    }

    /**
     * Does nothing until the level is set and the tank exists. Pushing runs every tick, even while
     * the pump is idle or cooling down, so a full tank keeps emptying.
     */
    @Override
    public void serverTick() {
        if (f_58857_ == null || tank == null) return;
        tickSync();

        boolean working = false;
        if (tier == null) {
            working = tickTemporal();
        } else {
            working = tickNormal();
        }

        pushFluid();

        setActive(working);
    }

    /** The temporal pump copies eight buckets per tick of the source fluid beneath it, for a fixed energy cost. */
    private boolean tickTemporal() {
        // A one-tick cycle, because the temporal pump works every tick.
        maxProgress = 1;
        FluidState below = f_58857_.m_6425_(f_58858_.m_7495_());
        if (below.m_76178_() || !below.m_76170_()) {
            rate = 0;
            return false;
        }
        Fluid fluid = below.m_76152_();
        var stack = new net.minecraftforge.fluids.FluidStack(fluid, 8000);
        // The whole eight buckets must fit before energy is spent, and energy is taken before the
        // tank is filled. Either failure leaves the tank untouched.
        if (tank.fill(stack, IFluidHandler.FluidAction.SIMULATE) < 8000) {
            rate = 0;
            return false;
        }
        if (!energy.consumeInternal(TEMPORAL_ENERGY_PER_BUCKET * 8)) {
            rate = 0;
            return false;
        }
        tank.fill(stack, IFluidHandler.FluidAction.EXECUTE);
        // Reports the energy spent this tick: 4,000 × 8 = 32,000.
        rate = TEMPORAL_ENERGY_PER_BUCKET * 8;
        return true;
    }

    /** Draws one source block per interval from the selected target. */
    private boolean tickNormal() {
        maxProgress = tier.pumpInterval;
        // While cooling down, the pump counts as working only if its last draw succeeded and left
        // rate above zero.
        if (cooldown > 0) {
            cooldown--;
            progress = maxProgress - cooldown;
            return rate > 0;
        }
        // The interval restarts on every attempt, including failed ones. A pump short of space,
        // energy or targets therefore retries only once per interval.
        cooldown = tier.pumpInterval;
        progress = 0;

        int cost = tier.pumpEnergyPerBlock();
        // Checked before the queue is touched, so a pump short of space or energy keeps its
        // pending targets.
        if (tank.getSpace() < 1000 || energy.getEnergyStored() < cost) {
            rate = 0;
            return false;
        }

        BlockPos target = nextTarget();
        if (target == null) {
            rate = 0;
            return false;
        }

        BlockState state = f_58857_.m_8055_(target);
        FluidState fluidState = state.m_60819_();
        if (!(state.m_60734_() instanceof net.minecraft.world.level.block.BucketPickup pickup)) return false;

        // Simulate the fill first so a switched fluid does not eat the energy.
        var stack = new net.minecraftforge.fluids.FluidStack(fluidState.m_76152_(), 1000);
        if (tank.fill(stack, IFluidHandler.FluidAction.SIMULATE) < 1000) {
            rate = 0;
            return false;
        }
        pickup.m_142598_(f_58857_, target, state);
        tank.fill(stack, IFluidHandler.FluidAction.EXECUTE);
        energy.consumeInternal(cost);
        // Spreads the draw's cost over the interval. For example, 1,000 per block every 20 ticks
        // reports 50. Math.max guards an interval of 0.
        rate = cost / Math.max(1, tier.pumpInterval);
        return true;
    }

    /**
     * The next source to drain. Rescans only when the queue is exhausted,
     * and after each rescan waits ten further attempts before scanning again.
     */
    private @Nullable BlockPos nextTarget() {
        // Queued targets may have changed since the scan.
        while (!targets.isEmpty()) {
            BlockPos next = targets.pollFirst();
            if (isValidSource(next)) return next;
        }
        // With an empty queue and a running cooldown, this attempt only counts down. Rescans are
        // therefore at least eleven attempts apart.
        if (rescanCooldown > 0) {
            rescanCooldown--;
            return null;
        }
        rescan();
        // Set even when the scan found targets. It only matters once the queue runs dry again.
        rescanCooldown = 10;
        while (!targets.isEmpty()) {
            BlockPos next = targets.pollFirst();
            if (isValidSource(next)) return next;
        }
        return null;
    }

    /**
     * Rechecked at every dequeue because the world changes between scans. Unloaded positions,
     * flowing or dry blocks, and blocks that cannot be picked up are skipped.
     */
    private boolean isValidSource(BlockPos pos) {
        if (!f_58857_.m_46749_(pos)) return false;
        BlockState state = f_58857_.m_8055_(pos);
        FluidState fluidState = state.m_60819_();
        if (fluidState.m_76178_() || !fluidState.m_76170_()) return false;
        if (!(state.m_60734_() instanceof net.minecraft.world.level.block.BucketPickup)) return false;
        // Only accept the fluid already held in the tank.
        FluidStack current = tank.getFluid();
        return current.isEmpty() || current.getFluid().m_6212_(fluidState.m_76152_());
    }

    /**
     * Flood-fills the connected body of the fluid beneath the pump, bounded
     * by the range, and queues its source blocks farthest first. Flowing
     * blocks are walked through but not queued.
     */
    private void rescan() {
        // The old queue is dropped even if the new scan finds nothing.
        targets.clear();
        BlockPos start = f_58858_.m_7495_();
        FluidState startState = f_58857_.m_6425_(start);
        if (startState.m_76178_()) return;
        Fluid kind = startState.m_76152_();
        int range = range();

        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        List<BlockPos> sources = new ArrayList<>();
        frontier.add(start);
        visited.add(start);

        // The 8192 cap on visited positions bounds the work of one scan. A larger body is only
        // partly queued until a later rescan.
        while (!frontier.isEmpty() && visited.size() < 8192) {
            BlockPos pos = frontier.poll();
            FluidState fs = f_58857_.m_6425_(pos);
            // Neighbours are added without checking their fluid. Dry or foreign positions are
            // filtered here, so they are neither queued nor expanded.
            if (fs.m_76178_() || !fs.m_76152_().m_6212_(kind)) continue;
            if (fs.m_76170_()) sources.add(pos);
            for (Direction d : Direction.values()) {
                BlockPos next = pos.m_121945_(d);
                if (visited.contains(next)) continue;
                if (!f_58857_.m_46749_(next)) continue;
                // The search stays inside columns of side 2 × range + 1 centred on the pump,
                // strictly below it. With range 8 that is 17 × 17 columns, down to 9 blocks deep.
                if (Math.abs(next.m_123341_() - f_58858_.m_123341_()) > range) continue;
                if (Math.abs(next.m_123343_() - f_58858_.m_123343_()) > range) continue;
                if (next.m_123342_() >= f_58858_.m_123342_()) continue;
                // Depth is bounded by the range too, one block deeper than the horizontal reach.
                if (f_58858_.m_123342_() - next.m_123342_() > range + 1) continue;
                visited.add(next);
                frontier.add(next);
            }
        }

        // The sort is stable, so sources at equal distance keep their scan order.
        sources.sort(Comparator.comparingDouble((BlockPos p) -> p.m_123331_(f_58858_)).reversed());
        targets.addAll(sources);
    }

    /**
     * Pushes stored fluid into adjacent fluid handlers on every side but the
     * bottom, up to {@link #pushRate()} per tick in total.
     */
    private void pushFluid() {
        // Drain is simulated first so at most the budget is offered. Only what the neighbour
        // accepted is drained afterwards, so no fluid is lost. The budget is shared across the
        // sides: with 1,000 per tick, if the first neighbour takes 600, the next is offered at
        // most 400.
        if (tank.isEmpty()) return;
        int budget = pushRate();
        for (Direction d : Direction.values()) {
            if (budget <= 0 || tank.isEmpty()) break;
            if (d == Direction.DOWN) continue;
            var be = f_58857_.m_7702_(f_58858_.m_121945_(d));
            if (be == null) continue;
            var target = be.getCapability(ForgeCapabilities.FLUID_HANDLER, d.m_122424_()).orElse(null);
            if (target == null) continue;
            FluidStack offer = tank.drain(budget, IFluidHandler.FluidAction.SIMULATE);
            int filled = target.fill(offer, IFluidHandler.FluidAction.EXECUTE);
            if (filled <= 0) continue;
            tank.drain(filled, IFluidHandler.FluidAction.EXECUTE);
            budget -= filled;
        }
    }

    /** Name of the held fluid, or empty, for the GUI. */
    public String fluidName() {
        if (tank == null || tank.isEmpty()) return "";
        return tank.getFluid().getDisplayName().getString();
    }

    /** Whether the fluid type counts as water. */
    public static boolean isWater(Fluid f) {
        return f.m_6212_(Fluids.f_76193_);
    }
}
