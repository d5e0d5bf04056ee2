/*
 * Wraps an ItemStackHandler together with a Layout. Reads and slot limits pass straight through,
 * while writes are gated by each slot's SlotRole from layout.slots. Insertion and isItemValid both
 * need the role's acceptsAutomationInsert as well as the inner handler's own validity check.
 * Extraction reaches the inner handler only for OUTPUT slots. The layout must hold a role for
 * every slot index the handler has, since role() indexes layout.slots directly.
 */
package fr.talveno.deltatech.common;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The slots as pipes and item ports see them: they insert only where the slot's role accepts
 * automated insertion, and extract only from OUTPUT slots.
 */
public class AutomationItemHandler implements IItemHandler {
    private final ItemStackHandler items;
    private final Layout layout;

    public AutomationItemHandler(ItemStackHandler items, Layout layout) {
        this.items = items;
        this.layout = layout;
    }

    private SlotRole role(int slot) {
        return layout.slots.get(slot).role();
    }

    @Override
    public int getSlots() {
        return items.getSlots();
    }

    @Override
    public @NotNull ItemStack getStackInSlot(int slot) {
        return items.getStackInSlot(slot);
    }

    @Override
    public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        // A refused insert returns the whole stack untouched, meaning nothing went in; simulate
        // makes no difference on this path.
        if (!role(slot).acceptsAutomationInsert() || !items.isItemValid(slot, stack)) {
            return stack;
        }
        return items.insertItem(slot, stack, simulate);
    }

    @Override
    public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Any other role yields the empty stack, so automation can take nothing out of it even
        // while getStackInSlot shows items there.
        return role(slot) == SlotRole.OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.f_41583_;
    }

    @Override
    public int getSlotLimit(int slot) {
        return items.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return role(slot).acceptsAutomationInsert() && items.isItemValid(slot, stack);
    }
}
