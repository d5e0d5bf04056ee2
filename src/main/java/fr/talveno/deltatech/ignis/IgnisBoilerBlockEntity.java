/*
 * Runs a formed boiler multiblock: it heats toward a target set by the dimension, converts water
 * from one tank into steam in another, pushes steam out through fluid ports, and plays sounds and
 * particles. tickFormed drives the server side in order: temperature step, boiling, steam push,
 * then effects, returning whether it boiled. clientTick only draws particles, choosing them by the
 * block's ACTIVE state. Ports see a two-tank view that fills water and drains steam. extra() feeds
 * temperature, status and both tank amounts to synced data, and the tanks, temperature and status
 * are saved in NBT.
 */
package fr.talveno.deltatech.ignis;

import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.multiblock.PortBlock;
import fr.talveno.deltatech.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * L'Ignis Magmatic Boiler. La chaleur vient de l'environnement (Nether →
 * {@link #MAX_TEMPERATURE}, ailleurs retour à 20), l'eau est bouillie
 * au-dessus de {@link #BOIL_POINT} et sort en vapeur — 1 mB d'eau produit
 * {@link #STEAM_PER_WATER} mB de vapeur.
 *
 * Les ports fluides poussent la vapeur vers les blocs voisins.
 */
public class IgnisBoilerBlockEntity extends MultiblockControllerBlockEntity {

    /**
     * Target temperature in the Nether; also the temperature where the boil factor reaches 1.
     */
    public static final int MAX_TEMPERATURE = 2400;
    public static final int BOIL_POINT = 373;
    /**
     * Water boiled per tick at MAX_TEMPERATURE.
     */
    public static final int MAX_WATER_PER_TICK = 1000;
    public static final int STEAM_PER_WATER = 10;
    public static final int WATER_CAPACITY = 256_000;
    public static final int STEAM_CAPACITY = 1_000_000;

    /**
     * Accepts fluids by a tag test; every change notifies the owning block entity via m_6596_.
     */
    private final FluidTank water = new FluidTank(WATER_CAPACITY, f -> f.getFluid().m_205067_(FluidTags.f_13131_)) {
        @Override
        protected void onContentsChanged() {
            IgnisBoilerBlockEntity.this.m_6596_();
        }
    };
    /**
     * Accepts only the mod's steam fluid; every change notifies the block entity in the same way.
     */
    private final FluidTank steam = new FluidTank(STEAM_CAPACITY, f -> f.getFluid().m_6212_(ModFluids.STEAM.get())) {
        @Override
        protected void onContentsChanged() {
            IgnisBoilerBlockEntity.this.m_6596_();
        }
    };

    private int temperature = 20;
    /**
     * Stays 0 until the first formed tick or a load sets it.
     */
    private int status; // 1 dans le Nether, 2 ailleurs.

    public IgnisBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.IGNIS_MAGMATIC_BOILER, Layout.boiler(), 0, 0, 0);
    }

    public FluidTank water() { return water; }
    public FluidTank steam() { return steam; }
    public int temperature() { return temperature; }

    /** Position de la sphère d'Ignis dans la structure, en coordonnées monde. */
    public BlockPos orbPos() {
        // Offsets are in the pattern's local grid and are turned into world coordinates from the
        // controller position and facing; chimneyTop uses the same grid four layers higher.
        return pattern().toWorld(f_58858_, facing(), 2, 2, 2);
    }

    /** Sommet de la cheminée, en coordonnées monde. */
    public BlockPos chimneyTop() {
        return pattern().toWorld(f_58858_, facing(), 2, 6, 2);
    }

    @Override
    protected int extra(int index) {
        // Tank amounts can exceed 16 bits (steam up to 1,000,000), so each is split: index 3 or 5
        // carries the low 16 bits and index 4 or 6 the rest; 1,000,000 becomes 16960 and 15,
        // rebuilt as 15 << 16 | 16960.
        return switch (index) {
            case 1 -> temperature;
            case 2 -> status;
            case 3 -> steam.getFluidAmount() & 0xFFFF;
            case 4 -> steam.getFluidAmount() >>> 16;
            case 5 -> water.getFluidAmount() & 0xFFFF;
            case 6 -> water.getFluidAmount() >>> 16;
            default -> 0;
        };
    }

    @Override
    protected boolean tickFormed() {
        // Returns false without ticking on any level that is not a ServerLevel.
        if (!(f_58857_ instanceof ServerLevel server)) return false;

        // --- Température : monte/descend vers la cible de l'environnement. ---
        boolean inNether = f_58857_.m_46472_() == Level.f_46429_;
        status = inNether ? 1 : 2;
        int target = inNether ? MAX_TEMPERATURE : 20;
        // Heats 3 degrees per tick and cools 6 without overshooting the target: going from 20 to
        // 2400 takes about 794 ticks.
        if (temperature < target) temperature = Math.min(target, temperature + 3);
        else if (temperature > target) temperature = Math.max(target, temperature - 6);

        // --- Ébullition : sous le point d'ébullition, aucun débit ni son. ---
        rate = 0;
        boolean boiling = false;
        if (temperature > BOIL_POINT && !water.isEmpty()) {
            // Linear factor between BOIL_POINT and MAX_TEMPERATURE: at 1386 it is about 0.5,
            // giving 499 mB of water per tick after the int cast.
            double factor = (temperature - BOIL_POINT) / (double) (MAX_TEMPERATURE - BOIL_POINT);
            // At least 1 mB boils just above BOIL_POINT, and never more than the water present.
            int drain = (int) Math.min(water.getFluidAmount(), Math.max(1.0, MAX_WATER_PER_TICK * factor));
            // Capped so the resulting steam fits: 5000 mB of free steam space allows only 500 mB
            // of water.
            drain = Math.min(drain, steam.getSpace() / STEAM_PER_WATER);
            // With under 10 mB of steam space the cap is 0, so nothing boils and rate stays 0.
            if (drain > 0) {
                water.drain(drain, IFluidHandler.FluidAction.EXECUTE);
                steam.fill(new FluidStack(ModFluids.STEAM.get(), drain * STEAM_PER_WATER),
                        IFluidHandler.FluidAction.EXECUTE);
                rate = drain * STEAM_PER_WATER;
                boiling = true;
            }
        }

        // Steam is pushed through the ports, up to 50,000 mB per tick, even when not boiling, so
        // stored steam keeps leaving.
        if (!steam.isEmpty()) pushFluidFromPorts(steam, 50_000);

        // While boiling, sounds play every 40 game ticks and port particles every 5.
        if (boiling && f_58857_.m_46467_() % 40 == 0) {
            f_58857_.m_5594_(null, chimneyTop(), SoundEvents.f_12030_, SoundSource.BLOCKS, 2.0f, 0.5f);
            f_58857_.m_5594_(null, orbPos(), SoundEvents.f_11936_, SoundSource.BLOCKS, 2.0f, 0.6f);
        }

        if (boiling && f_58857_.m_46467_() % 5 == 0) {
            for (BlockPos port : portsOf(PortBlock.Kind.FLUID)) {
                server.m_8767_(ParticleTypes.f_123796_, port.m_123341_() + 0.5, port.m_123342_() + 1.1,
                        port.m_123343_() + 0.5, 2, 0.3, 0.1, 0.3, 0.02);
            }
        }
        return boiling;
    }

    @Override
    public void clientTick() {
        // Draws nothing unless the structure is formed.
        if (f_58857_ == null || !isFormed()) return;

        // Fumée au-dessus de la cheminée, plus dense en activité.
        BlockPos top = chimneyTop();
        double x = top.m_123341_() + 0.5;
        double y = top.m_123342_() + 1.0;
        double z = top.m_123343_() + 0.5;
        boolean active = m_58900_().m_61143_(DeltaEntityBlock.ACTIVE);

        // Four smoke puffs when ACTIVE and one otherwise, each jittered within ±0.3 blocks
        // horizontally.
        int puffs = active ? 4 : 1;
        for (int i = 0; i < puffs; i++) {
            f_58857_.m_6485_(ParticleTypes.f_123778_, true,
                    x + (f_58857_.f_46441_.m_188500_() - 0.5) * 0.6,
                    y + f_58857_.f_46441_.m_188500_() * 0.3,
                    z + (f_58857_.f_46441_.m_188500_() - 0.5) * 0.6,
                    (f_58857_.f_46441_.m_188500_() - 0.5) * 0.02,
                    0.09 + f_58857_.f_46441_.m_188500_() * 0.05,
                    (f_58857_.f_46441_.m_188500_() - 0.5) * 0.02);
        }
        if (active) {
            f_58857_.m_7106_(ParticleTypes.f_123755_, x, y,
                    z, (f_58857_.f_46441_.m_188500_() - 0.5) * 0.08, 0.18, (f_58857_.f_46441_.m_188500_() - 0.5) * 0.08);
            if (f_58857_.f_46441_.m_188503_(3) == 0) {
                f_58857_.m_7106_(ParticleTypes.f_123756_, x, y, z, 0.0, 0.0, 0.0);
            }
            // Particules juste sous le sommet de la cheminée.
            if (f_58857_.f_46441_.m_188503_(2) == 0) {
                f_58857_.m_7106_(ParticleTypes.f_123744_, x + (f_58857_.f_46441_.m_188500_() - 0.5) * 0.4,
                        y - 0.1, z + (f_58857_.f_46441_.m_188500_() - 0.5) * 0.4,
                        0.0, 0.06, 0.0);
            }
            // Particules autour et au-dessus de la sphère.
            BlockPos orb = orbPos();
            for (int i = 0; i < 2; i++) {
                // Spread ±1.6 blocks around the orb centre, 2.1 blocks above it.
                double px = orb.m_123341_() + 0.5 + (f_58857_.f_46441_.m_188500_() - 0.5) * 3.2;
                double pz = orb.m_123343_() + 0.5 + (f_58857_.f_46441_.m_188500_() - 0.5) * 3.2;
                f_58857_.m_7106_(ParticleTypes.f_175834_, px, orb.m_123342_() + 2.1, pz, 0.0, 0.02, 0.0);
            }
            // Particules au-dessus du contrôleur.
            if (f_58857_.f_46441_.m_188503_(4) == 0) {
                f_58857_.m_7106_(ParticleTypes.f_123762_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.05,
                        f_58858_.m_123343_() + 0.5, 0.0, 0.05, 0.0);
            }
        }
    }

    @Override
    protected void onFormedChanged(boolean nowFormed) {
        // Dropping back to 20 means a reformed boiler must heat up again from scratch; water and
        // steam are kept.
        if (!nowFormed) temperature = 20;
    }

    @Override
    @Nullable
    public IEnergyStorage portEnergy() {
        return null; // la chaudière n'expose pas d'énergie
    }

    @Override
    public IFluidHandler portFluids() {
        // A new view is built on each call, reading and changing the boiler's own two tanks.
        return new IFluidHandler() {
            @Override public int getTanks() { return 2; }
            @Override public @NotNull FluidStack getFluidInTank(int t) {
                // Tank 0 is water and any other index is steam.
                return t == 0 ? water.getFluid() : steam.getFluid();
            }
            @Override public int getTankCapacity(int t) { return t == 0 ? WATER_CAPACITY : STEAM_CAPACITY; }
            @Override public boolean isFluidValid(int t, @NotNull FluidStack s) {
                return t == 0 ? water.isFluidValid(s) : steam.isFluidValid(s);
            }
            // Inserts always target the water tank and extraction always the steam tank, whichever
            // tank index a caller has in mind.
            @Override public int fill(FluidStack resource, FluidAction action) {
                return water.fill(resource, action);
            }
            @Override public @NotNull FluidStack drain(FluidStack resource, FluidAction action) {
                return steam.drain(resource, action);
            }
            @Override public @NotNull FluidStack drain(int maxDrain, FluidAction action) {
                return steam.drain(maxDrain, action);
            }
        };
    }

    @Override
    protected IFluidHandler createFluidView() {
        // The general fluid view is the same water-in, steam-out handler the ports get.
        return portFluids();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These keys must match the ones read back in m_142466_.
        tag.m_128365_("Water", water.writeToNBT(new CompoundTag()));
        tag.m_128365_("Steam", steam.writeToNBT(new CompoundTag()));
        tag.m_128405_("Temperature", temperature);
        tag.m_128405_("Status", status);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Both tanks are cleared first, then each is loaded from its own compound.
        water.setFluid(FluidStack.EMPTY);
        steam.setFluid(FluidStack.EMPTY);
        water.readFromNBT(tag.m_128469_("Water"));
        steam.readFromNBT(tag.m_128469_("Steam"));
        temperature = tag.m_128451_("Temperature");
        status = tag.m_128451_("Status");
    }
}
