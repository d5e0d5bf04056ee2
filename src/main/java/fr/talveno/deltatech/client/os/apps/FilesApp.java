/*
 * A file manager window over the OS state's VirtualFs. It has a toolbar with back, up, new-folder
 * and new-file buttons, a sidebar of fixed places, a scrollable list of the current directory and
 * a status bar showing storage usage. navigate changes folders and pushes the old path onto a back
 * history. Selection, double-click timing and scroll belong to each window, while the static
 * copy/cut clipboard is shared by every FilesApp. Changes go through os.state() and are followed
 * by os.refreshIcons(). render and mouseClicked recompute the same geometry, so both need matching
 * changes.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.computer.VirtualFs;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** File manager: sidebar, toolbar, path bar, file list, clipboard and context menus. */
public class FilesApp extends OsApp {

    /**
     * Static, so a copy or cut in one window can be pasted in another. It holds a full path, and
     * the cut flag decides between move and copy.
     */
    private static String clipboard;
    private static boolean clipboardCut;

    /**
     * Pairs of label and absolute path. A place is highlighted only when its path equals the
     * current path exactly.
     */
    private static final String[][] PLACES = {
            {"Desktop", "/Desktop"}, {"Documents", "/Documents"}, {"Pictures", "/Pictures"},
            {"Apps", "/Apps"}, {"Computer", "/"}
    };
    private static final int SIDEBAR = 70;
    /**
     * Row height used for sidebar spacing, list rows, hit-testing and scroll bounds.
     */
    private static final int ROW = 14;

    private String path;
    private final Deque<String> history = new ArrayDeque<>();
    private String selected;            // selected entry name in current path
    /**
     * Pixel offset of the list, kept between 0 and the overflow by mouseScrolled.
     */
    private float scroll;
    /**
     * Time of the last single click, used together with selected to detect a double click.
     */
    private long lastClick;

    public FilesApp(String path) {
        this.path = path;
    }

    @Override public String title() { return "Files - " + (path.equals("/") ? "Computer" : VirtualFs.name(path)); }
    @Override public int icon() { return 14; }
    @Override public int preferredWidth() { return 300; }
    @Override public int preferredHeight() { return 190; }

    private VirtualFs fs() { return os.state().fs; }

    private void navigate(String next) {
        // Non-directories are ignored, so history only records real moves.
        if (!fs().isDir(next)) return;
        history.push(path);
        path = VirtualFs.normalize("/", next);
        // Selection and scroll belong to the old directory, so both are reset.
        selected = null;
        scroll = 0;
    }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        Font f = Ui.font();
        // Toolbar
        Ui.rect(g, x, y, w, 18, t.windowAlt);
        // The last two entries are not drawn as text; they appear as folder and file icons with a
        // plus sign.
        String[] tools = {"\u2190", "\u2191", "+", "+"};   // back, up, new folder, new file (icons)
        int[] tw = {14, 14, 22, 22};
        int tx = x + 3;
        for (int i = 0; i < tools.length; i++) {
            boolean hover = Ui.inside(mx, my, tx, y + 2, tw[i], 14);
            if (hover) Ui.round(g, tx, y + 2, tw[i], 14, t.hover);
            if (i >= 2) {
                Ui.icon(g, i == 2 ? 0 : 1, tx + 2, y + 4, 10); // folder / file glyphs
                g.m_280056_(f, "+", tx + 14, y + 5, t.accent, false);
            } else g.m_280056_(f, tools[i], tx + (tw[i] - f.m_92895_(tools[i])) / 2, y + 5, t.text, false);
            tx += tw[i] + 2;
        }
        // The path field fills whatever width is left after the four buttons.
        Ui.round(g, tx + 2, y + 2, w - (tx - x) - 6, 14, t.field);
        Ui.text(g, path, tx + 6, y + 5, w - (tx - x) - 14, t.text);

