/*
 * Draws the desktop background into a given rectangle every frame, picking the scene by the
 * wallpaper name in the settings: a solid colour, a two-colour gradient, one of several generated
 * scenes, or an image fetched from a URL. Images load through load(), where the HTTP fetch runs
 * asynchronously and decoding plus texture registration are handed to the Minecraft client thread.
 * Once that finishes, render finds the texture in IMAGES and its pixel size in SIZES. STATUS
 * records "loading", "ok" or "error" per URL, so repeated render calls do not start a second
 * download while one is running. Generated scenes use fixed Random seeds so their layout is the
 * same on every frame, and only the time value moves them.
 */
package fr.talveno.deltatech.client.os;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Built-in procedural wallpapers + custom image wallpapers downloaded from a URL.
 * Everything is drawn per-frame; moving presets animate when the animations setting is on.
 */
public final class Wallpaper {
    /**
     * render has a case for each name except "aurora", which is handled by the default branch
     * together with any unknown name.
     */
    public static final String[] PRESETS = {"aurora", "sunset", "ocean", "nebula", "synthwave",
            "forest", "matrix", "gradient", "solid", "image"};

    /**
     * Maps a URL to its registered texture. It is written only inside the client-thread callback
     * in load, read by render, and entries are never removed.
     */
    private static final Map<String, ResourceLocation> IMAGES = new HashMap<>();
    /**
     * Holds width then height per URL; render reads size[0] as the width.
     */
    private static final Map<String, int[]> SIZES = new HashMap<>();
    /**
     * Concurrent because the HTTP completion callback writes to it off the client thread.
     */
    private static final Map<String, String> STATUS = new ConcurrentHashMap<>();
    /**
     * One shared client with an 8 s connect timeout that follows redirects.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private Wallpaper() {
    }

    public static String status(String url) {
        // Returns an empty string for a URL that was never requested.
        return STATUS.getOrDefault(url, "");
    }

    public static void load(String url) {
        // Returns without doing anything for an empty URL, an already loaded image, or a download
        // in progress. An "error" status does not block a new attempt.
        if (url.isEmpty() || IMAGES.containsKey(url) || "loading".equals(STATUS.get(url))) return;
        STATUS.put(url, "loading");
        HttpRequest req;
        try {
            // URI.create throws on a malformed string, which is caught below and marks the URL as
            // "error" without sending anything. The whole request is limited to 15 s.
            req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "DeltaOS/1.0").GET().build();
        } catch (Exception e) {
            STATUS.put(url, "error");
            return;
        }
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
            // Fails on a transport error, an HTTP status of 400 or more, or a body over 8 MiB
            // (8,388,608 bytes). When err is set, resp is null, and the short-circuit || stops
            // before resp is read.
            if (err != null || resp.statusCode() >= 400 || resp.body().length > 8 * 1024 * 1024) {
                STATUS.put(url, "error");
                return;
            }
            byte[] data = resp.body();
            // Decoding and texture creation are posted to the client thread, so the texture
            // manager and the IMAGES and SIZES maps are only touched there.
            Minecraft.m_91087_().execute(() -> {
                try {
                    // Bytes that do not decode as an image throw here and end in "error".
                    NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(data));
                    ResourceLocation id = Minecraft.m_91087_().m_91097_()
                            .m_118490_("deltaos_wallpaper", new DynamicTexture(img));
                    // IMAGES is filled before "ok" is set, so a caller that sees "ok" also finds
                    // the texture.
                    IMAGES.put(url, id);
                    SIZES.put(url, new int[]{img.m_84982_(), img.m_85084_()});
                    STATUS.put(url, "ok");
                } catch (Exception e) {
                    STATUS.put(url, "error");
                }
            });
        });
    }

    public static void render(GuiGraphics g, OsSettings s, int x, int y, int w, int h, float t) {
        String kind = s.wallpaper();
        // Settings colours are RGB. OR-ing in 0xFF000000 makes them opaque, so 0x3366AA becomes
        // 0xFF3366AA.
        int c1 = 0xFF000000 | s.wall1(), c2 = 0xFF000000 | s.wall2();
        boolean anim = s.animations();
        // With animations off, time stays 0 and every moving scene freezes in its starting pose.
        float time = anim ? t : 0;
        switch (kind) {
            case "solid" -> g.m_280509_(x, y, x + w, y + h, c1);
            case "gradient" -> g.m_280024_(x, y, x + w, y + h, c1, c2);
            case "sunset" -> {
                // The sky covers the top two thirds and the ground the rest. For h = 300 the split
                // is at y + 200.
                g.m_280024_(x, y, x + w, y + h * 2 / 3, 0xFF2A1454, 0xFFFF6A5A);
                g.m_280024_(x, y + h * 2 / 3, x + w, y + h, 0xFFFF9A5A, 0xFF3A1A40);
                int sunY = y + h * 2 / 3;
                // Draws 15 rectangles for r = 30, 28 … 2, each 2r wide and r/2 tall, resting on
                // the horizon. They narrow as they go up, forming a stepped half-disc.
                for (int r = 30; r > 0; r -= 2) {
                    int col = OsTheme.mix(0xFFFFE08A, 0xFFFF7A4A, (float) r / 30);
                    g.m_280509_(x + w / 2 - r, sunY - r / 2, x + w / 2 + r, sunY, col);
                }
                for (int i = 0; i < 5; i++) {
                    // The spacing grows with i: the bands sit 4, 12, 24, 40 and 60 px below the
                    // sun line.
                    int bandY = sunY + 4 + i * (6 + i * 2);
                    g.m_280509_(x, bandY, x + w, bandY + 1, 0x40FFFFFF);
                }
            }
            case "ocean" -> {
                g.m_280024_(x, y, x + w, y + h, 0xFF0A3A6A, 0xFF02101E);
                for (int band = 0; band < 8; band++) {
                    for (int xx = 0; xx < w; xx += 3) {
                        // Each band rests at h/3 plus band·h/14 and swings ±5 px on a sine. Its
                        // phase moves at 1 + 0.3·band, so lower bands drift faster. Columns are 3
                        // px wide.
                        int yy = y + h / 3 + band * h / 14
                                + (int) (Math.sin((xx + time * (1 + band * 0.3)) * 0.03 + band) * 5);
                        g.m_280509_(x + xx, yy, x + xx + 3, yy + 2, OsTheme.alpha(0x6AD0FF, 30 + band * 6));
                    }
                }
            }
            case "nebula" -> {
                g.m_280024_(x, y, x + w, y + h, 0xFF0A0418, 0xFF1A0A30);
                // Seed 5 gives the same cloud and star positions on every frame. Math.max(1, …)
                // keeps nextInt from throwing when w or h is 0.
                Random r = new Random(5);
                for (int i = 0; i < 6; i++) {
                    int cx = x + r.nextInt(Math.max(1, w)), cy = y + r.nextInt(Math.max(1, h));
                    int col = new int[]{0x8A3AFF, 0xFF3A8A, 0x3AB0FF}[i % 3];
                    // Ten nested 2:1 rectangles with alpha 5 overlap, so each cloud gets denser
                    // toward its centre.
                    for (int k = 60; k > 0; k -= 6) {
                        g.m_280509_(cx - k * 2, cy - k, cx + k * 2, cy + k, OsTheme.alpha(col, 5));
                    }
                }
                for (int i = 0; i < 160; i++) {
                    int sx = x + r.nextInt(Math.max(1, w)), sy = y + r.nextInt(Math.max(1, h));
                    // The twinkle factor runs from 0.4 to 1.0, giving alpha from 88 to 220.
                    // Offsetting the phase by i keeps the stars from pulsing together.
                    float tw = 0.4f + 0.6f * (float) Math.abs(Math.sin(time * 0.03 + i));
                    g.m_280509_(sx, sy, sx + 1, sy + 1, OsTheme.alpha(0xFFFFFF, (int) (220 * tw)));
                }
            }
            case "synthwave" -> {
                int horizon = y + h / 2;
                g.m_280024_(x, y, x + w, horizon, 0xFF12002A, 0xFFB0206A);
                g.m_280509_(x, horizon, x + w, y + h, 0xFF0A0014);
                // Sun
                for (int r = 40; r > 0; r -= 3) {
                    int col = OsTheme.mix(0xFFFFE06A, 0xFFFF3A8A, (float) r / 40);
                    g.m_280509_(x + w / 2 - r, horizon - r, x + w / 2 + r, horizon - r + 3, col);
                }
                // Moving grid
                float off = (time * 0.5f) % 16;
                for (int i = 0; i < 14; i++) {
                    float d = (i * 16 + off) / 224f;
                    int ly = horizon + (int) (d * d * (h / 2.0));
                    g.m_280509_(x, ly, x + w, ly + 1, 0xC0FF3AD0);
                }
                // Draws 25 lines that start 8 px apart at the horizon and spread w/12 apart at the
                // bottom. The outer ones reach ±w past the centre. Each line is 20 single-pixel
                // dots.
                for (int i = -12; i <= 12; i++) {
                    int bx = x + w / 2 + i * 8;
                    int ex = x + w / 2 + i * w / 12;
                    for (int k = 0; k < 20; k++) {
                        float f = k / 20f;
                        int px = (int) (bx + (ex - bx) * f);
                        int py = horizon + (int) (f * h / 2f);
                        g.m_280509_(px, py, px + 1, py + 1, 0x90FF3AD0);
                    }
                }
            }
            case "forest" -> {
                g.m_280024_(x, y, x + w, y + h, 0xFF9AD0C0, 0xFF2A5A3A);
                // Seed 3 fixes the trees. Each of 3 layers has 18 trees. Higher layers are 20 px
                // taller and sit 10 px higher. Each tree is a stack of 2-px slices whose
                // half-width shrinks from th/4+1 to 1.
                Random r = new Random(3);
                for (int layer = 0; layer < 3; layer++) {
                    int col = new int[]{0xFF4A7A5A, 0xFF2A5A3A, 0xFF143020}[layer];
                    for (int i = 0; i < 18; i++) {
                        int tx = x + r.nextInt(Math.max(1, w));
                        int th = 30 + r.nextInt(40) + layer * 20;
                        int base = y + h - layer * 10;
                        for (int k = 0; k < th; k += 2) {
                            int half = (th - k) / 4 + 1;
                            g.m_280509_(tx - half, base - k - 2, tx + half, base - k, col);
                        }
                    }
                }
            }
            case "matrix" -> {
                g.m_280509_(x, y, x + w, y + h, 0xFF020A04);
                Random r = new Random(9);
                // One column per 6 px. Each column draws speed (0.3–1.3), tail length (8–21) and a
                // start offset from the seeded RNG in that fixed order, so reordering the calls
                // reshuffles every column.
                for (int col = 0; col < w / 6; col++) {
                    float speed = 0.3f + r.nextFloat();
                    int len = 8 + r.nextInt(14);
                    // The head cycles over h/8 + len rows, so the tail fully leaves the bottom
                    // before wrapping. The random offset (0–399) staggers the columns.
                    int head = (int) ((time * speed + r.nextInt(400)) % (h / 8 + len));
                    for (int k = 0; k < len; k++) {
                        int row = head - k;
                        if (row < 0 || row * 8 > h) continue;
                        // Glyphs come from 42 consecutive characters starting at '0' and change
                        // every 8 time units. The head is drawn brightest, and the tail alpha
                        // falls linearly with k.
                        char ch = (char) ('0' + (col * 7 + row * 13 + (int) (time / 8)) % 42);
                        g.m_280056_(Ui.font(), String.valueOf(ch), x + col * 6, y + row * 8,
                                k == 0 ? 0xFFD0FFD0 : OsTheme.alpha(0x30FF60, 255 - k * 255 / len), false);
                    }
                }
            }
            case "image" -> {
                ResourceLocation id = IMAGES.get(s.wallUrl());
                // Until the texture exists, this asks load to fetch it (a no-op while loading) and
                // shows the c1→c2 gradient in its place.
                if (id == null) {
                    load(s.wallUrl());
                    g.m_280024_(x, y, x + w, y + h, c1, c2);
                } else {
                    int[] size = SIZES.get(s.wallUrl());
                    // Cover the screen, keeping the aspect ratio.
                    float scale = Math.max(w / (float) size[0], h / (float) size[1]);
                    int dw = (int) (size[0] * scale), dh = (int) (size[1] * scale);
                    int px = x + (w - dw) / 2, py = y + (h - dh) / 2;
                    g.m_280411_(id, px, py, dw, dh, 0.0F, 0.0F, size[0], size[1], size[0], size[1]);
                }
            }
            default -> { // aurora
                g.m_280024_(x, y, x + w, y + h, 0xFF06121E, 0xFF0A1A2A);
                for (int band = 0; band < 4; band++) {
                    int col = new int[]{0x3AFFB0, 0x3AB0FF, 0x8A5AFF, 0x3AFFD0}[band];
                    for (int xx = 0; xx < w; xx += 2) {
                        // Two sines with different frequencies drifting in opposite directions sum
                        // to the range −2…2, shifting each band by up to ±h/7. Each 2-px column is
                        // a strip h/5 tall fading from alpha 40 to 0.
                        double wave = Math.sin(xx * 0.012 + time * 0.015 + band * 1.7)
                                + Math.sin(xx * 0.027 - time * 0.01 + band);
                        int yy = y + h / 4 + band * h / 10 + (int) (wave * h / 14.0);
                        g.m_280024_(x + xx, yy, x + xx + 2, yy + h / 5,
                                OsTheme.alpha(col, 40), OsTheme.alpha(col, 0));
                    }
                }
            }
        }
    }
}
