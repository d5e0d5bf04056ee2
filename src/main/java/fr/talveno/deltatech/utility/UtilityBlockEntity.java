/*
 * Holds what the utility machines share: a ModEnergyStorage exposed through the Forge energy
 * capability, the powered flag fed from redstone, and client syncing. Subclasses call sync or
 * syncNow after visible changes. On the server this marks the entity changed and sends a block
 * update at most once per 5 server ticks, with serverTick counting down the cooldown, so
 * subclasses must call super.serverTick. Saved data holds energy and powered, and the update tag
 * and packet are built from this entity.
 */
package fr.talveno.deltatech.utility;

import fr.talveno.deltatech.common.ModEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Shared state for the utility machines: an internal energy buffer exposed
 *  as a capability, the redstone state, and throttled syncing to the client. */
public abstract class UtilityBlockEntity extends BlockEntity {
    /**
     * The third constructor argument is 0. The callback this::m_6596_ is the same call that sync
     * makes first.
     */
    protected final ModEnergyStorage energy;
    private final LazyOptional<IEnergyStorage> energyCap;
    protected boolean powered;
    /**
     * Server ticks left before sync may send another block update.
     */
    private int syncCooldown;

    protected UtilityBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int capacity, int maxReceive) {
        super(type, pos, state);
        this.energy = new ModEnergyStorage(capacity, maxReceive, 0, this::m_6596_);
        this.energyCap = LazyOptional.of(() -> energy);
    }

    public int energyStored() {
        return energy.getEnergyStored();
    }

    public void clientTick() {
    }

    public void serverTick() {
        if (syncCooldown > 0) syncCooldown--;
    }

    /** Called on the server when a player uses the block with the main hand. */
    public abstract void use(Player player);

    public void redstone(boolean signal) {
        this.powered = signal;
    }

    protected void sync() {
        m_6596_();
        // Only the server sends updates, and only when the cooldown is over. Otherwise the change
        // is just marked and goes out with a later sync.
        if (f_58857_ != null && !f_58857_.f_46443_ && syncCooldown <= 0) {
            syncCooldown = 5;
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Clears the cooldown so an important state change is sent at once.
     */
    protected void syncNow() {
        syncCooldown = 0;
        sync();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128379_("Powered", powered);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy.setEnergy(tag.m_128451_("Energy"));
        powered = tag.m_128471_("Powered");
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered on every side, including a null side.
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the capability tells holders to stop using this buffer once the entity's
        // capabilities are invalidated.
        energyCap.invalidate();
    }
}
