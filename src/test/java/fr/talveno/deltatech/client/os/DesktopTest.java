/*
 * Drives the DeltaOS desktop of a freshly booted computer with simulated clicks, drags and key
 * presses, then checks window handling, desktop icons, the desktop menu prompt and the start menu.
 * Each test boots with 100,000 FE through the OsTest helpers and reads private fields such as
 * icons or startOpen by reflection, since the screen does not expose them. Coordinates are screen
 * pixels: the taskbar start button sits at (10, 230) and start menu rows are 13 pixels apart below
 * a 41-pixel header.
 */
package fr.talveno.deltatech.client.os;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.os.apps.BrowserApp;
import fr.talveno.deltatech.client.os.apps.CalculatorApp;
import fr.talveno.deltatech.client.os.apps.EditorApp;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.computer.ComputerStorage;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

class DesktopTest extends OsTest {

    @Test
    void theShellOpensMovesAndClosesWindowsFromIconsAndTheStartMenu() {
        OsScreen os = boot(100_000);
        List<?> icons = get(os, "icons");
        // Icon keys in display order: the eight built-in apps first, then the files found in
        // /Desktop.
        assertEquals(List.of("app:files", "app:browser", "app:terminal", "app:code", "app:notes", "app:calc",
                "app:settings", "app:chronal", "file:Welcome.txt", "file:YouTube.url"),
                icons.stream().map(i -> (String) get(i, "key")).toList());
        // Row 5 is clicked at y = 2 + 39 + 13 * 5 + 6 = 112, and the next assertion shows it is
        // the calculator.
        startApp(5);
        OsWindow calc = top();
        assertInstanceOf(CalculatorApp.class, calc.app);
        assertEquals(130, calc.w);
        assertEquals(150, calc.h);
        int x = calc.x, y = calc.y;
        // Pressing 10 pixels into the title bar and dragging by (50, 20) must move the window by
        // the same offset, so the grab point stays under the cursor.
        mc().clickMouse(x + 10, y + 5, 0);
        mc().dragMouse(x + 60, y + 25, 0);
        mc().releaseMouse(x + 60, y + 25, 0);
        assertEquals(x + 50, calc.x);
        assertEquals(y + 20, calc.y);
        // 24 pixels from the right edge of the title bar is the maximize button; the close button
        // is at 8.
        click(calc.x + calc.w - 24, calc.y + 5);
        assertTrue(calc.maximized);
        assertEquals(os.deskW(), calc.w);
        click(calc.x + calc.w - 8, calc.y + 5);
        assertTrue(os.windows().isEmpty(), "the close button");
        // icons: a double click opens a file by its type; a dragged icon snaps to the grid and is saved
        click(116, 24);
        // The second click on the same spot makes a double click, which opens the file in the
        // editor chosen by its type.
        click(116, 24);
        assertInstanceOf(EditorApp.class, top().app);
        assertEquals("Welcome.txt - Notes", top().app.title());
        // The third flag is the one the Alt+F4 assertion relies on; it is reset right after so
        // later key presses in this test are not read as Alt chords.
        Screen.setModifierKeys(false, false, true);
        // 293 is the GLFW key code for F4.
        key(293);
        Screen.setModifierKeys(false, false, false);
        assertTrue(os.windows().isEmpty(), "Alt+F4");
        click(116, 70);
        click(116, 70);
        assertInstanceOf(BrowserApp.class, top().app);
        click(top().x + top().w - 8, top().y + 5);
        // Dragging an icon from (20, 20) to (96, 20) stores the snapped grid position (96, 4) in
        // the settings, not the raw release point.
        mc().clickMouse(20, 20, 0);
        mc().dragMouse(96, 20, 0);
        mc().releaseMouse(96, 20, 0);
        assertArrayEquals(new int[] {96, 4}, os.state().settings.iconPos("app:files"));
        // the desktop menu: a new text file through the prompt, then Shut down from the start menu
        click(300, 150, 1);
        // Menu entries are 12 pixels tall below a 2-pixel margin, so this clicks the middle of the
        // second entry, the new text file.
        click(310, 150 + 2 + 12 + 6);
        assertEquals("Note.txt", ((TextField) get(top().app, "field")).text);
        // 257 is the GLFW Enter key, which accepts the prefilled name.
        key(257);
        // Reading the server-side storage proves the new file reached the computer's saved drive,
        // not only the client state.
        ComputerStorage storage = ComputerStorage.get(level().m_7654_(), os.state().id);
        assertEquals("", storage.fs().read("/Desktop/Note.txt"));
        // Ten icons before plus the new Note.txt.
        assertEquals(11, ((List<?>) get(os, "icons")).size());
        click(10, 230);
        click(40, 205);
        ComputerBlockEntity be = blockEntity(level(), pc);
        assertFalse(be.isOn());
        // The 30 ticks give the shutdown time to finish and close the screen.
        tick(30);
        assertNull(screen());
    }

    @Test
    void aBlankPromptDoesNothingAndStartMenuListsUserApps() {
        OsScreen os = boot(100_000);
        click(300, 150, 1);
        // The first menu entry, New folder, at 150 + 2 + 6.
        click(310, 150 + 2 + 6);
        assertEquals("New folder", ((TextField) get(top().app, "field")).text);
        // 259 is Backspace; ten presses erase the ten characters of "New folder".
        for (int i = 0; i < 10; i++) key(259);
        type("   ");
        // Enter on a name of only spaces closes the prompt without creating anything.
        key(257);
        assertTrue(os.windows().isEmpty());
        assertEquals(List.of("Welcome.txt", "YouTube.url"), os.state().fs.list("/Desktop"), "no folder from a blank name");
        // 343 is the GLFW left Super key, which toggles the start menu.
        key(343);
        assertTrue((boolean) get(os, "startOpen"));
        key(256);
        assertFalse((boolean) get(os, "startOpen"), "Escape closes the start menu first");
        click(10, 230);
        click(10, 230);
        assertFalse((boolean) get(os, "startOpen"), "the start button closes the open start menu");
        click(10, 230);
        // Eight built-in rows at 13 pixels each after the 41-pixel header, plus a 14-pixel gap
        // before My apps: 2 + 39 + 104 + 14 = 159.
        int firstUserApp = 2 + 39 + 13 * 8 + 14;
        click(50, firstUserApp + 6);
        assertEquals("Clock", top().app.title(), "/Apps/Clock.lua is the first of My apps");
        click(10, 230);
        click(110, 205);
        assertTrue(os.windows().isEmpty(), "Restart closes every window");
        // Restart keeps the very same OsScreen instance open.
        assertTrue(screen() == os);
    }
}
