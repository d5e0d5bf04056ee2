/*
 * Holds an energy buffer that acts as a wireless transmitter or receiver, chosen by its block's
 * family. On the server, receivers file themselves in WirelessNetwork by frequency. Each tick a
 * transmitter looks them up, pays OPEN_COST to open, then splits energy across them through accept
 * and pays a fee on what arrived; it closes when it has no receivers, cannot pay or sits idle too
 * long. Receivers count what arrives, set ACTIVE from it and push energy outward, and the client
 * eases an openness value toward ACTIVE.
 */
package fr.talveno.deltatech.wireless;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Wireless Energy Transmitter / Receiver.
 *
 * <p>Transmitter: stores a large buffer; opening the channel costs a fixed fee; while open it
 * splits its power to all receivers on the same frequency and charges a 10% fee (minimum a
 * small constant). It closes when no energy flows for more than 100 ticks.</p>
 *
 * <p>Receiver: pushes any received energy into the adjacent blocks.</p>
 */
public class WirelessBlockEntity extends DeltaBlockEntity {

    public static final int TRANSMITTER_CAPACITY = 16_000_000;
    public static final int RECEIVER_CAPACITY = 8_000_000;
    public static final int MAX_TRANSFER = 1 << 20; // 1,048,576 FE/t
    public static final int FEE_PERCENT = 10;
    public static final int MIN_FEE = 1_000;
    public static final int OPEN_COST = 100_000;
    public static final int IDLE_CLOSE = 100;

    private int frequency;
    private boolean open;
    private int idle;
    private int receiverCount;
    private int fee;

    // receiver rate measurement
    private int receiveTimer;
    private long receivedThisTick;

    // animation (client)
    private float clientOpen;
    private float prevClientOpen;

    public WirelessBlockEntity(BlockPos pos, BlockState state) {
        // Transmitters get MAX_TRANSFER in the first rate argument and 0 in the second, and
        // receivers get the reverse; the fluid predicate rejects every fluid.
        super(ModBlockEntities.WIRELESS.get(), pos, state, Layout.wireless(),
                isTransmitter(state) ? TRANSMITTER_CAPACITY : RECEIVER_CAPACITY,
                isTransmitter(state) ? MAX_TRANSFER : 0,
                isTransmitter(state) ? 0 : MAX_TRANSFER, 0, fluid -> false);
    }

    private static boolean isTransmitter(BlockState state) {
        return state.m_60734_() instanceof DeltaEntityBlock b
                && b.family == DeltaEntityBlock.Family.TRANSMITTER;
    }

    public boolean isTransmitter() {
        return isTransmitter(m_58900_());
    }

    public int frequency() {
        return frequency;
    }

    public void setFrequency(int value) {
        // Receivers are unregistered before the change and re-registered after it, on the server
        // only, so they end up filed under the new frequency; add skips frequency 0, so setting 0
        // leaves a receiver unregistered.
        if (!isTransmitter()) {
            WirelessNetwork.remove(this);
        }
        frequency = value;
        if (!isTransmitter() && f_58857_ != null && !f_58857_.f_46443_) {
            WirelessNetwork.add(this);
        }
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_ && !isTransmitter()) {
            WirelessNetwork.add(this);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        WirelessNetwork.remove(this);
    }

    @Override
    protected IEnergyStorage createEnergyView(@Nullable Direction side) {
        return isTransmitter() ? new EnergyView(energy, true, false) : new EnergyView(energy, false, true);
    }

    @Override
    protected int extraData(int index) {
        return switch (index) {
            case 0 -> open ? 1 : 0;
            case 1 -> receiverCount;
            // fee is sent as two 16-bit halves, so a fee of 104,857 becomes 39,321 in slot 2 and 1
            // in slot 3.
            case 2 -> fee & 0xFFFF;
            case 3 -> (fee >>> 16) & 0xFFFF;
            case 4 -> frequency & 0xFFFF;
            case 5 -> isTransmitter() ? 1 : 0;
            default -> 0;
        };
    }

    /** Smoothed open/close progress used for rendering. */
    public float openness(float partialTick) {
        return prevClientOpen + (clientOpen - prevClientOpen) * partialTick;
    }

    @Override
    public void clientTick() {
        prevClientOpen = clientOpen;
        boolean active = m_58900_().m_61143_(DeltaEntityBlock.ACTIVE);
        // Eases toward 1 at 8% of the gap per tick while ACTIVE and toward 0 at 12% otherwise, so
        // from 0 it reads 0.08, then 0.1536, and closing is faster than opening.
        clientOpen += ((active ? 1F : 0F) - clientOpen) * (active ? 0.08F : 0.12F);
    }

    /** Internal receive used by transmitters on the same frequency. */
    int accept(int amount) {
        // May add less than asked when the buffer is nearly full, and callers rely on the returned
        // amount. The timer keeps the receiver active for about a dozen ticks after its last
        // delivery.
        int added = energy.addInternal(amount);
        if (added > 0) {
            receivedThisTick += added;
            receiveTimer = 12;
        }
        return added;
    }

