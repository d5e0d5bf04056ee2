/*
 * A container menu that builds its machine slots from the block entity's layout, followed by the
 * 27 main-inventory slots and the 9 hotbar slots, in that fixed order. Shift-click and validity
 * checks depend on that order. On the client, the block entity is found from a position in the
 * packet and paired with an empty 22-entry data array. The server fills that array through the
 * registered data slots, and the accessor methods read it back.
 */
package fr.talveno.deltatech.menu;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

/** Multi-slot menu whose slot layout comes from the block entity's {@link Layout}. */
public class DeltaMenu extends AbstractContainerMenu {
    public final DeltaBlockEntity blockEntity;
    public final ContainerData data;
    public final Layout layout;
    private final ContainerLevelAccess access;
    private final int machineSlots;

    /**
     * Client-side constructor. The 22 entries are seven two-entry values at 0 to 13, followed by
     * extras starting at 14, so extra indices 0 to 7 fit.
     */
    public DeltaMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, resolve(inv, buf), new SimpleContainerData(22));
    }

    /**
     * Reads a block position from the buffer and looks it up in the player's level, throwing if
     * the block entity there is missing or of another type.
     */
    private static DeltaBlockEntity resolve(Inventory inv, FriendlyByteBuf buf) {
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(buf.m_130135_());
        if (be instanceof DeltaBlockEntity dbe) return dbe;
        throw new IllegalStateException("Delta Tech block entity not found");
    }

    public DeltaMenu(int id, Inventory inv, DeltaBlockEntity be, ContainerData data) {
        super((MenuType<?>) ModMenus.DELTA.get(), id);
        this.blockEntity = be;
        this.data = data;
        this.layout = be.getLayout();
        this.access = ContainerLevelAccess.m_39289_(be.m_58904_(), be.m_58899_());
        IItemHandler handler = be.getItems();
        // Each machine slot uses the same index in the item handler as its position in the layout,
        // so menu slots 0 to machineSlots-1 map one-to-one onto handler slots.
        for (int i = 0; i < layout.slots.size(); i++) {
            Layout.SlotDef s = layout.slots.get(i);
            if (s.role() == SlotRole.OUTPUT) {
                // Output slots refuse any placement by the player, so items can only be taken out
                // of them.
                m_38897_(new SlotItemHandler(handler, i, s.x(), s.y()) {
                    @Override
                    public boolean m_5857_(@NotNull ItemStack stack) { return false; }
                });
            } else {
                m_38897_(new SlotItemHandler(handler, i, s.x(), s.y()));
            }
        }
        machineSlots = layout.slots.size();
        int invTop = layout.inventoryY;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, invTop + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inv, col, 8 + col * 18, invTop + 58));
        m_38884_(data);
    }

    /** 32-bit synced value starting at data index {@code lowIndex}. */
    public int value(int lowIndex) { return DeltaBlockEntity.decode(data, lowIndex); }

    /**
     * The accessors step by two indices, so each 32-bit value takes two entries.
     */
    public int energy() { return value(0); }

    public int energyCapacity() { return value(2); }

    public int progress() { return value(4); }

    public int maxProgress() { return value(6); }

    public int fluidAmount() { return value(8); }

    public int fluidCapacity() { return value(10); }

    /** Generic synced extra value (unsigned 16-bit). */
    public int extra(int index) { return data.m_6413_(14 + index) & 0xFFFF; }

    /** Synced extra value decoded as a full 32-bit int. */
    public int extraInt(int lowIndex) {
        // Same as value, but offset into the extras region that starts at entry 14.
        return DeltaBlockEntity.decode(data, 14 + lowIndex);
    }

    /** Whether the first extra value is non-zero. */
    public boolean formed() { return data.m_6413_(14) != 0; }

    /**
     * Entries 12 and 13 hold the last two-entry value, just before the extras.
     */
    public int rate() { return value(12); }

    /**
     * Shift-click handler. Items in machine slots go to the player slots, filling from the end
     * first. Items in player slots first try the machine, then move between main inventory and
     * hotbar. Returning an empty stack tells the caller nothing more can move.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int total = this.f_38839_.size();
        if (index < machineSlots) {
            if (!m_38903_(stack, machineSlots, total, true)) return ItemStack.f_41583_;
        } else {
            // With no machine slots, the machine step is skipped and the move goes straight to
            // inventory or hotbar.
            boolean moved = machineSlots > 0 && moveToMachine(stack);
            if (!moved) {
                int playerEnd = total - 9;
                // Indices below total-9 are main inventory, so they go to the hotbar. Hotbar items
                // go to the main inventory.
                if (index < playerEnd) {
                    if (!m_38903_(stack, playerEnd, total, false)) return ItemStack.f_41583_;
                } else if (!m_38903_(stack, machineSlots, playerEnd, false)) return ItemStack.f_41583_;
            }
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // If the count did not change, nothing moved. Returning empty stops repeated attempts.
        if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return copy;
    }

    /** Moves the stack into the machine slots that accept it, one slot at a time. */
    private boolean moveToMachine(ItemStack stack) {
        boolean moved = false;
        for (int i = 0; i < machineSlots && !stack.m_41619_(); i++) {
            // Checking acceptance before each single-slot move keeps items out of slots that
            // refuse them, including output slots.
            if (this.f_38839_.get(i).m_5857_(stack) && m_38903_(stack, i, i + 1, false)) moved = true;
        }
        return moved;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while the player is close enough to the position and the block
        // there still matches the block entity's own block.
        return m_38889_(access, player, blockEntity.m_58900_().m_60734_());
    }
}