        int top = y + 18;
        // The list height leaves out the 18 px toolbar and the 12 px status bar.
        int listH = h - 18 - 12;
        // Sidebar
        Ui.rect(g, x, top, SIDEBAR, listH, t.windowAlt);
        int py = top + 3;
        for (String[] place : PLACES) {
            boolean active = path.equals(place[1]);
            boolean hover = Ui.inside(mx, my, x + 2, py, SIDEBAR - 4, 13);
            if (active || hover)
                Ui.round(g, x + 2, py, SIDEBAR - 4, 13, active ? OsTheme.alpha(t.accent, 90) : t.hover);
            Ui.icon(g, place[1].equals("/") ? 14 : 0, x + 4, py + 1, 11);
            Ui.text(g, place[0], x + 17, py + 3, SIDEBAR - 20, t.text);
            py += ROW;
        }
        // List
        int lx = x + SIDEBAR + 1, lw = w - SIDEBAR - 1;
        Ui.rect(g, lx, top, lw, 11, t.window);
        g.m_280056_(f, "Name", lx + 20, top + 2, t.subtext, false);
        // The Size and Modified columns appear only when the list is wider than 200 px, and the
        // name column narrows to make room for them.
        if (lw > 200) {
            g.m_280056_(f, "Size", lx + lw - 110, top + 2, t.subtext, false);
            g.m_280056_(f, "Modified", lx + lw - 62, top + 2, t.subtext, false);
        }
        List<String> entries = fs().list(path);
        int rowsTop = top + 12;
        int rowsH = listH - 12;
        // Paired with the m_280618_ call after the loop. Rows scrolled out of view are also
        // skipped by the check below.
        g.m_280588_(lx, rowsTop, lx + lw, rowsTop + rowsH);
        SimpleDateFormat date = new SimpleDateFormat("dd/MM HH:mm");
        for (int i = 0; i < entries.size(); i++) {
            // A row's y is its index times ROW minus the scroll. With scroll=20, row i=2 sits 8 px
            // below rowsTop.
            int ry = rowsTop + i * ROW - (int) scroll;
            // Rows lying entirely outside the visible band are skipped.
            if (ry + ROW < rowsTop || ry > rowsTop + rowsH) continue;
            String name = entries.get(i);
            String full = VirtualFs.normalize(path, name);
            boolean dir = fs().isDir(full);
            boolean hover = Ui.inside(mx, my, lx, ry, lw, ROW);
            if (name.equals(selected)) Ui.rect(g, lx, ry, lw, ROW, OsTheme.alpha(t.accent, 90));
            else if (hover) Ui.rect(g, lx, ry, lw, ROW, t.hover);
            Ui.icon(g, Ui.iconFor(name, dir), lx + 4, ry + 1, 12);
            Ui.text(g, name, lx + 20, ry + 3, lw > 200 ? lw - 135 : lw - 24, t.text);
            if (lw > 200) {
                // Folders show their direct child count, and files show their size formatted by
                // Ui.size.
                g.m_280056_(f, dir ? fs().list(full).size() + " items" : Ui.size(fs().fileSize(full)),
                        lx + lw - 110, ry + 3, t.subtext, false);
                long m = fs().modified(full);
                // A non-positive modification time is left blank.
                if (m > 0) g.m_280056_(f, date.format(new Date(m)), lx + lw - 62, ry + 3, t.subtext, false);
            }
        }
        if (entries.isEmpty())
            g.m_280137_(f, "This folder is empty", lx + lw / 2, rowsTop + 20, t.subtext);
        g.m_280618_();

