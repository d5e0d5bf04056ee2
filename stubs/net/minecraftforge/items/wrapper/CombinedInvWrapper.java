// Stand-in for Forge's CombinedInvWrapper: several item handlers joined end to end as one slot range.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;
    private final int[] baseIndex;
    private final int slotCount;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
        this.baseIndex = new int[handlers.length];
        int index = 0;
        for (int i = 0; i < handlers.length; i++) {
            baseIndex[i] = index;
            index += handlers[i].getSlots();
        }
        this.slotCount = index;
    }

    // Index of the handler holding combined slot `slot`, or -1 when out of range.
    private int handlerIndex(int slot) {
        if (slot < 0 || slot >= slotCount) {
            return -1;
        }
        for (int i = handlers.length - 1; i >= 0; i--) {
            if (slot >= baseIndex[i] && baseIndex[i] + handlers[i].getSlots() > slot) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSlots() {
        return slotCount;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int h = handlerIndex(slot);
        return h < 0 ? ItemStack.f_41583_ : handlers[h].getStackInSlot(slot - baseIndex[h]);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int h = handlerIndex(slot);
        return h < 0 ? stack : handlers[h].insertItem(slot - baseIndex[h], stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int h = handlerIndex(slot);
        return h < 0 ? ItemStack.f_41583_ : handlers[h].extractItem(slot - baseIndex[h], amount, simulate);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        int h = handlerIndex(slot);
        if (h >= 0) {
            handlers[h].setStackInSlot(slot - baseIndex[h], stack);
        }
    }

    @Override
    public int getSlotLimit(int slot) {
        int h = handlerIndex(slot);
        return h < 0 ? 0 : handlers[h].getSlotLimit(slot - baseIndex[h]);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int h = handlerIndex(slot);
        return h >= 0 && handlers[h].isItemValid(slot - baseIndex[h], stack);
    }
}
