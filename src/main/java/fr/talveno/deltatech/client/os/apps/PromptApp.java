/*
 * Asks the user for one line of text in a small window with a label, a text field and Cancel and
 * OK buttons. The OK button, Enter (257) and keypad Enter (335) all run ok(). Cancel and Escape
 * (256) close the window without calling the callback. Other keys and typed characters go to the
 * field.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.TextField;
import fr.talveno.deltatech.client.os.Ui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;

/** Prompt window: a single text box + OK/Cancel. Calls onOk with the trimmed value unless it is empty. */
public class PromptApp extends OsApp {

    private final String title, label;
    private final TextField field;
    private final Consumer<String> onOk;

    public PromptApp(String title, String label, String initial, Consumer<String> onOk) {
        this.title = title; this.label = label;
        this.field = new TextField(initial);
        // Focused from the start, so typing works without a click first.
        this.field.focused = true;
        this.onOk = onOk;
    }

    @Override public String title() { return title; }
    @Override public int icon() { return 1; }
    @Override public int preferredWidth() { return 200; }
    @Override public int preferredHeight() { return 72; }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        g.m_280056_(Ui.font(), label, x + 8, y + 6, t.subtext, false);
        field.render(g, t, x + 8, y + 17, w - 16, 14, time);
        // These rectangles must match the hit tests in mouseClicked; with w = 200, Cancel starts
        // at x + 84 and OK at x + 140.
        Ui.button(g, t, x + w - 116, y + h - 20, 52, 14, "Cancel", mx, my, false);
        Ui.button(g, t, x + w - 60, y + h - 20, 52, 14, "OK", mx, my, true);
    }

    /**
     * The window is closed before the callback runs; "  abc " is passed as "abc", while "   "
     * closes the prompt without calling onOk.
     */
    private void ok() { String v = field.text.trim(); os.close(window); if (!v.isEmpty()) onOk.accept(v); }

    @Override public boolean mouseClicked(double mx, double my, int b, int x, int y, int w, int h) {
        // A click in the field focuses it and passes the click x along with the field's left edge.
        if (Ui.inside(mx, my, x + 8, y + 17, w - 16, 14)) { field.focused = true; field.click(mx, x + 8); }
        else if (Ui.inside(mx, my, x + w - 116, y + h - 20, 52, 14)) os.close(window);
        else if (Ui.inside(mx, my, x + w - 60, y + h - 20, 52, 14)) ok();
        // Returns true even for clicks that miss all three areas, so these are consumed too.
        return true;
    }
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (key == 257 || key == 335) { ok(); return true; }        // enter
        if (key == 256) { os.close(window); return true; }          // esc
        // Any other key goes to the field, whose result decides whether it counts as handled.
        return field.key(key, mods);
    }
    @Override public boolean charTyped(char ch, int mods) { return field.charTyped(ch); }
}