        // Status bar
        int sy = y + h - 12;
        Ui.rect(g, x, sy, w, 12, t.windowAlt);
        g.m_280056_(f, entries.size() + " items", x + 4, sy + 2, t.subtext, false);
        int usage = fs().usage();
        int barW = 70;
        int bx = x + w - barW - 60;
        Ui.rect(g, bx, sy + 4, barW, 4, t.border);
        // Usage fills the bar as a fraction of 512 KiB, capped at full. For example, 128 KiB fills
        // 17 of 70 px.
        Ui.rect(g, bx, sy + 4, (int) (barW * Math.min(1.0, usage / (double) (512 * 1024))), 4, t.accent);
        g.m_280056_(f, Ui.size(usage), x + w - 56, sy + 2, t.subtext, false);
    }

    // ----------------------------------------------------------------- actions

    private void newFolder() {
        // The prompt is prefilled with a unique name, and the callback creates the typed name
        // under the current path.
        os.prompt("New folder", "Folder name", fs().uniqueName(path, "New folder", ""),
                n -> { os.state().mkdir(VirtualFs.normalize(path, n)); os.refreshIcons(); });
    }

    private void newFile(boolean lua) {
        os.prompt(lua ? "New Lua app" : "New file", "File name",
                fs().uniqueName(path, lua ? "app" : "file", lua ? ".lua" : ".txt"), n -> {
                    String full = VirtualFs.normalize(path, n);
                    os.state().write(full, lua
                            ? "-- My DeltaOS app\napp.setTitle(\"My App\")\napp.setSize(220, 140)\n\n"
                            + "local clicks = 0\n\n"
                            + "function onDraw()\n"
                            + "  gfx.clear(0x1E2430)\n"
                            + "  gfx.text(\"Hello from Lua!\", 10, 10, 0xFFFFFF)\n"
                            + "  gfx.text(\"Clicks: \" .. clicks, 10, 24, 0x7FE8FF)\n"
                            + "  gfx.rect(10, 40, 80, 16, 0x3FB6C8)\n"
                            + "  gfx.text(\"Click me\", 24, 44, 0xFFFFFF)\n"
                            + "end\n\n"
                            + "function onMouse(x, y, button)\n"
                            + "  if x >= 10 and x < 90 and y >= 40 and y < 56 then\n"
                            + "    clicks = clicks + 1\n"
                            + "    sound.play(\"minecraft:block.note_block.pling\", 1, 1 + clicks % 12 / 12)\n"
                            + "  end\n"
                            + "end\n" : "");
                    os.refreshIcons();
                    os.open(new EditorApp(full, lua));
                });
    }

    private void paste() {
        // A clipboard path that no longer exists, for example one deleted since copying, is
        // ignored.
        if (clipboard == null || !fs().exists(clipboard)) return;
        String name = VirtualFs.name(clipboard);
        // Only files have their extension split off, so the unique target name keeps it. Pasting
        // notes.txt asks uniqueName for base "notes" and suffix ".txt".
        String dot = name.contains(".") && !fs().isDir(clipboard) ? name.substring(name.lastIndexOf('.')) : "";
        String base = dot.isEmpty() ? name : name.substring(0, name.length() - dot.length());
        String target = VirtualFs.normalize(path, fs().uniqueName(path, base, dot));
        // Cut moves and copy copies. A failure is reported, and a cut clipboard is cleared
        // afterwards either way.
        boolean ok = clipboardCut
                ? os.state().move(clipboard, target) : os.state().copy(clipboard, target);
        if (!ok) os.notify("Files", "Could not paste (storage full?)", 15);
        if (clipboardCut) clipboard = null;
        os.refreshIcons();
    }

    private void contextFile(double mx, double my, String full) {
        // The case-insensitive extension check picks both the editor mode and the menu label.
        boolean lua = full.toLowerCase().endsWith(".lua");
        os.menu(mx, my,
                "Open", (Runnable) () -> open(full),
                lua ? "Edit code" : "Open with editor", (Runnable) () -> os.open(new EditorApp(full, lua)),
                "Copy", (Runnable) () -> { clipboard = full; clipboardCut = false; },
                "Cut", (Runnable) () -> { clipboard = full; clipboardCut = true; },
                "Rename", (Runnable) () -> os.prompt("Rename", "New name", VirtualFs.name(full),
                        n -> { if (!os.state().move(full, VirtualFs.normalize(VirtualFs.parent(full), n)))
                            os.notify("Files", "A file with this name already exists", 15);
                            os.refreshIcons(); }),
                "Delete", (Runnable) () -> { os.state().delete(full); selected = null; os.refreshIcons(); });
    }

    private void open(String full) {
        // Folders open in place, and anything else is passed to os.openPath.
        if (fs().isDir(full)) navigate(full);
        else os.openPath(full);
    }

    // ------------------------------------------------------------------ input

    @Override
    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
        int tx = x + 3;
        // Must match the widths used in render.
        int[] tw = {14, 14, 22, 22};
        for (int i = 0; i < 4; i++) {
            if (Ui.inside(mx, my, tx, y + 2, tw[i], 14)) {
                os.click();
                switch (i) {
                    // Back pops history directly instead of calling navigate, so it pushes no new
                    // entry and leaves scroll unchanged.
                    case 0 -> { if (!history.isEmpty()) { path = history.pop(); selected = null; } }
                    case 1 -> navigate(VirtualFs.parent(path));
                    case 2 -> newFolder();
                    // The fourth button creates a plain text file; Lua files are offered only from
                    // the context menu.
                    default -> newFile(false);
                }
                return true;
            }
            tx += tw[i] + 2;
        }
        int top = y + 18;
        int py = top + 3;
        for (String[] place : PLACES) {
            if (Ui.inside(mx, my, x + 2, py, SIDEBAR - 4, 13)) {
                os.click();
                navigate(place[1]);
                return true;
            }
            py += ROW;
        }
        // List area
        int lx = x + SIDEBAR + 1;
        int lw = w - SIDEBAR - 1;
        int rowsTop = top + 12;
        // Clicks outside the rows band are consumed without effect. h - 18 - 24 equals listH minus
        // the 12 px header.
        if (!Ui.inside(mx, my, lx, rowsTop, lw, h - 18 - 24)) return true;
        List<String> entries = fs().list(path);
        // The row index adds the scroll back in. A click 30 px below rowsTop with scroll=12 gives
        // (30+12)/14 = 3.
        int index = (int) ((my - rowsTop + scroll) / ROW);
        if (index >= 0 && index < entries.size()) {
            String name = entries.get(index);
            String full = VirtualFs.normalize(path, name);
            // A right click selects the row and opens its menu without changing double-click
            // timing.
            if (button == 1) {            // context menu on entry
                selected = name;
                contextFile(mx, my, full);
                return true;
            }
            long now = System.currentTimeMillis();
            // A second click on the same row within 350 ms opens it. Resetting lastClick stops a
            // third click from counting as another double click.
            if (name.equals(selected) && now - lastClick < 350) {
                os.click();
                open(full);
                lastClick = 0;
            } else {
                selected = name;
                lastClick = now;
            }
        } else {
            // Clicking empty space clears the selection. A right click there opens the folder
            // menu, whose Paste entry stays even when the clipboard is empty.
            selected = null;
            if (button == 1)
                os.menu(mx, my,
                        "New folder", (Runnable) this::newFolder,
                        "New text file", (Runnable) () -> newFile(false),
                        "New Lua app", (Runnable) () -> newFile(true),
                        clipboard != null ? "Paste" : "Paste (empty)", (Runnable) this::paste,
                        "Open terminal here", (Runnable) () -> os.open(new TerminalApp(path)));
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        int total = fs().list(path).size() * ROW;
        // Each wheel step moves two rows, clamped between 0 and the content height minus the
        // visible height (h - 42). For example, 20 entries at h=190 allow up to 280-148 = 132 px.
        scroll = (float) Math.max(0, Math.min(Math.max(0, total - (h - 42)), scroll - delta * ROW * 2));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Without a selection, only Backspace is handled, and it goes up one folder.
        if (selected == null) {
            if (key == 259) { navigate(VirtualFs.parent(path)); return true; }   // backspace = up
            return false;
        }
        String full = VirtualFs.normalize(path, selected);
        switch (key) {
            // Enter (257, or 335 on the keypad) opens the selection, and Backspace still goes up
            // even when something is selected.
            case 257, 335 -> { open(full); return true; }
            case 259 -> { navigate(VirtualFs.parent(path)); return true; }
            case 261 -> { os.state().delete(full); selected = null; os.refreshIcons(); return true; } // delete
            case 291 -> { contextFile(0, 0, full); return true; }                                   // F2 = context menu
            default -> {
                // While Screen.m_96637_() is true, GLFW codes 67, 88 and 86 (C, X and V) copy, cut
                // or paste the same way as the context menu.
                if (Screen.m_96637_()) {
                    if (key == 67) { clipboard = full; clipboardCut = false; return true; }
                    if (key == 88) { clipboard = full; clipboardCut = true; return true; }
                    if (key == 86) { paste(); return true; }
                }
                return false;
            }
        }
    }
}
