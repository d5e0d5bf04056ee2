// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** The selected hotbar slot, 0 to 8. */
    public int f_35977_;
    public final Player f_35978_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * add: merges the stack into matching stacks (selected slot and offhand first), then into empty main
     * slots. The stack shrinks by what was taken; true if anything was taken (creative players take it all).
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        mergeInto(stack, f_35977_);
        mergeInto(stack, 40);
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) mergeInto(stack, i);
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(n);
                f_35974_.set(i, put);
                stack.m_41774_(n);
            }
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }

    private void mergeInto(ItemStack stack, int slot) {
        if (stack.m_41619_() || slot < 0 || slot >= m_6643_()) return;
        ItemStack there = m_8020_(slot);
        if (there.m_41619_() || !ItemStack.m_150942_(there, stack)) return;
        int n = Math.min(stack.m_41613_(), Math.min(there.m_41741_(), m_6893_()) - there.m_41613_());
        if (n <= 0) return;
        there.m_41769_(n);
        stack.m_41774_(n);
    }

    /** placeItemBackInInventory: adds the stack and drops whatever does not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    /** Ticks every carried stack (Item#inventoryTick), telling the item whether it is in the selected slot. */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, list == f_35974_ && i == f_35977_);
                }
            }
        }
    }

    // ---- Container: slots 0-35 main, 36-39 armour, 40 offhand

    @Override
    public int m_6643_() {
        return 41;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack there = m_8020_(slot);
        if (there.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = there.m_41620_(count);
        if (there.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /**
     * An empty body in this stub; Minecraft's Inventory raises its change counter here.
     */
    @Override
    public void m_6596_() {
    }

    /**
     * Writes a compound keyed by each non-empty slot's number as text, which is what load reads
     * back. Minecraft's Inventory instead writes a list of stacks, each with a Slot byte, where
     * armour starts at 100 and the offhand is 150.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) tag.m_128365_(Integer.toString(i), m_8020_(i).m_41739_(new CompoundTag()));
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        for (int i = 0; i < m_6643_(); i++) {
            String key = Integer.toString(i);
            m_6836_(i, tag.m_128441_(key) ? ItemStack.m_41712_(tag.m_128469_(key)) : ItemStack.f_41583_);
        }
    }
}
