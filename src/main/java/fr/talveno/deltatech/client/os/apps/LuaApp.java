/*
 * Loads a Lua script from the virtual file system in init, runs it, and then forwards lifecycle
 * and input events to Lua handlers named onStart, onUpdate, onMouse, onKey and so on through
 * LuaRuntime. The script talks back through the Host callbacks print, setTitle, setSize and close.
 * The runtime stays null until init runs, so every event path checks it first. render shows the
 * script's own drawing, or the runtime's error text once the runtime is dead.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.client.os.lua.LuaRuntime;
import fr.talveno.deltatech.computer.VirtualFs;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.luaj.vm2.LuaValue;
import org.lwjgl.glfw.GLFW;

/** A user-written <b>app</b>: a Lua script that draws into its window and receives input. */
public class LuaApp extends OsApp implements LuaRuntime.Host {

    private final String path;
    private final EditorApp console;
    private LuaRuntime runtime;
    private String title;
    /**
     * Defaults until the script calls setSize, which overwrites both with its clamped size plus a
     * fixed allowance.
     */
    private int prefW = 240, prefH = 160;
    /**
     * System.nanoTime of the previous update, used to compute the seconds passed to onUpdate.
     */
    private long lastTick;
    /**
     * Set by close(); the next tick acts on it and closes the window.
     */
    private boolean closing;

    public LuaApp(String path, EditorApp console) {
        this.path = path;
        this.console = console;
        String n = VirtualFs.name(path);
        // The default title is the file name without ".lua", so "game.lua" becomes "game".
        this.title = n.endsWith(".lua") ? n.substring(0, n.length() - 4) : n;
    }

    @Override public String title() { return title; }
    @Override public int icon() { return 9; }
    @Override public int preferredWidth() { return prefW; }
    @Override public int preferredHeight() { return prefH; }
    @Override public int minWidth() { return 60; }
    @Override public int minHeight() { return 40; }

    @Override
    public void init() {
        String code = os.state().fs.read(path);
        runtime = new LuaRuntime(os, this, VirtualFs.parent(path));
        // The runtime is created before this check, so when the file is missing the event handlers
        // and render still get a non-null runtime; only run and onStart are skipped.
        if (code == null) { print("§cFile not found: " + path); return; }
        runtime.run(code, VirtualFs.name(path));
        runtime.call("onStart");
        // Stamped after onStart, so the first onUpdate's dt leaves out load and start-up time.
        lastTick = System.nanoTime();
    }

    @Override public void print(String msg) {
        if (console != null) {
            // A leading "§c" marks an error: the prefix is stripped, the text is logged in red,
            // and a crash notification is raised even when there is no console.
            boolean err = msg.startsWith("§c");
            console.log(err ? msg.substring(2) : msg, err ? 0xFF6A6A : 0xD8E0EA);
        }
        if (msg.startsWith("§c")) os.notify(title + " crashed", msg.substring(2), 15);
    }

    /**
     * Titles longer than 40 characters are cut to their first 40.
     */
    @Override public void setTitle(String t) { this.title = t.length() > 40 ? t.substring(0, 40) : t; }

    @Override
    public void setSize(int w, int h) {
        // For example, setSize(1000, 20) gives prefW = 800 + 2 = 802 and prefH = 40 + 15 = 55; an
        // open window is then also capped at the desk size.
        this.prefW = Math.max(60, Math.min(800, w)) + 2;
        this.prefH = Math.max(40, Math.min(600, h)) + 15;
        if (window != null) { window.w = Math.min(os.deskW(), prefW); window.h = Math.min(os.deskH(), prefH); }
    }

    @Override public void close() { closing = true; }

    @Override
    public void tick() {
        if (closing) { os.close(window); return; }
        if (runtime == null) return;
        runtime.tick();
        long now = System.nanoTime();
        // Nanoseconds to seconds, so a gap of 16,666,667 ns gives a dt of about 0.0167.
        double dt = (now - lastTick) / 1_000_000_000D;
        lastTick = now;
        runtime.call("onUpdate", LuaValue.valueOf(dt));
    }

