/*
 * Static drawing and formatting helpers shared by the OS widgets. They cover filled rectangles and
 * shapes built from them (trimmed-corner boxes, one-pixel outlines, layered shadows), hover-aware
 * buttons, width-limited text and icons cut from one texture atlas. They also pick an icon for a
 * file name and turn byte counts into readable sizes. All drawing goes through the GuiGraphics
 * passed in, and the atlas location is the only shared value.
 */
package fr.talveno.deltatech.client.os;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Shared drawing helpers + the OS icon atlas (assets/deltatech/textures/gui/os_icons.png). */
public final class Ui {
    public static final ResourceLocation ICONS = new ResourceLocation("deltatech", "textures/gui/os_icons.png");

    // Icon indices (32x32 cells on the 8-column atlas).
    public static final int FOLDER = 0, FILE = 1, LUA = 2, TERMINAL = 3, BROWSER = 4,
            SETTINGS = 5, NOTES = 6, CALC = 7, IMAGE = 8, APP = 9, POWER = 10,
            WIFI = 11, LOGO = 12, CODE = 13, FILES = 14, WARNING = 15, CHRONAL = 16;

    private Ui() {}

    public static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    public static void icon(GuiGraphics g, int index, int x, int y, int size) {
        // Maps an index to a cell in a grid 8 cells wide of 32px cells, so index 13 gives u = 160,
        // v = 32.
        int u = index % 8 * 32, v = index / 8 * 32;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        // Scales the 32px cell to the requested size, so size 16 gives 0.5.
        float s = size / 32f;
        g.m_280168_().m_85841_(s, s, 1);
        // The atlas is 256x96, so it holds 8 columns by 3 rows of cells.
        g.m_280163_(ICONS, 0, 0, u, v, 32, 32, 256, 96);
        g.m_280168_().m_85849_();
    }

    public static void rect(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + h, color);
    }

    /** Rect with 1px trimmed corners, for pill shapes. */
    public static void round(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Below 3px there is no room to trim the corners, so a plain rectangle is drawn.
        if (w < 3 || h < 3) {
            rect(g, x, y, w, h, color);
            return;
        }
        // The middle band spans the full height, while the two side columns are one pixel shorter
        // at top and bottom. This leaves the four corner pixels empty.
        rect(g, x + 1, y, w - 2, h, color);
        rect(g, x, y + 1, 1, h - 2, color);
        rect(g, x + w - 1, y + 1, 1, h - 2, color);
    }

    public static void frame(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Draws four one-pixel edges, so the corner pixels are painted twice.
        rect(g, x, y, w, 1, color);
        rect(g, x, y + h - 1, w, 1, color);
        rect(g, x, y, 1, h, color);
        rect(g, x + w - 1, y, 1, h, color);
    }

    /** Soft drop shadow (stacked translucent rects). */
    public static void shadow(GuiGraphics g, int x, int y, int w, int h) {
        for (int i = 1; i <= 4; i++) {
            // Alpha falls from 32 through 24 and 16 to 8 for black rings that grow by i pixels on
            // every side and sit 2px lower. Where they overlap near the box the shadow is darkest.
            int a = 40 - i * 8;
            rect(g, x - i, y - i + 2, w + i * 2, h + i * 2, a << 24);
        }
    }

    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open test: x + w and y + h themselves count as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** A rounded button with hover state; returns whether hovered. */
    public static boolean button(GuiGraphics g, OsTheme t, int x, int y, int w, int h, String label,
                                 int mx, int my, boolean primary) {
        boolean hover = inside(mx, my, x, y, w, h);
        // The hover colour comes from OsTheme.mix with weight 0.15 toward white for primary
        // buttons, and 0.25 toward the accent for the rest.
        int bg = primary ? (hover ? OsTheme.mix(t.accent, 0xFFFFFFFF, 0.15f) : t.accent)
                : (hover ? OsTheme.mix(t.windowAlt, t.accent, 0.25f) : t.windowAlt);
        round(g, x, y, w, h, bg);
        Font f = font();
        int color = primary ? 0xFFFFFFFF : t.text;
        g.m_280056_(f, label, x + (w - f.m_92895_(label)) / 2, y + (h - 8) / 2, color, false);
        return hover;
    }

    /** Draw text clipped to a width (ellipsized). */
    public static void text(GuiGraphics g, String s, int x, int y, int maxW, int color) {
        Font f = font();
        // Too-wide text is cut to maxW less the width of the ellipsis, then the ellipsis is added
        // so the result still fits. Math.max keeps the cut width from going negative.
        String cut = f.m_92895_(s) > maxW ? f.m_92834_(s, Math.max(0, maxW - f.m_92895_("…"))) + "…" : s;
        g.m_280056_(f, cut, x, y, color, false);
    }

    public static int iconFor(String name, boolean dir) {
        if (dir) return FOLDER;
        // Lower-casing makes the extension test ignore case, so "A.LUA" maps to LUA.
        String n = name.toLowerCase();
        if (n.endsWith(".lua")) return LUA;
        if (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".url")) return IMAGE;
        if (n.endsWith(".txt") || n.endsWith(".md")) return NOTES;
        if (n.endsWith(".json") || n.endsWith(".cfg")) return CODE;
        return FILE;
    }

    public static String size(int bytes) {
        // 1536 gives "1.5 KB" and 1048576 gives "1.00 MB". String.format uses the default locale,
        // so the decimal mark can differ.
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.2f MB", bytes / 1048576.0);
    }
}
