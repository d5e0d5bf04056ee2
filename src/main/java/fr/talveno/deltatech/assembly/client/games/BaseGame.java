package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGame;
import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;

/**
 * Shared helpers: the base (offset-free) piece position, drag math over the mouse path between
 * frames, and the small finish grace period.
 */
public abstract class BaseGame implements AssemblyGame {

    protected float clock;
    protected float finishTimer = -1f;
    protected boolean mouseDown;

    protected float lastMx = Float.NaN;
    protected float lastMy = Float.NaN;

    /** Shortest distance from point (px,py) to the segment a-b. */
    protected static float segDist(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay;
        float len2 = dx * dx + dy * dy;
        // A near-zero-length segment is treated as the single point a, which avoids dividing by
        // almost nothing; otherwise t is clamped to 0..1 so the closest point stays on the
        // segment.
        float t = len2 <= 1.0E-4f ? 0f : Math.max(0f, Math.min(1f, ((px - ax) * dx + (py - ay) * dy) / len2));
        float cx = ax + dx * t, cy = ay + dy * t;
        return (float) Math.hypot(px - cx, py - cy);
    }

    /** Distance from (px,py) to the mouse path since the previous frame — robust to fast drags. */
    protected float sweepDist(float px, float py, float mx, float my) {
        // NaN means no frame has been recorded yet, so there is no path and the plain point
        // distance is used.
        if (Float.isNaN(lastMx)) return (float) Math.hypot(px - mx, py - my);
        return segDist(px, py, lastMx, lastMy, mx, my);
    }

    /** Call once at the end of a game's update to remember this frame's mouse position. */
    protected void endFrame(float mx, float my) {
        this.lastMx = mx;
        this.lastMy = my;
    }

    protected static float approach(float cur, float target, float dt, float speed) {
        // Exponential easing that does not depend on frame rate. With speed 8 and dt 0.05, about
        // 33% of the remaining gap is covered (1 - e^-0.4). dt 0 changes nothing, and a large dt
        // lands almost on target.
        return cur + (target - cur) * (1f - (float) Math.exp(-speed * dt));
    }

    /** A piece's position without its current offset. */
    protected static float baseX(AssemblyGameContext ctx, int i) {
        return ctx.pieceX(i) - ctx.offsetX(i);
    }

    protected static float baseY(AssemblyGameContext ctx, int i) {
        return ctx.pieceY(i) - ctx.offsetY(i);
    }

    /**
     * Eases the two pieces towards each other along the X axis and onto a shared Y.
     * {@code overlap} is how far they are pushed past touching.
     */
    protected void pushTogether(AssemblyGameContext ctx, float dt, float overlap) {
        // With fewer than two pieces there is nothing to push together.
        if (ctx.pieces() < 2) return;
        // Example: bases at 0 and 100, both size 40, overlap 6 gives gap 66. Each piece moves half
        // of it (+33 / -33), so their facing edges end up 6 apart in overlap.
        float gap = baseX(ctx, 1) - baseX(ctx, 0)
                - (ctx.pieceSize(0) + ctx.pieceSize(1)) / 2f + overlap;
        float y = (baseY(ctx, 0) + baseY(ctx, 1)) / 2f;
        ctx.setOffset(0, approach(ctx.offsetX(0), gap / 2f, dt, 8f),
                approach(ctx.offsetY(0), y - baseY(ctx, 0), dt, 8f));
        ctx.setOffset(1, approach(ctx.offsetX(1), -gap / 2f, dt, 8f),
                approach(ctx.offsetY(1), y - baseY(ctx, 1), dt, 8f));
    }

    /** X of the seam between the two plates. */
    protected float seamX(AssemblyGameContext ctx) {
        // A single piece has no seam, so its centre is used. Positions here include the current
        // offsets.
        if (ctx.pieces() < 2) return ctx.pieceX(0);
        float right0 = ctx.pieceX(0) + ctx.pieceSize(0) / 2f;
        float left1 = ctx.pieceX(1) - ctx.pieceSize(1) / 2f;
        return (right0 + left1) / 2f;
    }

    /* ---- generic finish: short delay before ending ---- */

    protected void tickFinish(float dt) {
        // A negative timer means finishing has not started, so it does not run yet.
        if (finishTimer >= 0f) finishTimer += dt;
    }

    protected void beginFinish() {
        // Calling this again does not restart a grace period that is already running.
        if (finishTimer < 0f) finishTimer = 0f;
    }

    @Override
    public boolean finished() {
        // The game reports finished 0.45 s after beginFinish.
        return finishTimer >= 0.45f;
    }

    @Override
    public boolean mouseClicked(AssemblyGameContext ctx, float mouseX, float mouseY, int button) {
        if (button == 0) mouseDown = true;
        // The base class never consumes clicks; it only tracks button 0.
        return false;
    }

    @Override
    public boolean mouseReleased(AssemblyGameContext ctx, float mouseX, float mouseY, int button) {
        if (button == 0) mouseDown = false;
        return false;
    }
}
