/*
 * Defines five ordered power tiers, each fixing a display id, a label and a chat colour plus a set
 * of per-tier machine rates. The helper methods derive further values from the constant's ordinal,
 * so the declaration order from LV to UV is part of those numbers.
 */
package fr.talveno.deltatech;

import net.minecraft.ChatFormatting;

public enum Tier {
    /**
     * Rates are written out per constant rather than derived, so they need not follow
     * multiplier(); for example, energyRate jumps eightfold from EV to UV (16384 to 131072).
     */
    LV("lv", "LV", ChatFormatting.GRAY, 256, 100, 1, 20, 20, 3, 40, 100_000, 512),
    MV("mv", "MV", ChatFormatting.GOLD, 1024, 400, 4, 10, 80, 5, 20, 1_000_000, 2048),
    HV("hv", "HV", ChatFormatting.BLUE, 4096, 1600, 16, 5, 320, 8, 10, 10_000_000, 8192),
    EV("ev", "EV", ChatFormatting.DARK_PURPLE, 16384, 6400, 32, 2, 1280, 12, 5, 100_000_000, 32768),
    UV("uv", "UV", ChatFormatting.AQUA, 131072, 25600, 64, 1, 5120, 20, 1, 1_000_000_000, 262144);

    public final String id;
    public final String label;
    public final ChatFormatting color;
    public final int energyRate;
    public final int fluidRate;
    public final int itemsPerOperation;
    public final int itemInterval;
    public final int combustionRate;
    public final int pumpRange;
    public final int pumpInterval;
    public final int batteryCapacity;
    public final int batteryTransfer;

    Tier(String id, String label, ChatFormatting color,
         int energyRate, int fluidRate, int itemsPerOperation, int itemInterval,
         int combustionRate, int pumpRange, int pumpInterval,
         int batteryCapacity, int batteryTransfer) {
        this.id = id;
        this.label = label;
        this.color = color;
        this.energyRate = energyRate;
        this.fluidRate = fluidRate;
        this.itemsPerOperation = itemsPerOperation;
        this.itemInterval = itemInterval;
        this.combustionRate = combustionRate;
        this.pumpRange = pumpRange;
        this.pumpInterval = pumpInterval;
        this.batteryCapacity = batteryCapacity;
        this.batteryTransfer = batteryTransfer;
    }

    /** Power multiplier of this tier relative to LV (LV=1, doubling per tier). */
    public int multiplier() {
        // A shift by the ordinal gives LV 1, MV 2, HV 4, EV 8 and UV 16.
        return 1 << ordinal();
    }

    /** Solar panel output per tick at this tier (x4 per tier). */
    public int solarRate() {
        // Shifting by two bits per tier gives a factor of four: LV 4, MV 16, HV 64, EV 256, UV
        // 1024.
        return 4 << (ordinal() * 2);
    }

    /** Energy a pump of this tier uses per block. */
    public int pumpEnergyPerBlock() {
        return 100 * multiplier();
    }

    /**
     * Scales with multiplier(): LV 8000, HV 32000, UV 128000.
     */
    public int pumpTankCapacity() {
        return 8000 * multiplier();
    }
}
