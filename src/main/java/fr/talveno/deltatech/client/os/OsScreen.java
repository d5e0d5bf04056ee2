/*
 * Runs a small desktop inside a Screen subclass. It keeps a list of OsWindow objects whose order
 * is the stacking order, plus desktop icons built from the builtins and the /Desktop entries of
 * the shared OsState file system, a taskbar, a start panel, a wifi popup, a context menu and
 * toasts. m_88315_ draws these in fixed layers, and each press handler repeats the drawing
 * geometry so its hit tests match what is on screen. Presses go to overlays first, then the
 * taskbar, then the topmost window under the cursor, then the desktop; drags and keys go to the
 * focused window, which is the last non-minimized one. m_86600_ advances the tick counter that
 * drives the boot splash, toast expiry, settings flushes and the shutdown countdown.
 */
package fr.talveno.deltatech.client.os;

import fr.talveno.deltatech.client.os.apps.BrowserApp;
import fr.talveno.deltatech.client.os.apps.CalculatorApp;
import fr.talveno.deltatech.client.os.apps.ChronalApp;
import fr.talveno.deltatech.client.os.apps.EditorApp;
import fr.talveno.deltatech.client.os.apps.FilesApp;
import fr.talveno.deltatech.client.os.apps.LuaApp;
import fr.talveno.deltatech.client.os.apps.PromptApp;
import fr.talveno.deltatech.client.os.apps.SettingsApp;
import fr.talveno.deltatech.client.os.apps.TerminalApp;
import fr.talveno.deltatech.computer.ComputerNetwork;
import fr.talveno.deltatech.computer.VirtualFs;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * DeltaOS desktop. Draws the wallpaper, desktop icons, open windows and the
 * taskbar, and hands input to the focused app.
 */
public class OsScreen extends Screen {
    /** Taskbar height in pixels. */
    public static final int TASKBAR = 18;

    /** One launchable app. */
    public record Builtin(String id, String name, int icon, Supplier<OsApp> factory) {}

    /**
     * time holds the tick count when the toast was added: m_86600_ drops the toast 120 ticks
     * later, and renderToasts uses its age for the slide-in and fade-out.
     */
    private record Toast(String title, String message, int icon, long time) {}

    /**
     * A label of exactly "-" is drawn as a divider line and is skipped when clicked, so its action
     * never runs.
     */
    private record MenuItem(String label, Runnable action) {}

    /**
     * key is "app:" plus the builtin id or "file:" plus the file name, and selection and saved
     * drop positions are looked up by it. path is null for built-in apps, which gives them a
     * one-item right-click menu.
     */
    private record DesktopIcon(String key, String label, int icon, Runnable open,
            String path) {}

    private final OsState state;
    /**
     * List order is the stacking order: the last element is on top, and focus() moves a window to
     * the end.
     */
    private final List<OsWindow> windows = new ArrayList<>();
    /**
     * Holds at most 4 entries, because notify drops the oldest one when a fifth arrives.
     */
    private final List<Toast> toasts = new ArrayList<>();
    private final List<Builtin> builtins = new ArrayList<>();
    /**
     * Replaced as a whole by refreshIcons. An icon's index here sets its slot in the automatic
     * column layout.
     */
    private List<DesktopIcon> icons = new ArrayList<>();

    private OsTheme theme;
    /**
     * Reset to 0 by restart, which replays the boot splash.
     */
    private int ticks;
    /**
     * Set on every render call, so time() moves smoothly between ticks.
     */
    private float partial;

    private boolean startOpen;
    /**
     * null while no context menu is open; clickMenu sets it back to null on any press.
     */
    private List<MenuItem> menu;
    private int menuX;
    private int menuY;
    /**
     * At most one of dragging and resizing is set by a press, and both are cleared on release.
     */
    private OsWindow dragging;
    private OsWindow resizing;
    /**
     * Shared by window drags and icon drags; only one kind of drag is active at a time.
     */
    private int dragOffX;
    private int dragOffY;

    /**
     * While set, this icon is drawn at iconDragX/iconDragY instead of its computed position.
     */
    private DesktopIcon draggingIcon;
    private int iconDragX;
    private int iconDragY;
    /**
     * Release saves a new position only when the icon actually moved, so a plain click never pins
     * an icon.
     */
    private boolean iconMoved;
    private String selectedIcon;
    /**
     * Set to 0 after a double click, so a third quick click starts a new pair instead of opening
     * again.
     */
    private long lastIconClick;
    /**
     * -1 means no countdown is running. While it is 0 or more, presses are swallowed and the dark
     * fade is drawn.
     */
    private int shutdownTicks = -1;

    private boolean bootDone;
    private boolean wifiPopup;

    /**
     * The order of the builtins added here is the order of the start panel rows and of the first
     * desktop icons.
     */
    public OsScreen(OsState state) {
        super(Component.m_237113_("DeltaOS"));
        this.state = state;
        builtins.add(new Builtin("files", "Files", 14,
                () -> new FilesApp("/Desktop")));
        builtins.add(new Builtin("browser", "Browser", 4, () -> new BrowserApp(null)));
        builtins.add(new Builtin("terminal", "Terminal", 3, TerminalApp::new));
        builtins.add(new Builtin("code", "Code Studio", 13,
                () -> new EditorApp(null, true)));
        builtins.add(new Builtin("notes", "Notes", 6,
                () -> new EditorApp(null, false)));
        builtins.add(new Builtin("calc", "Calculator", 7, CalculatorApp::new));
        builtins.add(new Builtin("settings", "Settings", 5, SettingsApp::new));
        builtins.add(new Builtin("chronal", "Chronal Control", 16,
                ChronalApp::new));
        // With animations off the boot splash is skipped. Otherwise m_86600_ sets bootDone after
        // 50 ticks.
        bootDone = !state.settings.animations();
    }

    public OsState state() {
        return state;
    }

    public OsTheme theme() {
        return theme;
    }

    public List<Builtin> builtins() {
        return builtins;
    }

    /**
     * Returns the live list, so callers that change it also change the stacking order.
     */
    public List<OsWindow> windows() {
        return windows;
    }

    /** Animation time, for apps. */
    public float time() {
        // Equals the tick count plus the fraction passed to the last m_88315_ call.
        return ticks + partial;
    }

