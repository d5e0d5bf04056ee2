/*
 * Checks machine menus from both sides. An empty-hand use opens a DeltaMenu on the server, and the
 * shared client then shows a DeltaScreen over the matching client menu. Energy above 65535 reaches
 * the client through two data slots, and shift-clicking routes items between the machine's input
 * and output slots and the player's inventory. Tests use the single host player and client, so
 * each reads state that open() or use() has just set.
 */
package fr.talveno.deltatech.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

class MachineGuiTest extends CoreTest {

    @Test
    void usingAMachineOpensItsMenuOnTheServerAndItsScreenOnTheClient() {
        BlockPos pos = area();
        place(level(), pos, block("crusher"));
        ServerPlayer player = player(level(), pos.m_5484_(Direction.NORTH, 2));
        use(player, pos, Direction.NORTH, stack("wrench", 1));
        assertNull(player.f_36096_, "a wrench works on the block instead of opening it");
        // Only the empty-hand use opens the menu; the wrench use before it leaves none open.
        assertEquals(InteractionResult.CONSUME, use(player, pos, Direction.NORTH, ItemStack.f_41583_));
        DeltaMenu menu = assertInstanceOf(DeltaMenu.class, player.f_36096_);
        // There are 39 slots: machine slots 0–2, then the player's 36. Menu slots 3–29 are
        // inventory 9–35, and menu slots 30–38 are hotbar slots 0–8.
        assertEquals(39, menu.f_38839_.size());
        // Screen positions for the input, the two outputs, the first inventory slot at (8, 84) and
        // the last hotbar slot at x = 8 + 8 × 18 = 152, y = 142.
        int[][] at = {{51, 36}, {123, 27}, {123, 45}, {8, 84}, {152, 142}};
        int[] slot = {0, 1, 2, 3, 38};
        for (int i = 0; i < slot.length; i++) {
            assertEquals(at[i][0], menu.f_38839_.get(slot[i]).f_40220_, "x of slot " + slot[i]);
            assertEquals(at[i][1], menu.f_38839_.get(slot[i]).f_40221_, "y of slot " + slot[i]);
        }
        Minecraft client = Host.client();
        // The client's open menu shares the server's container id, the screen shows that menu, and
        // the menu points at the client level's block entity. render then checks that the screen
        // draws.
        DeltaMenu clientMenu = assertInstanceOf(DeltaMenu.class, client.f_91074_.f_36096_);
        assertEquals(menu.containerId, clientMenu.containerId);
        assertSame(clientMenu, assertInstanceOf(DeltaScreen.class, client.f_91080_).m_6262_());
        assertSame(client.f_91073_.m_7702_(pos), clientMenu.blockEntity);
        client.render(0f);
    }

    @Test
    void syncedValuesOver65535ReadBackOnTheClientMenu() {
        BlockPos pos = area();
        DeltaBlockEntity battery = placed(level(), pos, "lv_battery", 70000);
        DeltaMenu menu = open(level(), pos);
        tick(1);
        // Energy travels in two data slots: 70000 = 1 × 65536 + 4464.
        assertEquals(4464, menu.data.m_6413_(0));
        assertEquals(1, menu.data.m_6413_(1));
        DeltaMenu clientMenu = (DeltaMenu) Host.client().f_91074_.f_36096_;
        assertEquals(70000, clientMenu.energy());
        assertEquals(100000, clientMenu.energyCapacity());
        // 65535 leaves the upper slot at 0 and fills the lower one completely, the largest value
        // before the split carries over, and it must still read back exactly.
        battery.getEnergy().setEnergy(65535);
        tick(1);
        assertEquals(65535, clientMenu.energy());
        Host.client().render(0f);
    }

    @Test
    void shiftClicksFillOnlyInputSlotsWithUsableItemsAndOutputSlotsRefusePlacing() {
        BlockPos pos = area();
        place(level(), pos, block("crusher"));
        DeltaMenu menu = open(level(), pos);
        ServerPlayer player = Host.player();
        // Inventory slots 9 and 10 appear as menu slots 3 and 4.
        player.m_150109_().m_6836_(9, stack("raw_tin", 5));
        player.m_150109_().m_6836_(10, stack("iron_dust", 4));
        // Raw tin is a crusher input, so all 5 move into machine slot 0.
        menu.m_7648_(player, 3);
        assertEquals(5, count(menu.blockEntity, 0, "raw_tin"));
        menu.m_7648_(player, 4);
        // Iron dust is not a crusher input, so it moves within the player's inventory to hotbar
        // slot 0.
        assertEquals(4, player.m_150109_().m_8020_(0).m_41613_(), "an item no crusher recipe uses goes to the hotbar instead");
        // The input slot refuses an unusable item, and both output slots refuse placement.
        assertFalse(menu.f_38839_.get(0).m_5857_(stack("iron_dust", 1)));
        assertFalse(menu.f_38839_.get(1).m_5857_(stack("tin_dust", 1)));
        assertFalse(menu.f_38839_.get(2).m_5857_(stack("raw_tin", 1)));
        menu.blockEntity.getItems().setStackInSlot(1, stack("tin_dust", 3));
        // Shift-clicking output slot 1 sends its 3 tin dust to inventory slot 8, the hotbar's
        // last, and empties the machine slot.
        menu.m_7648_(player, 1);
        assertEquals(3, player.m_150109_().m_8020_(8).m_41613_(), "machine slots empty into the hotbar first, from its end");
        assertTrue(menu.blockEntity.getItems().getStackInSlot(1).m_41619_());
    }
}
