/*
 * Runs a multiblock controller: each server tick counts down a cooldown, and when it runs out the
 * world is checked against the kind's structure pattern, which also relinks port blocks. A change
 * in the formed result is pushed to the casing blocks' FORMED property, to the subclass hook and
 * to clients; while formed, the subclass's tickFormed drives the active flag. The ports list is
 * shared state: validate fills it, and portsOf, the push helpers and onBroken read it. Players get
 * the missing-block report with particles, clients get a throttled list of mismatched entries, and
 * a debug builder places absent blocks.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.chronal.ChronalEngineBlockEntity;
import fr.talveno.deltatech.common.AutomationItemHandler;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.ignis.IgnisBoilerBlockEntity;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.voidrift.QuantumCageBlockEntity;
import fr.talveno.deltatech.voidrift.RiftBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** Base controller for multiblocks.  It owns its sealed energy buffer, dispatches to the specialized
 *  controller by {@link MultiblockKind}, validates the structure pattern, links ports, syncs the formed flag
 *  to the casing blocks and lets linked ports push energy and fluids outward. */
public abstract class MultiblockControllerBlockEntity extends DeltaBlockEntity {
    /**
     * Fixed at construction, it selects the structure pattern and, through create, the subclass.
     */
    protected final MultiblockKind kind;
    /**
     * Saved as "Formed" and exposed to the menu as extra data index 0.
     */
    private boolean formed;
    /**
     * Counts down in serverTick; at zero or below a validation runs, and debugBuild sets it to 0
     * to force one on the next tick.
     */
    private int checkCooldown;
    /** Port positions currently linked to this controller. */
    protected final List<BlockPos> ports = new ArrayList<>();
    /**
     * World positions that failed the last validate; showMissing reads it right after refreshing
     * it.
     */
    private final List<BlockPos> missing = new ArrayList<>();
    /**
     * Starts far enough in the past that the first clientMissing call at game time 0 recomputes (0
     * - (-100) = 100 ≥ 10).
     */
    private long clientCheckTime = -100L;
    private final List<StructurePattern.Entry> clientMissing = new ArrayList<>();

    /**
     * Every subclass shares the single MULTIBLOCK block entity type; the kind field tells them
     * apart.
     */
    protected MultiblockControllerBlockEntity(BlockPos pos, BlockState state, MultiblockKind kind, Layout layout, int capacity, int maxIn, int maxOut) {
        super(ModBlockEntities.MULTIBLOCK.get(), pos, state, layout, capacity, maxIn, maxOut, 0, f -> false);
        this.kind = kind;
    }

    public static MultiblockControllerBlockEntity create(BlockPos pos, BlockState state) {
        // Falls back to the arc furnace when the block is not a DeltaEntityBlock or carries no
        // kind; the switch default also catches any kind not listed.
        MultiblockKind kind = state.m_60734_() instanceof DeltaEntityBlock b && b.multiblockKind != null ? b.multiblockKind : MultiblockKind.INDUSTRIAL_ARC_FURNACE;
        return switch (kind) {
            case FUSION_REACTOR -> new FusionReactorBlockEntity(pos, state);
            case HELIOS_LAUNCH_COMPLEX -> new LaunchComplexBlockEntity(pos, state);
            case INTERGALACTIC_HEAT_CONCENTRATOR -> new HeatConcentratorBlockEntity(pos, state);
            case QUANTUM_SINGULARITY_CAGE -> new QuantumCageBlockEntity(pos, state);
            case IGNIS_MAGMATIC_BOILER -> new IgnisBoilerBlockEntity(pos, state);
            case CHRONAL_RIFT_ENGINE -> new ChronalEngineBlockEntity(pos, state);
            default -> new IndustrialArcFurnaceBlockEntity(pos, state);
        };
    }

    public MultiblockKind getKind() {
        return kind;
    }

    public boolean isFormed() {
        return formed;
    }

    public StructurePattern pattern() {
        return kind.pattern();
    }

    protected Direction facing() {
        return m_58900_().m_61143_(DeltaEntityBlock.FACING);
    }

    /**
     * Maps a pattern-relative entry to a world position using the controller's position and its
     * FACING rotation.
     */
    public BlockPos worldOf(StructurePattern.Entry entry) {
        return pattern().toWorld(f_58858_, facing(), entry);
    }

    @Override
    protected int extraData(int index) {
        // Index 0 is reserved for the formed flag as 1 or 0, so subclass extra(index) is only
        // consulted for index 1 and up.
        return index == 0 ? (formed ? 1 : 0) : extra(index);
    }

    protected int extra(int index) {
        return 0;
    }

    /** True if the position is one of the pattern's blocks or the controller itself. */
    public boolean isPartOfStructure(BlockPos pos) {
        StructurePattern p = pattern();
        for (StructurePattern.Entry e : p.entries()) {
            if (worldOf(e).equals(pos)) return true;
        }
        return pos.equals(f_58858_);
    }

