/*
 * Draws decorative effects for machine screens on a GuiGraphics: a bevel frame, a small
 * per-machine activity animation, energy-bar and row highlights, and a full animated backdrop.
 * Callers pass a block id, whose substrings pick both an accent color through accentFor and an
 * animation branch in activity and background, plus a time value t that every animation reads. The
 * helpers keep no state; random effects use seeds taken from time or from constants, so the same
 * inputs draw the same picture. withAlpha and mix build the ARGB colors used throughout, and each
 * substring chain is tested top to bottom with the first match winning.
 */
package fr.talveno.deltatech.client;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared, purely-decorative drawing helpers for machine screens: bevel frames,
 * live animations driven by a per-frame tick value, and animated backgrounds.
 */
public final class GuiFx {

    /**
     * Private so the class of static helpers is never instantiated.
     */
    private GuiFx() {
    }

    /** Per-machine accent color, derived from the block id (used to tint each screen). */
    public static int accentFor(String id) {
        // Order matters because the first matching substring wins: an id containing both "quantum"
        // and "arc" gets the quantum color, and ids with none of the keys fall through to the
        // default at the end.
        if (id.contains("wireless")) return 0xFF5AE0FF;
        if (id.contains("quantum") || id.contains("void")) return 0xFFB04AFF;
        if (id.contains("ignis")) return 0xFFFF5A12;
        if (id.contains("hydro")) return 0xFF3A9AFF;
        if (id.contains("atomic") || id.contains("space_time") || id.contains("extraterrestrial")) return 0xFF9A5AFF;
        if (id.contains("temporal") || id.contains("helios") || id.contains("concentrator") || id.contains("photon")) return 0xFFE8B83A;
        // Must stay above the nuclear check, since "thermonuclear" also contains "nuclear".
        if (id.contains("thermonuclear") || id.contains("arc") || id.contains("combustion")) return 0xFFFF7A2A;
        if (id.contains("nuclear") || id.contains("fission") || id.contains("fusion")) return 0xFF6AFF3A;
        if (id.contains("cleaner") || id.contains("pump") || id.contains("turbine")) return 0xFF3A8AFF;
        if (id.contains("laser") || id.contains("adaptive")) return 0xFFFF3A5A;
        if (id.contains("battery") || id.contains("solar")) return 0xFF3AE0A0;
        if (id.contains("crusher") || id.contains("press") || id.contains("compressor")) return 0xFFD9804C;
        return 0xFF2F8FBF;
    }

    /** ARGB color with a new alpha. */
    public static int withAlpha(int color, float alpha) {
        // Alpha is scaled to 0–255 and clamped, e.g. 0.35f gives (int) 89.25 = 89. The 0xFFFFFF
        // mask drops the input's alpha byte, so RGB-only constants such as 0x2A62C8 work too.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255f)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Blends two colors by t in [0, 1]. */
    public static int mix(int a, int b, float t) {
        // Each channel is interpolated linearly and truncated, e.g. red 0x00 to 0xFF at t = 0.5
        // gives 127. Input alpha is ignored and the result is always opaque.
        t = Math.max(0, Math.min(1, t));
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8)
                | (int) (ab + (bb - ab) * t);
    }

    /**
     * Square of side size with its top-left corner at (x, y), used for particles and single
     * pixels.
     */
    private static void px(GuiGraphics g, int x, int y, int size, int color) {
        g.m_280509_(x, y, x + size, y + size, color);
    }

