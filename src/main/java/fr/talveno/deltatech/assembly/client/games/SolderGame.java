/*
 * Runs a soldering minigame. start builds a random zigzag wire as local offsets and records
 * running arc lengths, and the whole game measures solder progress as a distance along that wire.
 * update moves the front forward only when the held cursor is near a point at most 26 units past
 * it. It also lights each pad once the front passes it and begins the finish near the end, while
 * render redraws the wire, pads and iron from the same distances. at adds the pieces' current
 * centre to every lookup, so the wire follows the pieces, and start must run before update or
 * render, which read the arrays it fills.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Trace soldering path: drag the iron along the wire from its start; each pad
 * lights up once the solder reaches it.
 */
public class SolderGame extends BaseGame {

    /**
     * Polyline vertices as offsets from the centre given by cx and cy; index 0 is the left end.
     */
    private final List<float[]> path = new ArrayList<>(); // local points
    /**
     * cumulative[i] is the arc length from the first point to point i, so cumulative[0] is 0 and
     * the last entry equals length.
     */
    private float[] cumulative;
    private float length;
    private float progress;
    /**
     * Arc-length positions of the pads, one per joint, compared directly against progress.
     */
    private float[] pads;
    private boolean[] padDone;
    private float smokeTimer;
    private boolean onTrace;

