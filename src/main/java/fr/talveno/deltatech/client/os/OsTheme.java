/*
 * Builds a fixed palette from OsSettings at construction. The accent is forced opaque and the
 * taskbar alpha comes from the opacity percentage. Most other colors are one of two hard-coded
 * sets picked by the dark flag, with selection tinted by the accent. The static mix and alpha
 * helpers derive further colors from these values.
 */
package fr.talveno.deltatech.client.os;

/** Resolves the computer's settings into concrete ARGB colors. */
public final class OsTheme {
    public final int accent;
    public final int window;     // window body
    public final int windowAlt;  // subtle alternation / sunken
    public final int title;      // active title bar
    public final int titleInactive;
    public final int text;
    public final int subtext;
    public final int border;
    public final int taskbar;
    public final int hover;
    public final int field;      // text input background
    public final int selection;
    public final boolean dark;

    public OsTheme(OsSettings s) {
        this.dark = s.dark();
        this.accent = 0xFF000000 | s.accent();
        // Example: opacity 88 gives 88*255/100 = 224; 10 gives 25, which is raised to the floor of
        // 40.
        int alpha = Math.max(40, Math.min(255, s.opacity() * 255 / 100));
        if (dark) {
            this.window = 0xF01C2028;
            this.windowAlt = 0xF0252A34;
            this.title = 0xFF12151B;
            this.titleInactive = 0xFF1A1D24;
            this.text = 0xFFE8EDF4;
            this.subtext = 0xFF8C96A6;
            this.border = 0xFF3A4150;
            this.taskbar = (alpha << 24) | 0x10131A;
            this.hover = 0x30FFFFFF;
            this.field = 0xFF0E1116;
            this.selection = 0x70000000 | (s.accent() & 0xFFFFFF);
        } else {
            this.window = 0xF6F3F5F8;
            this.windowAlt = 0xF6E6E9EE;
            this.title = 0xFFDDE2E9;
            this.titleInactive = 0xFFE9ECF1;
            this.text = 0xFF1C2028;
            this.subtext = 0xFF6A7382;
            this.border = 0xFFB8C0CC;
            this.taskbar = (alpha << 24) | 0xE8ECF2;
            this.hover = 0x22000000;
            this.field = 0xFFFFFFFF;
            this.selection = 0x60000000 | (s.accent() & 0xFFFFFF);
        }
    }

    /** Linear blend of two ARGB colors. */
    public static int mix(int a, int b, float t) {
        // Each channel, alpha included, is interpolated and truncated, with t clamped to 0..1:
        // mixing 0xFF000000 and 0xFFFFFFFF at 0.5 gives 127 per color channel, 0xFF7F7F7F.
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int na = (int) (aa + (ba - aa) * t), nr = (int) (ar + (br - ar) * t);
        int ng = (int) (ag + (bg - ag) * t), nb = (int) (ab + (bb - ab) * t);
        return (na << 24) | (nr << 16) | (ng << 8) | nb;
    }

    public static int alpha(int color, int alpha) {
        // The alpha is clamped to 0..255 and replaces the color's own alpha.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }
}
