/*
 * Holds the computer's state: an energy buffer exposed as a Forge energy capability, six redstone
 * outputs and inputs, a storage id allocated lazily, chronal module and link data, an appearance
 * tag, and the players viewing its screen. ComputerBlock's ticker calls serverTick every tick.
 * That drains USAGE while the computer is on and shuts it down when the drain fails; every 10 game
 * ticks it also samples neighbour redstone and the router signal and pushes status to viewers.
 * Viewers live only in memory, but their presence is mirrored into the appearance tag's InUse
 * flag, which m_5995_ and handleUpdateTag carry along with Id and Module.
 */
package fr.talveno.deltatech.computer;

import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.ModEnergyStorage;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComputerBlockEntity extends BlockEntity {
    public static final int CAPACITY = 100_000;
    public static final int USAGE = 20; // per powered tick

    private final ModEnergyStorage energy = new ModEnergyStorage(CAPACITY, 2048, 0, this::m_6596_);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> new EnergyView(energy, true, false));

    /**
     * Zero means no storage id yet. storage() assigns one on its first ServerLevel call, and the
     * value is saved and synced after that.
     */
    private int id;
    /**
     * Both arrays have six entries indexed by Direction.ordinal(), and setRedstone clamps the
     * outputs to 0..15.
     */
    private final int[] redstoneOut = new int[6];
    private final int[] redstoneIn = new int[6];
    private int signal;
    private boolean chronalModule;
    @Nullable
    private BlockPos chronalLink;
    private CompoundTag appearance = new CompoundTag();
    /**
     * Viewer UUIDs are never saved, so after a load the set is empty and m_142466_ forces InUse to
     * match it.
     */
    private final Set<UUID> viewers = new HashSet<>();
    /**
     * Holds the game time recorded by markBooting, and stays -1000 until that is called.
     */
    private long clientBootTime = -1000;

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPUTER.get(), pos, state);
    }

    public int id() {
        return id;
    }

    public ModEnergyStorage energy() {
        return energy;
    }

    public boolean hasChronalModule() {
        return chronalModule;
    }

    public void setChronalModule(boolean value) {
        chronalModule = value;
        m_6596_();
        // Pushes a block update with flags 3, where sync uses 2, so the new Module value goes out
        // through m_5995_.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Nullable
    public BlockPos chronalLink() {
        return chronalLink;
    }

    public void setChronalLink(@Nullable BlockPos pos) {
        this.chronalLink = pos == null ? null : pos.m_7949_();
        m_6596_();
    }

    public int signal() {
        return signal;
    }

    public CompoundTag appearance() {
        return appearance;
    }

    public boolean isOn() {
        return m_58900_().m_61143_(ComputerBlock.ON);
    }

    public int redstoneOut(Direction dir) {
        return redstoneOut[dir.ordinal()];
    }

    /**
     * Returns the live array, so writes by callers change this entity's inputs directly;
     * redstoneOutArray does the same for outputs.
     */
    public int[] redstoneIn() {
        return redstoneIn;
    }

    public int[] redstoneOutArray() {
        return redstoneOut;
    }

    public long clientBootTime() {
        return clientBootTime;
    }

    /**
     * Reads InUse from appearance rather than from viewers, because only appearance is carried to
     * the other side by m_5995_.
     */
    public boolean hasViewers() {
        return appearance.m_128471_("InUse");
    }

    @Nullable
    public ComputerStorage storage() {
        if (!(f_58857_ instanceof ServerLevel server)) return null;
        // The id is allocated once from the server-wide counter. A new computer with id 0 gets the
        // next number and keeps it, because Id is saved.
        if (id == 0) {
            id = ComputerStorage.Counter.get(server.m_7654_()).allocate();
            m_6596_();
        }
        return ComputerStorage.get(server.m_7654_(), id);
    }

    public void setPower(boolean on) {
        // Does nothing without a level, where f_46443_ is set, or when the state already matches.
        // Switching on also needs at least USAGE stored.
        if (f_58857_ == null || f_58857_.f_46443_ || isOn() == on) return;
        if (on && energy.getEnergyStored() < USAGE) return;
        f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(ComputerBlock.ON, on), 3);
        // On shutdown every output is zeroed, and the block and all six neighbours are notified,
        // so anything reading this computer's redstone sees 0.
        if (!on) {
            Arrays.fill(redstoneOut, 0);
            f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
            for (Direction dir : Direction.values()) {
                f_58857_.m_46672_(f_58858_.m_121945_(dir), m_58900_().m_60734_());
            }
        }
        // Viewers are sent the new status whether the computer turned on or off.
        sendStatus();
    }

    public void setRedstone(int index, int value) {
        // The index is a Direction ordinal, and out-of-range indices are ignored. Values are
        // clamped, so 20 becomes 15 and -3 becomes 0. An unchanged value skips the notifications.
        if (index < 0 || index >= 6) return;
        int v = Math.max(0, Math.min(15, value));
        if (redstoneOut[index] == v) return;
        redstoneOut[index] = v;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
            // Notifies the neighbour on side index so it picks up the new strength.
            f_58857_.m_46672_(f_58858_.m_121945_(Direction.values()[index]), m_58900_().m_60734_());
        }
    }

    /** Builds the synced look tag from the given settings, using defaults for missing colours. */
    public void applyAppearance(CompoundTag settings) {
        var look = new CompoundTag();
        look.m_128405_("Case", settings.m_128441_("caseColor") ? settings.m_128451_("caseColor") : 0xD8DCE2);
        look.m_128405_("Led", settings.m_128441_("ledColor") ? settings.m_128451_("ledColor") : 0x40FF80);
        look.m_128405_("Wall1", settings.m_128441_("wall1") ? settings.m_128451_("wall1") : 0x1E3C72);
        look.m_128405_("Wall2", settings.m_128441_("wall2") ? settings.m_128451_("wall2") : 0x2A5298);
        look.m_128405_("Accent", settings.m_128441_("accent") ? settings.m_128451_("accent") : 0x3FB6C8);
        look.m_128379_("Top", settings.m_128471_("taskbarTop"));
        // InUse is always recomputed from viewers, so the incoming settings cannot set it.
        look.m_128379_("InUse", !viewers.isEmpty());
        appearance = look;
        m_6596_();
        sync();
    }

    /**
     * Adding or removing a viewer updates InUse in place and syncs at once, without waiting for
     * sendStatus.
     */
    public void addViewer(ServerPlayer player) {
        viewers.add(player.m_20148_());
        appearance.m_128379_("InUse", true);
        sync();
    }

    public void removeViewer(ServerPlayer player) {
        viewers.remove(player.m_20148_());
        appearance.m_128379_("InUse", !viewers.isEmpty());
        sync();
    }

    public void sync() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    public void sendStatus() {
        if (!(f_58857_ instanceof ServerLevel server)) return;
        // Loops over a copy because viewers are removed inside the loop.
        for (UUID uuid : new HashSet<>(viewers)) {
            ServerPlayer player = server.m_7654_().m_6846_().m_11259_(uuid);
            // A viewer is dropped if they are no longer found by UUID, or if m_20275_ from the
            // block centre is more than 100.
            if (player == null || player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                    f_58858_.m_123343_() + 0.5) > 100) {
                viewers.remove(uuid);
                continue;
            }
            ComputerNetwork.sendStatus(player, this);
        }
        // Once the last viewer has been pruned, InUse is cleared and synced, so hasViewers turns
        // false.
        if (viewers.isEmpty() && appearance.m_128471_("InUse")) {
            appearance.m_128379_("InUse", false);
            sync();
        }
    }

    public void serverTick() {
        if (f_58857_ == null) return;
        // Energy gate.
        if (isOn() && !energy.consumeInternal(USAGE)) {
            setPower(false);
            return;
        }
        // Everything after this runs only when game time is a multiple of 10, for example at 120
        // but not at 125.
        if (f_58857_.m_46467_() % 10 != 0) return;
        boolean changed = false;
        for (Direction dir : Direction.values()) {
            int v = f_58857_.m_277185_(f_58858_.m_121945_(dir), dir);
            if (redstoneIn[dir.ordinal()] != v) {
                redstoneIn[dir.ordinal()] = v;
                changed = true;
            }
        }
        // signal is refreshed on every 10-tick pass. The router's client count is bumped only when
        // the time is also a multiple of 20 (every other pass), and only while the computer is on
        // with a signal above 0.
        signal = RouterBlockEntity.signalAt(f_58857_, f_58858_);
        if (isOn() && signal > 0 && f_58857_.m_46467_() % 20 == 0) {
            RouterBlockEntity.countClient(f_58857_, f_58858_);
        }
        // Status goes to viewers on every 10-tick pass while anyone is watching.
        if (!viewers.isEmpty()) sendStatus();
    }

    public void clientTick() {
    }

    public void markBooting() {
        if (f_58857_ != null) clientBootTime = f_58857_.m_46467_();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same energyCap is returned for every side, null included.
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating energyCap tells anyone holding the LazyOptional that it is no longer valid.
        energyCap.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Saves Id, energy, outputs, look, module and link. Inputs, signal and viewers are not
        // saved: serverTick rebuilds inputs and signal, and viewers starts empty.
        super.m_183515_(tag);
        tag.m_128405_("Id", id);
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128385_("RedOut", redstoneOut);
        tag.m_128365_("Look", appearance);
        tag.m_128379_("Module", chronalModule);
        if (chronalLink != null) tag.m_128365_("ChronalLink", NbtUtils.m_129224_(chronalLink));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        id = tag.m_128451_("Id");
        energy.setEnergy(tag.m_128451_("Energy"));
        int[] out = tag.m_128465_("RedOut");
        // Copies at most six values, so a shorter saved array leaves the remaining outputs as they
        // were.
        System.arraycopy(out, 0, redstoneOut, 0, Math.min(6, out.length));
        appearance = tag.m_128469_("Look");
        // The saved InUse value is replaced by one taken from the current viewers.
        appearance.m_128379_("InUse", !viewers.isEmpty());
        chronalModule = tag.m_128471_("Module");
        chronalLink = tag.m_128441_("ChronalLink") ? NbtUtils.m_129239_(tag.m_128469_("ChronalLink")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // Only Look, Id and Module go into this tag; energy, redstone and the chronal link are not
        // included.
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Look", appearance);
        tag.m_128405_("Id", id);
        tag.m_128379_("Module", chronalModule);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        appearance = tag.m_128469_("Look");
        id = tag.m_128451_("Id");
        chronalModule = tag.m_128471_("Module");
        // After adopting the new values, calls m_7260_ with flags 8, unlike sync's 2.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 8);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        // When the packet carries a tag, it goes through handleUpdateTag, so both paths read the
        // same three keys.
        if (pkt.m_131708_() != null) handleUpdateTag(pkt.m_131708_());
    }
}