    /** Bevel frame: dark top/left edge, light bottom/right, inset content. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        // Three overlapping rectangles, each drawn over the last: the full box, then one shifted
        // one pixel right and down so only the first one's top row and left column stay visible,
        // then the interior inset one pixel on all sides, leaving the second color only along the
        // right column and bottom row.
        g.m_280509_(x, y, x + w, y + h, 0xFF373737);
        g.m_280509_(x + 1, y + 1, x + w, y + h, 0xFFFFFFFF);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF14181E);
    }

    /**
     * Live zone animation driven by the tick value.
     * When the machine is idle, everything dims and freezes.
     */
    public static void activity(GuiGraphics g, String id, int x, int y, int w, int h,
                                boolean active, float t, int accent) {
        frame(g, x, y, w, h);
        // Inner area is the dark region left by frame, one pixel in from each side.
        int ix = x + 1, iy = y + 1, iw = w - 2, ih = h - 2;
        // Opened here and closed by m_280618_ at the end; no branch returns early, which keeps the
        // two calls paired.
        g.m_280588_(ix, iy, ix + iw, iy + ih);
        float time = active ? t : 0;              // freeze the animation when idle
        float bright = active ? 1f : 0.35f;       // entire animation dims when idle
        // Accent and white share the idle dimming: bright 1.0 gives alpha 255, 0.35 gives 89.
        int col = withAlpha(accent, bright);
        int white = withAlpha(0xFFFFFF, bright);
        int cx = ix + iw / 2, cy = iy + ih / 2;

        // First matching substring wins, so a "thermonuclear" id reaches the fusion branch before
        // the nuclear one.
        if (id.contains("crusher")) {
            gear(g, cx - 5, cy, 4, time * 0.25f, col);
            gear(g, cx + 5, cy, 4, -time * 0.25f, col);
        } else if (id.contains("arc")) {
            // Seeding with time / 2 keeps the bolt shape for two time units before it changes,
            // rather than every frame.
            java.util.Random r = new java.util.Random((long) (time / 2));
            int prevY = cy;
            for (int xx = ix; xx < ix + iw; xx += 2) {
                // Offset spans ih - 2 rows around cy; nextInt rejects a bound of 0 or less, so an
                // active arc zone needs h of at least 5.
                int ny = active ? cy + r.nextInt(ih - 2) - (ih - 2) / 2 : cy;
                // Vertical segment joining the previous point to the new one keeps the bolt
                // continuous; the +1 keeps a flat step one pixel tall.
                g.m_280509_(xx, Math.min(prevY, ny), xx + 2, Math.max(prevY, ny) + 1, white);
                prevY = ny;
            }
            g.m_280509_(ix, iy + ih - 2, ix + iw, iy + ih, col);
        } else if (id.contains("wiremill")) {
            // Offset cycles 0–5 (time 10 gives 8 % 6 = 2) and the loop starts one period left of
            // ix, so a dash always enters from the left as the pattern scrolls right.
            int off = (int) (time * 0.8f) % 6;
            for (int xx = ix - 6 + off; xx < ix + iw; xx += 6) {
                g.m_280509_(xx, cy - 1, xx + 3, cy + 1, col);
            }
        } else if (id.contains("cleaner") || id.contains("pump")) {
            g.m_280509_(ix, iy + ih / 3, ix + iw, iy + ih, withAlpha(0x2A62C8, bright));
            for (int i = 0; i < 5; i++) {
                // Bubbles spread in steps of 7 wrapped to the zone width; Math.max keeps the
                // modulus at least 1 on very narrow zones.
                int bx = ix + 2 + (i * 7) % Math.max(1, iw - 3);
                // Each bubble rises from the bottom and wraps after ih * 2 / 3 + 1 pixels, with i
                // * 5 staggering them; with ih = 18 the period is 13, so at time 10 bubble 0 sits
                // 6 pixels up.
                int by = iy + ih - 2 - (int) ((time * 0.6f + i * 5) % (ih * 2 / 3 + 1));
                px(g, bx, by, 2, white);
            }
        } else if (id.contains("centrifuge") || id.contains("turbine")) {
            for (int i = 0; i < 4; i++) {
                // Four blades a quarter turn apart on a 5 by 4 ellipse; blade 0 is white so the
                // rotation is visible.
                double a = time * 0.3 + i * Math.PI / 2;
                px(g, (int) (cx + Math.cos(a) * 5) - 1, (int) (cy + Math.sin(a) * 4) - 1, 3, i == 0 ? white : col);
            }
            px(g, cx - 1, cy - 1, 2, white);
        } else if (id.contains("assembler")) {
            for (int i = 0; i < 6; i++) {
                // Each cell is lit for 2 of every 5 steps of time / 4, shifted by 3 per cell: at
                // time 8, cell 0 has (2 + 0) % 5 = 2 and is off, cell 1 has 5 % 5 = 0 and is on.
                boolean on = active && ((int) (time / 4) + i * 3) % 5 < 2;
                px(g, ix + 3 + (i % 3) * 7, iy + 2 + (i / 3) * 6, 4, on ? white : withAlpha(accent, 0.3f));
            }
        } else if (id.contains("laser")) {
            // Alpha pulses between 0.2 and 1.0 while active and stays at 0.2 when idle.
            float p = active ? 0.6f + 0.4f * (float) Math.sin(time * 0.5) : 0.2f;
            g.m_280509_(ix, cy - 1, ix + iw, cy + 1, withAlpha(0xFF3A3A, p));
            g.m_280509_(ix, cy, ix + iw, cy + 1, withAlpha(0xFFFFFF, p));
            if (active) {
                java.util.Random r = new java.util.Random((long) (time / 2));
                // Spark jitters near the right end, reseeded every two time units like the arc.
                px(g, ix + iw - 3 - r.nextInt(4), cy - 2 + r.nextInt(4), 1, 0xFFFFE0A0);
            }
        } else if (id.contains("adaptive")) {
            for (int xx = 0; xx < iw; xx++) {
                // Drawn one column at a time; amplitude is ih / 2.5 while active (7.2 for ih = 18)
                // and 1 when idle, nearly flat.
                int yy = (int) (Math.sin(xx * 0.5 + time * 0.3) * (active ? ih / 2.5 : 1));
                g.m_280509_(ix + xx, cy + yy, ix + xx + 1, cy + yy + 1, col);
            }
        } else if (id.contains("space_time") || id.contains("temporal") || id.contains("atomic") || id.contains("extraterrestrial")) {
            // Fourteen particles on radii 1–7 repeated twice, stretched 1.4 across and 0.8 down;
            // every third is white.
            for (int i = 0; i < 14; i++) {
                double a = time * 0.15 + i * 0.9;
                double rad = 1 + (i % 7);
                px(g, (int) (cx + Math.cos(a) * rad * 1.4), (int) (cy + Math.sin(a) * rad * 0.8), 1,
                        i % 3 == 0 ? white : col);
            }
        } else if (id.contains("thermonuclear") || id.contains("fusion") || id.contains("solar")) {
            // Slow stable breathing core with orbiting particles.
            float pulse = active ? 1f + 0.3f * (float) Math.sin(time * 0.3) : 1f;
            // Radius truncates to between (int) 2.1 = 2 and (int) 3.9 = 3 while active, and is 3
            // when idle.
            int rad = (int) (3 * pulse);
            // Half-alpha glow one pixel wider on each side, with the white core inset one row at
            // top and bottom.
            g.m_280509_(cx - rad - 1, cy - rad, cx + rad + 1, cy + rad, withAlpha(accent, bright * 0.5f));
            g.m_280509_(cx - rad, cy - rad + 1, cx + rad, cy + rad - 1, white);
            if (active) {
                for (int i = 0; i < 8; i++) {
                    double a = time * 0.05 + i * Math.PI / 4;
                    px(g, (int) (cx + Math.cos(a) * 8), (int) (cy + Math.sin(a) * 5), 1, col);
                }
            }
        } else if (id.contains("nuclear") || id.contains("fission")) {
            // Pulse ramps 0 to 1 about every 6.7 time units and wraps; radius grows 2 to 9 while
            // ring alpha fades by 1 - pulse, so pulse 0.5 gives radius 6 at half alpha.
            float pulse = active ? (time * 0.15f) % 1f : 0;
            int rad = (int) (2 + pulse * 8);
            int ring = withAlpha(accent, bright * (1 - pulse));
            // Four one-pixel edges outline a rectangle half as tall as it is wide.
            g.m_280509_(cx - rad, cy - rad / 2, cx + rad, cy - rad / 2 + 1, ring);
            g.m_280509_(cx - rad, cy + rad / 2, cx + rad, cy + rad / 2 + 1, ring);
            g.m_280509_(cx - rad, cy - rad / 2, cx - rad + 1, cy + rad / 2, ring);
            g.m_280509_(cx + rad - 1, cy - rad / 2, cx + rad, cy + rad / 2, ring);
            px(g, cx - 1, cy - 1, 3, col);
        } else if (id.contains("combustion")) {
            java.util.Random r = new java.util.Random((long) (time / 2));
            for (int xx = ix + 1; xx < ix + iw - 1; xx += 2) {
                // Column height is random from 2 to ih - 1 while active, with the same ih - 2 > 0
                // need as the arc.
                int fh = active ? 2 + r.nextInt(ih - 2) : 1;
                // Shade comes from the same seeded stream, so height and color of each column
                // change together.
                g.m_280509_(xx, iy + ih - fh, xx + 2, iy + ih, mix(0xFFFFE080, 0xFFE04A10, r.nextFloat()));
            }
        } else if (id.contains("battery")) {
            // Chevron of three 2px blocks repeated every 8px; starting one period left of ix
            // avoids a gap at the left edge.
            int off = (int) (time * 0.5f) % 8;
            for (int xx = ix - 8 + off; xx < ix + iw; xx += 8) {
                g.m_280509_(xx, cy - 3, xx + 2, cy - 1, col);
                g.m_280509_(xx + 2, cy - 1, xx + 4, cy + 1, col);
                g.m_280509_(xx, cy + 1, xx + 2, cy + 3, col);
            }
        } else if (id.contains("compressor") || id.contains("press")) {
            // Travel swings 0 to ih / 2; the flash appears only past ih / 3, e.g. for ih = 18
            // travel peaks at 9 and flashes above 6.
            int travel = active ? (int) ((Math.sin(time * 0.3) + 1) * (ih / 4.0)) : 0;
            g.m_280509_(ix + 3, iy, ix + iw - 3, iy + 2 + travel, withAlpha(0xA0A8B0, bright));
            g.m_280509_(ix + 3, iy + ih - 2 - travel, ix + iw - 3, iy + ih, withAlpha(0xA0A8B0, bright));
            if (active && travel > ih / 3) {
                g.m_280509_(ix + 4, cy, ix + iw - 4, cy + 1, 0xFFFFB040);
            }
        } else {
            // Fallback bars, one 2px bar per 3px of width, each phased by its index, with heights
            // from 1 to ih - 1.
            for (int i = 0; i < iw / 3; i++) {
                int bh = active ? 1 + (int) ((Math.sin(time * 0.2 + i) + 1) * (ih - 2) / 2) : 1;
                g.m_280509_(ix + i * 3, iy + ih - bh, ix + i * 3 + 2, iy + ih, col);
            }
        }
        g.m_280618_();
    }

