package fr.talveno.deltatech.conduit;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One conduit segment, server side.
 *
 * <p>Every conduit exposes its kind's capability on the sides whose mode accepts it, and relays
 * what it receives straight to the receiving endpoints of its network, starting from a rotating
 * offset so the first endpoint isn't always favoured. Each conduit rations itself to the tier's
 * per-tick rate.
 */
public class ConduitBlockEntity extends BlockEntity {

    /** Upper bound on how many conduits a single network may span. */
    private static final int MAX_NETWORK_SIZE = 4096;

    /** Bumped whenever a conduit is placed, broken or reconfigured; stale networks rescan lazily. */
    private static int networkVersion;

    /** Re-entrancy guard: conduits handing capabilities to each other must not recurse forever. */
    private static boolean transferring;

    /**
     * Fixed at construction from the block, so a conduit never changes kind or tier afterwards.
     */
    private final ConduitKind kind;
    private final Tier tier;

    /**
     * A receiving neighbour of the network: its position and the face through which the network
     * reaches it.
     */
    public record Endpoint(BlockPos target, Direction face) {}

    /**
     * Cached receiving ends, valid only while cachedVersion equals networkVersion.
     */
    private List<Endpoint> endpoints = List.of();
    /** The conduits found by this conduit's last network scan. */
    private List<BlockPos> members = List.of();
    /** When this conduit last refreshed its network's displayed fluid, to throttle the resync. */
    private long lastMark = -100L;
    /** Which fluid was last seen flowing through the network — synced for the client-side animation. */
    private Fluid shownFluid = Fluids.f_76191_;
    /** Game time of the last seen flow, counting up for fade-out. */
    private long lastFlow = -1000L;
    /** Game time of the last fluid packet sent to clients — re-syncs are throttled to this. */
    private long lastSync = -1000L;
    /**
     * Starts at -1 so the first getEndpoints call always scans, since networkVersion starts at 0
     * and only grows.
     */
    private int cachedVersion = -1;

    /** Per-tick allowance rationing: a conduit carries one tick's worth per game tick. */
    private long budgetTick = -1;
    /**
     * Amount carried during budgetTick; budget() resets it when the tick changes.
     */
    private int used;

    /** Rotating start so repeated round-robin calls don't always favour the first endpoint. */
    private int roundRobin;

    /** Capability handlers, created lazily per side (index 6 = no side). */
    private final LazyOptional<?>[] caps = new LazyOptional[7];

    /** Per-side interaction modes, indexed by {@link Direction#m_122411_()}. */
    private final byte[] modes = new byte[6];

