/*
 * Runs every generator block. The block's kind and tier are read once from its block state, and
 * they choose the slot layout, buffer capacity, per-tick output and fluid tank handed to the
 * shared base entity. Each server tick calls one routine for the kind, which fills the energy
 * buffer and updates progress, maxProgress and rate. The tick then syncs, calls pushEnergy with
 * the outputFor limit and sets the active flag from the routine's result. Burning kinds take fuel
 * from slot 0, fission and extraterrestrial put by-products in slot 1, and burnRate and
 * pendingWaste are saved with the base state so a burn in progress resumes after reload.
 */
package fr.talveno.deltatech.generator;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModFluids;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Backs all power sources. Combustion burns any vanilla-burnable fuel item, fission consumes uranium
 * fuel rods, extraterrestrial burns dark matter cells, excited matter and strange matter, and the
 * turbine reads steam from its fluid tank — all outputting FE through the shared buffer.
 */
public class GeneratorBlockEntity extends DeltaBlockEntity {
    /**
     * FE added per tick while a rod burns; the 12000-tick burn gives 49,152,000 FE per rod.
     */
    public static final int FISSION_RATE = 4096;
    public static final int FISSION_DURATION = 12000; // ticks per fuel rod
    public static final int TURBINE_TANK = 256_000;   // mB steam
    /**
     * Upper bound on steam used per tick; 25,600 mB times 8 FE is 204,800 FE per tick, below the
     * 262,144 turbine output, and a full 256,000 mB tank empties in 10 ticks at this rate.
     */
    public static final int TURBINE_STEAM_PER_TICK = 25_600;
    public static final int TURBINE_FE_PER_MB = 8;

    private final GeneratorKind kind;
    @Nullable private final Tier tier;
    /** FE per tick of the extraterrestrial fuel currently burning */
    private int burnRate;
    /**
     * Set when a rod is consumed; the depleted rod goes into slot 1 only when the next cycle
     * starts, so this must survive reloads or the waste item would be lost.
     */
    private boolean pendingWaste;

