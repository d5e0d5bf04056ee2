/*
 * Builds the container menu for an assembly table. The table's eighteen storage slots come first,
 * in three columns by six rows, then one output slot that refuses placed stacks, then the player's
 * three inventory rows and hotbar. The buffer constructor reads a block position, finds the block
 * entity in the player's level and passes it to the main constructor. Shift-moving uses that slot
 * order to move stacks between the table and the player, and validity is checked against the TABLE
 * block at the table's position.
 */
package fr.talveno.deltatech.assembly;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class AssemblyMenu extends AbstractContainerMenu {

    /**
     * Top-left coordinates of each slot group; the constructor spaces neighbouring slots 18 apart
     * from these.
     */
    public static final int STORAGE_X = 9, STORAGE_Y = 20;
    public static final int OUTPUT_X = 284, OUTPUT_Y = 143;
    public static final int INV_X = 80, INV_Y = 156;

    public final AssemblyTableBlockEntity table;
    private final ContainerLevelAccess access;

    public AssemblyMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        this(id, inventory, resolve(inventory, buf));
    }

    /**
     * Throws rather than returning null when the position holds no assembly table, so the menu is
     * never built without a table.
     */
    private static AssemblyTableBlockEntity resolve(Inventory inventory, FriendlyByteBuf buf) {
        BlockEntity be = inventory.f_35978_.m_9236_().m_7702_(buf.m_130135_());
        if (be instanceof AssemblyTableBlockEntity table) return table;
        throw new IllegalStateException("Assembly table not found");
    }

    public AssemblyMenu(int id, Inventory inventory, AssemblyTableBlockEntity table) {
        super(AssemblyRegistry.MENU.get(), id);
        this.table = table;
        this.access = ContainerLevelAccess.m_39289_(table.m_58904_(), table.m_58899_());

        // Storage index i goes to column i % 3 and row i / 3, so i = 7 sits at column 1, row 2,
        // which is (9 + 18, 20 + 36) = (27, 56).
        for (int i = 0; i < 18; i++)
            m_38897_(new SlotItemHandler(table.storage(), i, STORAGE_X + (i % 3) * 18, STORAGE_Y + (i / 3) * 18));
        // The override returns false for every stack, so the player can take from this slot but
        // cannot put anything into it.
        m_38897_(new SlotItemHandler(table.output(), 0, OUTPUT_X, OUTPUT_Y) {
            @Override public boolean m_5857_(@NotNull ItemStack stack) { return false; }
        });
        // Main inventory indices 9 to 35 fill three rows; the hotbar (indices 0 to 8) sits 58
        // below the first row, 4 below where the third row ends.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inventory, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inventory, col, INV_X + col * 18, INV_Y + 58));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Slots are indexed in the order the constructor added them: 0 to 17 storage, 18 output,
        // then the player's 36 slots. Empty input, or a merge that moves nothing, returns the
        // empty stack.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // A table or output stack is merged into the player slots from the end backwards (the true
        // flag). A player stack only goes into storage 0 to 17, never into the output slot.
        int tableEnd = 18 + 1;
        if (index < tableEnd) {
            if (!m_38903_(stack, tableEnd, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else {
            if (!m_38903_(stack, 0, 18, false)) return ItemStack.f_41583_;
        }
        // An emptied source slot is cleared; otherwise m_6654_ is called on it after the partial
        // move.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(access, player, AssemblyRegistry.TABLE.get());
    }
}
