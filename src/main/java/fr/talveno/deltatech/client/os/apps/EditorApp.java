/*
 * A text editor window backed by a TextArea, working in plain note mode or code mode depending on
 * the code flag given at construction. init loads the file at path from the OS state's file
 * system, and saving writes the area's text back through the OS state. Code mode adds Run and
 * Console tools. run saves first, then clears and writes to the console, then opens a LuaApp that
 * receives this editor. render and mouseClicked repeat the same toolbar and console geometry, so
 * they must change together.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.TextArea;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.computer.VirtualFs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Notes / Code studio: a text editor that is either the plain notepad or the
 * Lua studio (code mode: console panel + Run button that opens a LuaApp).
 * Keyboard: Ctrl+S save, F5 run (code mode).
 */
public class EditorApp extends OsApp {

    private String path;            // null = unsaved new file
    /**
     * Fixed for the window's lifetime. It selects the toolbar, icon, default size and save folder.
     */
    private final boolean code;
    /**
     * Created in init. title is the only method here that tolerates a null area.
     */
    private TextArea area;
    /**
     * The color is stored as decimal text and parsed back in render.
     */
    private final List<String[]> console = new ArrayList<>();   // [text, color]
    private boolean showConsole;

    public EditorApp(String path, boolean code) {
        this.path = path;
        this.code = code;
    }

    @Override
    public void init() {
        String content = path == null ? "" : os.state().fs.read(path);
        // A missing file, where read returns null, opens as empty text.
        area = new TextArea(content == null ? "" : content, code);
    }

    @Override
    public String title() {
        String name = path == null ? "Untitled" : VirtualFs.name(path);
        return (area != null && area.modified ? "* " : "") + name + (code ? " - Code Studio" : " - Notes");
    }

    @Override
    public int icon() { return code ? 13 : 6; }

    @Override
    public int preferredWidth() { return code ? 330 : 260; }

    @Override
    public int preferredHeight() { return code ? 210 : 180; }

    /** Append lines to the output console and reveal it. */
    public void log(String text, int color) {
        // Multi-line text becomes one entry per line, and the buffer is capped at 200 entries by
        // dropping the oldest.
        for (String l : text.split("\n")) console.add(new String[]{l, String.valueOf(color)});
        while (console.size() > 200) console.remove(0);
        showConsole = true;
    }

    private String[] tools() {
        return code ? new String[]{"Save", "Save as", "Run \u25B6", "Console"}
                    : new String[]{"Save", "Save as"};
    }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        Font f = Ui.font();
        Ui.rect(g, x, y, w, 16, t.windowAlt);
        int tx = x + 3;
        for (String tool : tools()) {
            // Each tool button is its measured label plus 10 px, with 3 px gaps between buttons.
            // mouseClicked walks the same sequence to hit-test.
            int tw = f.m_92895_(tool) + 10;
            boolean primary = tool.startsWith("Run");
            Ui.button(g, t, tx, y + 2, tw, 12, tool, mx, my, primary);
            tx += tw + 3;
        }
        // The cursor position is stored 0-based and shown 1-based.
        String info = "Ln " + (area.line + 1) + ", Col " + (area.col + 1);
        g.m_280056_(f, info, x + w - f.m_92895_(info) - 5, y + 4, t.subtext, false);

        // The console takes a third of the height, capped at 60 px, and only in code mode while
        // shown. For example, h=210 gives 60 and h=150 gives 50.
        int consoleH = (code && showConsole) ? Math.min(60, h / 3) : 0;
        area.render(g, t, x, y + 16, w, h - 16 - consoleH, time);

        if (consoleH > 0) {
            int cy = y + h - consoleH;
            Ui.rect(g, x, cy, w, consoleH, t.dark ? 0xFF0A0C10 : 0xFFF0F2F5);
            Ui.rect(g, x, cy, w, 1, t.border);
            g.m_280056_(f, "Output", x + 4, cy + 2, t.subtext, false);
            g.m_280056_(f, "\u2715", x + w - 10, cy + 2, t.subtext, false);
            // Lines sit 9 px apart below a 12 px header. start picks the newest lines that fit, so
            // consoleH=60 shows the last 5 entries.
            int lines = (consoleH - 12) / 9;
            int start = Math.max(0, console.size() - lines);
            // Stored colors have no alpha byte, so the top byte is forced to full opacity before
            // drawing.
            for (int i = start; i < console.size(); i++)
                Ui.text(g, console.get(i)[0], x + 4, cy + 12 + (i - start) * 9, w - 8,
                        0xFF000000 | Integer.parseInt(console.get(i)[1]));
        }
    }

    private void save(Runnable after) {
        // An unsaved file goes through saveAs, which calls save again once a path is chosen.
        if (path == null) { saveAs(after); return; }
        // A false result from write is reported as full storage. after runs only on success, so
        // Run does nothing when saving fails.
        if (os.state().write(path, area.text())) {
            area.modified = false;
            os.refreshIcons();
            if (after != null) after.run();
        } else os.notify("Save failed", "Storage is full", 15);
    }

    private void saveAs(Runnable after) {
        String folder = code ? "/Apps" : "/Documents";
        String def = path == null
                ? os.state().fs.uniqueName(folder, code ? "script" : "note", code ? ".lua" : ".txt")
                : VirtualFs.name(path);
        os.prompt("Save as", "Path (folder " + folder + ")", path == null ? folder + "/" + def : path, p -> {
            // The entered text is resolved against the mode's folder, and then save runs with the
            // original callback.
            path = VirtualFs.normalize(folder, p);
            save(after);
        });
    }

    private void run() {
        // Running always saves first. The console is reset and the LuaApp opened only after the
        // save succeeds.
        save(() -> {
            console.clear();
            log("Running " + VirtualFs.name(path) + "...", 0x7FE8FF);
            os.open(new LuaApp(path, this));
        });
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
        Font f = Ui.font();
        int tx = x + 3;
        for (String tool : tools()) {
            int tw = f.m_92895_(tool) + 10;
            if (Ui.inside(mx, my, tx, y + 2, tw, 12)) {
                os.click();
                switch (tool) {
                    case "Save" -> save(null);
                    case "Save as" -> saveAs(null);
                    case "Run \u25B6" -> run();
                    case "Console" -> showConsole = !showConsole;
                }
                return true;
            }
            tx += tw + 3;
        }
        // Recomputed exactly as in render so the close hit box lines up with the drawn console.
        int consoleH = (code && showConsole) ? Math.min(60, h / 3) : 0;
        // The 12x11 box covers the ✕ drawn at the console's top-right corner.
        if (consoleH > 0 && Ui.inside(mx, my, x + w - 12, y + h - consoleH, 12, 11)) {
            showConsole = false;
            return true;
        }
        // Focus is set when the area accepts the click and otherwise kept as it was, so clicks
        // elsewhere do not clear it.
        area.focused = area.click(mx, my, button, x, y + 16, w, h - 16 - consoleH) || area.focused;
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy, int x, int y, int w, int h) {
        area.drag(mx, my, x, y + 16);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button, int x, int y, int w, int h) {
        area.release();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        area.scroll(delta);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (Screen.m_96637_() && key == 83) { save(null); return true; }          // ⌘/Ctrl + S
        if (key == 294 && code) { run(); return true; }                           // F5
        if (key == 256) return false;                                             // don't eat Escape
        // All other keys go to the text area, and its return value decides whether the key is
        // consumed.
        return area.key(key, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        return area.charTyped(c);
    }
}