    int space() {
        return energy.getSpace();
    }

    @Override
    public void serverTick() {
        if (!(f_58857_ instanceof ServerLevel server)) {
            return;
        }
        if (isTransmitter()) {
            // Frequency 0 means unset, so a transmitter assigns itself one on its first server
            // tick.
            if (frequency == 0) {
                setFrequency(1 + f_58857_.f_46441_.m_188503_(0xFFFF));
            }
            tickTransmitter(server);
        } else {
            tickReceiver(server);
        }
    }

    private void tickTransmitter(ServerLevel server) {
        List<WirelessBlockEntity> targets = WirelessNetwork.receivers(frequency);
        // The block itself and any transmitter are excluded; receivers() returns a new list, so
        // removing entries here leaves the registry intact.
        targets.removeIf(other -> other == this || other.isTransmitter());
        receiverCount = targets.size();
        rate = 0;
        fee = 0;

        if (targets.isEmpty()) {
            close(server);
            return;
        }

        if (!open) {
            // Opening needs the fee plus 1,000 spare and at least one receiver with room, and the
            // tick that opens the channel returns without transferring.
            if (energy.getEnergyStored() >= OPEN_COST + 1000
                    && targets.stream().anyMatch(r -> r.space() > 0)) {
                energy.consumeInternal(OPEN_COST);
                open = true;
                idle = 0;
                setActive(true);
                server.m_5594_(null, f_58858_, SoundEvents.f_11860_,
                        SoundSource.BLOCKS, 0.8F, 1.6F);
                server.m_8767_(ParticleTypes.f_123789_,
                        f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.6,
                        f_58858_.m_123343_() + 0.5, 60, 0.4, 0.3, 0.4, 0.2);
            }
            return;
        }

        long space = 0;
        for (WirelessBlockEntity r : targets) {
            space += r.space();
        }
        int stored = energy.getEnergyStored();
        // split our buffer across receivers within the transfer cap and fee headroom
        int send = (int) Math.min(Math.min(space, MAX_TRANSFER), stored * 100L / (100 + FEE_PERCENT));
        int cost = Math.max(MIN_FEE, send * FEE_PERCENT / 100);
        if (send + cost > stored) {
            send = Math.max(0, stored - cost);
        }
        if (stored < cost) {
            close(server);
            return;
        }

        int delivered = 0;
        if (send > 0) {
            int remaining = send;
            for (int i = 0; i < targets.size() && remaining > 0; i++) {
                // Each receiver gets an even share of what is still undelivered, and remaining is
                // recomputed from delivered, so a full receiver's share passes on: 1,000 over
                // three receivers gives 333, 333, 334, or 0, 500, 500 if the first is full.
                int share = remaining / (targets.size() - i);
                delivered += targets.get(i).accept(share);
                remaining = send - delivered;
            }
        }
        // The fee is recomputed from what was actually delivered, so an open channel pays at least
        // MIN_FEE every tick even when nothing moves; the debit is capped at the stored amount.
        cost = Math.max(MIN_FEE, delivered * FEE_PERCENT / 100);
        energy.consumeInternal(Math.min(energy.getEnergyStored(), delivered + cost));
        fee = cost;
        rate = delivered;

        idle = delivered > 0 ? 0 : idle + 1;
        // idle resets on any delivery, so the channel closes on the 101st consecutive tick with
        // nothing delivered.
        if (idle > IDLE_CLOSE) {
            close(server);
        }
        if (f_58857_.m_46467_() % 60 == 0) {
            server.m_5594_(null, f_58858_, SoundEvents.f_11737_, SoundSource.BLOCKS,
                    0.6F, 1.4F);
        }
    }

    private void close(ServerLevel server) {
        // The sound plays only on a change from open to closed, while setActive(false) runs on
        // every call.
        if (open) {
            open = false;
            server.m_5594_(null, f_58858_, SoundEvents.f_11738_,
                    SoundSource.BLOCKS, 0.8F, 1.5F);
        }
        setActive(false);
    }

    private void tickReceiver(ServerLevel server) {
        // Reports the total received since the previous receiver tick, clamped to int, then resets
        // it.
        rate = (int) Math.min(Integer.MAX_VALUE, receivedThisTick);
        receivedThisTick = 0;
        if (receiveTimer > 0) {
            receiveTimer--;
        }
        setActive(receiveTimer > 0);
        // output to the adjacent blocks
        pushEnergy(MAX_TRANSFER, null);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only frequency and the open flag are saved, so idle, fee and receiverCount start from
        // zero after loading.
        tag.m_128405_("Frequency", frequency);
        tag.m_128379_("Open", open);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        frequency = tag.m_128451_("Frequency");
        open = tag.m_128471_("Open");
    }

    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82377_(2, 4, 2);
    }
}
