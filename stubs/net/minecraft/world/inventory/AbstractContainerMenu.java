// Stand-in for Minecraft's AbstractContainerMenu: the slots and synced data of an open container, with shift-click merging.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ContainerData> dataSets = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        dataSets.add(data);
    }

    /**
     * Host hook: copies the data values of the server-side menu into this client-side menu, as the
     * data packets would (each value travels as a 16-bit short).
     */
    public void copyDataFrom(AbstractContainerMenu server) {
        for (int d = 0; d < Math.min(dataSets.size(), server.dataSets.size()); d++) {
            ContainerData from = server.dataSets.get(d);
            ContainerData to = dataSets.get(d);
            for (int i = 0; i < Math.min(from.m_6499_(), to.m_6499_()); i++) {
                to.m_8050_(i, (short) from.m_6413_(i));
            }
        }
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /** The block at the access position is still the given block and the player is within 8 blocks of it. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /**
     * Moves the stack into slots [start, end): first tops up matching stacks, then fills the first
     * empty slot that accepts it; both respect mayPlace and the slot's stack limit. Returns whether
     * anything moved. The stack passed in is shrunk by what moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target) && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    int total = target.m_41613_() + stack.m_41613_();
                    if (target.m_41613_() < max) {
                        int put = Math.min(total, max);
                        stack.m_41774_(put - target.m_41613_());
                        slot.m_5852_(target.m_255036_(put));
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