    /** Checks every pattern entry, collects the missing positions and relinks the ports; returns whether the
     *  structure is complete. */
    private boolean validate() {
        missing.clear();
        List<BlockPos> foundPorts = new ArrayList<>();
        StructurePattern p = pattern();
        for (StructurePattern.Entry e : p.entries()) {
            BlockPos pos = worldOf(e);
            // An unloaded position counts as missing, so a structure reaching into an unloaded
            // chunk reads as unformed.
            if (!f_58857_.m_46749_(pos)) {
                missing.add(pos);
                continue;
            }
            BlockState s = f_58857_.m_8055_(pos);
            if (!p.matches(e.key(), s)) {
                missing.add(pos);
                continue;
            }
            if (s.m_60734_() instanceof PortBlock) foundPorts.add(pos);
        }
        boolean ok = missing.isEmpty();
        // Port registry bookkeeping: removed ports are unlinked, re-found valid ports are relinked.
        for (BlockPos old : ports)
            if (!(ok && foundPorts.contains(old)) && f_58857_.m_7702_(old) instanceof PortBlockEntity be) be.unlink();
        // Left empty when incomplete, so portsOf and the push helpers find nothing to work with.
        ports.clear();
        if (ok) {
            ports.addAll(foundPorts);
            for (BlockPos port : ports)
                if (f_58857_.m_7702_(port) instanceof PortBlockEntity be) be.link(f_58858_);
        }
        return ok;
    }

    private void markFormed(boolean value) {
        for (StructurePattern.Entry e : pattern().entries()) setFormedState(worldOf(e), value);
    }

    private void setFormedState(BlockPos pos, boolean value) {
        if (!f_58857_.m_46749_(pos)) return;
        BlockState state = f_58857_.m_8055_(pos);
        // Only blocks that have a FORMED property and differ are rewritten; flag 2 sends the
        // change to clients without neighbour updates.
        if (state.m_61138_(CasingBlock.FORMED) && state.m_61143_(CasingBlock.FORMED) != value)
            f_58857_.m_7731_(pos, state.m_61124_(CasingBlock.FORMED, value), 2);
    }

    /** Re-check the pattern and either report "formed" or show particles at the first missing/bad blocks. */
    public void showMissing(ServerPlayer player) {
        if (f_58857_ == null) return;
        // Refreshes missing and relinks ports but leaves the formed flag alone; serverTick applies
        // any change on its next check.
        validate();
        if (missing.isEmpty()) {
            player.m_5661_(Component.m_237115_("message.deltatech.multiblock.formed").m_130940_(ChatFormatting.GREEN), true);
            return;
        }
        player.m_5661_(Component.m_237110_("message.deltatech.multiblock.missing", missing.size()).m_130940_(ChatFormatting.RED), true);
        if (f_58857_ instanceof ServerLevel server) {
            int shown = 0;
            for (BlockPos p : missing) {
                // Sent only to this player with the long-distance flag, four particles centred in
                // each missing block.
                server.m_8624_(player, ParticleTypes.f_123810_, true, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 4, 0.25, 0.25, 0.25, 0.0);
                // shown is incremented before the test, so particles appear at no more than 121
                // positions.
                if (++shown > 120) break;
            }
        }
    }

    /** Pattern entries that don't match the world, recomputed at most every 10 game ticks; this does not
     *  mutate any BlockStates. */
    public List<StructurePattern.Entry> clientMissing() {
        if (f_58857_ == null) return clientMissing;
        long now = f_58857_.m_46467_();
        // Example: recomputed at time 1000, calls at 1005 return the cached list and the call at
        // 1010 recomputes.
        if (now - clientCheckTime >= 10L) {
            clientCheckTime = now;
            clientMissing.clear();
            StructurePattern p = pattern();
            for (StructurePattern.Entry e : p.entries())
                if (!p.matches(e.key(), f_58857_.m_8055_(worldOf(e)))) clientMissing.add(e);
        }
        return clientMissing;
    }

    @Override
    public void serverTick() {
        if (f_58857_ == null) return;
        // Pre-decrement with an initial value of 0 means the very first tick validates.
        if (--checkCooldown <= 0) {
            int size = pattern().entries().size();
            // Example: a 150-entry pattern is rechecked every 40 ticks, a 100-entry one every 20.
            checkCooldown = size > 100 ? 40 : 20;
            boolean nowFormed = validate();
            // Casing states, the subclass hook, saving and the client block update happen only on
            // a transition, not on every check.
            if (nowFormed != formed) {
                formed = nowFormed;
                markFormed(nowFormed);
                onFormedChanged(nowFormed);
                m_6596_();
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            }
        }
        // Unformed controllers zero their rate, show inactive and never reach tickFormed.
        if (!formed) {
            rate = 0;
            setActive(false);
            return;
        }
        setActive(tickFormed());
    }

    protected void onFormedChanged(boolean nowFormed) {
    }

    /** Controller-specific behaviour (consume energy, advance progress...).  Return visual active state. */
    protected abstract boolean tickFormed();

