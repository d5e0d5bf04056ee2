/*
 * Renders a settings window as a sidebar of six sections plus the selected section's controls,
 * redrawing everything each frame and rebuilding a list of clickable rectangles as it draws. Mouse
 * clicks walk that list from the latest render, and the first rectangle containing the pointer
 * runs its action. Text fields persist by key across frames. The OK/Set buttons and the Enter key
 * both run the apply closure registered for that key during the last render. Sliders store their
 * geometry and setter at render time; a click on one sets the dragging key, and clicks and drags
 * map mouse x into the slider range until release. Each change goes through OsSettings.set and
 * then refreshes the theme, so input handling relies on render having run at least once.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsSettings;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.TextField;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.client.os.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.fml.ModList;

public class SettingsApp extends OsApp {

    /**
     * The array index is the value held in section; the render switch handles 0 to 4 explicitly,
     * and its default branch draws index 5, the About page.
     */
    private static final String[] SECTIONS = {"Personalize", "Desktop", "Computer", "Network", "Storage", "About"};
    /**
     * Holds RGB values without alpha; swatches compares them against the current colour masked to
     * 24 bits and adds 0xFF000000 when drawing so each chip is opaque.
     */
    private static final int[] PALETTE = {
            0x3FB6C8, 0x3A8AFF, 0x6A5AFF, 0xB04AFF, 0xFF4A9A, 0xE0443C,
            0xFF8A2A, 0xF0C020, 0x5AE08A, 0x2AB870, 0x1E3C72, 0x2A5298,
            0x101418, 0x5A626C, 0xD8DCE2, 0xFFFFFF
    };
    /**
     * The content area starts 8 px right of the sidebar and is w - SIDEBAR - 16 wide, so with the
     * preferred width of 320 it is 232 px.
     */
    private static final int SIDEBAR = 72;

    private int section = 0;
    /**
     * Rebuilt on every render, so clicks only see controls of the section drawn in the latest
     * frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Fields are created once per key with their first value and kept afterwards, so typed text
     * and focus survive redraws.
     */
    private final Map<String, TextField> fields = new HashMap<>();
    private String focusedField;
    /**
     * Pixel offset subtracted from the content start; mouseScrolled keeps it between 0 and the
     * measured overflow.
     */
    private float scroll;
    /**
     * Height of the section content measured at the end of render, with scroll added back so it
     * does not depend on the current offset.
     */
    private int contentHeight;
    private String dragging; // slider id being dragged

    @Override public String title() { return "Settings"; }
    @Override public int icon() { return 5; }
    @Override public int preferredWidth() { return 320; }
    @Override public int preferredHeight() { return 210; }
    @Override public int minWidth() { return 240; }

    private OsSettings s() { return os.state().settings; }

    private void changed() { os.refreshTheme(); }

    /**
     * A screen rectangle paired with the action a click inside it runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {}
    private TextField field(String key, String value) {
        return fields.computeIfAbsent(key, k -> new TextField(value));
    }

    // ---- control widgets ----

    private int y; private int cx; private int cw;
    /**
     * Set at the start of render so the widget helpers can draw without parameters; y acts as a
     * cursor that each helper moves down past what it drew.
     */
    private GuiGraphics g; private OsTheme t; private int mx, my;

    private void heading(String text) {
        g.m_280056_(Ui.font(), text, cx, y, t.accent, false);
        y += 12;
    }

    private void label(String text) {
        g.m_280056_(Ui.font(), text, cx, y + 2, t.text, false);
    }

    /**
     * The click action captures this frame's value and stores its negation, so each click flips
     * the setting; the white knob sits on the right half of the 20 px track when on.
     */
    private void toggle(String text, boolean value, java.util.function.Consumer<Boolean> set) {
        label(text);
        int tx = cx + cw - 22;
        Ui.round(g, tx, y + 1, 20, 10, value ? t.accent : t.border);
        g.m_280509_(value ? tx + 11 : tx + 1, y + 2, value ? tx + 19 : tx + 9, y + 10, 0xFFFFFFFF);
        hits.add(new Hit(tx, y, 20, 12, () -> { set.accept(!value); changed(); }));
        y += 15;
    }

    private void swatches(String text, int current, java.util.function.IntConsumer set) {
        label(text);
        y += 12;
        int size = 12;
        // Number of 12 px chips with 3 px gaps that fit per row; for cw = 232 that is 235 / 15 =
        // 15, so the 16 colours take 2 rows and y advances 2 * 15 + 3 = 33.
        int per = Math.max(1, (cw + 3) / (size + 3));
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = cx + (i % per) * (size + 3);
            int sy = y + (i / per) * (size + 3);
            int col = PALETTE[i];
            // A slightly larger chip in the text colour drawn first acts as a 1 px outline around
            // the colour that matches the current setting.
            if ((current & 0xFFFFFF) == col) Ui.round(g, sx - 1, sy - 1, size + 2, size + 2, t.text);
            Ui.round(g, sx, sy, size, size, 0xFF000000 | col);
            hits.add(new Hit(sx, sy, size, size, () -> { set.accept(col); changed(); }));
        }
        int rows = (PALETTE.length + per - 1) / per;
        y += rows * (size + 3) + 3;
    }

    private void hexField(String key, int current, java.util.function.IntConsumer set) {
        TextField f = field(key, String.format("#%06X", current & 0xFFFFFF));
        // While unfocused, the text is reset to the stored colour each frame, so a swatch click
        // shows up here; while focused, the user's edit is kept.
        if (!f.focused) f.set(String.format("#%06X", current & 0xFFFFFF));
        g.m_280056_(Ui.font(), "Custom", cx, y + 3, t.subtext, false);
        f.render(g, t, cx + 40, y, 60, 13, os.time());
        hits.add(new Hit(cx + 40, y, 60, 13, () -> focus(key)));
        Ui.button(g, t, cx + 104, y, 30, 13, "Set", mx, my, false);
        Runnable apply = () -> {
            try {
                // Strips '#' and whitespace and parses base 16, so "#3a8aff" gives 0x3A8AFF and
                // "ff" gives 0x0000FF; unparsable text is ignored and the setting stays unchanged.
                set.accept(Integer.parseInt(f.text.replace("#", "").trim(), 16) & 0xFFFFFF);
                changed();
            } catch (NumberFormatException ignored) {}
        };
        // Re-registered each frame so Enter in keyPressed runs the closure bound to the current
        // field and setter.
        applyActions.put(key, apply);
        hits.add(new Hit(cx + 104, y, 30, 13, apply));
        y += 17;
    }

    /**
     * Each entry is {x, width, min, max} from the last render, which applySlider uses to turn a
     * mouse x into a value.
     */
    private final Map<String, int[]> sliders = new HashMap<>(); // id -> x,w,min,max at render
    private final Map<String, Runnable> applyActions = new HashMap<>();
    private final Map<String, java.util.function.IntConsumer> sliderSetters = new HashMap<>();

    /**
     * The field sits 70 px in and is cw - 104 px wide, leaving room for the 30 px OK button;
     * unlike hexField it keeps the field's first text rather than resyncing from the setting.
     */
    private void textSetting(String text, String key, String value, java.util.function.Consumer<String> set) {
        label(text);
        TextField f = field(key, value);
        int fx = cx + 70;
        f.render(g, t, fx, y, cw - 70 - 34, 13, os.time());
        hits.add(new Hit(fx, y, cw - 70 - 34, 13, () -> focus(key)));
        Ui.button(g, t, cx + cw - 30, y, 30, 13, "OK", mx, my, false);
        Runnable apply = () -> {
            // Trims the text before storing it and drops focus so the field stops taking keys.
            set.accept(f.text.trim());
            f.focused = false;
            changed();
        };
        applyActions.put(key, apply);
        hits.add(new Hit(cx + cw - 30, y, 30, 13, apply));
        y += 17;
    }

    private void slider(String text, String key, int value, int min, int max, java.util.function.IntConsumer set) {
        label(text + ": " + value);
        int sx = cx + 90, sw = cw - 90;
        Ui.rect(g, sx, y + 5, sw, 3, t.border);
        // Knob offset is the value's fraction of the range times the track width; for opacity 60
        // in 20..100 with a 142 px track, that is 40 / 80 * 142 = 71 px.
        int knob = sx + (int) ((double) (value - min) / (max - min) * sw);
        Ui.rect(g, sx, y + 5, knob - sx, 3, t.accent);
        Ui.round(g, knob - 3, y + 2, 7, 9, 0xFFFFFFFF);
        // The hit area reaches 4 px past both track ends; its action only records which slider is
        // active, and mouseClicked then applies the position.
        hits.add(new Hit(sx - 4, y, sw + 8, 13, () -> dragging = key));
        sliders.put(key, new int[]{sx, sw, min, max});
        sliderSetters.put(key, set);
        y += 15;
    }

    /**
     * Leaves exactly the clicked field focused and remembers its key for keyboard routing.
     */
    private void focus(String key) {
        for (Map.Entry<String, TextField> e : fields.entrySet())
            e.getValue().focused = e.getKey().equals(key);
        focusedField = key;
    }

    // ---- rendering ----

    @Override
    public void render(GuiGraphics graphics, OsTheme theme, int x, int top, int w, int h, int mouseX, int mouseY, float partial) {
        this.g = graphics; this.t = theme; this.mx = mouseX; this.my = mouseY;
        // Sidebar entries are added before the content, so where rectangles overlap, a sidebar
        // item wins in the first-match loop of mouseClicked.
        hits.clear();
        Font f = Ui.font();

        Ui.rect(g, x, top, SIDEBAR, h, t.windowAlt);
        for (int i = 0; i < SECTIONS.length; i++) {
            int sy = top + 4 + i * 15;
            boolean hover = Ui.inside(mouseX, mouseY, x + 2, sy, SIDEBAR - 4, 13);
            if (i == section || hover)
                Ui.round(g, x + 2, sy, SIDEBAR - 4, 13, i == section ? OsTheme.alpha(t.accent, 100) : t.hover);
            g.m_280056_(f, SECTIONS[i], x + 7, sy + 3, t.text, false);
            int index = i;
            // Switching sections resets scroll, since the new content has a different height.
            hits.add(new Hit(x + 2, sy, SIDEBAR - 4, 13, () -> { section = index; scroll = 0; }));
        }

        cx = x + SIDEBAR + 8; cw = w - SIDEBAR - 16;
        // The cursor starts shifted up by the scroll offset, so scrolled content moves above the
        // window top.
        y = top + 6 - (int) scroll;
        g.m_280588_(x + SIDEBAR, top, x + w, top + h);

        OsSettings s = s();
        switch (section) {
            case 0 -> { // personalize
                heading("Theme");
                toggle("Dark mode", s.dark(), v -> s.set("theme", v ? "dark" : "light"));
                toggle("Animations", s.animations(), v -> s.set("animations", v));
                swatches("Accent color", s.accent(), v -> s.set("accent", v));
                hexField("accentHex", s.accent(), v -> s.set("accent", v));
                heading("Wallpaper");
                {
                    int tw = 46, th = 28;
                    // Thumbnails are 46 x 28 with 4 px gaps and a 14 px label strip below, so each
                    // row is 42 px tall.
                    int per = Math.max(1, (cw + 4) / (tw + 4));
                    for (int i = 0; i < Wallpaper.PRESETS.length; i++) {
                        String id = Wallpaper.PRESETS[i];
                        int wx = cx + (i % per) * (tw + 4);
                        int wy = y + (i / per) * (th + 14);
                        // A separate OsSettings built from the tag receives the preset id, so the
                        // thumbnail shows that preset while the real settings keep their own
                        // wallpaper.
                        OsSettings preview = new OsSettings(s.tag().m_6426_());
                        preview.tag().m_128359_("wallpaper", id);
                        // The box is clamped to the visible window rows, and the outer max keeps
                        // its bottom from rising above its top when a thumbnail lies fully
                        // outside.
                        g.m_280588_(wx, Math.max(wy, top), wx + tw, Math.max(Math.max(wy, top), Math.min(wy + th, top + h)));
                        Wallpaper.render(g, preview, wx, wy, tw, th, partial);
                        g.m_280618_();
                        if (s.wallpaper().equals(id))
                            Ui.frame(g, wx - 1, wy - 1, tw + 2, th + 2, t.accent);
                        // Centres the preset name under its thumbnail using half the spare width.
                        g.m_280056_(f, id, wx + (tw - f.m_92895_(id)) / 2, wy + th + 2, t.subtext, false);
                        hits.add(new Hit(wx, wy, tw, th, () -> { s.set("wallpaper", id); changed(); }));
                    }
                    y += ((Wallpaper.PRESETS.length + per - 1) / per) * (th + 14) + 2;
                }
                swatches("Color 1 (solid / gradient)", s.wall1(), v -> s.set("wall1", v));
                swatches("Color 2 (gradient)", s.wall2(), v -> s.set("wall2", v));
                // Confirming a URL also switches the wallpaper mode to image, so the URL takes
                // effect immediately.
                textSetting("Image URL", "wallUrl", s.wallUrl(), v -> {
                    s.set("wallUrl", v);
                    s.set("wallpaper", "image");
                });
                String status = Wallpaper.status(s.wallUrl());
                if (!status.isEmpty()) {
                    // Only the status string "error" is drawn in red; any other non-empty status
                    // uses the subtext colour.
                    g.m_280056_(f, "Image: " + status, cx, y, status.equals("error") ? 0xFFFF6A6A : t.subtext, false);
                    y += 12;
                }
            }
            case 1 -> { // desktop
                heading("Taskbar");
                toggle("Taskbar at the top", s.taskbarTop(), v -> s.set("taskbarTop", v));
                toggle("24-hour clock", s.clock24(), v -> s.set("clock24", v));
                slider("Opacity", "opacity", s.opacity(), 20, 100, v -> s.set("opacity", v));
                heading("Desktop");
                slider("Icon size", "iconSize", s.iconSize(), 16, 40, v -> s.set("iconSize", v));
                Ui.button(g, t, cx, y, 90, 13, "Arrange icons", mouseX, mouseY, false);
                hits.add(new Hit(cx, y, 90, 13, () -> { s.resetIcons(); os.refreshIcons(); }));
                y += 18;
                heading("Sound");
                toggle("UI sounds", s.sounds(), v -> s.set("sounds", v));
            }
            case 2 -> { // computer
                heading("Identity");
                // An empty name falls back to a fixed default, so the stored name is never blank.
                textSetting("User name", "username", s.username(), v -> s.set("username", v.isEmpty() ? "Player" : v));
                textSetting("PC name", "pcName", s.pcName(), v -> s.set("pcName", v.isEmpty() ? "Delta PC" : v));
                heading("Case appearance");
                swatches("Case color", s.caseColor(), v -> s.set("caseColor", v));
                hexField("caseHex", s.caseColor(), v -> s.set("caseColor", v));
                swatches("Power LED color", s.ledColor(), v -> s.set("ledColor", v));
                g.m_280056_(f, "Changes appear on the block in the world.", cx, y, t.subtext, false);
                y += 12;
            }
            case 3 -> { // network
                heading("Wi-Fi");
                boolean online = os.state().online();
                g.m_280056_(f, online ? "Connected to DeltaNet" : "No router in range", cx, y,
                        online ? 0xFF5AE08A : 0xFFFF6A6A, false);
                y += 11;
                g.m_280056_(f, "Signal: " + os.state().signal + " / 4", cx, y, t.subtext, false);
                y += 11;
                g.m_280056_(f, "Place a powered Wi-Fi Router within 48 blocks.", cx, y, t.subtext, false);
                y += 15;
                heading("Browser");
                textSetting("Home page", "homepage", s.homepage(), v -> s.set("homepage", v));
                // Looks up whether a mod with id "mcef" is loaded and uses that to pick the engine
                // message.
                boolean mcef = net.minecraftforge.fml.ModList.get().isLoaded("mcef");
                g.m_280056_(f, mcef ? "Web engine: MCEF (Chromium)" : "Web engine missing: install the MCEF mod", cx, y,
                        mcef ? t.subtext : 0xFFFFB040, false);
                y += 12;
            }
            case 4 -> { // storage
                heading("Storage");
                int usage = os.state().fs.usage();
                Ui.rect(g, cx, y, cw, 8, t.border);
                // Fill width is usage over a fixed 524288 capacity, capped at 1; with 131072 used
                // and cw = 232, the bar fills 58 px.
                Ui.rect(g, cx, y, (int) (cw * Math.min(1.0, usage / 524288.0)), 8, t.accent);
                y += 12;
                g.m_280056_(f, Ui.size(usage) + " used of " + Ui.size(524288), cx, y, t.text, false);
                y += 14;
                for (String folder : os.state().fs.list("/")) {
                    g.m_280056_(f, "/" + folder, cx, y, t.subtext, false);
                    y += 10;
                }
            }
            default -> { // about
                heading("DeltaOS 1.0");
                String[] info = {
                        "Computer: " + s.pcName(),
                        "User: " + s.username(),
                        "Computer ID: #" + os.state().id,
                        "Energy: " + os.state().energy + "%",
                        "Lua: LuaJ 3.0 (Lua 5.2)",
                        "Browser: " + (net.minecraftforge.fml.ModList.get().isLoaded("mcef") ? "Chromium (MCEF)" : "not installed"),
                        "",
                        "Shortcuts: Win = start menu, Alt+F4 = close,",
                        "Ctrl+S = save, F5 = run code, Esc = leave."
                };
                for (String line : info) {
                    g.m_280056_(f, line, cx, y, t.text, false);
                    y += 10;
                }
            }
        }
        // Adding scroll back gives the full content height, whatever the current offset.
        contentHeight = (y + (int) scroll) - top;
        g.m_280618_();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button, int x, int top, int w, int h) {
        // Every click first unfocuses all fields; only a click on a field's own rectangle
        // refocuses it through focus.
        for (TextField f : fields.values()) f.focused = false;
        // The first matching rectangle wins, and the method returns true even when nothing was
        // hit, so the click is always consumed.
        for (Hit hit : new ArrayList<>(hits)) {
            if (Ui.inside(mx, my, hit.x, hit.y, hit.w, hit.h)) {
                os.click();
                hit.action.run();
                // sliders: apply immediately
                if (dragging != null) applySlider(mx);
                return true;
            }
        }
        return true;
    }

    private void applySlider(double mx) {
        int[] sl = sliders.get(dragging);
        java.util.function.IntConsumer set = sliderSetters.get(dragging);
        if (sl == null || set == null) return;
        // Mouse x becomes a 0..1 fraction of the track, clamped at both ends; x at 71 px on a 142
        // px track gives 0.5, so 20..100 yields 20 + round(40) = 60.
        double f = Math.max(0, Math.min(1, (mx - sl[0]) / (double) sl[1]));
        set.accept(sl[2] + (int) Math.round(f * (sl[3] - sl[2])));
        changed();
        // Icon size also changes desktop layout, so icons are refreshed in addition to the theme.
        if (dragging.equals("iconSize")) os.refreshIcons();
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY, int x, int top, int w, int h) {
        if (dragging != null) applySlider(mx);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button, int x, int top, int w, int h) {
        // Any release ends the drag, so later drags no longer change the slider.
        dragging = null;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int x, int top, int w, int h) {
        // Each scroll notch moves 15 px; the upper limit is the overflow plus a 10 px margin, e.g.
        // contentHeight 300 and h 210 give at most 100, and never less than 0.
        scroll = (float) Math.max(0, Math.min(Math.max(0, contentHeight - h + 10), scroll - delta * 15));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        TextField f = focusedField == null ? null : fields.get(focusedField);
        // Keys pass through unhandled unless the remembered field is still focused, since a click
        // elsewhere clears focus without clearing focusedField.
        if (f == null || !f.focused) return false;
        // 257 and 335 are the GLFW codes for Enter and keypad Enter.
        if (key == 257 || key == 335) { // Enter applies
            Runnable apply = applyActions.get(focusedField);
            if (apply != null) apply.run();
            f.focused = false;
            return true;
        }
        // All other keys go to the field's own editing, and its result says whether the key was
        // consumed.
        return f.key(key, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        TextField f = focusedField == null ? null : fields.get(focusedField);
        // Characters go to the last focused field without checking its focused flag; the result is
        // false when no field was ever focused.
        return f != null && f.charTyped(c);
    }
}