    /**
     * onClose is sent only to a runtime that is still alive.
     */
    @Override public void onClose() { if (runtime != null && !runtime.dead()) runtime.call("onClose"); }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        g.m_280509_(x, y, x + w, y + h, t.dark ? 0xFF14171D : 0xFFF4F6F9);
        if (runtime == null) return;

        if (runtime.dead()) {                       // "This app stopped working"
            Font f = Ui.font();
            Ui.icon(g, 15, x + 6, y + 6, 16);
            g.m_280056_(f, "This app stopped working", x + 26, y + 8, t.text, false);
            int yy = y + 28;
            // The error text is wrapped to the window width minus 12 px of margin.
            for (FormattedCharSequence line : f.m_92923_(Component.m_237113_(runtime.error()), w - 12)) {
                // Lines are 10 px apart; wrapping stops once a line would start within 10 px of
                // the bottom edge.
                if (yy > y + h - 10) break;
                g.m_280649_(f, line, x + 6, yy, 0xFFFF7070, false);
                yy += 10;
            }
            return;
        }
        g.m_280168_().m_85836_();
        // runtime.draw gets only w and h; this shift of the pose by x, y supplies the window's
        // offset.
        g.m_280168_().m_252880_(x, y, 0.0F);
        runtime.draw(g, w, h);
        g.m_280168_().m_85849_();
    }

    @Override public boolean mouseClicked(double mx, double my, int b, int x, int y, int w, int h) {
        // Coordinates become window-local integers and the button number becomes 1-based, so GLFW
        // button 0 arrives as 1.
        if (runtime != null) runtime.call("onMouse", LuaValue.valueOf((int) mx - x), LuaValue.valueOf((int) my - y), LuaValue.valueOf(b + 1));
        return true;
    }
    @Override public boolean mouseReleased(double mx, double my, int b, int x, int y, int w, int h) {
        if (runtime != null) runtime.call("onMouseUp", LuaValue.valueOf((int) mx - x), LuaValue.valueOf((int) my - y), LuaValue.valueOf(b + 1));
        return true;
    }
    @Override public boolean mouseDragged(double mx, double my, int b, double dx, double dy, int x, int y, int w, int h) {
        if (runtime != null) runtime.call("onDrag", LuaValue.valueOf((int) mx - x), LuaValue.valueOf((int) my - y), LuaValue.valueOf(b + 1));
        return true;
    }
    @Override public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        // Only the scroll delta is passed, with no pointer position.
        if (runtime != null) runtime.call("onScroll", LuaValue.valueOf(delta));
        return true;
    }
    @Override public void mouseMoved(double mx, double my, int x, int y, int w, int h) {
        if (runtime != null && runtime.has("onMove"))
            runtime.call("onMove", LuaValue.valueOf((int) mx - x), LuaValue.valueOf((int) my - y));
    }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (runtime != null && runtime.has("onKey")) {
            runtime.call("onKey", LuaValue.valueOf(key), LuaValue.valueOf(LuaRuntime.keyName(key)));
            // The key counts as handled except Escape, which the script sees but which still
            // passes on; without onKey, false is returned.
            return key != GLFW.GLFW_KEY_ESCAPE;
        }
        return false;
    }
    @Override public boolean keyReleased(int key, int scan, int mods) {
        if (runtime != null && runtime.has("onKeyUp"))
            runtime.call("onKeyUp", LuaValue.valueOf(key), LuaValue.valueOf(LuaRuntime.keyName(key)));
        // Key releases are always reported as handled, whether or not onKeyUp exists.
        return true;
    }
    @Override public boolean charTyped(char ch, int mods) {
        // A typed character is consumed only when the script defines onChar.
        if (runtime != null && runtime.has("onChar")) { runtime.call("onChar", LuaValue.valueOf(String.valueOf(ch))); return true; }
        return false;
    }
}
