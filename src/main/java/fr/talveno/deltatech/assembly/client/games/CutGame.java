/*
 * Runs a torch-cutting minigame along straight seams centered on the piece, or on the seam between
 * two pieces. While the left button is held, the cursor is projected onto the active seam, and
 * progress advances forward only when the cursor is near the line and close to the current point.
 * Each finished seam shakes the view, plays a sound, puffs smoke and switches to the next
 * pre-rolled angle. Pieces are pushed together with a 6-unit overlap every update, and finished
 * seams cool over 1.5 s. After total seams the inherited finish timer starts.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Hold the mouse and drag the torch along each requested seam. Leaving the line mid-cut flashes
 * an "OFF LINE!" warning. Finished cuts glow hot and cool down.
 */
public class CutGame extends BaseGame {

    private int total, done;
    private float angle; // radians; the active seam direction
    private float progress; // 0..1 along the active seam
    private float offLine; // red flash timer
    private float hum;
    /**
     * Both arrays have four slots, matching the clamp of total to at most 4.
     */
    private float[] cooled = new float[4]; // per-finished-seam cool-down
    private float[] angles = new float[4];

    @Override
    public void start(AssemblyGameContext ctx) {
        this.total = Math.max(1, Math.min(4, ctx.count()));
        for (int i = 0; i < 4; i++) {
            // Each angle is −25..25°, and odd slots add 90°, so seams alternate roughly horizontal
            // and vertical.
            angles[i] = (float) Math.toRadians(-25 + ctx.random().nextFloat() * 50)
                    + (i % 2 == 1 ? (float) Math.PI / 2 : 0);
        }
        this.angle = angles[0];
    }

    /** Center of the cut area (two pieces: the seam / one piece: the part). */
    private float cx(AssemblyGameContext ctx) {
        return ctx.pieces() >= 2 ? seamX(ctx) : ctx.pieceX(0);
    }

    private float cy(AssemblyGameContext ctx) {
        return ctx.pieces() >= 2 ? (ctx.pieceY(0) + ctx.pieceY(1)) / 2f : ctx.pieceY(0);
    }

    private float half(AssemblyGameContext ctx) {
        // A single piece gets a seam 6 units longer than its half-size on each side, so the cut
        // crosses the whole part.
        return ctx.pieces() >= 2 ? 34f : ctx.pieceSize(0) / 2f + 6f;
    }

