/*
 * Runs a recipe machine whose shape comes entirely from its MachineKind: the kind fixes the slot
 * layout, the energy buffer, the water tank and which recipe type is searched. Any inventory
 * change marks the cached recipe dirty, and the next serverTick resolves it again through
 * findRecipe. Each tick then checks output room and water, spends energyPerTick and advances
 * progress until the recipe time is reached, when finish consumes the inputs, drains water and
 * rolls the outputs. The fluid view handed to neighbours lets them fill the tank but never drain
 * it.
 */
package fr.talveno.deltatech.machine;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.recipe.ChanceOutput;
import fr.talveno.deltatech.recipe.MachineRecipe;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic recipe-driven machine:
 * - progress does NOT advance without the rated power for the current tick;
 * - kinds flagged resetOnPowerLoss reset their progress when power is lost;
 * - a recipe only runs if every item output can be accepted in full.
 */
public class MachineBlockEntity extends DeltaBlockEntity {

    /**
     * The kind is fixed at construction; the three index arrays are read once from the layout so
     * tick code never scans slot roles again.
     */
    private final MachineKind kind;
    private final int[] inputSlots;
    private final int[] matterSlots;
    private final int[] outputSlots;

    /**
     * Last resolved recipe, or null when nothing matches; it is only replaced on a tick where
     * recipeDirty is set.
     */
    @Nullable
    private MachineRecipe current;
    private boolean recipeDirty = true;

    public MachineBlockEntity(BlockPos pos, BlockState state) {
        // The kind is resolved from the block state first so it can feed the super call, which
        // must run before any field is assigned.
        this(pos, state, kindOf(state));
    }

    private MachineBlockEntity(BlockPos pos, BlockState state, MachineKind kind) {
        // Tank capacity comes from waterCapacity, which is 0 for kinds without water, and the
        // filter admits only fluids in the water tag.
        super((BlockEntityType) ModBlockEntities.MACHINE.get(), pos, state, kind.layout(), kind.energyCapacity, kind.maxInput, 0,
                kind.waterCapacity(), fluid -> fluid.getFluid().m_205067_(FluidTags.f_13131_));
        this.kind = kind;
        this.inputSlots = layout.indicesOf(SlotRole.INPUT);
        this.matterSlots = layout.indicesOf(SlotRole.MATTER);
        this.outputSlots = layout.indicesOf(SlotRole.OUTPUT);
    }

    private static MachineKind kindOf(BlockState state) {
        if (state.m_60734_() instanceof DeltaEntityBlock block && block.machineKind != null) {
            return block.machineKind;
        }
        // Used when the block is not a DeltaEntityBlock or carries no machineKind.
        return MachineKind.BASIC_COMPRESSOR;
    }

    public MachineKind getKind() {
        return kind;
    }

    @Override
    protected void onInventoryChanged(int slot) {
        // Every slot, outputs included, triggers a new search, since emptying an output can
        // unblock the current recipe.
        recipeDirty = true;
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        SlotRole role = roleOf(slot);
        if (role == SlotRole.OUTPUT || role == SlotRole.MATTER) return true;
        // Input slots: accept only items that some recipe of this kind uses.
        if (f_58857_ == null) return true;
        for (MachineRecipe recipe : f_58857_.m_7465_().m_44013_(ModRecipes.type(kind))) {
            if (recipe.usesItem(stack)) return true;
        }
        return false;
    }

    @Override
    protected IFluidHandler createFluidView() {
        FluidTank inner = tank;
        return new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            @NotNull
            public FluidStack getFluidInTank(int tank) {
                return inner.getFluid();
            }

            @Override
            public int getTankCapacity(int tank) {
                return inner.getCapacity();
            }

            @Override
            public boolean isFluidValid(int tank, @NotNull FluidStack stack) {
                return inner.isFluidValid(stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return inner.fill(resource, action);
            }

            @Override
            @NotNull
            public FluidStack drain(FluidStack resource, FluidAction action) {
                // Both drain methods return empty, so pipes can push water in but never pull it
                // out.
                return FluidStack.EMPTY;
            }

            @Override
            @NotNull
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };
    }

