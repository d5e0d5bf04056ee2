/*
 * Boots the in-game computer screen through OsTest and drives its built-in apps with
 * window-relative clicks and GLFW key codes. Results are checked through private app fields (get),
 * the computer's stored files and settings, and the engine block entity's panel tag. The app
 * indices given to startApp are 0 Files, 1 Browser, 2 Terminal, 3 the code editor, 4 Notes, 5
 * Calculator, 6 Settings and 7 the chronal console. The browser needs a router placed in the
 * world, and wallpaper loads finish asynchronously, so that test awaits them.
 */
package fr.talveno.deltatech.client.os;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.chronal.ChronalEngineBlockEntity;
import fr.talveno.deltatech.chronal.ChronalNetwork;
import fr.talveno.deltatech.chronal.ChronalRegistry;
import fr.talveno.deltatech.client.os.apps.ChronalApp;
import fr.talveno.deltatech.client.os.apps.LuaApp;
import fr.talveno.deltatech.client.os.apps.TerminalApp;
import fr.talveno.deltatech.computer.ComputerStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class AppsTest extends OsTest {

    /**
     * The stored files of the computer with this screen's id, looked up on the server, so
     * assertions see what saving wrote.
     */
    private ComputerStorage storage() {
        return ComputerStorage.get(level().m_7654_(), screen().state().id);
    }

    /**
     * The most recent toast is the last in the list.
     */
    private static String toastText(OsScreen os) {
        List<?> toasts = get(os, "toasts");
        return get(toasts.get(toasts.size() - 1), "message");
    }

    @Test
    void filesAppBrowsesCopiesPastesAndDeletes() {
        boot(100_000);
        startApp(0);
        OsWindow w = top();
        assertEquals("Files - Desktop", w.app.title());
        // The top of the first file row; rows are 14 pixels tall, so row 6 starts 84 below it.
        int rows = w.cy() + 18 + 12;
        click(w.cx() + 10, w.cy() + 18 + 3 + 14 + 6);
        assertEquals("Files - Documents", w.app.title());
        click(w.cx() + 100, rows + 7);
        // Ctrl+C (67) then Ctrl+V (86) in the same folder; the copy is named "Lua API (2).txt".
        ctrl(67);
        ctrl(86);
        assertTrue(storage().fs().isFile("/Documents/Lua API (2).txt"));
        click(w.cx() + 100, rows + 7);
        assertEquals("Lua API (2).txt", get(w.app, "selected"));
        // 261 is Delete, which removes the selected copy.
        key(261);
        assertFalse(storage().fs().exists("/Documents/Lua API (2).txt"));
        key(259);
        assertEquals("Files - Computer", w.app.title(), "Backspace goes up");
        // A right click (button 1) on row 6 opens a context menu; the next click lands in its
        // fifth 12-pixel entry, "Open terminal here", and the terminal's title shows it starts in
        // /.
        click(w.cx() + 100, rows + 14 * 6, 1);
        click(w.cx() + 110, rows + 14 * 6 + 2 + 12 * 4 + 6);
        assertEquals("Terminal - /", top().app.title(), "Open terminal here");
    }

    @Test
    void notesAndCodeStudioSaveAndRun() {
        OsScreen os = boot(100_000);
        startApp(4);
        OsWindow notes = top();
        click(notes.cx() + 20, notes.cy() + 30);
        type("hell!");
        // Shift+Left and then Shift+Right leave the cursor at the end, so Backspace removes only
        // "!" and "o" completes "hello".
        Screen.setModifierKeys(true, false, false);
        key(263);
        key(262);
        Screen.setModifierKeys(false, false, false);
        key(259);
        type("o");
        // Ctrl+S (83) opens a save dialog proposing /Documents/note.txt, and Enter confirms it.
        ctrl(83);
        assertEquals("/Documents/note.txt", ((TextField) get(top().app, "field")).text);
        key(257);
        assertEquals("hello", storage().fs().read("/Documents/note.txt"));
        assertEquals("note.txt - Notes", notes.app.title());
        startApp(3);
        OsWindow code = top();
        click(code.cx() + 20, code.cy() + 30);
        type("print(\"a\")");
        // 294 is F5: the unsaved script first gets a save dialog proposing /Apps/script.lua. After
        // Enter the same window's app becomes a LuaApp showing the run output.
        key(294);
        assertEquals("/Apps/script.lua", ((TextField) get(top().app, "field")).text);
        key(257);
        assertInstanceOf(LuaApp.class, top().app);
        assertEquals(List.of("Running script.lua...", "a"), lines(code.app));
        // Read through the client's state, which holds the saved script too.
        assertEquals("print(\"a\")", os.state().fs.read("/Apps/script.lua"));
    }

    @Test
    void calculatorEvaluatesWithPrecedenceAndReportsErrors() {
        boot(100_000);
        startApp(5);
        OsWindow w = top();
        // Integer results print without a fraction ("1.5*2" gives "3"), division by zero gives
        // "Infinity", and malformed input gives "Error".
        String[][] cases = {{"2+3*4", "14"}, {"(1+2)*3", "9"}, {"-2*3", "-6"}, {"1/0", "Infinity"}, {"2)", "Error"},
                {"2+*3", "Error"}, {"1.5*2", "3"}, {"1/4", "0.25"}};
        for (String[] c : cases) {
            click(w.cx() + 6, w.cy() + 38);
            type(c[0]);
            key(257);
            assertEquals(c[1], get(w.app, "result"), c[0]);
        }
    }

    @Test
    void browserNormalisesAddressesNavigatesAndKeepsBookmarks() {
        OsScreen os = boot(100_000);
        // Serves an empty body at a local URL to act as the homepage.
        String home = serve("/home", new byte[0]);
        os.state().settings.set("homepage", home);
        startApp(1);
        OsWindow w = top();
        // With no router nearby the app creates no browser.
        assertNull(get(w.app, "browser"), "no web engine offline");
        assertEquals("Browser", w.app.title());
        // The router is placed three blocks east of the computer; 20 ticks later the browser
        // exists and shows the homepage.
        router(level(), pc.m_7918_(3, 0, 0));
        tick(20);
        McefBridge browser = get(w.app, "browser");
        assertEquals(home, browser.url());
        int ax = w.cx() + 61;
        String[][] typed = {{"minecraft.net", "https://minecraft.net"}, {"hello world", "https://www.google.com/search?q=hello+world"}};
        for (String[] t : typed) {
            click(ax + 5, w.cy() + 7);
            // End (269) and then Ctrl+Backspace empty the address field before each entry.
            key(269);
            ctrl(259);
            enter(t[0]);
            assertEquals(t[1], browser.url());
        }
        assertEquals("google.com - Browser", w.app.title());
        click(w.cx() + 8, w.cy() + 8);
        assertEquals("https://minecraft.net", browser.url(), "back");
        click(w.cx() + 22, w.cy() + 8);
        assertEquals("https://www.google.com/search?q=hello+world", browser.url(), "forward");
        click(w.cx() + 50, w.cy() + 8);
        assertEquals(home, browser.url(), "home");
        // The right-edge button toggles a bookmark for the current page; after it is added and
        // removed, four bookmarks remain.
        click(w.cx() + w.cw() - 10, w.cy() + 8);
        assertEquals("Added " + home, toastText(os));
        assertTrue(os.state().settings.bookmarks().contains(home));
        click(w.cx() + w.cw() - 10, w.cy() + 8);
        assertEquals("Removed " + home, toastText(os));
        assertEquals(4, os.state().settings.bookmarks().size());
    }

    @Test
    void settingsAppChangesThemeUserNameAndWallpaper() throws IOException {
        OsScreen os = boot(100_000);
        startApp(6);
        OsWindow w = top();
        // The settings content starts 80 pixels in and is 88 narrower than the window.
        int cx = w.cx() + 80, cw = w.cw() - 88;
        mc().render(0);
        // The control at the right edge of the content switches the theme to light.
        click(cx + cw - 17, w.cy() + 23);
        assertEquals("light", os.state().settings.tag().m_128461_("theme"));
        click(w.cx() + 10, w.cy() + 40);
        mc().render(0);
        click(cx + 75, w.cy() + 23);
        ctrl(259);
        enter("Alex");
        assertEquals("Alex", os.state().settings.username());
        startApp(2);
        enter("pwd");
        // The prompt shows the new name in lower case: "alex@delta:/$".
        assertTrue(lines(top().app).contains("alex@delta:/$ pwd"));
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String url = serve("/w.png", png.toByteArray());
        String missing = url.replace("w.png", "none.png");
        // Both the good and the missing image start as "loading" on the first frame; await then
        // waits for one to succeed and the other to fail.
        for (String u : List.of(url, missing)) {
            os.state().settings.set("wallUrl", u);
            os.state().settings.set("wallpaper", "image");
            mc().render(0);
            assertEquals("loading", Wallpaper.status(u));
        }
        await(() -> Wallpaper.status(url).equals("ok") && Wallpaper.status(missing).equals("error"));
    }

    @Test
    void chronalConsoleShowsWhyItCannotConnectAndSendsTheEngineItsControls() {
        boot(100_000);
        startApp(7);
        OsWindow w = top();
        assertInstanceOf(ChronalApp.class, w.app);
        tick(4);
        // Status codes seen here: 0 no control module, 1 no data link, 2 engine not responding, 3
        // once the engine is linked.
        assertEquals(0, (int) get(w.app, "lastStatus"), "NO CONTROL MODULE");
        player.m_20260_(true);
        use(player, pc, Direction.NORTH, new ItemStack(ChronalRegistry.CONTROL_MODULE.get()));
        tick(4);
        assertEquals(1, (int) get(w.app, "lastStatus"), "NO DATA LINK");
        BlockPos engine = pc.m_7918_(3, 0, 0);
        place(level(), engine, block("chronal_rift_engine"));
        ItemStack cable = new ItemStack(ChronalRegistry.DATA_CABLE.get());
        // The cable is used on the computer and then on the engine to link both ends.
        use(player, pc, Direction.NORTH, cable);
        use(player, engine, Direction.UP, cable);
        tick(4);
        assertEquals(3, (int) get(w.app, "lastStatus"));
        ChronalEngineBlockEntity be = blockEntity(level(), engine);
        // The panel is drawn from a 420x252 layout scaled to fit, with the scale clamped to 0.5..2
        // and the result centred. For example, a 630x378 area gives s = 1.5 with no offset.
        float s = Math.max(0.5f, Math.min(2f, Math.min(w.cw() / 420f, w.ch() / 252f)));
        float ox = w.cx() + (w.cw() - 420 * s) / 2f, oy = w.cy() + (w.ch() - 252 * s) / 2f;
        assertFalse(be.panelTag().m_128471_("Unlocked"));
        // (165, 60) in layout units is the lever; while the panel is locked the click changes
        // nothing.
        click(ox + 165 * s, oy + 60 * s);
        assertEquals(0, be.panelTag().m_128451_("Lever"), "a locked panel sends nothing");
        CompoundTag panel = new CompoundTag();
        panel.m_128379_("Unlocked", true);
        panel.m_128385_("Sliders", new int[] {0, 0, 40, 0});
        // The server sends an unlocked panel with slider 2 at 40, after which the lever click
        // takes effect.
        ChronalNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ChronalNetwork.StatePacket(pc, 3, panel));
        click(ox + 165 * s, oy + 60 * s);
        assertEquals(1, be.panelTag().m_128451_("Lever"), "the lever is pulled down");
        ChronalNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ChronalNetwork.StatePacket(pc, 3, panel));
        // One scroll step at (205, 140) raises slider 2 by one, from 40 to 41.
        mc().scrollMouse(ox + 205 * s, oy + 140 * s, 1);
        assertArrayEquals(new int[] {0, 0, 41, 0}, be.panelTag().m_128465_("Sliders"), "slider 2 steps from 40 to 41");
        // Replacing the engine with Blocks.f_50016_ turns the status into 2.
        place(level(), engine, Blocks.f_50016_);
        tick(4);
        assertEquals(2, (int) get(w.app, "lastStatus"), "ENGINE NOT RESPONDING");
    }
}
