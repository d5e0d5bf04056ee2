package fr.talveno.deltatech.assembly.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Drawing primitives for assembly mini-games — thick rotated quads, rings, discs and soft glows
 * built from the GUI's solid {@code fill} and an additive glow texture.
 */
public final class GameDraw {
    /** Texture holding the radial glow sprite, drawn additively. */
    public static final ResourceLocation GLOW = new ResourceLocation("deltatech", "textures/gui/chronal_console.png");

    private GameDraw() {
    }

    /** Pack {@code color} (0x00RRGGBB) with an extra 0..1 {@code alpha}. */
    public static int alpha(int color, float alpha) {
        // Alpha is clamped to 0..1 and truncated, so 0.5 gives 127. Any alpha bits already in
        // color are discarded.
        int a = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Linear blend between two ARGB colors, per channel including alpha, t clamped to 0..1. */
    public static int mix(int colorA, int colorB, float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        int a1 = (colorA >>> 24) & 0xFF;
        int r1 = (colorA >> 16) & 0xFF;
        int g1 = (colorA >> 8) & 0xFF;
        int b1 = colorA & 0xFF;
        int a2 = (colorB >>> 24) & 0xFF;
        int r2 = (colorB >> 16) & 0xFF;
        int g2 = (colorB >> 8) & 0xFF;
        int b2 = colorB & 0xFF;
        // The casts truncate, so blending 0 toward 255 at t = 0.5 gives 127.
        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** An axis-aligned rectangle from corner to size — one solid quad. */
    public static void rect(GuiGraphics g, float x, float y, float w, float h, int argb) {
        // Zero or negative sizes draw nothing.
        if (w <= 0.0F || h <= 0.0F) {
            return;
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(w, h, 1.0F);
        // The fill takes whole-number coordinates. The scale above stretches its unit quad to a
        // float-sized rectangle.
        g.m_280509_(0, 0, 1, 1, argb);
        g.m_280168_().m_85849_();
    }

    /** A segment from ({@code x0},{@code y0}) to ({@code x1},{@code y1}) of the given thickness. */
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int argb, float thickness) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments under 0.01 px are skipped, which also avoids taking the angle of a zero vector.
        if (len < 0.01F) {
            return;
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x0, y0, 0.0F);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        // This centres the thickness on the segment rather than hanging it below.
        g.m_280168_().m_252880_(0.0F, -thickness / 2.0F, 0.0F);
        g.m_280168_().m_85841_(len, thickness, 1.0F);
        g.m_280509_(0, 0, 1, 1, argb);
        g.m_280168_().m_85849_();
    }

    /** A filled disc, as horizontal slices (≈ one quad per row). */
    public static void disc(GuiGraphics g, float cx, float cy, float radius, int argb) {
        // At least 2 rows are used. For example, radius 5 gives 10 rows, each 1 px high.
        int rows = Math.max(2, (int) Math.ceil(radius * 2.0F));
        for (int i = 0; i < rows; i++) {
            float dy = -radius + (i + 0.5F) * (2.0F * radius / rows);
            float half = (float) Math.sqrt(Math.max(0.0F, radius * radius - dy * dy));
            // Each slice is 0.05 px taller than the row pitch, so neighbouring rows overlap and no
            // seams show.
            rect(g, cx - half, cy + dy - radius / rows, half * 2.0F, 2.0F * radius / rows + 0.05F, argb);
        }
    }

    /** A circle outline of {@code radius} and {@code thickness}, as short line segments. */
    public static void ring(GuiGraphics g, float cx, float cy, float radius, float thickness, int argb) {
        // At least 12 segments are used. For example, radius 20 gives 30.
        int seg = Math.max(12, (int) (radius * 1.5F));
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2.0 * i / seg;
            double a1 = Math.PI * 2.0 * (i + 1) / seg;
            float x0 = cx + (float) Math.cos(a0) * radius;
            float y0 = cy + (float) Math.sin(a0) * radius;
            float x1 = cx + (float) Math.cos(a1) * radius;
            float y1 = cy + (float) Math.sin(a1) * radius;
            line(g, x0, y0, x1, y1, argb, thickness);
        }
    }

