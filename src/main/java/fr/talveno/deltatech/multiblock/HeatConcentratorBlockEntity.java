/*
 * A multiblock boiler driven by a core temperature. Sky visibility above the receiver and station
 * completion are refreshed every 20 ticks. Each tick, the temperature steps toward 6000 when the
 * station is complete, the sky is visible and the level is the Overworld, and toward 20 otherwise.
 * Above BOIL_POINT, water turns into ten times as much steam, scaled by temperature. Steam is
 * pushed out through the fluid ports, and port handlers fill only water and drain only steam.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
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
 * Intergalactic Heat Concentrator. While the station is complete, the level is the
 * Overworld and the receiver can see the sky, the core temperature climbs by 5 per
 * tick toward 6000; otherwise it falls by 8 per tick toward 20. Above the boiling
 * point, water is turned into steam.
 */
public class HeatConcentratorBlockEntity extends MultiblockControllerBlockEntity {
    public static final int MAX_TEMPERATURE = 6000;
    public static final int BOIL_POINT = 373; // water boils above this
    public static final int MAX_WATER_PER_TICK = 8000; // mB at the hottest
    public static final int STEAM_PER_WATER = 10;
    public static final int WATER_CAPACITY = 1_000_000;
    public static final int STEAM_CAPACITY = 4_000_000;

    /**
     * Accepts any fluid in the water tag and marks the block entity dirty on every change.
     */
    private final FluidTank water = new FluidTank(WATER_CAPACITY,
            f -> f.getFluid().m_205067_(FluidTags.f_13131_)) {
        @Override
        protected void onContentsChanged() { HeatConcentratorBlockEntity.this.m_6596_(); }
    };
    private final FluidTank steam = new FluidTank(STEAM_CAPACITY,
            f -> f.getFluid().m_6212_(ModFluids.STEAM.get())) {
        @Override
        protected void onContentsChanged() { HeatConcentratorBlockEntity.this.m_6596_(); }
    };

    private int temperature = 20; // core temperature
    private boolean sky;          // cached: the receiver can see the sky
    private boolean station;      // cached: the orbital project is complete