    @Nullable
    private MachineRecipe findRecipe() {
        if (f_58857_ == null) return null;
        // A still-matching cached recipe is kept without a scan; otherwise the first match in the
        // manager's list wins.
        if (current != null && current.matches(items, inputSlots, matterSlots)) return current;
        for (MachineRecipe recipe : f_58857_.m_7465_().m_44013_(ModRecipes.type(kind))) {
            if (recipe.matches(items, inputSlots, matterSlots)) {
                return recipe;
            }
        }
        return null;
    }

    private boolean canOutput(MachineRecipe recipe) {
        List<ChanceOutput> outs = recipe.outputs();
        for (int i = 0; i < outs.size() && i < outputSlots.length; i++) {
            // Simulated inserts of copies; outputs past the number of output slots are neither
            // checked nor produced.
            if (!items.insertItem(outputSlots[i], outs.get(i).stack().m_41777_(), true).m_41619_()) {
                return false;
            }
        }
        if (recipe.successChance() < 1.0f && !recipe.failure().m_41619_()) {
            // The failure item goes to the slot after the regular outputs, clamped to the last
            // one: a CRUSHER recipe with one output uses outputSlots[1], and one with two outputs
            // gives min(2, 1) = 1, the same slot.
            int failSlot = outputSlots[Math.min(outs.size(), outputSlots.length - 1)];
            return items.insertItem(failSlot, recipe.failure().m_41777_(), true).m_41619_();
        }
        return true;
    }

    private boolean hasWater(MachineRecipe recipe) {
        // Recipes needing no water pass; otherwise the tank must hold at least the required
        // amount.
        return recipe.water() <= 0 || (tank != null && tank.getFluidAmount() >= recipe.water());
    }

    @Override
    public void serverTick() {
        tickSync();
        // Recipe lookup runs at most once per dirty flag, not every tick.
        if (recipeDirty) {
            current = findRecipe();
            recipeDirty = false;
        }

        boolean working = false;
        // Cleared each tick and set only when energy was actually spent.
        rate = 0;
        if (current != null && canOutput(current) && hasWater(current)) {
            maxProgress = current.time();
            int perTick = current.energyPerTick();
            // No energy for this tick -> no progress.
            if (energy.consumeInternal(perTick)) {
                progress++;
                rate = perTick;
                working = true;
                if (progress >= maxProgress) {
                    finish(current);
                    progress = 0;
                    // Inputs were just consumed, so the next tick must look for a recipe again.
                    recipeDirty = true;
                }
            } else if (kind.resetOnPowerLoss && progress > 0) {
                progress = 0;
                if (f_58857_ != null) {
                    f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11738_, SoundSource.BLOCKS, 0.8f, 1.4f);
                }
            }
        } else {
            // Missing recipe, output room or water wipes progress; maxProgress is left as is
            // unless there is no recipe.
            progress = 0;
            if (current == null) maxProgress = 0;
        }
        setActive(working);
    }

    private void finish(MachineRecipe recipe) {
        if (f_58857_ == null) return;
        // Inputs and water are spent before any roll, so a failed run still costs them.
        recipe.consume(items, inputSlots, matterSlots);
        if (recipe.water() > 0 && tank != null) {
            tank.drain(recipe.water(), IFluidHandler.FluidAction.EXECUTE);
        }

        // A chance of 1 or more skips the roll; otherwise a draw in [0, 1) below the chance
        // succeeds, so with 0.75 a draw of 0.8 fails.
        boolean success = recipe.successChance() >= 1.0f || f_58857_.f_46441_.m_188501_() < recipe.successChance();
        List<ChanceOutput> outs = recipe.outputs();
        if (success) {
            for (int i = 0; i < outs.size() && i < outputSlots.length; i++) {
                ChanceOutput out = outs.get(i);
                // Each output is rolled on its own, so some may drop while others do not.
                if (out.chance() >= 1.0f || f_58857_.f_46441_.m_188501_() < out.chance()) {
                    items.insertItem(outputSlots[i], out.stack().m_41777_(), false);
                }
            }
        } else {
            if (!recipe.failure().m_41619_()) {
                int failSlot = outputSlots[Math.min(outs.size(), outputSlots.length - 1)];
                items.insertItem(failSlot, recipe.failure().m_41777_(), false);
            }
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11983_, SoundSource.BLOCKS, 1.0f, 0.8f);
            // Particles are sent through ServerLevel, so they appear only when running in a server
            // level.
            if (f_58857_ instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123755_,
                        f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5,
                        12, 0.25, 0.1, 0.25, 0.02);
            }
        }
    }
}