    /** A filled annulus between {@code inner} and {@code outer}, sliced by rows. */
    public static void annulus(GuiGraphics g, float cx, float cy, float inner, float outer, int argb) {
        // Nothing is drawn unless outer is positive and larger than inner.
        if (outer <= 0.0F || outer <= inner) {
            return;
        }
        int rows = Math.max(2, (int) Math.ceil(outer * 2.0F));
        float rowH = 2.0F * outer / rows;
        for (int i = 0; i < rows; i++) {
            float dy = -outer + (i + 0.5F) * rowH;
            float halfOuter = (float) Math.sqrt(Math.max(0.0F, outer * outer - dy * dy));
            // A row clear of the inner radius is drawn whole. A row crossing the hole is split
            // into a left span and a right span.
            float halfInner = Math.abs(dy) < inner
                    ? (float) Math.sqrt(Math.max(0.0F, inner * inner - dy * dy))
                    : 0.0F;
            float y = cy + dy - rowH / 2.0F;
            if (halfInner <= 0.0F) {
                rect(g, cx - halfOuter, y, halfOuter * 2.0F, rowH + 0.02F, argb);
            } else {
                rect(g, cx - halfOuter, y, halfOuter - halfInner, rowH + 0.02F, argb);
                rect(g, cx + halfInner, y, halfOuter - halfInner, rowH + 0.02F, argb);
            }
        }
    }

    /** A dashed rectangle outline, shifted along its edges by {@code phase}. {@code dash}/{@code gap} in pixels. */
    public static void dashedRect(GuiGraphics g, float x, float y, float w, float h, int argb, float phase) {
        float dash = 3.0F;
        float gap = 3.0F;
        float period = dash + gap;
        // Starting at -(phase % period) scrolls the dashes. A dash that begins before the edge is
        // shortened by min(0, t). For example, phase 2 gives t = -2 and a 1 px first dash. Java's
        // % keeps the sign of phase, so a negative phase starts the first dash inside the edge.
        for (float t = -(phase % period); t < w; t += period) {
            float t0 = Math.max(0.0F, t);
            float t1 = Math.min(dash, w - t0) + Math.min(0.0F, t);
            rect(g, x + t0, y, t1, 1.0F, argb);
            rect(g, x + t0, y + h - 1.0F, t1, 1.0F, argb);
        }
        for (float t = -(phase % period); t < h; t += period) {
            float t0 = Math.max(0.0F, t);
            float t1 = Math.min(dash, h - t0) + Math.min(0.0F, t);
            rect(g, x, y + t0, 1.0F, t1, argb);
            rect(g, x + w - 1.0F, y + t0, 1.0F, t1, argb);
        }
    }

    /**
     * Soft radial glow — the 48×48 glow sprite of {@link #GLOW} stamped additively, tinted with
     * {@code rgb}. {@code radius} is in pixels.
     */
    public static void glow(GuiGraphics g, float cx, float cy, float radius, int rgb, float alpha) {
        if (alpha <= 0.01F || radius <= 0.5F) {
            return;
        }
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE is additive, so the glow only brightens what lies beneath it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        g.m_280246_(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F, Math.min(1.0F, alpha));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - radius, cy - radius, 0.0F);
        float source = 48.0F;
        g.m_280168_().m_85841_(radius * 2.0F / source, radius * 2.0F / source, 1.0F);
        // The 48×48 sprite at (96, 176) is stretched to the diameter. For example, radius 12 gives
        // a scale of 0.5.
        g.m_280218_(GLOW, 0, 0, 96, 176, 48, 48);
        g.m_280168_().m_85849_();
        // The tint and blend must be reset, or later GUI drawing stays tinted and additive.
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
    }

    /** A catenary wire between two points, sagging down by {@code sag} px at its middle. */
    public static void catenary(GuiGraphics g, float x0, float y0, float x1, float y1, float sag, int argb, float thickness) {
        int seg = 16;
        float px = x0;
        float py = y0;
        for (int i = 1; i <= seg; i++) {
            float t = (float) i / seg;
            float x = x0 + (x1 - x0) * t;
            // Parabolic sag: maximal at the midpoint.
            float y = y0 + (y1 - y0) * t + sag * 4.0F * t * (1.0F - t);
            line(g, px, py, x, y, argb, thickness);
            px = x;
            py = y;
        }
    }

    /** Scaled text anchored at (x, y). */
    public static void text(GuiGraphics g, String s, float x, float y, int argb, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(net.minecraft.client.Minecraft.m_91087_().f_91062_, s, 0, 0, argb, true);
        g.m_280168_().m_85849_();
    }

    /** Horizontally centered scaled text at (cx, y). */
    public static void textCentered(GuiGraphics g, String s, float cx, float y, int argb, float scale) {
        // Measuring the unscaled width and then scaling it keeps the centring consistent with the
        // scaled text.
        float w = net.minecraft.client.Minecraft.m_91087_().f_91062_.m_92895_(s) * scale;
        text(g, s, cx - w / 2.0F, y, argb, scale);
    }
}
