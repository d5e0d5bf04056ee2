/*
 * A multiblock energy generator. While idle, it consumes one pellet and one coolant cell and
 * stores an empty cell, which starts a run of DURATION ticks. Each tick with room for RATE adds
 * RATE energy and counts down. Energy is pushed through the ports every formed tick, including
 * idle ticks.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Fusion Reactor. Each run consumes a Fusion Pellet and a Coolant Cell, produces an
 * Empty Cell and generates RATE energy per tick for DURATION ticks. Stored energy is
 * pushed out through the ports.
 */
public class FusionReactorBlockEntity extends MultiblockControllerBlockEntity {
    /**
     * One run yields 65,536 × 6,000 = 393,216,000 energy, far more than the 50,000,000 buffer, so
     * runs stall unless the ports drain the buffer.
     */
    public static final int RATE = 65_536;
    public static final int DURATION = 6_000;
    /**
     * This is twice RATE, so the ports can empty the buffer faster than the reactor fills it.
     */
    public static final int OUTPUT = 131_072; // limit handed to pushFromPorts each tick

    public FusionReactorBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.FUSION_REACTOR, Layout.fusion(), 50_000_000, 0, OUTPUT);
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Slot 0 takes only pellets and slot 1 only coolant cells. Any other slot accepts
        // anything.
        return switch (slot) {
            case 0 -> stack.m_150930_(ModItems.FUSION_PELLET.get());
            case 1 -> stack.m_150930_(ModItems.COOLANT_CELL.get());
            default -> true; // output
        };
    }

    @Override
    protected IEnergyStorage createEnergyView(@Nullable Direction side) {
        return new EnergyView(energy, false, true);
    }

    @Override
    protected boolean tickFormed() {
        boolean active = false;
        // A new run can start only when the previous one has finished.
        if (progress <= 0) {
            ItemStack fuel = items.getStackInSlot(0);
            ItemStack coolant = items.getStackInSlot(1);
            ItemStack empty = new ItemStack(ModItems.EMPTY_CELL.get());
            // The empty-cell insert is simulated first, so fuel and coolant are never consumed
            // unless the output slot has room.
            if (fuel.m_150930_(ModItems.FUSION_PELLET.get())
                    && coolant.m_150930_(ModItems.COOLANT_CELL.get())
                    && energy.getSpace() >= RATE
                    && items.insertItem(2, empty, true).m_41619_()) {
                items.extractItem(0, 1, false);
                items.extractItem(1, 1, false);
                items.insertItem(2, empty, false);
                // progress counts down from DURATION and maxProgress holds the total, which the
                // menu reads.
                progress = DURATION;
                maxProgress = DURATION;
            }
        }
        // rate resets every tick, so a stalled or idle reactor reports 0.
        rate = 0;
        // A tick without RATE free space is skipped without using any progress, so the run resumes
        // once the buffer drains.
        if (progress > 0 && energy.getSpace() >= RATE) {
            energy.addInternal(RATE);
            progress--;
            rate = RATE;
            active = true;
        }
        pushFromPorts(OUTPUT);
        return active;
    }

    @Override
    @Nullable
    public IEnergyStorage portEnergy() {
        return new EnergyView(energy, false, true);
    }
}
