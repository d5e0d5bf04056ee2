package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;

import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The manual on a 427x240 GUI: panel at (8, 8), sidebar rows from y 58, buttons ◀ ▶ ⌂ ↻ at x 345/364/383/402, y 20. */
class ManualScreenTest extends ModTest {
    /**
     * Expected sidebar with every category expanded: each header, prefixed "# " by Ui.rows, is
     * followed by its page titles in loader order.
     */
    private static final List<String> ALL = List.of("# Basics", "Welcome", "# Machines", "Crusher",
            "# Multiblocks", "Fusion Reactor", "# Compatibility", "Kinetic Dynamo");

    /**
     * Copies the deque into a List in iteration order, so it can be compared with List.of(...).
     */
    private static List<String> history(ManualScreen screen, String name) {
        return List.copyOf(Ui.<Deque<String>>field(screen, name));
    }

    @Test
    void theSidebarListsPagesByCategoryAndHeadersCollapse() {
        Minecraft mc = Host.client();
        ManualScreen screen = Ui.openManual();
        try {
            assertEquals(ALL, Ui.rows(screen));
            // (20, 60) lies in the first sidebar row, the Basics header, since rows start at y 58;
            // the click collapses it and Welcome disappears from the rows.
            assertTrue(mc.clickMouse(20, 60, 0));
            assertEquals(List.of("# Basics", "# Machines", "Crusher", "# Multiblocks", "Fusion Reactor",
                    "# Compatibility", "Kinetic Dynamo"), Ui.rows(screen));
            // Collapsed categories stay collapsed in the next manual opened.
            screen = Ui.openManual();
            assertEquals(List.of("# Basics", "# Machines"), Ui.rows(screen).subList(0, 2));
            mc.clickMouse(20, 60, 0);
            assertEquals(ALL, Ui.rows(screen));
        } finally {
            // Expands Basics again if the test stopped while it was collapsed, so later tests see
            // the full sidebar.
            if (!Ui.rows(screen).contains("Welcome")) mc.clickMouse(20, 60, 0);
            Ui.close();
        }
    }

    @Test
    void searchListsMatchingPagesAndEnterOpensTheFirst() {
        Minecraft mc = Host.client();
        ManualScreen screen = Ui.openManual();
        try {
            // Going home first makes intro the current page, so the no-match Enter below can be
            // shown to leave the page unchanged.
            mc.clickMouse(383, 20, 0); // ⌂
            // Ctrl is held only for key 70 (F) and released at once, so the typed characters after
            // it arrive as plain input.
            Screen.setModifierKeys(false, true, false);
            assertTrue(mc.pressKey(70, 0, 2)); // Ctrl+F
            Screen.setModifierKeys(false, false, false);
            Ui.type("zzz");
            assertEquals(List.of(), Ui.rows(screen));
            // 257 is Enter; with no matching rows it opens nothing and the page stays intro.
            mc.pressKey(257, 0, 0);
            assertEquals("intro", Ui.page(screen));
            // Three Backspaces (259) delete "zzz", and an empty query lists every row again.
            for (int i = 0; i < 3; i++) mc.pressKey(259, 0, 0);
            assertEquals(ALL, Ui.rows(screen));
            // Text matches too: the welcome page mentions the fusion reactor.
            Ui.type("fusion");
            assertEquals(List.of("Welcome", "Fusion Reactor"), Ui.rows(screen));
            // Six Backspaces clear "fusion"; the upper-case "KINETIC" still matching shows that
            // search ignores case.
            for (int i = 0; i < 6; i++) mc.pressKey(259, 0, 0);
            Ui.type("KINETIC");
            assertEquals(List.of("Kinetic Dynamo"), Ui.rows(screen));
            mc.pressKey(257, 0, 0);
            assertEquals("create_dynamo", Ui.page(screen));
        } finally {
            mc.clickMouse(383, 20, 0);
            Ui.close();
        }
    }

    @Test
    void navigationKeepsHistoryAndTheLastPageReopens() {
        Minecraft mc = Host.client();
        ManualScreen screen = Ui.openManual();
        try {
            mc.clickMouse(383, 20, 0); // ⌂
            screen = Ui.openManual();
            assertEquals("intro", Ui.page(screen));
            // (40, 108) falls on the fourth sidebar row, Crusher.
            mc.clickMouse(40, 108, 0); // sidebar: Crusher
            assertEquals("machines/crusher", Ui.page(screen));
            assertEquals(List.of("intro"), history(screen, "back"));
            // Going back moves crusher onto the forward deque and empties the back deque.
            mc.clickMouse(0, 0, 3); // mouse back button
            assertEquals("intro", Ui.page(screen));
            assertEquals(List.of("machines/crusher"), history(screen, "forward"));
            Screen.setModifierKeys(false, false, true);
            // 262 is Right; mods 4 is GLFW's Alt bit, set to match the alt flag given to
            // setModifierKeys.
            mc.pressKey(262, 0, 4); // Alt+Right
            Screen.setModifierKeys(false, false, false);
            assertEquals("machines/crusher", Ui.page(screen));
            // With no search field in use, Backspace acts as back: the trace so far leaves back
            // empty and forward holding crusher.
            mc.pressKey(259, 0, 0); // Backspace
            assertEquals("intro", Ui.page(screen));
            // The "fusion reactor" link on line 4 of the welcome text, at column 29.
            mc.clickMouse(146 + 29 * 6 + 3, 98 + 30 + 5, 0);
            assertEquals("multiblocks/fusion_reactor", Ui.page(screen));
            // Following a link is a new navigation, so the forward deque is cleared; back now
            // holds only intro.
            assertEquals(List.of(), history(screen, "forward"));
            // An unknown id is ignored and the current page is kept.
            screen.navigate("nope");
            assertEquals("multiblocks/fusion_reactor", Ui.page(screen));
            // Back leads to intro, not crusher: after the Backspace the back deque was empty, and
            // the link pushed only intro.
            mc.clickMouse(345, 20, 0); // ◀
            assertEquals("intro", Ui.page(screen));
            mc.clickMouse(364, 20, 0); // ▶
            assertEquals("multiblocks/fusion_reactor", Ui.page(screen));
            mc.clickMouse(402, 20, 0); // ↻ keeps the page
            assertEquals("multiblocks/fusion_reactor", Ui.page(screen));
            // Reopening restores the last page but starts with an empty back history.
            screen = Ui.openManual();
            assertEquals("multiblocks/fusion_reactor", Ui.page(screen));
            assertEquals(List.of(), history(screen, "back"));
        } finally {
            // Leaves intro as the last page for the tests that follow.
            mc.clickMouse(383, 20, 0);
            Ui.close();
        }
    }
}
