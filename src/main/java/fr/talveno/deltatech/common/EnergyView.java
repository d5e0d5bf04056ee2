/*
 * Wraps a ModEnergyStorage with two fixed flags. A transfer in a blocked direction returns 0
 * without touching the storage. Reads of the stored and maximum energy always pass straight
 * through. Any transfer a view allows still meets the storage's own limits.
 */
package fr.talveno.deltatech.common;

import net.minecraftforge.energy.IEnergyStorage;

/** What a block entity shows of its energy buffer on one side: receiving, extracting, or both. */
public class EnergyView implements IEnergyStorage {
    private final ModEnergyStorage storage;
    private final boolean canReceive;
    private final boolean canExtract;

    public EnergyView(ModEnergyStorage storage, boolean canReceive, boolean canExtract) {
        this.storage = storage;
        this.canReceive = canReceive;
        this.canExtract = canExtract;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        // The storage still applies maxReceive and its free space, so an allowed receive can
        // return less than amount.
        return canReceive ? storage.receiveEnergy(amount, simulate) : 0;
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        return canExtract ? storage.extractEnergy(amount, simulate) : 0;
    }

    @Override
    public int getEnergyStored() {
        return storage.getEnergyStored();
    }

    @Override
    public int getMaxEnergyStored() {
        return storage.getMaxEnergyStored();
    }

    @Override
    public boolean canReceive() {
        return canReceive;
    }

    @Override
    public boolean canExtract() {
        return canExtract;
    }
}