    @Override
    public void start(AssemblyGameContext ctx) {
        // A requested count of one or fewer gives 4 joints, otherwise the count is capped at 8;
        // e.g. count 3 gives 3 joints and count 12 gives 8.
        int joints = ctx.count() <= 1 ? 4 : Math.min(8, ctx.count());
        float span = ctx.pieces() >= 2 ? 64 : 40;
        float startX = -span / 2;
        float y = (ctx.random().nextFloat() - 0.5f) * 10;
        path.add(new float[]{startX, y});
        // odd nodes step right and carry the pads, even nodes bend up or down
        int nodes = joints * 2;
        float x = startX;
        for (int i = 1; i <= nodes; i++) {
            if (i % 2 == 1) {
                // Integer division (i + 1) / 2 numbers the horizontal steps 1..joints, so with
                // span 64 and 4 joints the odd nodes sit at -16, 0, 16 and 32, and the last step
                // ends at startX + span.
                x = startX + span * ((i + 1) / 2) / (float) joints;
            } else {
                float dir = ctx.random().nextBoolean() ? 1 : -1;
                float bend = 6 + ctx.random().nextFloat() * 7;
                // Each bend moves 6 to 13 units up or down and the result is clamped to [-13, 13],
                // so repeated bends the same way stay inside that band.
                y = Math.max(-13, Math.min(13, y + dir * bend));
            }
            path.add(new float[]{x, y});
        }
        cumulative = new float[path.size()];
        for (int i = 1; i < path.size(); i++) {
            float[] a = path.get(i - 1), b = path.get(i);
            cumulative[i] = cumulative[i - 1] + (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
        }
        length = cumulative[cumulative.length - 1];
        pads = new float[joints];
        padDone = new boolean[joints];
        for (int i = 0; i < joints; i++) {
            // Pads sit on nodes 1, 3, 5, ..., where each horizontal step ends; the last pad comes
            // one bend before the end of the wire, so finishing also needs that final bend.
            pads[i] = cumulative[Math.min(cumulative.length - 1, 2 * (i + 1) - 1)];
        }
    }

    private float cx(AssemblyGameContext ctx) {
        return ctx.pieces() >= 2 ? seamX(ctx) : ctx.pieceX(0);
    }

    private float cy(AssemblyGameContext ctx) {
        return ctx.pieces() >= 2 ? (ctx.pieceY(0) + ctx.pieceY(1)) / 2 : ctx.pieceY(0);
    }

    /**
     * Maps an arc length to screen coordinates: s is clamped to [0, length], the first segment
     * whose end distance reaches s is interpolated, and a zero-length segment uses its start point
     * instead of dividing by zero.
     */
    private float[] at(AssemblyGameContext ctx, float s) {
        s = Math.max(0, Math.min(length, s));
        for (int i = 1; i < path.size(); i++) {
            if (s <= cumulative[i] || i == path.size() - 1) {
                float seg = cumulative[i] - cumulative[i - 1];
                float k = seg <= 0 ? 0 : (s - cumulative[i - 1]) / seg;
                float[] a = path.get(i - 1), b = path.get(i);
                return new float[]{cx(ctx) + a[0] + (b[0] - a[0]) * k,
                        cy(ctx) + a[1] + (b[1] - a[1]) * k};
            }
        }
        // Only reached if the path has fewer than two points.
        return new float[]{cx(ctx), cy(ctx)};
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mouseX, float mouseY) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 2f);
        onTrace = false;
        if (mouseDown && progress < length) {
            // furthest sample just ahead of the progress that is under the cursor
            float best = -1;
            // Only the stretch up to 26 units past the front is searched, so jumping the cursor to
            // a later part of the wire gains nothing.
            float limit = Math.min(length, progress + 26);
            // Samples at unit steps; the extra 0.999 and the min below make sure the limit itself
            // is tested, e.g. progress 80.5 with length 100 tests 80.5, 81.5, ..., 99.5 and then
            // 100.
            for (float s = progress; s <= limit + 0.999f; s += 1) {
                float sample = Math.min(s, limit);
                float[] p = at(ctx, sample);
                // Later samples overwrite earlier hits, so best ends as the furthest sample within
                // 8 units of the cursor.
                if (sweepDist(p[0], p[1], mouseX, mouseY) < 8) best = sample;
            }
            if (best >= 0) {
                onTrace = true;
                progress = Math.max(progress, best);
                // The smoke timer only counts down while the iron is on the trace, so smoke and
                // sound stop as soon as the cursor leaves it.
                smokeTimer -= dt;
                if (smokeTimer <= 0) {
                    smokeTimer = 0.12f;
                    ctx.smoke(mouseX, mouseY - 2, 1);
                    if (ctx.random().nextFloat() < 0.4f) {
                        ctx.sound(SoundEvents.f_11937_, 2f, 0.06f);
                    }
                }
            }
        }
        for (int i = 0; i < pads.length; i++) {
            // The 0.5-unit tolerance lets a pad light when the front stops just short of it;
            // padDone limits its sparks and sound to a single time.
            if (!padDone[i] && progress >= pads[i] - 0.5f) {
                padDone[i] = true;
                float[] p = at(ctx, pads[i]);
                ctx.sparks(p[0], p[1], 6, 0xFFE0E8FF, 30f);
                ctx.sound(SoundEvents.f_144245_, 1.6f + i * 0.05f, 0.35f);
            }
        }
        // Within 1.5 units of the end counts as done; progress snaps to length so progress()
        // reports exactly 1.
        if (progress >= length - 1.5f) {
            progress = length;
            beginFinish();
        }
        endFrame(mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mouseX, float mouseY) {
        // wire trace
        float[] prev = null;
        for (float s = 0; s <= length; s += 2) {
            float[] p = at(ctx, s);
            if (prev != null) {
                // A segment is drawn as soldered when its far sample is within progress, so the
                // bright colour advances in 2-unit steps.
                boolean done = s <= progress;
                GameDraw.line(g, prev[0], prev[1], p[0], p[1], done ? 0xFFC8D4E4 : 0xFF8A5A30, done ? 1.8f : 1.2f);
            }
            prev = p;
        }
        // pads
        for (int i = 0; i < pads.length; i++) {
            float[] p = at(ctx, pads[i]);
            GameDraw.rect(g, p[0] - 2.5f, p[1] - 2.5f, 5, 5, padDone[i] ? 0xFFE8F0FF : 0xFFD08A40);
            GameDraw.rect(g, p[0] - 1f, p[1] - 1f, 2, 2, padDone[i] ? 0xFFB0C0D8 : 0xFF6A3A18);
            if (padDone[i]) GameDraw.glow(g, p[0], p[1], 5, 0xFFE0E8FF, 0.25f);
        }
        // marker at the current solder front
        float[] head = at(ctx, progress);
        if (progress < length) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 8);
            GameDraw.ring(g, head[0], head[1], 4 + pulse, 0.8f, 0xC0FFFFFF);
        }
        if (mouseDown && onTrace) GameDraw.glow(g, mouseX, mouseY, 8, 0xFFFFE0B0, 0.7f);
        // iron: tip at the cursor, handle upper-right
        GameDraw.line(g, mouseX, mouseY, mouseX + 10, mouseY - 10, 0xFFC0C8D0, 1.4f);
        GameDraw.line(g, mouseX + 10, mouseY - 10, mouseX + 18, mouseY - 18, 0xFF303238, 3.5f);
        GameDraw.disc(g, mouseX, mouseY, 1.2f, mouseDown && onTrace ? 0xFFFFD080 : 0xFF8A8A8A);
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.solder");
    }

    @Override
    public float progress() {
        // Fraction of the wire covered; before start, length is 0 and this reports 1.
        return length <= 0 ? 1f : progress / length;
    }
}