    private float[] point(AssemblyGameContext ctx, float a, float t) {
        float h = half(ctx);
        // Maps t from 0 (seam start) through 0.5 (center) to 1 (seam end), along direction a.
        return new float[]{
                cx(ctx) + (float) Math.cos(a) * (-h + 2 * h * t),
                cy(ctx) + (float) Math.sin(a) * (-h + 2 * h * t)};
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 6f);
        // Only finished seams accumulate cool-down time.
        for (int i = 0; i < done; i++) cooled[i] += dt;
        // The warning fades from full to nothing in 0.5 s.
        offLine = Math.max(0f, offLine - dt * 2f);
        if (done >= total) {
            beginFinish();
            return;
        }
        if (!mouseDown) {
            endFrame(mx, my);
            return;
        }
        float h = half(ctx);
        float[] a = point(ctx, angle, 0f);
        float dx = (float) Math.cos(angle), dy = (float) Math.sin(angle);
        // Along-progress and perpendicular distance of the cursor
        float rx = mx - a[0], ry = my - a[1];
        // (dx, dy) is a unit vector, so the dot product divided by the seam length 2h gives the
        // fraction along the seam. With h = 34, a cursor 34 px past the start gives 0.5.
        float along = (rx * dx + ry * dy) / (2 * h);
        // The cross product is the perpendicular distance, since the direction is unit length.
        float dist = Math.abs(rx * dy - ry * dx);
        // Accepts the cursor from 0.15 behind the cut up to 0.30 ahead of it, so a jump to the far
        // end is not counted.
        if (dist < 7f && along >= progress - 0.15f && along <= progress + 0.30f) {
            // On the line: advance forward only
            if (along > progress) {
                // Snaps to 1 from 0.96, so with h = 34 the last 2.7 px need not be reached.
                progress = along >= 0.96f ? 1f : Math.min(1f, along);
                if (ctx.random().nextFloat() < 0.6f) {
                    ctx.sparks(mx, my, 2, ctx.random().nextBoolean() ? 0xFFFF6040 : 0xFFFFD080, 60f);
                }
                hum -= dt;
                if (hum <= 0f) {
                    hum = 0.15f;
                    ctx.sound(SoundEvents.f_11737_, 2f, 0.2f);
                }
            }
        } else if ((along > progress + 0.30f || dist >= 7f) && progress > 0f && progress < 1f) {
            offLine = 1f;
        }
        if (progress >= 1f) {
            done++;
            // Progress restarts at 0 for the next seam, so progress() after the last seam equals
            // done/total.
            progress = 0f;
            ctx.shake(0.25f);
            ctx.sound(SoundEvents.f_12344_, 0.8f, 0.6f);
            ctx.smoke(cx(ctx), cy(ctx), 4);
            if (done < total) angle = angles[done];
        }
        endFrame(mx, my);
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        // Finished cuts — hot, cooling to dark
        for (int i = 0; i < done; i++) {
            float[] a = point(ctx, angles[i], 0f);
            float[] b = point(ctx, angles[i], 1f);
            // The color runs from hot to dark as c goes from 0 to 1 over 1.5 s.
            float c = Math.min(1f, cooled[i] / 1.5f);
            GameDraw.line(g, a[0], a[1], b[0], b[1], GameDraw.mix(0xFFFFB060, 0xFF1A1A1E, c), 1.6f);
        }
        if (done < total) {
            float[] a = point(ctx, angle, 0f);
            float[] b = point(ctx, angle, 1f);
            // Seam: moving dash pattern
            float dash = (clock * 20f) % 6f;
            float h = half(ctx) * 2f;
            for (float t = -dash; t < h; t += 6f) {
                float t0 = Math.max(0f, t) / h, t1 = Math.min(h, t + 3f) / h;
                if (t1 <= t0) continue;
                float[] p0 = point(ctx, angle, t0), p1 = point(ctx, angle, t1);
                GameDraw.line(g, p0[0], p0[1], p1[0], p1[1],
                        offLine > 0f ? 0xFFFF3030 : 0xC0FFFFFF, 0.8f);
            }
            // Cut so far, from the seam start to the current progress
            if (progress > 0f) {
                float[] p = point(ctx, angle, progress);
                GameDraw.line(g, a[0], a[1], p[0], p[1], 0xFFFFA040, 1.8f);
                GameDraw.glow(g, p[0], p[1], 7f, 0xFFFF7020, 0.8f);
            }
            // Pulsing marker at the current progress + end point
            float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 6f);
            // The pulsing ring marks the point where the cut must continue.
            float[] s = point(ctx, angle, progress);
            GameDraw.ring(g, s[0], s[1], 4f + 2f * pulse, 0.8f, 0xC0FF5060);
            GameDraw.disc(g, b[0], b[1], 2f, 0xFF50E878);
        }
        // Torch beam following the cursor while held
        if (mouseDown) {
            // A wide translucent line under a thin bright one makes the beam run from the top edge
            // to the cursor.
            GameDraw.line(g, mx, ctx.top() + 2, mx, my, GameDraw.alpha(0xFF2040, 0.35f), 3f);
            GameDraw.line(g, mx, ctx.top() + 2, mx, my, 0xFFFF6070, 1.0f);
            GameDraw.glow(g, mx, my, 9f, 0xFFFF3050, 0.7f);
        }
        // Torch head on the top edge
        GameDraw.rect(g, mx - 4f, ctx.top() + 1, 8f, 5f, 0xFF3A3E46);
        if (offLine > 0f) {
            GameDraw.textCentered(g, "OFF LINE!", cx(ctx), ctx.top() + 16, GameDraw.alpha(0xFF4040, offLine), 0.75f);
        }
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.cut");
    }

    @Override
    public float progress() {
        // With done 2, progress 0.5 and total 4, this gives 0.625.
        return ((float) done + progress) / total;
    }
}
