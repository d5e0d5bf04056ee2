/*
 * Keeps one app window's outer rectangle and state flags, and derives the content area, title-bar
 * and button hit boxes and the resize grip from it. render draws the frame, clips the app's own
 * render to the content area, then adds the grip. The hit tests in button, onTitle and onResize
 * repeat the drawing's offsets, so the two must change together.
 */
package fr.talveno.deltatech.client.os;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Window geometry and decoration metrics; the app draws into the area below the title bar. */
public class OsWindow {
    public static final int TITLE = 14;

    public final OsApp app;
    public int x, y, w, h;
    public boolean maximized;
    public boolean minimized;
    /**
     * Geometry saved by toggleMax before maximizing, restored on the next toggle.
     */
    private int rx, ry, rw, rh;
    /** Open animation progress. */
    public float open;
    /** True once a close was requested. */
    public boolean closing;
    /** Time of the last title-bar click. */
    public long lastTitleClick;

    public OsWindow(OsApp app, int x, int y, int w, int h) {
        this.app = app;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * Content excludes the 1 px side and bottom borders and the title bar: a 260 by 170 window at
     * 0,0 gives content at 1,14 sized 258 by 155.
     */
    public int cx() { return x + 1; }
    public int cy() { return y + TITLE; }
    public int cw() { return w - 2; }
    public int ch() { return h - TITLE - 1; }

    public void toggleMax(int areaX, int areaY, int areaW, int areaH) {
        if (maximized) {
            x = rx; y = ry; w = rw; h = rh;
            maximized = false;
        } else {
            rx = x; ry = y; rw = w; rh = h;
            x = areaX; y = areaY; w = areaW; h = areaH;
            maximized = true;
        }
    }

    /** @return 0 = close, 1 = maximize, 2 = minimize, -1 = none */
    public int button(double mx, double my) {
        for (int i = 0; i < 3; i++) {
            // Buttons sit 13 px apart from the right edge: for x=0 and w=200, the close, maximize
            // and minimize boxes start at 187, 174 and 161.
            int bx = x + w - 13 - i * 13;
            if (Ui.inside(mx, my, bx, y + 2, 11, 10)) return i;
        }
        return -1;
    }

    public boolean onTitle(double mx, double my) {
        // The title hit area stops 42 px before the right edge, leaving the three buttons out.
        return Ui.inside(mx, my, x, y, w - 42, TITLE);
    }

    public boolean onResize(double mx, double my) {
        // A 7 by 7 square at the bottom-right corner, ignored while maximized.
        return !maximized && Ui.inside(mx, my, x + w - 6, y + h - 6, 7, 7);
    }

    public void render(GuiGraphics g, OsTheme t, boolean focused, int mx, int my, float partial) {
        Font f = Ui.font();
        Ui.shadow(g, x, y, w, h);
        // Border, then the window body.
        int border = focused ? OsTheme.mix(t.border, t.accent, 0.5f) : t.border;
        Ui.round(g, x, y, w, h, border);
        Ui.rect(g, x + 1, y + 1, w - 2, h - 2, t.window);
        // Title bar.
        Ui.rect(g, x + 1, y + 1, w - 2, TITLE - 1, focused ? t.title : t.titleInactive);
        if (focused) Ui.rect(g, x + 1, y + TITLE - 1, w - 2, 1, t.accent);
        Ui.icon(g, app.icon(), x + 3, y + 2, 10);
        Ui.text(g, app.title(), x + 16, y + 3, w - 60, focused ? t.text : t.subtext);
        // Window buttons: close, maximize, minimize.
        String[] sym = {"✕", "□", "_"};
        for (int i = 0; i < 3; i++) {
            int bx = x + w - 13 - i * 13;
            boolean hover = Ui.inside(mx, my, bx, y + 2, 11, 10);
            if (hover) Ui.round(g, bx, y + 2, 11, 10, i == 0 ? 0xFFE0443C : t.hover);
            g.m_280056_(f, sym[i], bx + (11 - f.m_92895_(sym[i])) / 2, y + 3,
                hover && i == 0 ? 0xFFFFFFFF : t.subtext, false);
        }
        // App content clipped to the window body.
        g.m_280588_(cx(), cy(), cx() + cw(), cy() + ch());
        app.render(g, t, cx(), cy(), cw(), ch(), mx, my, partial);
        g.m_280618_();
        // Resize grip.
        if (!maximized) {
            for (int i = 0; i < 3; i++) {
                g.m_280509_(x + w - 3 - i * 2, y + h - 2, x + w - 2 - i * 2, y + h - 1, t.subtext);
                g.m_280509_(x + w - 2, y + h - 3 - i * 2, x + w - 1, y + h - 2 - i * 2, t.subtext);
            }
        }
    }
}