    /** Energy exposed through any linked ENERGY port. */
    @Nullable
    public abstract IEnergyStorage portEnergy();

    /** Items: an automation view of the controller's inventory. */
    public IItemHandler portItems() {
        // A new wrapper over the same items and layout is built on each call.
        return new AutomationItemHandler(items, layout);
    }

    /** Fluids exposed through ports; none by default. */
    @Nullable
    public IFluidHandler portFluids() {
        return null;
    }

    protected List<BlockPos> portsOf(PortBlock.Kind portKind) {
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos port : ports)
            if (f_58857_.m_7702_(port) instanceof PortBlockEntity be && be.kind() == portKind) list.add(port);
        return list;
    }

    /** Push buffered energy out through every linked ENERGY port into neighbours outside the structure. */
    protected void pushFromPorts(int maxPerFace) {
        for (BlockPos port : portsOf(PortBlock.Kind.ENERGY)) {
            for (Direction dir : Direction.values()) {
                BlockPos target = port.m_121945_(dir);
                // The stored-energy test sits inside the face loop so offering stops once the
                // buffer is empty; faces pointing into the structure are skipped so ports never
                // feed casings or each other.
                if (energy.getEnergyStored() <= 0 || isPartOfStructure(target)) continue;
                BlockEntity neighbor = f_58857_.m_7702_(target);
                if (neighbor == null) continue;
                // The neighbour is asked for its face pointing back at the port.
                neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).ifPresent(cap -> {
                    if (cap.canReceive()) {
                        // Example: maxPerFace 1000 with 400 stored offers 400; if the neighbour
                        // takes 250, exactly 250 is removed from the buffer.
                        int moved = cap.receiveEnergy(Math.min(maxPerFace, energy.getEnergyStored()), false);
                        if (moved > 0) energy.consumeInternal(moved);
                    }
                });
            }
        }
    }

    /** Push a fluid out through FLUID ports into neighbours outside the structure. */
    protected void pushFluidFromPorts(IFluidHandler source, int maxPerFace) {
        for (BlockPos port : portsOf(PortBlock.Kind.FLUID)) {
            for (Direction dir : Direction.values()) {
                BlockPos target = port.m_121945_(dir);
                if (isPartOfStructure(target)) continue;
                BlockEntity neighbor = f_58857_.m_7702_(target);
                if (neighbor == null) continue;
                IFluidHandler handler = neighbor.getCapability(ForgeCapabilities.FLUID_HANDLER, dir.m_122424_()).orElse(null);
                if (handler == null) continue;
                // Draining is simulated first and only the amount actually filled is drained for
                // real, so nothing is lost when a neighbour accepts less.
                FluidStack offer = source.drain(maxPerFace, IFluidHandler.FluidAction.SIMULATE);
                // An empty source ends the whole push, not just this face.
                if (offer.isEmpty()) return;
                int filled = handler.fill(offer, IFluidHandler.FluidAction.EXECUTE);
                if (filled > 0) source.drain(filled, IFluidHandler.FluidAction.EXECUTE);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Formed", formed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        formed = tag.m_128471_("Formed");
    }

    public AABB getRenderBoundingBox() {
        // X grows by the largest of width, height and depth plus 2, Z by the larger of width and
        // depth plus 2, Y by 256; e.g. 5×7×3 gives ±9, ±256, ±7.
        return new AABB(f_58858_).m_82377_(Math.max(pattern().width, Math.max(pattern().height, pattern().depth)) + 2, 256.0D, Math.max(pattern().width, pattern().depth) + 2);
    }

    /** Places every pattern block that doesn't match yet, using each key's display block (air if it has none);
     *  returns how many blocks were placed. */
    public int debugBuild() {
        if (f_58857_ == null) return 0;
        int placed = 0;
        StructurePattern p = pattern();
        for (StructurePattern.Entry e : p.entries()) {
            BlockPos pos = worldOf(e);
            if (p.matches(e.key(), f_58857_.m_8055_(pos))) continue;
            StructurePattern.Key key = p.key(e.key());
            // Keys without a display block are placed as air.
            BlockState target = key.display() == null ? Blocks.f_50016_.m_49966_() : key.display().get().m_49966_();
            // Rift blocks are placed in their stable state.
            if (target.m_61138_(RiftBlock.STABLE)) target = target.m_61124_(RiftBlock.STABLE, true);
            // Flag 3 notifies neighbours and sends the change to clients.
            f_58857_.m_7731_(pos, target, 3);
            placed++;
        }
        // Forces a revalidation on the next server tick so formed state follows the new blocks.
        checkCooldown = 0;
        return placed;
    }

    public void onBroken() {
        // Runs only on the server.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Uses the stored port list as is, without revalidating, then clears FORMED on every
        // casing in the pattern.
        for (BlockPos p : ports) if (f_58857_.m_7702_(p) instanceof PortBlockEntity be) be.unlink();
        markFormed(false);
    }
}
