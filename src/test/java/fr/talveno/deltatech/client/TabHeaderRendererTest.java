/*
 * Checks that the marker stacks in the weapons creative tab, used as banners and section titles,
 * stay inert. In a creative screen, clicks, releases and slot keys over a marker are stopped
 * before the screen's handlers, while other keys and ordinary slots pass through. Tooltip events
 * for markers are cancelled. A marker placed in a player's inventory is emptied on the next tick.
 * Creative wraps a 45-slot grid menu and counts what reaches it.
 */
package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModTabs;
import fr.talveno.deltatech.registry.TabHeaders;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

import standin.Host;

class TabHeaderRendererTest extends ModTest {
    /** The weapons tab's first five rows in a creative screen; counts the clicks and keys that reach it. */
    private static final class Creative extends CreativeModeInventoryScreen {
        /**
         * Raised by the overridden handlers; the final assertion compares them with the events
         * expected to get through.
         */
        int clicks, releases, keys;

        Creative(AbstractContainerMenu menu) {
            // Uses the client player's inventory, so a client player must exist when a Creative is
            // built.
            super(menu, Host.client().f_91074_.m_150109_(), Component.m_237119_());
        }

        @Override public boolean m_6375_(double x, double y, int button) { clicks++; return true; }
        @Override public boolean m_6348_(double x, double y, int button) { releases++; return true; }
        @Override public boolean m_7933_(int key, int scan, int mods) { keys++; return true; }
    }

    /**
     * Five rows of nine slots at x = 9 + col*18 and y = 18 + row*18; slot 18 is row 2, column 0,
     * at (9, 54). stacks needs at least 45 entries.
     */
    private static AbstractContainerMenu grid(List<ItemStack> stacks) {
        SimpleContainer container = new SimpleContainer(45);
        // A bare menu with a null type: quick-move returns the empty stack and the menu is always
        // valid.
        AbstractContainerMenu menu = new AbstractContainerMenu(null, 0) {
            @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
            @Override public boolean m_6875_(Player player) { return true; }
        };
        for (int i = 0; i < 45; i++) {
            container.m_6836_(i, stacks.get(i));
            menu.f_38839_.add(new Slot(container, i, 9 + i % 9 * 18, 18 + i / 9 * 18));
        }
        return menu;
    }

    @Test
    void markerSlotsTakeNoClicksKeysOrTooltips() {
        Minecraft mc = Host.client();
        List<ItemStack> tab = ModTabs.WEAPONS.get().buildContents();
        Creative screen = new Creative(grid(tab));
        mc.m_91152_(screen);
        try {
            mc.render(0f); // banner over slot 0, the first section's title over slot 9
            // The image sits at (116, 52): slot 0 (a banner marker) at (125, 70), slot 18 (an item) at (125, 106).
            mc.moveMouse(130, 75);
            // Over slot 0 the click, the release, Q (drop) and 1 (hotbar) are all stopped.
            assertFalse(mc.clickMouse(130, 75, 0));
            assertFalse(mc.releaseMouse(130, 75, 0));
            assertFalse(mc.pressKey(81, 0, 0)); // drop
            assertFalse(mc.pressKey(49, 0, 0)); // hotbar 1
            // A is not a slot key, so it reaches the screen even over a marker.
            assertTrue(mc.pressKey(65, 0, 0));
            assertTrue(mc.clickMouse(130, 111, 0));
            assertTrue(mc.releaseMouse(130, 111, 0));
            assertTrue(mc.pressKey(81, 0, 0));
            // One click and one release from slot 18; the two keys are A and the final Q.
            assertEquals(List.of(1, 1, 2), List.of(screen.clicks, screen.releases, screen.keys));
        } finally {
            mc.m_91152_(null);
        }
        // post returns true when a listener cancels the event: the marker's tooltip is cancelled
        // and the item's is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(tab.get(0), null, 0, 0, mc.f_91062_)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(tab.get(18), null, 0, 0, mc.f_91062_)));
    }

    @Test
    void aMarkerInAPlayersInventoryIsEmptied() {
        ServerPlayer player = player(level(), area());
        ItemStack marker = ModTabs.WEAPONS.get().buildContents().get(0);
        assertTrue(TabHeaders.isMarker(marker));
        player.m_150109_().m_6836_(5, marker);
        // A single tick is enough for the marker to be emptied.
        tick(1);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
    }
}
