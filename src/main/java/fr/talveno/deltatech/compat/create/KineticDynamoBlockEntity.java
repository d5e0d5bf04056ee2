/*
 * Runs as a Create kinetic member that applies a fixed per-rpm stress and turns rotation into
 * Forge Energy on the server. Each tick it adds energy in proportion to speed unless stopped or
 * over-stressed, then offers the buffer to neighbours on every face except the shaft. The per-tick
 * figure and stored amount travel to the client through write/read and sendData for the goggle
 * tooltip. The same buffer is exposed as an energy capability on the non-shaft faces.
 */
package fr.talveno.deltatech.compat.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import fr.talveno.deltatech.common.ModEnergyStorage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

/**
 * A kinetic-network member that *applies stress* on its shaft and converts
 * rotation into Forge Energy. While spinning and not over-stressed it produces
 * at a rate proportional to the network speed, and pushes the stored energy
 * into neighbouring blocks.
 */
public class KineticDynamoBlockEntity extends KineticBlockEntity {

    /** Stress imposed per rpm. */
    public static final float STRESS_PER_RPM = 8f;
    /** Stress units required to make one Forge Energy. */
    public static final float SU_PER_FE = 4f;
    public static final int BUFFER = 200_000;
    /** Maximum FE output per transfer. */
    public static final int MAX_OUTPUT = 16_384;

    /**
     * In this class energy enters only through addInternal in tick and leaves only through
     * consumeInternal in pushEnergy.
     */
    private final ModEnergyStorage energy = new ModEnergyStorage(BUFFER, 0, MAX_OUTPUT, this::m_6596_);
    /**
     * Replaced in reviveCaps, because a Forge LazyOptional cannot be used again once invalidated.
     */
    private LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /** FE/tick made this tick (display only). */
    private int produced;

    public KineticDynamoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super((BlockEntityType) type, pos, state);
    }

    /** FE produced per tick at a given network speed (rpm). */
    public static int production(float speed) {
        // Worked example: speed -32 gives 32 * 8 / 4 = 64 FE per tick; speed 0.3 gives 0.6, which
        // rounds to 1. The sign of the speed does not matter.
        return Math.round(Math.abs(speed) * STRESS_PER_RPM / SU_PER_FE);
    }

    @Override
    public float calculateStressApplied() {
        // lastStressApplied is kept equal to the returned per-rpm value.
        this.lastStressApplied = STRESS_PER_RPM;
        return STRESS_PER_RPM;
    }

    @Override
    public void tick() {
        super.tick();
        // The client runs only the parent tick; production and pushing happen on the server.
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;

        int now = 0;
        if (this.getSpeed() != 0 && !this.isOverStressed()) {
            // now holds addInternal's return value, not production() itself, and it is that value
            // the display reports.
            now = this.energy.addInternal(production(this.getSpeed()));
        }
        // Data is sent only when the figure changes, not every tick.
        if (now != this.produced) {
            this.produced = now;
            this.sendData();
        }
        // Pushing runs even when the shaft is still, so a stopped dynamo still empties its buffer.
        this.pushEnergy();
    }

    /** Push stored FE into any adjacent energy-accepting block (every face except the shaft). */
    private void pushEnergy() {
        Direction shaft = this.m_58900_().m_61143_(KineticDynamoBlock.FACING);
        for (Direction dir : Direction.values()) {
            // The shaft face is skipped, and once the buffer is empty the remaining faces are
            // passed over.
            if (dir == shaft || this.energy.getEnergyStored() <= 0) continue;
            BlockEntity neighbor = this.f_58857_.m_7702_(this.f_58858_.m_121945_(dir));
            if (neighbor == null) continue;
            neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).ifPresent(given -> {
                IEnergyStorage target = given;
                if (target.canReceive()) {
                    // Each face is offered min(stored, MAX_OUTPUT) for real: with 20,000 stored
                    // the first receiver may take up to 16,384, and later faces get what remains.
                    int sent = target.receiveEnergy(Math.min(this.energy.getEnergyStored(), MAX_OUTPUT), false);
                    // Only the amount the neighbour actually accepted leaves the buffer.
                    if (sent > 0) this.energy.consumeInternal(sent);
                }
            });
        }
    }

    public int getProduced() { return this.produced; }
    public ModEnergyStorage getEnergy() { return this.energy; }

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        // The same tags serve saving and client sync, because clientPacket is not checked.
        tag.m_128405_("Energy", this.energy.getEnergyStored());
        tag.m_128405_("Produced", this.produced);
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        this.energy.setEnergy(tag.m_128451_("Energy"));
        this.produced = tag.m_128451_("Produced");
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        // The output line is aqua while producing and dark gray at zero; "%,d" groups digits, so
        // 16384 shows as "16,384" in a locale that uses commas.
        tooltip.add(Component.m_237113_("    ").m_7220_(Component.m_237115_("deltatech.create.dynamo_stats")));
        tooltip.add(Component.m_237113_("     ").m_7220_(Component.m_237110_("deltatech.create.output", String.format("%,d", this.produced))
                .m_130940_(this.produced > 0 ? ChatFormatting.AQUA : ChatFormatting.DARK_GRAY)));
        tooltip.add(Component.m_237113_("     ").m_7220_(Component.m_237110_("deltatech.create.stored",
                        String.format("%,d", this.energy.getEnergyStored()), String.format("%,d", BUFFER))
                .m_130940_(ChatFormatting.GRAY)));
        return true;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Queries with a null side are answered too; only the shaft face is refused.
        if (cap == ForgeCapabilities.ENERGY && (side == null || side != this.m_58900_().m_61143_(KineticDynamoBlock.FACING))) {
            return this.energyCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidated together with the parent capabilities so neighbours drop their cached
        // handle.
        this.energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        this.energyCap = LazyOptional.of(() -> this.energy);
    }
}