    private static void gear(GuiGraphics g, int cx, int cy, int r, float angle, int color) {
        // Body square of side 2r - 2 with a dark hub; six teeth sit 60 degrees apart on radius r,
        // and the crusher's opposite angle signs turn its two gears in opposite directions.
        g.m_280509_(cx - r + 1, cy - r + 1, cx + r - 1, cy + r - 1, color);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFF14181E);
        for (int i = 0; i < 6; i++) {
            double a = angle + i * Math.PI / 3;
            px(g, (int) Math.round(cx + Math.cos(a) * r) - 1,
                    (int) Math.round(cy + Math.sin(a) * r) - 1, 2, color);
        }
    }

    /** Highlight sweeping upward over an energy bar whose current fill height is known. */
    public static void energyShimmer(GuiGraphics g, int x, int y, int w, int h, int filled, float t) {
        // Bars with 2 or fewer filled pixels get no shimmer.
        if (filled <= 2) return;
        // pos cycles 0 to filled + 5 but a line is drawn only for 1 to filled, leaving a pause
        // between sweeps; filled = 20 gives a period of 26 with 20 visible steps.
        int pos = (int) (t * 0.7f) % (filled + 6);
        int yy = y + h - pos;
        if (yy >= y + h - filled && yy < y + h) {
            g.m_280509_(x + 1, yy, x + w - 1, yy + 1, 0x88FFFFFF);
        }
    }

    /** Thin (1px) scanning highlight moving along a row. */
    public static void scanline(GuiGraphics g, int x, int y, int w, int accent, float t) {
        // The 30px segment's left end is clamped to x and right end to x + w, so it grows in from
        // the left, slides across, and shrinks to one pixel at pos = w + 29 before wrapping.
        int pos = (int) (t * 1.5f) % (w + 30);
        g.m_280509_(x + Math.max(0, pos - 30), y, x + Math.min(w, pos), y + 1, withAlpha(mix(accent, 0xFFFFFF, 0.6f), 0.9f));
    }

    /** Dark sci-fi backdrop with a unique ambient animation per machine category. */
    public static void background(GuiGraphics g, int x, int y, int w, int h,
                                  int accent, String id, float t, boolean active) {
        // Gradient ends tinted 10% and 18% toward the accent.
        int dark = mix(0x0B0F16, accent, 0.10f);
        int mid = mix(0x141B26, accent, 0.18f);
        // One black rectangle inset horizontally and one inset vertically leave the four corner
        // pixels undrawn.
        g.m_280509_(x + 1, y, x + w - 1, y + h, 0xFF000000);
        g.m_280509_(x, y + 1, x + w, y + h - 1, 0xFF000000);
        for (int i = 0; i < 8; i++) {
            // Integer division makes the eight bands tile h - 2 rows without gaps; i / 7f shades
            // from mid at the top to dark at the bottom.
            int y0 = y + 1 + (h - 2) * i / 8;
            int y1 = y + 1 + (h - 2) * (i + 1) / 8;
            g.m_280509_(x + 1, y0, x + w - 1, y1, mix(mid, dark, i / 7f));
        }
        // Paired with the m_280618_ call before the rim, so the rim and corners are drawn after
        // the pair closes.
        g.m_280588_(x + 2, y + 2, x + w - 2, y + h - 2);
        // When idle, every ambient animation slows down.
        float speed = active ? 1f : 0.25f;
        // Unlike activity, idle backdrops keep moving at a quarter of the speed.
        float tt = t * speed;
        if (id.contains("cleaner") || id.contains("pump") || id.contains("turbine")
                || id.contains("concentrator") || id.contains("hydro")) {
            // Water wash: horizontal flowing ripple bands + rising bubbles.
            for (int band = 0; band < 6; band++) {
                for (int xx = 0; xx < w; xx += 2) {
                    // Six bands 24px apart starting 20px down, each a ±4px sine ripple drifting
                    // with tt, phased by band * 17.
                    int yy = y + 20 + band * 24 + (int) (Math.sin((xx + tt * 1.5 + band * 17) * 0.08) * 4);
                    g.m_280509_(x + xx, yy, x + xx + 2, yy + 1, withAlpha(accent, 0.10f + band * 0.01f));
                }
            }
            for (int i = 0; i < 14; i++) {
                // Integer modulus by w - 8 requires w greater than 8.
                int bx = x + 4 + (i * 37) % (w - 8);
                int by = y + h - 4 - (int) ((tt * (0.4f + (i % 3) * 0.15f) + i * 23) % (h - 8));
                g.m_280509_(bx, by, bx + 2, by + 2, withAlpha(0xFFFFFF, 0.12f));
            }
        } else if (id.contains("arc") || id.contains("combustion") || id.contains("thermonuclear") || id.contains("fission") || id.contains("ignis")) {
            // Heat: embers rising + slow shimmer.
            for (int i = 0; i < 26; i++) {
                // Integer modulus by w - 6 requires w greater than 6; the sine adds ±3px sway.
                int ex = x + 3 + (i * 53) % (w - 6) + (int) (Math.sin(tt * 0.05 + i) * 3);
                // life cycles 0 to 1 per ember and drives its height, its color shift toward the
                // accent and its fade, e.g. life 0.5 gives alpha 0.225.
                float life = ((tt * (0.35f + (i % 4) * 0.1f) + i * 31) % h) / h;
                int ey = y + h - 3 - (int) (life * (h - 6));
                g.m_280509_(ex, ey, ex + 1 + (i % 2), ey + 1 + (i % 2), withAlpha(mix(0xFFFFE080, accent, life), 0.45f * (1 - life)));
            }
            g.m_280509_(x + 2, y + h - 10, x + w - 2, y + h - 2, withAlpha(accent, 0.06f + 0.03f * (float) Math.sin(tt * 0.1)));
        } else if (id.contains("space_time") || id.contains("temporal") || id.contains("atomic") || id.contains("extraterrestrial")
                || id.contains("helios") || id.contains("launch") || id.contains("quantum") || id.contains("void") || id.contains("wireless")) {
            // Space: parallax starfield + nebula wisps.
            java.util.Random r = new java.util.Random(42);
            // The fixed seed gives the same 60 stars every frame and only tt moves them; depth
            // 0.3–1.3 sets drift speed, twinkle rate and size, with stars deeper than 1 drawn 2px
            // wide.
            for (int i = 0; i < 60; i++) {
                int sx = r.nextInt(w), sy = r.nextInt(h);
                float depth = 0.3f + r.nextFloat();
                // Drift wraps modulo w so stars leave one edge and re-enter at the other; this px
                // is a local int, not the helper.
                int px = x + (int) ((sx + tt * 0.25f * depth) % w);
                float tw = 0.25f + 0.35f * (float) (0.5 + 0.5 * Math.sin(tt * 0.1 * depth + i));
                g.m_280509_(px, y + sy, px + (depth > 1 ? 2 : 1), y + sy + (depth > 1 ? 2 : 1), withAlpha(i % 5 == 0 ? accent : 0xFFFFFF, tw * 0.6f));
            }
            // Three faint wisps 2.1 radians apart circle a point 44px below the top on a 60 by 20
            // ellipse.
            int cx = x + w / 2, cy = y + 44;
            for (int k = 0; k < 3; k++) {
                double a = tt * 0.01 + k * 2.1;
                int nx = cx + (int) (Math.cos(a) * 60), ny = cy + (int) (Math.sin(a) * 20);
                g.m_280509_(nx - 10, ny - 4, nx + 10, ny + 4, withAlpha(accent, 0.05f));
            }
        } else if (id.contains("nuclear") || id.contains("fusion")) {
            // Radiation: expanding hazard rings.
            for (int k = 0; k < 4; k++) {
                // Four rings a quarter cycle apart, each growing over 100 tt units to 0.7 w while
                // fading, e.g. w = 176 peaks at radius 123.
                float p = ((tt * 0.01f) + k * 0.25f) % 1f;
                int rad = (int) (p * w * 0.7f);
                int cx = x + w / 2, cy = y + 44;
                int col = withAlpha(accent, 0.18f * (1 - p));
                g.m_280509_(cx - rad, cy - rad / 3, cx + rad, cy - rad / 3 + 1, col);
                g.m_280509_(cx - rad, cy + rad / 3, cx + rad, cy + rad / 3 + 1, col);
                g.m_280509_(cx - rad, cy - rad / 3, cx - rad + 1, cy + rad / 3, col);
                g.m_280509_(cx + rad - 1, cy - rad / 3, cx + rad, cy + rad / 3, col);
            }
        } else {
            // Generic: slow digital grid + data packets.
            int off = (int) (tt * 0.3f) % 12;
            for (int gx = -12 + off; gx < w; gx += 12) {
                g.m_280509_(x + gx, y + 2, x + gx + 1, y + h - 2, withAlpha(accent, 0.07f));
            }
            for (int gy = 0; gy < h; gy += 12) {
                g.m_280509_(x + 2, y + gy, x + w - 2, y + gy + 1, withAlpha(accent, 0.07f));
            }
            // The fixed seed pins six packets to grid points; nextInt needs w / 12 and h / 12
            // above zero, so both sizes must be at least 12.
            java.util.Random r = new java.util.Random(7);
            for (int i = 0; i < 6; i++) {
                int lx = x + r.nextInt(w / 12) * 12, ly = y + r.nextInt(h / 12) * 12;
                float p = (float) (0.5 + 0.5 * Math.sin(tt * 0.08 + i * 1.7));
                // Length pulses 0 to 24px, with a brighter head square at its end.
                int len = (int) (p * 24);
                g.m_280509_(lx, ly, lx + len, ly + 1, withAlpha(accent, 0.35f * p));
                g.m_280509_(lx + len - 1, ly - 1, lx + len + 1, ly + 2, withAlpha(0xFFFFFF, 0.5f * p));
            }
        }
        // Slow horizontal sweep line moving down the backdrop.
        int sweep = (int) (tt * 1.2f) % (h + 40) - 20;
        g.m_280509_(x + 2, y + sweep, x + w - 2, y + sweep + 1, withAlpha(accent, 0.10f));
        g.m_280618_();
        // Pulsing accent rim: glow breathes slowly while active, dims when idle.
        float glowPulse = active ? 0.55f + 0.35f * (float) Math.sin(t * 0.12) : 0.35f;
        int border = withAlpha(accent, glowPulse);
        // Rim traces the one-pixel ring just inside the black edge.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, border);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, border);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, border);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, border);
        // Corner highlights.
        int corner = withAlpha(0xFFFFFF, glowPulse);
        // White strokes of five pixels mark only the top-left and bottom-right corners.
        g.m_280509_(x + 1, y + 1, x + 6, y + 2, corner);
        g.m_280509_(x + 1, y + 1, x + 2, y + 6, corner);
        g.m_280509_(x + w - 6, y + h - 2, x + w - 1, y + h - 1, corner);
        g.m_280509_(x + w - 2, y + h - 6, x + w - 1, y + h - 1, corner);
    }
}
