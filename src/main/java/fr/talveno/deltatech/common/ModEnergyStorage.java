package fr.talveno.deltatech.common;

import net.minecraftforge.energy.IEnergyStorage;

/**
 * The energy buffer of the mod's block entities. Automation goes through receiveEnergy and
 * extractEnergy, which the transfer limits bound; the owner's own logic uses addInternal and
 * consumeInternal, which ignore them. onChanged runs on every change of the stored amount.
 */
public class ModEnergyStorage implements IEnergyStorage {
    private final int capacity;
    private final int maxReceive;
    private final int maxExtract;
    private final Runnable onChanged;
    private int energy;

    public ModEnergyStorage(int capacity, int maxReceive, int maxExtract, Runnable onChanged) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
        this.onChanged = onChanged;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        int accepted = Math.max(0, Math.min(getSpace(), Math.min(maxReceive, amount)));
        if (!simulate) {
            change(accepted);
        }
        return accepted;
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        int extracted = Math.max(0, Math.min(energy, Math.min(maxExtract, amount)));
        if (!simulate) {
            change(-extracted);
        }
        return extracted;
    }

    /** Adds up to the free space, whatever maxReceive says, and returns what was added. */
    public int addInternal(int amount) {
        int added = Math.max(0, Math.min(getSpace(), amount));
        change(added);
        return added;
    }

    /** Takes the whole amount or nothing, whatever maxExtract says, and tells which. */
    public boolean consumeInternal(int amount) {
        if (amount > energy) {
            return false;
        }
        change(-amount);
        return true;
    }

    public void setEnergy(int value) {
        change(Math.max(0, Math.min(capacity, value)) - energy);
    }

    public int getSpace() {
        return capacity - energy;
    }

    private void change(int delta) {
        if (delta != 0) {
            energy += delta;
            onChanged.run();
        }
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canReceive() {
        return maxReceive > 0;
    }

    @Override
    public boolean canExtract() {
        return maxExtract > 0;
    }
}