    public HeatConcentratorBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.INTERGALACTIC_HEAT_CONCENTRATOR,
                Layout.concentrator(), 100_000, 0, 0);
    }

    public FluidTank water() { return water; }

    public FluidTank steam() { return steam; }

    public int temperature() { return temperature; }

    /** Position of the heat receiver within the structure. */
    public BlockPos receiverPos() {
        // The receiver is at offset (3, 9, 3) in the pattern, turned to the controller's facing.
        return pattern().toWorld(this.f_58858_, facing(), 3, 9, 3);
    }

    @Override
    protected int extra(int index) {
        return switch (index) {
            case 1 -> temperature;
            // Reports 2 when the level is not the Overworld, otherwise 1 if the station is
            // complete and 0 if not.
            case 2 -> f_58857_ != null && f_58857_.m_46472_() != Level.f_46428_ ? 2 : (station ? 1 : 0);
            // The 32-bit amounts are split into two 16-bit halves. For example, 4,000,000 steam
            // gives a low half of 2,304 and a high half of 61, since 61 × 65,536 + 2,304 =
            // 4,000,000.
            case 3 -> steam.getFluidAmount() & 0xFFFF;
            case 4 -> (steam.getFluidAmount() >>> 16) & 0xFFFF;
            case 5 -> water.getFluidAmount() & 0xFFFF;
            case 6 -> (water.getFluidAmount() >>> 16) & 0xFFFF;
            case 7 -> sky ? 1 : 0;
            default -> 0;
        };
    }

    @Override
    protected boolean tickFormed() {
        if (!(f_58857_ instanceof ServerLevel sl)) return false;

        // Sky and station are cached and refreshed once every 20 ticks. Sky is tested at the block
        // above the receiver.
        if (f_58857_.m_46467_() % 20 == 0) {
            BlockPos receiver = receiverPos();
            sky = f_58857_.m_45527_(receiver.m_7494_());
            station = HeliosData.get(sl.m_7654_()).isComplete();
        }
        boolean overworld = f_58857_.m_46472_() == Level.f_46428_;
        int target = (station && sky && overworld) ? MAX_TEMPERATURE : 20;
        // Heating from 20 to 6000 takes 5,980 / 5 = 1,196 ticks. Cooling back takes 748 ticks,
        // because the last step is clamped at the target.
        if (temperature < target) {
            temperature = Math.min(target, temperature + 5);
        } else if (temperature > target) {
            temperature = Math.max(target, temperature - 8);
        }

        rate = 0;
        boolean active = false;
        if (temperature > BOIL_POINT && !water.isEmpty()) {
            // heat runs from 0 just above boiling to 1 at 6000. At 6000 it boils 8,000 mB of water
            // into 80,000 mB of steam per tick.
            double heat = (temperature - BOIL_POINT) / (double) (MAX_TEMPERATURE - BOIL_POINT);
            int boil = (int) Math.min(water.getFluidAmount(), MAX_WATER_PER_TICK * heat);
            // Integer division by 10 means boiling never makes more steam than the tank can hold.
            boil = Math.min(boil, steam.getSpace() / STEAM_PER_WATER);
            // Near the boiling point the truncated amount can be 0. For example, at 374 the limit
            // is 8,000/5,627 ≈ 1.4, so 1 mB boils.
            if (boil > 0) {
                water.drain(boil, IFluidHandler.FluidAction.EXECUTE);
                steam.fill(new FluidStack(ModFluids.STEAM.get(), boil * STEAM_PER_WATER),
                        IFluidHandler.FluidAction.EXECUTE);
                // rate reports steam produced per tick, not water consumed.
                rate = boil * STEAM_PER_WATER;
                active = true;
            }
        }
        if (!steam.isEmpty()) pushFluidFromPorts(steam, 100_000);

        // Particles appear every fourth active tick, above the receiver and above each fluid port.
        if (active && f_58857_.m_46467_() % 4 == 0) {
            BlockPos receiver = receiverPos();
            sl.m_8767_(ParticleTypes.f_123810_, receiver.m_123341_() + 0.5,
                    receiver.m_123342_() + 1.2, receiver.m_123343_() + 0.5, 3, 0.3, 0.3, 0.3, 0.02);
            for (BlockPos p : portsOf(PortBlock.Kind.FLUID)) {
                sl.m_8767_(ParticleTypes.f_123796_, p.m_123341_() + 0.5, p.m_123342_() + 1.1,
                        p.m_123343_() + 0.5, 2, 0.3, 0.1, 0.3, 0.02);
            }
        }
        return active;
    }

    @Override
    protected void onFormedChanged(boolean formed) {
        // Unforming resets only the temperature. The cached sky and station flags stay as they
        // were.
        if (!formed) temperature = 20;
    }

    @Override
    @Nullable
    public IEnergyStorage portEnergy() { return null; }

    @Override
    public IFluidHandler portFluids() {
        // Tank 0 is water and tank 1 is steam. fill always goes into water and both drains always
        // take from steam, so pipes can feed water in and pull steam out.
        return new IFluidHandler() {
            @Override public int getTanks() { return 2; }
            @Override public @NotNull FluidStack getFluidInTank(int t) { return t == 0 ? water.getFluid() : steam.getFluid(); }
            @Override public int getTankCapacity(int t) { return t == 0 ? WATER_CAPACITY : STEAM_CAPACITY; }
            @Override public boolean isFluidValid(int t, @NotNull FluidStack a) {
                return t == 0 ? water.isFluidValid(a) : steam.isFluidValid(a);
            }
            @Override public int fill(FluidStack r, FluidAction action) { return water.fill(r, action); }
            @Override public @NotNull FluidStack drain(FluidStack r, FluidAction action) { return steam.drain(r, action); }
            @Override public @NotNull FluidStack drain(int amt, FluidAction action) { return steam.drain(amt, action); }
        };
    }

    @Override
    protected IFluidHandler createFluidView() { return portFluids(); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Water", water.writeToNBT(new CompoundTag()));
        tag.m_128365_("Steam", steam.writeToNBT(new CompoundTag()));
        tag.m_128405_("Temperature", temperature);
        tag.m_128379_("Sky", sky);
        tag.m_128379_("Station", station);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        water.setFluid(FluidStack.EMPTY);
        steam.setFluid(FluidStack.EMPTY);
        water.readFromNBT(tag.m_128469_("Water"));
        steam.readFromNBT(tag.m_128469_("Steam"));
        // A tag without Temperature reads 0, not the starting value of 20.
        temperature = tag.m_128451_("Temperature");
        sky = tag.m_128471_("Sky");
        station = tag.m_128471_("Station");
    }
}
