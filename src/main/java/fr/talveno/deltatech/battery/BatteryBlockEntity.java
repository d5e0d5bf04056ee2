/*
 * Holds a tier-sized energy buffer and, on each server tick, pushes energy out of the block's
 * facing side while recording the net change in stored energy as the rate. The public constructor
 * takes the tier from the block, and that tier sets the capacity and both transfer limits. Every
 * fluid is refused. Each per-side energy view reads the facing on every call, so rotating the
 * block moves the output side without rebuilding the views.
 */
package fr.talveno.deltatech.battery;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The Battery: a pure energy buffer with no fluid. It discharges only through
 * its facing (output) side and accepts energy on every other side.
 */
public class BatteryBlockEntity extends DeltaBlockEntity {

    private final Tier tier;
    private int lastEnergy;

    public BatteryBlockEntity(BlockPos pos, BlockState state) {
        // Falls back to Tier.LV when the block is not a DeltaEntityBlock or has no tier.
        this(pos, state,
                state.m_60734_() instanceof DeltaEntityBlock b && b.tier != null ? b.tier : Tier.LV);
    }

    private BatteryBlockEntity(BlockPos pos, BlockState state, Tier tier) {
        super(ModBlockEntities.BATTERY.get(), pos, state, Layout.battery(),
                tier.batteryCapacity, tier.batteryTransfer, tier.batteryTransfer, 0,
                fluid -> false);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }

    private Direction output() {
        return m_58900_().m_61143_(DeltaEntityBlock.FACING);
    }

    @Override
    protected IEnergyStorage createEnergyView(@Nullable Direction side) {
        // A null side gets a view with no side restriction.
        if (side == null) return new EnergyView(energy, true, true);
        return new IEnergyStorage() {
            @Override public int receiveEnergy(int maxReceive, boolean simulate) {
                return side == output() ? 0 : energy.receiveEnergy(maxReceive, simulate);
            }

            @Override public int extractEnergy(int maxExtract, boolean simulate) {
                return side == output() ? energy.extractEnergy(maxExtract, simulate) : 0;
            }

            @Override public int getEnergyStored() { return energy.getEnergyStored(); }

            @Override public int getMaxEnergyStored() { return energy.getMaxEnergyStored(); }

            @Override public boolean canExtract() { return side == output(); }

            @Override public boolean canReceive() { return side != output(); }
        };
    }

    @Override
    public void serverTick() {
        if (f_58857_ == null) return;
        pushEnergy(tier.batteryTransfer, output());
        int now = energy.getEnergyStored();
        // Net change since the previous tick, counting both pushed and received energy; for
        // example, 1000 then 800 gives -200.
        rate = now - lastEnergy;
        lastEnergy = now;
        progress = 0;
        maxProgress = 0;
        setActive(now > 0);
    }

    /** Fill level (0–4) for a stored amount; any stored energy shows at least 1. */
    public static int fillLevel(int energy, int capacity) {
        if (capacity <= 0 || energy <= 0) return 0;
        // Rounds up in double arithmetic, so energy*4 cannot overflow. With capacity 1000, 750
        // gives 3, 751 gives 4, and 1 is raised to 1.
        return Math.max(1, Math.min(4, (int) Math.ceil(energy * 4.0 / capacity)));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Syncs with the loaded amount so the first tick does not report the whole stored amount
        // as a rate.
        lastEnergy = energy.getEnergyStored();
    }
}