    public GeneratorBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, kindOf(state), tierOf(state));
    }

    private GeneratorBlockEntity(BlockPos pos, BlockState state, GeneratorKind kind, @Nullable Tier tier) {
        super(ModBlockEntities.GENERATOR.get(), pos, state, layoutFor(kind),
                capacityFor(kind, tier), 0, outputFor(kind, tier),
                kind == GeneratorKind.STEAM_TURBINE ? TURBINE_TANK : 0,
                fluid -> fluid.getFluid().m_6212_(ModFluids.STEAM.get())); // accept only steam
        this.kind = kind;
        this.tier = tier;
    }

    private static GeneratorKind kindOf(BlockState state) {
        // Any block that is not a DeltaEntityBlock, or one with no generatorKind, falls back to
        // COMBUSTION.
        return state.m_60734_() instanceof DeltaEntityBlock block && block.generatorKind != null
                ? block.generatorKind : GeneratorKind.COMBUSTION;
    }

    @Nullable
    private static Tier tierOf(BlockState state) {
        // A null tier makes the sizing and tick code use fixed defaults: 10,000 FE capacity, 256
        // FE output, and 20 or 4 FE per tick.
        return state.m_60734_() instanceof DeltaEntityBlock block ? block.tier : null;
    }

    private static Layout layoutFor(GeneratorKind kind) {
        return switch (kind) {
            case COMBUSTION -> Layout.generator(true, false);
            case SOLAR -> Layout.generator(false, false);
            case FISSION, EXTRATERRESTRIAL -> Layout.generator(true, true);
            case STEAM_TURBINE -> Layout.turbine();
        };
    }

    public static int capacityFor(GeneratorKind kind, @Nullable Tier tier) {
        return switch (kind) {
            // Tiered buffers hold about 500 ticks of output but never less than 10,000 FE; for
            // example, combustionRate 40 gives 20,000 FE.
            case COMBUSTION -> tier == null ? 10_000 : Math.max(10_000, tier.combustionRate * 500);
            case SOLAR -> tier == null ? 10_000 : Math.max(10_000, tier.solarRate() * 1_000);
            case FISSION -> 2_000_000;
            case EXTRATERRESTRIAL -> 50_000_000;
            case STEAM_TURBINE -> 20_000_000;
        };
    }

    public static int outputFor(GeneratorKind kind, @Nullable Tier tier) {
        return switch (kind) {
            case COMBUSTION, SOLAR -> tier == null ? 256 : tier.energyRate;
            // 16,384 FE per tick, four times what one rod produces, so the buffer can drain faster
            // than it fills.
            case FISSION -> FISSION_RATE * 4;
            case EXTRATERRESTRIAL, STEAM_TURBINE -> 262_144;
        };
    }

    /** FE per tick produced by an alien fuel item; 0 if it is not alien fuel. */
    public static int alienRate(ItemStack stack) {
        // Checks run in order and the first match wins; alienDuration must recognise the same
        // items, or a burn would start with zero duration.
        if (stack.m_150930_(ModItems.DARK_MATTER_CELL.get())) return 131_072;
        if (stack.m_150930_(ModItems.EXCITED_MATTER.get())) return 32_768;
        if (stack.m_150930_(ModItems.STRANGE_MATTER.get())) return 8_192;
        return 0;
    }

    public static int alienDuration(ItemStack stack) {
        // With alienRate these give FE per item: 786,432,000 for a dark matter cell, 78,643,200
        // for excited matter and 9,830,400 for strange matter.
        if (stack.m_150930_(ModItems.DARK_MATTER_CELL.get())) return 6_000;
        if (stack.m_150930_(ModItems.EXCITED_MATTER.get())) return 2_400;
        if (stack.m_150930_(ModItems.STRANGE_MATTER.get())) return 1_200;
        return 0;
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Output-role slots accept any stack. Other slots accept only the kind's fuel, and solar
        // and turbine generators accept nothing there.
        if (layout.slots.get(slot).role() == SlotRole.OUTPUT) {
            return true; // spent cells / depleted rods / refund cells
        }
        return switch (kind) {
            case COMBUSTION -> ForgeHooks.getBurnTime(stack, null) > 0;
            case FISSION -> stack.m_150930_(ModItems.URANIUM_FUEL_ROD.get());
            case EXTRATERRESTRIAL -> alienRate(stack) > 0;
            case SOLAR, STEAM_TURBINE -> false;
        };
    }

    @Override
    protected IEnergyStorage createEnergyView(@Nullable Direction side) {
        // The side is ignored, so every face gets the same emit-only view.
        return new EnergyView(energy, false, true); // generators only emit
    }

    @Override
    public void serverTick() {
        if (f_58857_ == null) return;
        boolean working = switch (kind) {
            case COMBUSTION -> tickCombustion();
            case SOLAR -> tickSolar();
            case FISSION -> tickFission();
            case EXTRATERRESTRIAL -> tickAlien();
            case STEAM_TURBINE -> tickTurbine();
        };
        // Syncing and pushing happen every tick, even when the routine did no work, so a full
        // buffer keeps draining to outputs.
        tickSync();
        pushEnergy(outputFor(kind, tier), null);
        setActive(working);
    }

    private boolean tickCombustion() {
        int genRate = tier == null ? 20 : tier.combustionRate;
        if (progress <= 0) {
            rate = 0;
            // Checked before taking fuel so a full buffer does not burn an item for nothing.
            if (energy.getSpace() < genRate) {
                return false; // full - wait
            }
            ItemStack fuel = items.getStackInSlot(0);
            int burn = ForgeHooks.getBurnTime(fuel, null);
            if (burn <= 0) {
                return false;
            }
            // Tiered burn time is twice the vanilla value divided by the multiplier, with a
            // minimum of one tick. For example, burn 1600 with multiplier 2 gives 1600 ticks, and
            // 3200 with no tier.
            int duration = Math.max(1, burn * 2 / (tier == null ? 1 : tier.multiplier()));
            ItemStack remainder = fuel.getCraftingRemainingItem();
            ItemStack copy = fuel.m_41777_();
            copy.m_41774_(1);
            // When the reduced stack reports m_41619_, the crafting remainder takes slot 0
            // instead.
            items.setStackInSlot(0, copy.m_41619_() ? remainder : copy);
            progress = duration;
            maxProgress = duration;
        }
        // This second check covers ticks partway through a burn; progress does not count down
        // while the buffer is too full, so no fuel time is lost.
        if (energy.getSpace() < genRate) {
            rate = 0;
            return false;
        }
        energy.addInternal(genRate);
        progress--;
        rate = genRate;
        return true;
    }

    private boolean tickTurbine() {
        maxProgress = 1;
        progress = 0;
        rate = 0;
        if (tank == null || tank.isEmpty()) {
            return false;
        }
        int steam = Math.min(tank.getFluidAmount(), TURBINE_STEAM_PER_TICK);
        // Steam is limited by the tank, the per-tick cap and free buffer space at 8 FE per mB. For
        // example, 1000 mB stored and 4000 FE free gives min(1000, 25600, 500) = 500 mB drained
        // for 4000 FE.
        steam = Math.min(steam, energy.getSpace() / TURBINE_FE_PER_MB);
        if (steam <= 0) {
            return false;
        }
        tank.drain(steam, IFluidHandler.FluidAction.EXECUTE);
        // rate records whatever addInternal returns rather than the requested amount.
        rate = energy.addInternal(steam * TURBINE_FE_PER_MB);
        return true;
    }

    @Override
    protected IFluidHandler createFluidView() {
        // The wrapper forwards to the tank, so fills are filtered by the predicate given to the
        // constructor.
        FluidTank inner = tank;
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int index) {
                return inner.getFluid();
            }

            @Override
            public int getTankCapacity(int index) {
                return inner.getCapacity();
            }

            @Override
            public boolean isFluidValid(int index, FluidStack stack) {
                return inner.isFluidValid(stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return inner.fill(resource, action);
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                // External drains always get nothing; only tickTurbine removes steam, through the
                // tank directly.
                return FluidStack.EMPTY; // the turbine only consumes its own tank
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }

    private boolean tickSolar() {
        int genRate = tier == null ? 4 : tier.solarRate();
        maxProgress = 1;
        progress = 0;
        // If either world check fails, output stops for the tick; otherwise rain halves the base
        // rate, for example 4 FE to 2 FE.
        if (!f_58857_.m_45527_(f_58858_.m_7494_()) || !f_58857_.m_46461_()) {
            rate = 0;
            return false;
        }
        if (f_58857_.m_46471_()) {
            genRate /= 2;
        }
        rate = energy.addInternal(genRate);
        return rate > 0;
    }

    private boolean tickFission() {
        if (progress <= 0) {
            rate = 0;
            if (pendingWaste) {
                ItemStack waste = new ItemStack(ModItems.DEPLETED_FUEL_ROD.get());
                // A simulated insert comes first. If slot 1 cannot take the whole depleted rod,
                // the generator stalls here without consuming a new rod, and the waste is kept
                // pending.
                if (!items.insertItem(1, waste, true).m_41619_()) {
                    return false;
                }
                items.insertItem(1, waste, false);
                pendingWaste = false;
            }
            if (energy.getSpace() < FISSION_RATE) {
                return false;
            }
            ItemStack fuel = items.getStackInSlot(0);
            if (!fuel.m_150930_(ModItems.URANIUM_FUEL_ROD.get())) {
                return false;
            }
            items.extractItem(0, 1, false);
            progress = FISSION_DURATION;
            maxProgress = FISSION_DURATION;
            pendingWaste = true; // the rod turns into the depleted rod when it finishes
        }
        if (energy.getSpace() < FISSION_RATE) {
            rate = 0;
            return false;
        }
        energy.addInternal(FISSION_RATE);
        progress--;
        rate = FISSION_RATE;
        return true;
    }

    private boolean tickAlien() {
        if (progress <= 0) {
            burnRate = 0;
            rate = 0;
            ItemStack fuel = items.getStackInSlot(0);
            int fuelRate = alienRate(fuel);
            // Needs free space for at least one tick of this fuel's rate before anything is
            // consumed.
            if (fuelRate <= 0 || energy.getSpace() < fuelRate) {
                return false;
            }
            boolean returnsCell = fuel.m_150930_(ModItems.DARK_MATTER_CELL.get());
            if (returnsCell) {
                // Dark Matter Cells refund an empty cell; refuse to start if the output will not fit
                ItemStack cell = new ItemStack(ModItems.EMPTY_CELL.get());
                // Unlike fission waste, the empty cell is given at the start of the burn, so a
                // full slot 1 blocks starting rather than finishing.
                if (!items.insertItem(1, cell, true).m_41619_()) {
                    return false;
                }
                items.insertItem(1, cell, false);
            }
            int duration = alienDuration(fuel);
            items.extractItem(0, 1, false);
            progress = duration;
            maxProgress = duration;
            // Kept as a field because later ticks of the burn no longer read slot 0, which may
            // already hold a different fuel.
            burnRate = fuelRate;
        }
        if (energy.getSpace() < burnRate) {
            rate = 0;
            return false;
        }
        energy.addInternal(burnRate);
        progress--;
        rate = burnRate;
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Stored beside the base state so an extraterrestrial burn resumes at its rate after
        // reload instead of adding zero FE.
        tag.m_128405_("BurnRate", burnRate);
        tag.m_128379_("PendingWaste", pendingWaste);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        burnRate = tag.m_128451_("BurnRate");
        pendingWaste = tag.m_128471_("PendingWaste");
    }
}
