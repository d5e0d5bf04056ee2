// Stand-in for Minecraft's Slot: one menu slot showing a container slot at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    /** Index of this slot in its menu, set by AbstractContainerMenu.m_38897_. */
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public boolean m_5857_(ItemStack stack) { return true; }

    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { f_40218_.m_6596_(); }

    public int m_6641_() { return f_40218_.m_6893_(); }

    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    /** Takes up to amount items out of the slot. */
    public ItemStack m_6201_(int amount) {
        ItemStack current = m_7993_();
        if (current.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack rest = current.m_41777_();
        ItemStack taken = rest.m_41620_(amount);
        m_5852_(rest.m_41619_() ? ItemStack.f_41583_ : rest);
        return taken;
    }

    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
}