    public Font osFont() {
        return f_96547_;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Rebuilds the theme and the icon list, then pulls every existing window back inside the
     * current desk bounds.
     */
    @Override
    protected void m_7856_() {
        refreshTheme();
        refreshIcons();
        for (OsWindow w : windows) {
            clampWindow(w);
        }
    }

    /** Rebuilds the theme from the current settings. */
    public void refreshTheme() {
        theme = new OsTheme(state.settings);
    }

    public int deskX() {
        return 0;
    }

    /**
     * The desk starts just below the taskbar when the taskbar is on top, otherwise at 0.
     */
    public int deskY() {
        return state.settings.taskbarTop() ? TASKBAR : 0;
    }

    public int deskW() {
        return f_96543_;
    }

    public int deskH() {
        // The taskbar height is subtracted wherever the taskbar sits; deskY supplies the offset.
        return f_96544_ - TASKBAR;
    }

    private int taskbarY() {
        // Places the taskbar at the top edge, or flush with the bottom of f_96544_.
        return state.settings.taskbarTop() ? 0 : f_96544_ - TASKBAR;
    }

    /** Applies a status update from the computer; losing power starts the shutdown. */
    public void onStatus(ComputerNetwork.Status status) {
        // Captured before apply, because the shutdown is triggered by the change from on to off.
        boolean wasOn = state.on;
        state.apply(status);
        // Starts the countdown only on that change and only if none is already running, so
        // repeated off statuses do not restart the fade.
        if (wasOn && !state.on && shutdownTicks < 0) {
            notify("Power", "The computer ran out of energy", 10);
            shutdownTicks = 30;
        }
    }

    // ------------------------------------------------------ sounds & toasts

    /** Plays the UI click sound if sounds are enabled. */
    public void click() {
        if (state.settings.sounds() && f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                    SoundEvents.f_12490_.m_203334_(), 1.6f, 0.25f));
        }
    }

    public void sound(SoundEvent event, float pitch, float volume) {
        if (state.settings.sounds() && f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(event, pitch, volume));
        }
    }

    /**
     * Toasts are stamped with the current tick. They are shown stacked and expire by age in
     * m_86600_.
     */
    public void notify(String title, String message, int icon) {
        toasts.add(new Toast(title, message, icon, ticks));
        // Keeps the newest four by discarding the oldest at index 0.
        if (toasts.size() > 4) {
            toasts.remove(0);
        }
        sound(SoundEvents.f_12211_.m_203334_(), 1.6f, 0.4f);
    }

    // ------------------------------------------------------------- windows

    public OsWindow open(OsApp app) {
        // Size is the larger of the app's minimum and preferred size, capped to the desk minus 10.
        // For example, on a 400 wide desk an app preferring 200 with a minimum of 100 gets 200.
        int w = Math.min(deskW() - 10, Math.max(app.minWidth(), app.preferredWidth()));
        int h = Math.min(deskH() - 10, Math.max(app.minHeight(), app.preferredHeight()));
        // Cascades new windows in steps of 14 pixels and repeats every 6 windows. With 7 windows
        // open the offset is 14, so x = max(0, (400 - 200) / 2 - 40 + 14) = 74.
        int offset = (windows.size() % 6) * 14;
        int x = Math.max(0, (deskW() - w) / 2 - 40 + offset);
        int y = Math.max(deskY(), deskY() + (deskH() - h) / 2 - 30 + offset);
        OsWindow window = new OsWindow(app, x, y, w, h);
        // The app is attached and the window is listed before init runs, so init already has its
        // screen and window. Opening anything also closes the start panel.
        app.attach(this, window);
        windows.add(window);
        app.init();
        startOpen = false;
        return window;
    }

    public void openBuiltin(String id) {
        // An unknown id opens nothing.
        for (Builtin b : builtins) {
            if (b.id().equals(id)) {
                open(b.factory().get());
                return;
            }
        }
    }

    public void close(OsWindow window) {
        // The app can veto closing; in that case onClose is not called and the window stays.
        if (!window.app.canClose()) {
            return;
        }
        window.app.onClose();
        windows.remove(window);
    }

    public void focus(OsWindow window) {
        // Moving the window to the end of the list raises it to the top, and un-minimizing it lets
        // focused() return it.
        windows.remove(window);
        windows.add(window);
        window.minimized = false;
    }

    public OsWindow focused() {
        // Scans from the top down and returns null when every window is minimized or none is open.
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (!windows.get(i).minimized) {
                return windows.get(i);
            }
        }
        return null;
    }

    /** Opens the right app to edit/run a virtual file. */
    public void openPath(String path) {
        VirtualFs fs = state.fs;
        // Directories open in the file browser. Files are dispatched by a case-insensitive suffix:
        // .lua runs, .url browses, and everything else is edited.
        if (fs.isDir(path)) {
            open(new FilesApp(path));
            return;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".lua")) {
            open(new LuaApp(path, null));
        } else if (lower.endsWith(".url")) {
            // The file's text, trimmed, becomes the browser's start address; a null read passes
            // null, as the Browser builtin does.
            String url = fs.read(path);
            open(new BrowserApp(url == null ? null : url.trim()));
        } else {
            // The flag is true, as Code Studio passes, for any file not ending in .txt or .md;
            // those two get the Notes mode.
            open(new EditorApp(path, !lower.endsWith(".txt") && !lower.endsWith(".md")));
        }
    }

    // --------------------------------------------------------------- icons

    public void prompt(String title, String label, String initial, Consumer<String> onOk) {
        // After open places it normally, the prompt is recentred on the full f_96543_ by f_96544_
        // area rather than on the desk.
        OsWindow w = open(new PromptApp(title, label, initial, onOk));
        w.x = (f_96543_ - w.w) / 2;
        w.y = (f_96544_ - w.h) / 2;
    }

    public void refreshIcons() {
        // Builtins come first and desktop entries follow in the order fs.list returns them, which
        // fixes their automatic layout slots.
        List<DesktopIcon> list = new ArrayList<>();
        for (Builtin b : builtins) {
            list.add(new DesktopIcon("app:" + b.id(), b.name(), b.icon(),
                    () -> open(b.factory().get()), null));
        }
        for (String name : state.fs.list("/Desktop")) {
            String path = "/Desktop/" + name;
            // The directory flag picks the icon through Ui.iconFor, and the path lets openPath
            // choose a folder or an app when the icon is opened.
            boolean dir = state.fs.isDir(path);
            list.add(new DesktopIcon("file:" + name, name,
                    Ui.iconFor(name, dir), () -> openPath(path), path));
        }
        icons = list;
    }

    private int iconCell() {
        // A square cell is the icon size plus 22 pixels, which leaves room for the label; for an
        // icon size of 32 the cell is 54.
        return state.settings.iconSize() + 22;
    }

    /** Where an icon sits: custom drop position, or the automatic column layout. */
    private int[] iconPosition(int index, DesktopIcon icon) {
        // A saved drop position is clamped so the whole cell stays on the desk, even after the
        // desk has shrunk.
        int[] saved = state.settings.iconPos(icon.key());
        int cell = iconCell();
        if (saved != null) {
            return new int[] {Math.max(0, Math.min(deskW() - cell, saved[0])),
                    Math.max(deskY(), Math.min(deskY() + deskH() - cell, saved[1]))};
        }
        // Fills columns top to bottom. With a desk height of 222 and a cell of 54 there are (222 -
        // 8) / 54 = 3 rows, so index 4 sits at column 1, row 1: x = 58, y = deskY + 58.
        int rows = Math.max(1, (deskH() - 8) / cell);
        int col = index / rows;
        int row = index % rows;
        return new int[] {4 + col * cell, deskY() + 4 + row * cell};
    }

    /**
     * Caps the size to the desk, keeps at least 40 pixels of the window on screen horizontally,
     * and keeps its top edge between deskY and 14 pixels above the desk bottom.
     */
    private void clampWindow(OsWindow w) {
        w.w = Math.min(w.w, deskW());
        w.h = Math.min(w.h, deskH());
        w.x = Math.max(-w.w + 40, Math.min(deskW() - 40, w.x));
        w.y = Math.max(deskY(), Math.min(deskY() + deskH() - 14, w.y));
    }

    // ---------------------------------------------------------------- tick

    @Override
    public void m_86600_() {
        // ticks also drives time(), so animations and toast ages advance with it.
        ticks++;
        if (ticks > 50) {
            bootDone = true;
        }
        // Iterates over a copy, so an app's tick can open or close windows without breaking the
        // loop.
        for (OsWindow w : new ArrayList<>(windows)) {
            w.app.tick();
        }
        // Settings are written out every 40 ticks, not on every change.
        if (ticks % 40 == 0) {
            state.flushSettings();
        }
        // Decrements only while positive. When it reaches 0, m_7379_ is called once, and the
        // counter then stays at 0.
        if (shutdownTicks > 0 && --shutdownTicks == 0) {
            m_7379_();
        }
        // A toast lives 120 ticks; its last 20 are the fade drawn by renderToasts.
        toasts.removeIf(t -> ticks - t.time > 120);
    }

    /** Powers the computer off and closes the screen shortly after. */
    public void shutdown() {
        // Starts the same 30-tick countdown and fade as a power loss.
        state.power(false);
        shutdownTicks = 30;
        sound(SoundEvents.f_11738_, 1.4f, 0.4f);
    }

    /** Restarts the OS without powering the computer down. */
    public void restart() {
        // Every app gets onClose and all windows go away. Resetting ticks and bootDone replays the
        // splash, while the OsState, its files and power stay as they are.
        for (OsWindow w : new ArrayList<>(windows)) {
            w.app.onClose();
        }
        windows.clear();
        ticks = 0;
        toasts.clear();
        bootDone = false;
        startOpen = false;
    }

    @Override
    public void m_7861_() {
        // Each open app is told it is closing before state.close() runs and the superclass method
        // is called.
        for (OsWindow w : windows) {
            w.app.onClose();
        }
        windows.clear();
        state.close();
        super.m_7861_();
    }

    // -------------------------------------------------------------- render

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        partial = partialTick;
        float t = time();
        // theme can still be null if rendering starts before m_7856_ has built it.
        if (theme == null) {
            refreshTheme();
        }
        // During boot only the splash is drawn, and the press handler swallows every press until
        // bootDone is set.
        if (!bootDone) {
            renderBoot(g, t);
            return;
        }
        Wallpaper.render(g, state.settings, 0, 0, f_96543_, f_96544_, t);
        renderIcons(g, mouseX, mouseY);
        OsWindow focused = focused();
        // Windows are drawn bottom to top. Each one is drawn between a paired m_85836_/m_85849_
        // call with an offset of 10 on the third axis.
        for (OsWindow w : windows) {
            if (w.minimized) {
                continue;
            }
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 10);
            // Only the topmost window under the cursor gets the real mouse position. The others
            // get -1000, which is far outside any window.
            w.render(g, theme, w == focused,
                    isTopAt(w, mouseX, mouseY) ? mouseX : -1000,
                    isTopAt(w, mouseX, mouseY) ? mouseY : -1000, t);
            g.m_280168_().m_85849_();
        }
        // Taskbar, start panel, wifi popup, menu, toasts and the shutdown fade share one layer
        // offset by 200, above every window.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 200);
        renderTaskbar(g, mouseX, mouseY, t);
        if (startOpen) {
            renderStart(g, mouseX, mouseY);
        }
        if (wifiPopup) {
            renderWifi(g);
        }
        if (menu != null) {
            renderMenu(g, mouseX, mouseY);
        }
        renderToasts(g, t);
        if (shutdownTicks >= 0) {
            // The fade grows 10 alpha steps per tick: at shutdownTicks 30 it is transparent, at 5
            // it is 250, and from 4 downward it is capped at 255.
            int a = Math.min(255, (30 - shutdownTicks) * 10);
            g.m_280509_(0, 0, f_96543_, f_96544_, a << 24);
            // Shows "No power" whenever the state is off, which includes a countdown started by
            // shutdown() or by a power loss.
            String msg = state.on ? "Shutting down..." : "No power";
            g.m_280137_(f_96547_, msg, f_96543_ / 2, f_96544_ / 2, 0xFFFFFFFF);
        }
        g.m_280168_().m_85849_();
    }

    private boolean isTopAt(OsWindow w, double mx, double my) {
        // While a menu or the start panel is open, no window reports the cursor, so no window
        // hover is drawn under the overlay.
        if (menu != null || startOpen) {
            return false;
        }
        for (int i = windows.size() - 1; i >= 0; i--) {
            OsWindow o = windows.get(i);
            if (!o.minimized && Ui.inside(mx, my, o.x, o.y, o.w, o.h)) {
                return o == w;
            }
        }
        return false;
    }

    private void renderBoot(GuiGraphics g, float t) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF05070A);
        // The progress bar fills over the same 50 ticks after which m_86600_ ends the boot.
        float p = Math.min(1f, t / 50f);
        int size = 48;
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2 - 20;
        float glow = (float) (0.5 + 0.5 * Math.sin(t * 0.2));
        g.m_280509_(cx - size / 2 - 6, cy - size / 2 - 6,
                cx + size / 2 + 6, cy + size / 2 + 6,
                OsTheme.alpha(theme.accent, (int) (40 * glow)));
        Ui.icon(g, 12, cx - size / 2, cy - size / 2, size);
        g.m_280137_(f_96547_, "DeltaOS", cx, cy + size / 2 + 8, 0xFFFFFFFF);
        int bw = 120;
        g.m_280509_(cx - bw / 2, cy + size / 2 + 24, cx + bw / 2, cy + size / 2 + 27, 0xFF1A1E26);
        g.m_280509_(cx - bw / 2, cy + size / 2 + 24,
                cx - bw / 2 + (int) (bw * p), cy + size / 2 + 27, theme.accent);
        String[] steps = {"Starting kernel", "Mounting file system", "Loading drivers",
                "Connecting to network", "Welcome, " + state.settings.username()};
        // Picks one of the five messages by progress. At t = 25, p is 0.5 and the index is
        // (int)(0.5 * 5) = 2, giving "Loading drivers"; the index is capped at 4 once p reaches 1.
        String step = steps[Math.min(steps.length - 1, (int) (p * steps.length))];
        g.m_280137_(f_96547_, step, cx, cy + size / 2 + 34, 0xFF7A8494);
    }

    private void renderIcons(GuiGraphics g, int mx, int my) {
        int size = state.settings.iconSize();
        int cell = iconCell();
        for (int i = 0; i < icons.size(); i++) {
            DesktopIcon icon = icons.get(i);
            // The dragged icon follows the cursor, and the others keep their saved or automatic
            // slots.
            int[] p = icon == draggingIcon ? new int[] {iconDragX, iconDragY}
                    : iconPosition(i, icon);
            // Hover applies only when no window covers the cursor and no menu or start panel is
            // open, which mirrors where clickDesktop is reachable.
            boolean hover = Ui.inside(mx, my, p[0], p[1], cell, cell)
                    && topWindowAt(mx, my) == null && menu == null && !startOpen;
            boolean selected = icon.key().equals(selectedIcon);
            if (hover || selected) {
                Ui.round(g, p[0], p[1], cell, cell,
                        selected ? OsTheme.alpha(theme.accent, 90) : 0x30FFFFFF);
            }
            Ui.icon(g, icon.icon(), p[0] + (cell - size) / 2, p[1] + 3, size);
            String label = icon.label();
            // Labels wider than the cell minus 2 are cut to the cell minus 8 and given an
            // ellipsis, then centred.
            if (f_96547_.m_92895_(label) > cell - 2) {
                label = f_96547_.m_92834_(label, cell - 8) + "\u2026";
            }
            g.m_280056_(f_96547_, label, p[0] + (cell - f_96547_.m_92895_(label)) / 2,
                    p[1] + size + 6, 0xFFFFFFFF, true);
        }
    }

    private OsWindow topWindowAt(double mx, double my) {
        // Same top-down search as focused(), but limited to windows under the point.
        for (int i = windows.size() - 1; i >= 0; i--) {
            OsWindow w = windows.get(i);
            if (!w.minimized && Ui.inside(mx, my, w.x, w.y, w.w, w.h)) {
                return w;
            }
        }
        return null;
    }

    // ------------------------------------------------------------- taskbar

    private void renderTaskbar(GuiGraphics g, int mx, int my, float t) {
        int y = taskbarY();
        g.m_280509_(0, y, f_96543_, y + TASKBAR, theme.taskbar);
        // A 1-pixel accent line runs along the edge that faces the desk: the bottom row when the
        // taskbar is on top, the top row otherwise.
        g.m_280509_(0, state.settings.taskbarTop() ? y + TASKBAR - 1 : y,
                f_96543_, state.settings.taskbarTop() ? y + TASKBAR : y + 1,
                OsTheme.alpha(theme.accent, 120));
        boolean startHover = Ui.inside(mx, my, 2, y + 1, 16, 16);
        if (startHover || startOpen) {
            Ui.round(g, 2, y + 1, 16, 16, theme.hover);
        }
        Ui.icon(g, 12, 3, y + 2, 14);
        int x = 24;
        OsWindow focused = focused();
        for (OsWindow w : windows) {
            if (w.app instanceof PromptApp) {
                continue;
            }
            // Button width is at most 90 and shrinks with the window count: with f_96543_ 400 and
            // 3 windows it is (400 - 140) / 3 = 86. clickTaskbar uses the same formula so hits
            // line up.
            int bw = Math.min(90, (f_96543_ - 140) / Math.max(1, windows.size()));
            boolean hover = Ui.inside(mx, my, x, y + 1, bw, 16);
            int bg = w == focused ? OsTheme.alpha(theme.accent, 80)
                    : (hover ? theme.hover : 0);
            if (bg != 0) {
                Ui.round(g, x, y + 1, bw, 16, bg);
            }
            if (w == focused) {
                // The focused window's indicator also sits on the edge that faces the desk.
                g.m_280509_(x + 3, state.settings.taskbarTop() ? y + 1 : y + 15,
                        x + bw - 3,
                        state.settings.taskbarTop() ? y + 2 : y + 16, theme.accent);
            }
            Ui.icon(g, w.app.icon(), x + 2, y + 3, 12);
            Ui.text(g, w.app.title(), x + 16, y + 5, bw - 18,
                    w.minimized ? theme.subtext : theme.text);
            x += bw + 2;
        }
        String clock = clock();
        // The clock is right-aligned 5 pixels from the edge; the wifi bars sit 16 pixels left of
        // it and the battery 14 pixels further left.
        int cx = f_96543_ - f_96547_.m_92895_(clock) - 5;
        g.m_280056_(f_96547_, clock, cx, y + 5, theme.text, false);
        int wx = cx - 16;
        drawWifi(g, wx, y + 4, state.signal);
        int px = wx - 14;
        int energy = state.energy;
        g.m_280509_(px, y + 5, px + 10, y + 12, theme.subtext);
        g.m_280509_(px + 1, y + 6, px + 9, y + 11,
                theme.dark ? 0xFF10131A : 0xFFE8ECF2);
        // The fill is energy * 8 / 100 pixels with a minimum of 1: energy 50 gives 4 pixels. A
        // second colour is used below 20.
        g.m_280509_(px + 1, y + 6, px + 1 + Math.max(1, energy * 8 / 100), y + 11,
                energy < 20 ? 0xFFE0443C : 0xFF40D070);
        g.m_280509_(px + 10, y + 7, px + 11, y + 10, theme.subtext);
    }

    /** The taskbar clock text, in the 24-hour or 12-hour format the settings ask for. */
    private String clock() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern(
                state.settings.clock24() ? "HH:mm" : "h:mm a"));
    }

    private void drawWifi(GuiGraphics g, int x, int y, int bars) {
        for (int i = 0; i < 4; i++) {
            // Four bars with heights 3, 5, 7 and 9 share a baseline. The first `bars` of them are
            // solid, and a signal of 0 adds a red stroke.
            int h = 3 + i * 2;
            g.m_280509_(x + i * 3, y + 9 - h, x + i * 3 + 2, y + 9,
                    i < bars ? theme.text : OsTheme.alpha(theme.subtext, 90));
        }
        if (bars == 0) {
            g.m_280509_(x + 2, y + 4, x + 10, y + 5, 0xFFE0443C);
        }
    }

    // ---------------------------------------------------------------- start

    private int startW() {
        return 150;
    }

    private int startH() {
        // Height is 220 pixels, or the desk height minus 4 on a small desk.
        return Math.min(deskH() - 4, 220);
    }

    private int startY() {
        // The panel opens just below a top taskbar or just above a bottom one, with a 2-pixel gap.
        return state.settings.taskbarTop() ? TASKBAR + 2 : f_96544_ - TASKBAR - startH() - 2;
    }

    private List<String[]> userApps() {
        List<String[]> list = new ArrayList<>();
        // Only names ending in .lua (any case) are listed. The label drops the last four
        // characters and the second entry is the full /Apps path.
        for (String name : state.fs.list("/Apps")) {
            if (name.toLowerCase().endsWith(".lua")) {
                list.add(new String[] {name.substring(0, name.length() - 4), "/Apps/" + name});
            }
        }
        return list;
    }

    private void renderStart(GuiGraphics g, int mx, int my) {
        int x = 2;
        int y = startY();
        int w = startW();
        int h = startH();
        Ui.shadow(g, x, y, w, h);
        Ui.round(g, x, y, w, h, theme.border);
        Ui.rect(g, x + 1, y + 1, w - 2, h - 2, theme.window);
        // header with the user
        Ui.rect(g, x + 1, y + 1, w - 2, 24,
                OsTheme.alpha(theme.accent, 70));
        Ui.round(g, x + 5, y + 5, 16, 16, theme.accent);
        // An empty username shows "?" instead of an initial.
        String initial = state.settings.username().isEmpty() ? "?"
                : state.settings.username().substring(0, 1).toUpperCase();
        g.m_280056_(f_96547_, initial, x + 13 - f_96547_.m_92895_(initial) / 2, y + 9,
                0xFFFFFFFF, false);
        Ui.text(g, state.settings.username(), x + 25, y + 5, w - 30, theme.text);
        Ui.text(g, state.settings.pcName(), x + 25, y + 14, w - 30, theme.subtext);
        // Layout: the header ends at y + 28, the "Apps" label takes 11 pixels and each row 13.
        // clickStart hardcodes the same offsets (y + 39 and +14), so any change here must be
        // mirrored there.
        int yy = y + 28;
        g.m_280056_(f_96547_, "Apps", x + 6, yy, theme.subtext, false);
        yy += 11;
        for (Builtin b : builtins) {
            boolean hover = Ui.inside(mx, my, x + 2, yy, w - 4, 13);
            if (hover) {
                Ui.round(g, x + 2, yy, w - 4, 13, theme.hover);
            }
            Ui.icon(g, b.icon(), x + 6, yy + 1, 11);
            g.m_280056_(f_96547_, b.name(), x + 21, yy + 3, theme.text, false);
            yy += 13;
        }
        List<String[]> apps = userApps();
        if (!apps.isEmpty()) {
            yy += 3;
            g.m_280056_(f_96547_, "My apps", x + 6, yy, theme.subtext, false);
            yy += 11;
            for (String[] app : apps) {
                // The user app list stops before running into the footer, which starts 18 pixels
                // above the panel bottom.
                if (yy > y + h - 34) {
                    break;
                }
                boolean hover = Ui.inside(mx, my, x + 2, yy, w - 4, 13);
                if (hover) {
                    Ui.round(g, x + 2, yy, w - 4, 13, theme.hover);
                }
                Ui.icon(g, 9, x + 6, yy + 1, 11);
                Ui.text(g, app[0], x + 21, yy + 3, w - 26, theme.text);
                yy += 13;
            }
        }
        int by = y + h - 18;
        Ui.rect(g, x + 1, by - 2, w - 2, 1, theme.border);
        boolean hs = Ui.inside(mx, my, x + 4, by, 68, 14);
        boolean hr = Ui.inside(mx, my, x + 76, by, 68, 14);
        Ui.round(g, x + 4, by, 68, 14, hs ? 0xFFE0443C : theme.windowAlt);
        Ui.round(g, x + 76, by, 68, 14, hr ? theme.accent : theme.windowAlt);
        Ui.icon(g, 10, x + 7, by + 2, 10);
        g.m_280056_(f_96547_, "Shut down", x + 19, by + 3,
                hs ? 0xFFFFFFFF : theme.text, false);
        g.m_280056_(f_96547_, "Restart", x + 92, by + 3,
                hr ? 0xFFFFFFFF : theme.text, false);
    }

    /**
     * Returns false only for presses outside the panel. A press anywhere inside it counts as
     * handled, even on the header or blank space.
     */
    private boolean clickStart(double mx, double my) {
        int x = 2;
        int y = startY();
        int w = startW();
        int h = startH();
        if (!Ui.inside(mx, my, x, y, w, h)) {
            return false;
        }
        // 39 is the 28-pixel header plus the 11-pixel "Apps" label used in renderStart.
        int yy = y + 39;
        for (Builtin b : builtins) {
            if (Ui.inside(mx, my, x + 2, yy, w - 4, 13)) {
                click();
                open(b.factory().get());
                return true;
            }
            yy += 13;
        }
        List<String[]> apps = userApps();
        if (!apps.isEmpty()) {
            // Skips the 3-pixel gap and the 11-pixel "My apps" label drawn in renderStart.
            yy += 14;
            for (String[] app : apps) {
                if (yy > y + h - 34) {
                    break;
                }
                if (Ui.inside(mx, my, x + 2, yy, w - 4, 13)) {
                    click();
                    open(new LuaApp(app[1], null));
                    return true;
                }
                yy += 13;
            }
        }
        int by = y + h - 18;
        if (Ui.inside(mx, my, x + 4, by, 68, 14)) {
            // The panel is closed before shutdown starts. Restart needs no such step because
            // restart() clears startOpen itself.
            startOpen = false;
            shutdown();
        } else if (Ui.inside(mx, my, x + 76, by, 68, 14)) {
            restart();
        }
        return true;
    }

    private void renderWifi(GuiGraphics g) {
        int w = 130;
        int h = 46;
        int x = f_96543_ - w - 4;
        // The popup sits at the right edge and uses the same vertical rule as the start panel.
        int y = state.settings.taskbarTop() ? TASKBAR + 2 : f_96544_ - TASKBAR - h - 2;
        Ui.shadow(g, x, y, w, h);
        Ui.round(g, x, y, w, h, theme.border);
        Ui.rect(g, x + 1, y + 1, w - 2, h - 2, theme.window);
        drawWifi(g, x + 6, y + 7, state.signal);
        g.m_280056_(f_96547_, state.online() ? "DeltaNet \u2014 connected" : "No router in range",
                x + 22, y + 8, theme.text, false);
        g.m_280056_(f_96547_, "Signal: " + state.signal + "/4", x + 6, y + 21,
                theme.subtext, false);
        g.m_280056_(f_96547_, "Energy: " + state.energy + "%", x + 6, y + 32,
                theme.subtext, false);
    }

    // ----------------------------------------------------------------- menu

    private void renderMenu(GuiGraphics g, int mx, int my) {
        // Width fits the widest label plus 16 pixels, and each row is 12 pixels tall. clickMenu
        // repeats this geometry.
        int w = 10;
        for (MenuItem item : menu) {
            w = Math.max(w, f_96547_.m_92895_(item.label()) + 16);
        }
        int h = menu.size() * 12 + 4;
        // The menu is shifted left or up so it never runs off the right or bottom edge.
        int x = Math.min(menuX, f_96543_ - w - 2);
        int y = Math.min(menuY, f_96544_ - h - 2);
        Ui.shadow(g, x, y, w, h);
        Ui.round(g, x, y, w, h, theme.border);
        Ui.rect(g, x + 1, y + 1, w - 2, h - 2, theme.window);
        int yy = y + 2;
        for (MenuItem item : menu) {
            if (item.label().equals("-")) {
                g.m_280509_(x + 4, yy + 5, x + w - 4, yy + 6, theme.border);
            } else {
                boolean hover = Ui.inside(mx, my, x + 1, yy, w - 2, 12);
                if (hover) {
                    Ui.rect(g, x + 1, yy, w - 2, 12,
                            OsTheme.alpha(theme.accent, 110));
                }
                g.m_280056_(f_96547_, item.label(), x + 8, yy + 2, theme.text, false);
            }
            yy += 12;
        }
    }

    /**
     * Only the first element of each labels entry is used, and actions is read at the same
     * indices, so it needs at least as many entries.
     */
    public void showMenu(double mx, double my, List<String[]> labels, List<Runnable> actions) {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            items.add(new MenuItem(labels.get(i)[0], actions.get(i)));
        }
        menu = items;
        menuX = (int) mx;
        menuY = (int) my;
    }

    /** label, action, label, action, ... ; a "-" label is a divider. */
    public void menu(double mx, double my, Object... pairs) {
        List<MenuItem> items = new ArrayList<>();
        // A trailing label without an action is ignored, because the loop needs both elements of a
        // pair.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            items.add(new MenuItem((String) pairs[i], (Runnable) pairs[i + 1]));
        }
        menu = items;
        menuX = (int) mx;
        menuY = (int) my;
    }

    private boolean clickMenu(double mx, double my) {
        int w = 10;
        for (MenuItem item : menu) {
            w = Math.max(w, f_96547_.m_92895_(item.label()) + 16);
        }
        int h = menu.size() * 12 + 4;
        int x = Math.min(menuX, f_96543_ - w - 2);
        int y = Math.min(menuY, f_96544_ - h - 2);
        List<MenuItem> items = menu;
        // The menu is cleared before the hit test, so any press closes it. A press outside returns
        // false and goes on to the rest of the press handling.
        menu = null;
        if (!Ui.inside(mx, my, x, y, w, h)) {
            return false;
        }
        // Row from the offset below the 2-pixel padding: with y = 100 and my = 127, (127 - 102) /
        // 12 = 2, the third item.
        int index = (int) ((my - y - 2) / 12);
        if (index >= 0 && index < items.size() && !items.get(index).label().equals("-")) {
            click();
            items.get(index).action().run();
        }
        return true;
    }

    // --------------------------------------------------------------- toasts

    private void renderToasts(GuiGraphics g, float t) {
        // Toasts stack upward from just above a bottom taskbar, or from the screen bottom when the
        // taskbar is on top.
        int y = state.settings.taskbarTop() ? f_96544_ - 4 : f_96544_ - TASKBAR - 4;
        // Walks from the newest toast, which takes the lowest slot; y moves up 34 pixels before
        // each toast is drawn.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            Toast toast = toasts.get(i);
            float age = t - toast.time();
            // A toast slides in over 8 ticks and fades linearly between ages 100 and 120, matching
            // its removal at 120.
            float slide = Math.min(1f, age / 8f);
            float fade = age > 100 ? Math.max(0, 1f - (age - 100) / 20f) : 1f;
            int w = 150;
            int h = 30;
            int x = f_96543_ - (int) ((w + 4) * slide);
            y -= h + 4;
            int a = (int) (240 * fade);
            Ui.round(g, x, y, w, h, OsTheme.alpha(theme.border, a));
            Ui.rect(g, x + 1, y + 1, w - 2, h - 2, OsTheme.alpha(theme.window, a));
            Ui.rect(g, x + 1, y + 1, 2, h - 2, OsTheme.alpha(theme.accent, a));
            Ui.icon(g, toast.icon(), x + 6, y + 7, 16);
            Ui.text(g, toast.title(), x + 26, y + 5, w - 30,
                    OsTheme.alpha(theme.text, Math.max(4, a)));
            Ui.text(g, toast.message(), x + 26, y + 16, w - 30,
                    OsTheme.alpha(theme.subtext, Math.max(4, a)));
        }
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Every press is swallowed while booting or during the shutdown countdown.
        if (!bootDone || shutdownTicks >= 0) {
            return true;
        }
        if (menu != null && clickMenu(mx, my)) {
            return true;
        }
        // Any press that reaches this point closes the wifi popup; a press on its taskbar zone
        // reopens it further down.
        if (wifiPopup) {
            wifiPopup = false;
        }
        int ty = taskbarY();
        if (startOpen) {
            if (clickStart(mx, my)) {
                return true;
            }
            // A click outside the open start panel only closes it. On the start button, it instead
            // goes on to the taskbar handler, which toggles it closed.
            if (!Ui.inside(mx, my, 2, ty + 1, 16, 16)) {
                startOpen = false;
                return true;
            }
        }
        if (Ui.inside(mx, my, 0, ty, f_96543_, TASKBAR)) {
            return clickTaskbar(mx, my, button);
        }
        // Only the topmost non-minimized window under the cursor handles the press, and it is
        // raised before anything else happens.
        for (int i = windows.size() - 1; i >= 0; i--) {
            OsWindow w = windows.get(i);
            if (w.minimized || !Ui.inside(mx, my, w.x, w.y, w.w, w.h)) {
                continue;
            }
            focus(w);
            // Titlebar button index: 0 closes, 1 toggles maximize, any other non-negative value
            // minimizes. Only the left button acts on it.
            int b = w.button(mx, my);
            if (button == 0 && b >= 0) {
                click();
                if (b == 0) {
                    close(w);
                } else if (b == 1) {
                    w.toggleMax(deskX(), deskY(), deskW(), deskH());
                } else {
                    w.minimized = true;
                }
                return true;
            }
            // A left press on the resize zone starts a resize that m_7979_ follows until release.
            if (button == 0 && w.onResize(mx, my)) {
                resizing = w;
                return true;
            }
            if (button == 0 && w.onTitle(mx, my)) {
                long now = System.currentTimeMillis();
                // Two title presses within 300 ms toggle maximize. Clearing lastTitleClick stops a
                // third press from pairing with the second.
                if (now - w.lastTitleClick < 300) {
                    w.toggleMax(deskX(), deskY(), deskW(), deskH());
                    w.lastTitleClick = 0;
                    return true;
                }
                w.lastTitleClick = now;
                if (w.maximized) {
                    // grab a restored window where the cursor is
                    float rel = (float) ((mx - w.x) / w.w);
                    // Keeps the grab point at the same fraction of the width: at x 0, width 400
                    // and mx 100, rel is 0.25, so a restored width of 200 gives x = 100 - 50 = 50.
                    w.toggleMax(deskX(), deskY(), deskW(), deskH());
                    w.x = (int) (mx - w.w * rel);
                    w.y = (int) my - 6;
                }
                dragging = w;
                dragOffX = (int) mx - w.x;
                dragOffY = (int) my - w.y;
                return true;
            }
            // Presses that hit no chrome go to the app with its content rectangle, and count as
            // handled whatever the app does.
            w.app.mouseClicked(mx, my, button, w.cx(), w.cy(), w.cw(), w.ch());
            return true;
        }
        // Only reached when no window, taskbar or overlay took the press.
        return clickDesktop(mx, my, button);
    }

    private boolean clickTaskbar(double mx, double my, int button) {
        int y = taskbarY();
        // Toggling here is what closes an open start panel when its own button is pressed, because
        // the press handler lets that case through.
        if (Ui.inside(mx, my, 2, y + 1, 16, 16)) {
            click();
            startOpen = !startOpen;
            return true;
        }
        int x = 24;
        // Iterates over a copy, because the menu actions and focus() change the list.
        for (OsWindow w : new ArrayList<>(windows)) {
            if (w.app instanceof PromptApp) {
                continue;
            }
            int bw = Math.min(90, (f_96543_ - 140) / Math.max(1, windows.size()));
            if (Ui.inside(mx, my, x, y + 1, bw, 16)) {
                click();
                // Right button opens a Close and Maximize/Restore menu. A left press minimizes the
                // focused visible window and otherwise focuses the window, which also restores a
                // minimized one.
                if (button == 1) {
                    menu(mx, my, "Close", (Runnable) () -> close(w),
                            w.maximized ? "Restore" : "Maximize",
                            (Runnable) () -> w.toggleMax(deskX(), deskY(), deskW(), deskH()));
                } else if (focused() == w && !w.minimized) {
                    w.minimized = true;
                } else {
                    focus(w);
                }
                return true;
            }
            x += bw + 2;
        }
        // The popup zone is the 32 px left of where the clock starts, as renderTaskbar draws it.
        String clock = clock();
        int cx = f_96543_ - f_96547_.m_92895_(clock) - 5;
        if (Ui.inside(mx, my, cx - 32, y, 32, TASKBAR)) {
            click();
            wifiPopup = true;
            return true;
        }
        // Presses on empty taskbar space are still handled, so they never reach windows or the
        // desktop.
        return true;
    }

    private boolean clickDesktop(double mx, double my, int button) {
        int cell = iconCell();
        // Searches from the last icon, which is drawn on top when icons overlap.
        for (int i = icons.size() - 1; i >= 0; i--) {
            DesktopIcon icon = icons.get(i);
            int[] p = iconPosition(i, icon);
            if (!Ui.inside(mx, my, p[0], p[1], cell, cell)) {
                continue;
            }
            // A right press selects the icon and opens a menu. File icons get Open, Edit, Rename
            // and Delete; built-in apps only get Open.
            if (button == 1) {
                selectedIcon = icon.key();
                if (icon.path() != null) {
                    String path = icon.path();
                    menu(mx, my,
                            "Open", (Runnable) () -> openPath(path),
                            "Edit", (Runnable) () -> open(
                                    new EditorApp(path, path.endsWith(".lua"))),
                            "Rename", (Runnable) () -> {
                                // Rename moves the file inside /Desktop to the entered name, then
                                // rebuilds the icons so the new key and label appear.
                                prompt("Rename", "New name", VirtualFs.name(path), n -> {
                                    state.move(path, "/Desktop/" + n);
                                    refreshIcons();
                                });
                            },
                            "Delete", (Runnable) () -> {
                                state.delete(path);
                                refreshIcons();
                            });
                } else {
                    menu(mx, my, "Open", icon.open());
                }
                return true;
            }
            // double click opens, a single click starts a drag
            long now = System.currentTimeMillis();
            // Opens only when the same icon was pressed again within 350 ms, so a first press on a
            // different icon never opens it.
            if (icon.key().equals(selectedIcon) && now - lastIconClick < 350) {
                click();
                icon.open().run();
                lastIconClick = 0;
                return true;
            }
            // A single press selects the icon and arms a drag from its current position.
            lastIconClick = now;
            selectedIcon = icon.key();
            draggingIcon = icon;
            iconDragX = p[0];
            iconDragY = p[1];
            dragOffX = (int) mx - p[0];
            dragOffY = (int) my - p[1];
            iconMoved = false;
            return true;
        }
        // A press on empty desk clears the selection; the right button opens the desktop menu.
        selectedIcon = null;
        if (button == 1) {
            menu(mx, my,
                    "New folder", (Runnable) () -> prompt("New folder", "Folder name",
                            state.fs.uniqueName("/Desktop", "New folder", ""), n -> {
                                state.mkdir("/Desktop/" + n);
                                refreshIcons();
                            }),
                    "New text file", (Runnable) () -> prompt("New text file", "File name",
                            state.fs.uniqueName("/Desktop", "Note", ".txt"), n -> {
                                state.write("/Desktop/" + n, "");
                                refreshIcons();
                            }),
                    "New Lua app", (Runnable) () -> prompt("New Lua app", "App name",
                            state.fs.uniqueName("/Apps", "MyApp", ".lua"), n -> {
                                // Adds the .lua suffix when missing, so the start panel's userApps
                                // can find the new app.
                                String name = n.endsWith(".lua") ? n : n + ".lua";
                                state.write("/Apps/" + name,
                                        "-- My DeltaOS app\n"
                                                + "app.setTitle(\"My App\")\n"
                                                + "app.setSize(220, 140)\n\n"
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
                                                + "end\n");
                                // The new app opens in the code editor rather than being run.
                                open(new EditorApp("/Apps/" + name, true));
                            }),
                    "-", (Runnable) () -> {
            },
                    "Arrange icons", (Runnable) () -> {
                                // Clears the saved drop positions, so every icon goes back to its
                                // automatic slot.
                                state.settings.resetIcons();
                                refreshIcons();
                            },
                    "Refresh", (Runnable) this::refreshIcons,
                    "Personalize", (Runnable) () -> open(new SettingsApp()));
        }
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Finishes an icon drag by snapping to the grid and saving the position under the icon's
        // key.
        if (draggingIcon != null) {
            if (iconMoved) {
                // snap to the icon grid
                int cell = iconCell();
                // Rounds to the nearest cell from the 4-pixel margin: with a cell of 54, a drop at
                // x 80 gives round(76 / 54) = 1, so x = 58.
                int gx = Math.round((float) (iconDragX - 4) / cell) * cell + 4;
                int gy = Math.round((float) (iconDragY - deskY() - 4) / cell) * cell + deskY() + 4;
                state.settings.setIconPos(draggingIcon.key(), gx, gy);
            }
            draggingIcon = null;
        }
        // Ending a window move or resize consumes the release, so the app does not see it.
        if (dragging != null || resizing != null) {
            dragging = null;
            resizing = null;
            return true;
        }
        OsWindow f = focused();
        if (f != null) {
            // Other releases go to the focused window, not to the window under the cursor.
            f.app.mouseReleased(mx, my, button, f.cx(), f.cy(), f.cw(), f.ch());
        }
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Order of precedence: icon drag, then window move, then resize, and only then the focused
        // app.
        if (draggingIcon != null) {
            iconDragX = (int) mx - dragOffX;
            iconDragY = (int) my - dragOffY;
            iconMoved = true;
            return true;
        }
        if (dragging != null) {
            dragging.x = (int) mx - dragOffX;
            dragging.y = (int) my - dragOffY;
            // Clamping keeps at least 40 pixels and the top edge reachable, whatever the cursor
            // does.
            clampWindow(dragging);
            return true;
        }
        if (resizing != null) {
            // The window grows from its fixed top-left corner to the cursor, with the app's
            // minimum as a floor and the desk size as a ceiling through clampWindow.
            resizing.w = Math.max(resizing.app.minWidth(), (int) mx - resizing.x);
            resizing.h = Math.max(resizing.app.minHeight(), (int) my - resizing.y);
            clampWindow(resizing);
            return true;
        }
        OsWindow f = focused();
        if (f != null) {
            f.app.mouseDragged(mx, my, button, dx, dy, f.cx(), f.cy(), f.cw(), f.ch());
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrolling goes to the window under the cursor, which need not be the focused one.
        OsWindow w = topWindowAt(mx, my);
        if (w != null) {
            w.app.mouseScrolled(mx, my, delta, w.cx(), w.cy(), w.cw(), w.ch());
        }
        return true;
    }

    /** Forwards mouse movement to the focused app. */
    public void m_94757_(double mx, double my) {
        // Forwards only to the focused window, with its content rectangle.
        OsWindow f = focused();
        if (f != null) {
            f.app.mouseMoved(mx, my, f.cx(), f.cy(), f.cw(), f.ch());
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape first closes any open overlay. Otherwise the focused app may consume it, and
            // only if it does not is m_7379_ called.
            if (menu != null || startOpen || wifiPopup) {
                menu = null;
                startOpen = false;
                wifiPopup = false;
                return true;
            }
            OsWindow f = focused();
            if (f != null && f.app.keyPressed(key, scan, mods)) {
                return true;
            }
            m_7379_();
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT_SUPER || key == GLFW.GLFW_KEY_RIGHT_SUPER) {
            // Either super key toggles the start panel without reaching any app.
            startOpen = !startOpen;
            return true;
        }
        OsWindow f = focused();
        if (f != null) {
            // F4 closes the focused window when m_96639_() is true; the close can still be vetoed
            // by the app's canClose.
            if (m_96639_() && key == GLFW.GLFW_KEY_F4) {
                close(f);
                return true;
            }
            return f.app.keyPressed(key, scan, mods);
        }
        // With no focused window, keys count as handled.
        return true;
    }

    @Override
    public boolean m_7920_(int key, int scan, int mods) {
        OsWindow f = focused();
        if (f != null) {
            f.app.keyReleased(key, scan, mods);
        }
        return true;
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        OsWindow f = focused();
        // With no focused window, typed characters count as handled; otherwise the app's answer is
        // returned.
        return f == null || f.app.charTyped(c, mods);
    }
}