    public ConduitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONDUIT.get(), pos, state);
        // A state of any other block falls back to an LV energy conduit.
        if (state.m_60734_() instanceof ConduitBlock block) {
            this.kind = block.kind;
            this.tier = block.tier;
        } else {
            this.kind = ConduitKind.ENERGY;
            this.tier = Tier.LV;
        }
    }

    /** Marks every network as dirty — call after a conduit is added or removed anywhere. */
    public static void invalidateNetworks() {
        // Static, so one change anywhere makes every conduit rescan on its next getEndpoints call.
        networkVersion++;
    }

    public ConduitKind getKind() { return kind; }
    public Tier getTier() { return tier; }

    public SideMode getMode(Direction dir) {
        return SideMode.byId(modes[dir.m_122411_()]);
    }

    /** True when at least one side is set to extract or insert. */
    public boolean hasSpecialModes() {
        for (byte mode : modes) {
            if (mode == SideMode.EXTRACT.ordinal() || mode == SideMode.INSERT.ordinal()) return true;
        }
        return false;
    }

    /** Cycles one side to its next mode, rebuilds the network and syncs. Server side. */
    public SideMode cycleMode(Direction dir) {
        SideMode next = getMode(dir).next();
        setMode(dir, next);
        return next;
    }

    public void setMode(Direction dir, SideMode mode) {
        // Stored as the SideMode ordinal, so reordering SideMode changes what saved modes mean.
        modes[dir.m_122411_()] = (byte) mode.ordinal();
        // This face now exposes a different surface — forget its cached handler.
        if (caps[dir.m_122411_()] != null) {
            caps[dir.m_122411_()].invalidate();
            caps[dir.m_122411_()] = null;
        }
        invalidateNetworks();
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Refresh the connections of this conduit and, if it is a conduit, of the neighbour on that side.
            if (m_58900_().m_60734_() instanceof ConduitBlock block) {
                block.refreshConnections(f_58857_, f_58858_);
                // The neighbour's connection depends on this face too, so it is refreshed as well.
                BlockPos other = f_58858_.m_121945_(dir);
                if (f_58857_.m_8055_(other).m_60734_() instanceof ConduitBlock otherBlock) {
                    otherBlock.refreshConnections(f_58857_, other);
                }
            }
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    private boolean hasExtractSide() {
        for (byte mode : modes) if (mode == SideMode.EXTRACT.ordinal()) return true;
        return false;
    }

    private int capacityPerTick() {
        return switch (kind) {
            case ENERGY -> tier.energyRate;
            case FLUID -> tier.fluidRate;
            // Items are rationed at four operations' worth per tick; e.g. 16 items per operation
            // gives 64 items per tick.
            case ITEM -> tier.itemsPerOperation * 4;
        };
    }

    private int budget() {
        if (f_58857_ == null) return 0;
        long now = f_58857_.m_46467_();
        // The count resets lazily on the first query of a new tick, so conduits that never tick
        // still get a fresh allowance.
        if (now != budgetTick) {
            budgetTick = now;
            used = 0;
        }
        // Clamped so an overspent allowance never goes negative.
        return Math.max(0, capacityPerTick() - used);
    }

    private void spend(int amount) {
        used += amount;
    }

    public List<Endpoint> getEndpoints() {
        // Rescans only when some conduit has changed since the last scan.
        if (cachedVersion != networkVersion) {
            endpoints = scan();
            cachedVersion = networkVersion;
        }
        return endpoints;
    }

    /**
     * Walks the connected conduit cluster, records its members and collects its receiving ends.
     */
    private List<Endpoint> scan() {
        List<Endpoint> result = new ArrayList<>();
        List<BlockPos> found = new ArrayList<>();
        // Assigned before the null-level check so members is empty, not stale, when no level is
        // attached.
        members = found;
        if (f_58857_ == null) return result;
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(f_58858_);
        visited.add(f_58858_);

        // The cap counts visited positions, queued ones included, so a network larger than
        // MAX_NETWORK_SIZE is cut off and its far endpoints are never found.
        while (!queue.isEmpty() && visited.size() <= MAX_NETWORK_SIZE) {
            BlockPos pos = queue.poll();
            BlockEntity be = f_58857_.m_7702_(pos);
            // Positions whose block entity is gone or carries another kind add neither members nor
            // endpoints.
            if (!(be instanceof ConduitBlockEntity conduit) || conduit.kind != kind) continue;
            found.add(pos);

            for (Direction dir : Direction.values()) {
                SideMode mode = conduit.getMode(dir);
                if (!mode.connects()) continue;
                BlockPos next = pos.m_121945_(dir);
                if (!f_58857_.m_46749_(next)) continue;
                BlockEntity neighbor = f_58857_.m_7702_(next);
                if (neighbor instanceof ConduitBlockEntity other) {
                    // Both touching faces must connect; a link disabled on either side splits the
                    // network.
                    if (other.kind == kind && other.getMode(dir.m_122424_()).connects()
                            && visited.add(next)) {
                        queue.add(next);
                    }
                } else if (neighbor != null && mode.receivesFromNetwork()) {
                    if (neighbor.getCapability(kind.capability(), dir.m_122424_()).isPresent()) {
                        result.add(new Endpoint(next, dir.m_122424_()));
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    private <T> T capabilityAt(Endpoint endpoint, Capability<T> cap) {
        if (f_58857_ == null) return null;
        BlockEntity be = f_58857_.m_7702_(endpoint.target());
        // Conduits are never served as endpoints here, so a relay cannot loop back into the
        // network through a capability.
        if (be == null || be instanceof ConduitBlockEntity) return null;
        return be.getCapability(cap, endpoint.face()).orElse(null);
    }

    private int startIndex(int size) {
        if (size <= 0) return 0;
        // Advances before use, so with 3 endpoints successive calls start at 1, 2, 0, 1. Every
        // call advances it, simulated ones included, so a simulate and its execute start at
        // different endpoints.
        roundRobin = (roundRobin + 1) % size;
        return roundRobin;
    }

    // ---------------------------------------------------------------- energy

    /**
     * Sends up to {@code amount} FE through the network, spreading it over the reachable energy
     * receivers starting from a rotating offset. Returns how much was accepted. The network never
     * buffers.
     */
    public int distributeEnergy(int amount, boolean simulate, @Nullable BlockPos exclude) {
        // transferring is static, so while any conduit is distributing, every nested call from a
        // receiver returns 0 instead of recursing.
        if (transferring || amount <= 0) return 0;
        List<Endpoint> list = getEndpoints();
        int size = list.size();
        if (size == 0) return 0;
        transferring = true;
        int remaining = amount;
        // A block reached through several faces is counted once when simulating.
        Set<BlockPos> seen = simulate ? new HashSet<>() : null;
        try {
            int start = startIndex(size);
            for (int i = 0; i < size && remaining > 0; i++) {
                Endpoint endpoint = list.get((start + i) % size);
                // Keeps the source from being offered its own output.
                if (endpoint.target().equals(exclude)) continue;
                if (seen != null && seen.contains(endpoint.target())) continue;
                IEnergyStorage storage = capabilityAt(endpoint, ForgeCapabilities.ENERGY);
                if (storage == null || !storage.canReceive()) continue;
                int received = storage.receiveEnergy(remaining, simulate);
                remaining -= received;
                if (seen != null && received > 0) seen.add(endpoint.target());
            }
        } finally {
            // Reset in finally so an exception in a receiver cannot leave every conduit blocked.
            transferring = false;
        }
        return amount - remaining;
    }

    // ----------------------------------------------------------------- fluid

    /**
     * Pushes fluid through the network toward the endpoints' tanks. Returns the amount accepted.
     * Any transfer actually executed marks every conduit of this network to render the fluid running
     * through it.
     */
    public int distributeFluid(FluidStack stack, IFluidHandler.FluidAction action,
                               @Nullable BlockPos exclude) {
        if (transferring || stack.isEmpty()) return 0;
        List<Endpoint> list = getEndpoints();
        int size = list.size();
        if (size == 0) return 0;
        transferring = true;
        int remaining = stack.getAmount();
        // A tank reached through several faces is counted once when simulating.
        Set<BlockPos> seen = action.execute() ? null : new HashSet<>();
        try {
            int start = startIndex(size);
            for (int i = 0; i < size && remaining > 0; i++) {
                Endpoint endpoint = list.get((start + i) % size);
                if (endpoint.target().equals(exclude)) continue;
                if (seen != null && seen.contains(endpoint.target())) continue;
                IFluidHandler handler = capabilityAt(endpoint, ForgeCapabilities.FLUID_HANDLER);
                if (handler == null) continue;
                // Copies the fluid with only the amount still unplaced.
                int filled = handler.fill(new FluidStack(stack, remaining), action);
                remaining -= filled;
                if (seen != null && filled > 0) seen.add(endpoint.target());
            }
        } finally {
            transferring = false;
        }
        int moved = stack.getAmount() - remaining;
        // Simulated or empty transfers never touch the animation.
        if (moved > 0 && action.execute()) {
            markFlow(stack.getFluid());
        }
        return moved;
    }

    /** Publishes a "fluid is flowing" pulse to every member of this conduit's network. */
    private void markFlow(Fluid fluid) {
        if (f_58857_ == null) return;
        long now = f_58857_.m_46467_();
        if (now - lastMark < 10) return; // at most once every 10 ticks
        lastMark = now;
        // members comes from the scan done by getEndpoints at the start of distributeFluid.
        for (BlockPos pos : members) {
            if (f_58857_.m_7702_(pos) instanceof ConduitBlockEntity conduit) {
                conduit.showFlow(fluid, now);
            }
        }
    }

    /**
     * Records the live flow on this member and re-syncs it to clients when the fluid changes, the
     * flow had lapsed, or the resync window has elapsed.
     */
    private void showFlow(Fluid fluid, long now) {
        boolean changed;
        // Counts as changed when the fluid differs or more than 40 ticks passed since the last
        // flow.
        changed = !fluid.m_6212_(shownFluid) || now - lastFlow > 40;
        shownFluid = fluid;
        lastFlow = now;
        // Otherwise at most one resync every 30 ticks while the flow continues.
        if ((changed || now - lastSync >= 30) && f_58857_ != null) {
            lastSync = now;
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    public Fluid getShownFluid() {
        return shownFluid;
    }

    /**
     * Fade strength of this conduit's fluid animation: full for 45 ticks after the last seen
     * transfer, then fading out over 40 ticks.
     */
    public float flowVisibility(float partialTick) {
        if (f_58857_ == null || shownFluid == Fluids.f_76191_) return 0f;
        float idle = f_58857_.m_46467_() + partialTick - lastFlow;
        if (idle < 45f) return 1f;
        // E.g. 65 idle ticks gives 1 - 20/40 = 0.5; 85 or more gives 0.
        return Math.max(0f, 1f - (idle - 45f) / 40f);
    }

    // ------------------------------------------------------------------ item

    /**
     * Inserts as much of {@code stack} as possible across the network's inventories, using
     * {@link ItemHandlerHelper#insertItemStacked}. Returns the leftover that no container would take.
     */
    public ItemStack distributeItem(ItemStack stack, boolean simulate, @Nullable BlockPos exclude) {
        // Returns the caller's own stack when nothing is attempted, otherwise a copy, so the
        // argument is never modified here.
        if (transferring || stack.m_41619_()) return stack;
        List<Endpoint> list = getEndpoints();
        int size = list.size();
        if (size == 0) return stack;
        transferring = true;
        ItemStack remaining = stack.m_41777_();
        try {
            int start = startIndex(size);
            for (int i = 0; i < size && !remaining.m_41619_(); i++) {
                Endpoint endpoint = list.get((start + i) % size);
                if (endpoint.target().equals(exclude)) continue;
                IItemHandler handler = capabilityAt(endpoint, ForgeCapabilities.ITEM_HANDLER);
                if (handler == null) continue;
                remaining = ItemHandlerHelper.insertItemStacked(handler, remaining, simulate);
            }
        } finally {
            transferring = false;
        }
        return remaining;
    }

    // ------------------------------------------------------------- ticking

    /**
     * Server tick; does work only for conduits with at least one extract-mode side. Pulls from each
     * extracting side's neighbour and pushes it into the network.
     */
    public void serverTick() {
        if (f_58857_ == null || !hasExtractSide()) return;
        // Item conduits only act every tier.itemInterval ticks; FE and fluid every tick.
        if (kind == ConduitKind.ITEM && f_58857_.m_46467_() % tier.itemInterval != 0) return;

        for (Direction dir : Direction.values()) {
            if (getMode(dir) != SideMode.EXTRACT) continue;
            BlockPos target = f_58858_.m_121945_(dir);
            BlockEntity neighbor = f_58857_.m_7702_(target);
            // Conduits are never extracted from; only other blocks feed a network.
            if (neighbor == null || neighbor instanceof ConduitBlockEntity) continue;
            switch (kind) {
                case ENERGY -> extractEnergyFrom(neighbor, dir, target);
                case FLUID -> extractFluidFrom(neighbor, dir, target);
                case ITEM -> extractItemFrom(neighbor, dir, target);
            }
        }
    }

    /**
     * {@code endpoint} is the source's position, excluded from receiving so it can't feed back in.
     * {@code dir} is used to get the neighbour's capability on the facing side.
     */
    private void extractEnergyFrom(BlockEntity neighbor, Direction dir, BlockPos endpoint) {
        IEnergyStorage source = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).orElse(null);
        if (source == null || !source.canExtract()) return;
        int budget = budget();
        // Simulate first, extract only what receivers accepted, then deliver what was actually
        // taken.
        int available = source.extractEnergy(budget, true);
        if (available <= 0) return;
        int accepted = distributeEnergy(available, true, endpoint);
        if (accepted <= 0) return;
        int taken = source.extractEnergy(accepted, false);
        int delivered = distributeEnergy(taken, false, endpoint);
        // Spends what was delivered, which can differ from the simulated figure because the start
        // offset moved between calls.
        spend(delivered);
    }

    private void extractFluidFrom(BlockEntity neighbor, Direction dir, BlockPos endpoint) {
        IFluidHandler source = neighbor.getCapability(ForgeCapabilities.FLUID_HANDLER, dir.m_122424_()).orElse(null);
        if (source == null) return;
        FluidStack available = source.drain(budget(), IFluidHandler.FluidAction.SIMULATE);
        if (available.isEmpty()) return;
        int accepted = distributeFluid(available, IFluidHandler.FluidAction.SIMULATE, endpoint);
        if (accepted <= 0) return;
        // Drains the same fluid as simulated, narrowed to the accepted amount.
        FluidStack taken = source.drain(new FluidStack(available, accepted), IFluidHandler.FluidAction.EXECUTE);
        int delivered = distributeFluid(taken, IFluidHandler.FluidAction.EXECUTE, endpoint);
        spend(delivered);
    }

    private void extractItemFrom(BlockEntity neighbor, Direction dir, BlockPos endpoint) {
        IItemHandler source = neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).orElse(null);
        if (source == null) return;
        // Simulate an extract, simulate delivery, commit only the agreed amount,
        // and bounce any leftover extracted items back into their source.
        for (int slot = 0; slot < source.getSlots(); slot++) {
            // At most itemsPerOperation items per slot.
            ItemStack simulated = source.extractItem(slot, tier.itemsPerOperation, true);
            if (simulated.m_41619_()) continue;
            ItemStack leftover = distributeItem(simulated, true, endpoint);
            int movable = simulated.m_41613_() - leftover.m_41613_();
            if (movable <= 0) continue;
            ItemStack extracted = source.extractItem(slot, movable, false);
            ItemStack rest = distributeItem(extracted, false, endpoint);
            if (!rest.m_41619_()) {
                // Leftover goes back to its slot first, then into any slot that will stack it.
                ItemStack back = source.insertItem(slot, rest, false);
                if (!back.m_41619_()) {
                    ItemHandlerHelper.insertItemStacked(source, back, false);
                }
            }
            // Only the first slot that moves anything is served each operation.
            break;
        }
    }

    // ---------------------------------------------------------- capability

    /**
     * Builds the handler exposed on a conduit face. It forwards into the network, excluding the
     * neighbour on that face so a push can't come straight back; a {@code null} side excludes nothing.
     */
    private Object createCap(@Nullable Direction side) {
        // Captured once per handler, so the exclusion holds until that handler is recreated.
        BlockPos from = side == null ? null : f_58858_.m_121945_(side);
        return switch (kind) {
            case ENERGY -> new IEnergyStorage() {
                @Override
                public int receiveEnergy(int maxReceive, boolean simulate) {
                    // This conduit's own per-tick allowance caps what it relays, whoever pushes.
                    int allowed = Math.min(maxReceive, budget());
                    int moved = distributeEnergy(allowed, simulate, from);
                    // Simulations don't consume the allowance.
                    if (!simulate) spend(moved);
                    return moved;
                }

                @Override public int extractEnergy(int maxExtract, boolean simulate) { return 0; }
                @Override public int getEnergyStored() { return 0; }
                // Reports the tier rate as capacity while storing nothing; the network never
                // buffers.
                @Override public int getMaxEnergyStored() { return tier.energyRate; }
                @Override public boolean canExtract() { return false; }
                @Override public boolean canReceive() { return true; }
            };
            case FLUID -> new IFluidHandler() {
                @Override public int getTanks() { return 1; }
                @Override public FluidStack getFluidInTank(int tank) { return FluidStack.EMPTY; }
                @Override public int getTankCapacity(int tank) { return tier.fluidRate; }
                @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }

                @Override
                public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
                    int allowed = Math.min(resource.getAmount(), budget());
                    if (allowed <= 0) return 0;
                    int moved = distributeFluid(new FluidStack(resource, allowed), action, from);
                    if (action.execute()) spend(moved);
                    return moved;
                }

                @Override public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) { return FluidStack.EMPTY; }
                @Override public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) { return FluidStack.EMPTY; }
            };
            case ITEM -> new IItemHandler() {
                @Override public int getSlots() { return 1; }
                @Override public ItemStack getStackInSlot(int slot) { return ItemStack.f_41583_; }

                @Override
                public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                    int allowed = Math.min(stack.m_41613_(), budget());
                    if (allowed <= 0) return stack;
                    ItemStack offered = stack.m_41777_();
                    offered.m_41764_(allowed);
                    ItemStack leftover = distributeItem(offered, simulate, from);
                    // E.g. 64 offered, allowance 16, 10 placed: returns 54, including the part
                    // beyond the allowance.
                    int moved = allowed - leftover.m_41613_();
                    if (!simulate) spend(moved);
                    ItemStack result = stack.m_41777_();
                    result.m_41774_(moved);
                    return result;
                }

                @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.f_41583_; }
                @Override public int getSlotLimit(int slot) { return 64; }
                @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
            };
        };
    }

    @Override
    public <T> @NotNull LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Only this kind's capability, and only on sides whose mode accepts from a neighbour; the
        // null side always gets it.
        if (!f_58859_ && cap == kind.capability() && (side == null || getMode(side).acceptsFromNeighbor())) {
            int index = side == null ? 6 : side.m_122411_();
            // A handler invalidated by setMode or invalidateCaps is replaced on the next request.
            if (caps[index] == null || !caps[index].isPresent()) {
                Object handler = createCap(side);
                caps[index] = LazyOptional.of(() -> handler);
            }
            @SuppressWarnings("unchecked")
            LazyOptional<T> result = (LazyOptional<T>) caps[index];
            return result;
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        for (LazyOptional<?> cap : caps) if (cap != null) cap.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Cloned so the tag doesn't share the live array.
        tag.m_128382_("Modes", modes.clone());
        // Flow state is saved only for a registered fluid other than the default, so clients can
        // restore the animation.
        if (shownFluid != Fluids.f_76191_) {
            ResourceLocation key = ForgeRegistries.FLUIDS.getKey(shownFluid);
            if (key != null) {
                tag.m_128359_("ShownFluid", key.toString());
                tag.m_128356_("LastFlow", lastFlow);
            }
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("ShownFluid")) {
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(tag.m_128461_("ShownFluid")));
            // An unknown fluid id falls back to the default fluid, which hides the animation.
            shownFluid = fluid == null ? Fluids.f_76191_ : fluid;
            lastFlow = tag.m_128454_("LastFlow");
        }
        byte[] loaded = tag.m_128463_("Modes");
        for (int i = 0; i < 6; i++) {
            // Entries beyond the stored array reset to mode id 0.
            modes[i] = i < loaded.length ? loaded[i] : 0;
        }
    }

    // ----------------------------------------------------------------- sync

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Cached networks must rescan whenever a conduit stops or starts taking part.
        invalidateNetworks();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        invalidateNetworks();
    }
}
