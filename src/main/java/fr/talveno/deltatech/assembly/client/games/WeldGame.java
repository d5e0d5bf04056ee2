/*
 * Runs a welding minigame on a straight seam that is recomputed from the pieces each frame. With
 * two pieces the seam is a vertical line between them; with one piece it is a horizontal line
 * across it. While the mouse is held, update projects the cursor onto the seam and advances done,
 * the welded fraction, at no more than SPEED pixels per second, and only when the torch is near
 * the front. Beads are stamped with their birth time as done crosses each 1/28 step, and render
 * ages each bead's colour from those times. finished waits for the finish timer so the closing
 * flash can run.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Weld a seam: run a continuous bead along the seam line, keeping the torch
 * close to the weld front.
 */
public class WeldGame extends BaseGame {

    /**
     * The seam is split into BEADS steps, giving BEADS + 1 bead positions from 0 to 1 inclusive,
     * hence the size of born.
     */
    private static final int BEADS = 28;
    private static final float REACH = 9f;     // px; max distance of the torch from the seam
    private static final float SPEED = 26f;    // px/s along the seam

    private int tacks;
    private float done;          // progress [0,1] along the seam
    /**
     * Clock time at which each bead formed, read by render to age its colour and glow.
     */
    private final float[] born = new float[BEADS + 1];
    private int formed = -1;     // last bead index formed
    private float hissTimer;
    private boolean welding;      // torch currently on the line and fed

    @Override
    public void start(AssemblyGameContext ctx) {
        // A count of one or fewer gives 4 tacks; otherwise count plus one, capped at 8, e.g. count
        // 3 gives 4 and count 9 gives 8.
        tacks = ctx.count() <= 1 ? 4 : Math.min(8, ctx.count() + 1);
    }

    /** x1,y1,x2,y2 of the seam centre line, in local coords. */
    float[] path(AssemblyGameContext ctx) {
        if (ctx.pieces() >= 2) {
            float sx = seamX(ctx);
            // Seam height is the smaller piece size less 6, but at least 18; e.g. sizes 40 and 32
            // give 26.
            float h = Math.max(18, Math.min(ctx.pieceSize(0), ctx.pieceSize(1)) - 6);
            float cy = (ctx.pieceY(0) + ctx.pieceY(1)) / 2;
            return new float[]{sx, cy - h / 2, sx, cy + h / 2};
        }
        float s = ctx.pieceSize(0);
        float y = ctx.pieceY(0) + s * 0.10f;
        // With one piece the seam runs 5 px in from each side edge, offset from the piece's y by a
        // tenth of its size.
        return new float[]{ctx.pieceX(0) - s / 2 + 5, y, ctx.pieceX(0) + s / 2 - 5, y};
    }

    /**
     * Linear interpolation along the seam for a fraction k; k is not clamped here.
     */
    float[] at(AssemblyGameContext ctx, float k) {
        float[] p = path(ctx);
        return new float[]{p[0] + (p[2] - p[0]) * k, p[1] + (p[3] - p[1]) * k};
    }

    private static float length(float[] p) {
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mouseX, float mouseY) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 2f);
        welding = false;

        float[] p = path(ctx);
        // Kept at least 1 so the projection below never divides by zero for a zero-length seam.
        float len = Math.max(1f, length(p));

        if (finishTimer < 0 && mouseDown) {
            // project the cursor onto the seam line
            float dx = p[2] - p[0], dy = p[3] - p[1];
            // Dot product of the cursor offset with the seam direction, divided by length squared,
            // gives the cursor position as a fraction of the seam, then clamped to [0, 1].
            float proj = ((mouseX - p[0]) * dx + (mouseY - p[1]) * dy) / (len * len);
            proj = Math.max(0, Math.min(1, proj));
            float dist = segDist(mouseX, mouseY, p[0], p[1], p[2], p[3]);
            // Signed pixel distance from the weld front to the projected cursor; e.g. len 52, done
            // 0.5 and proj 0.6 give 5.2 px, inside the window below.
            float ahead = (proj - done) * len;
            // the cursor may sit slightly behind or ahead of the weld front
            if (dist < REACH && ahead > -9 && ahead < 15) {
                welding = true;
                // Moves toward the cursor by at most SPEED * dt / len per frame, e.g. 26 * 0.05 /
                // 52 = 0.025 at dt 0.05, so a fast sweep cannot lay the seam at once; done never
                // decreases.
                if (proj > done) done = Math.min(proj, done + (SPEED * dt) / len);
                // Snaps to 1 near the end, so the capped step does not have to reach the exact end
                // of the seam.
                if (done > 0.94f && proj > 0.96f) done = 1f;
            }
        }

        // bead formation follows progress
        int target = done <= 0 ? -1 : Math.min(BEADS, (int) Math.floor(done * BEADS + 0.0001));
        // Several beads can form in one frame if done jumps past more than one step; they all get
        // the same birth time.
        while (formed < target) {
            formed++;
            born[formed] = clock;
        }

        if (welding) {
            float[] f = at(ctx, done);
            // The chance per frame scales with dt, about 45 bursts per second; at dt 0.016 it is
            // 0.72, and from about dt 0.022 upward it fires every frame.
            if (ctx.random().nextFloat() < dt * 45) {
                ctx.sparks(f[0], f[1], 2, ctx.random().nextBoolean() ? 0xFFFFE080 : 0xFFFF9030, 75f);
            }
            if (ctx.random().nextFloat() < dt * 3) ctx.smoke(f[0], f[1], 1);
            hissTimer -= dt;
            if (hissTimer <= 0) {
                hissTimer = 0.16f;
                ctx.sound(SoundEvents.f_11942_, 1.3f + ctx.random().nextFloat() * 0.4f, 0.14f);
            }
        }

        // Checking finishTimer < 0 limits the closing burst and sound to frames before the finish
        // has begun.
        if (done >= 1f && finishTimer < 0) {
            float[] e = at(ctx, 1f);
            ctx.sparks(e[0], e[1], 16, 0xFFFFC060, 90f);
            ctx.smoke(e[0], e[1], 3);
            ctx.sound(SoundEvents.f_11937_, 1.5f, 0.25f);
            beginFinish();
        }
        endFrame(mouseX, mouseY);
    }

    @Override
    public boolean finished() {
        // Waits until the finish timer reaches 0.9, after the flash drawn in render has crossed
        // the seam by 0.7.
        return finishTimer >= 0.9f;
    }

    /**
     * Colour by age in seconds: near-white for the first 0.12, then a blend over the next 0.48
     * (age 0.36 is halfway), then a blend toward the cooled colour that completes at age 1.8.
     */
    private int beadColor(float age) {
        if (age < 0.12f) return 0xFFFFF6D8;                       // molten
        if (age < 0.6f) return GameDraw.mix(0xFFFFB050, 0xFFC04818, (age - 0.12f) / 0.48f);
        return GameDraw.mix(0xFFC04818, 0xFF7C828C, Math.min(1f, (age - 0.6f) / 1.2f));
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mouseX, float mouseY) {
        float[] p = path(ctx);
        float len = Math.max(1f, length(p));
        float ux = (p[2] - p[0]) / len, uy = (p[3] - p[1]) / len;
        float[] front = at(ctx, done);

        // the seam still to cover (dashed)
        GameDraw.line(g, front[0], front[1], p[2], p[3], 0x70000000, 3.2f);
        // About one dash slot per 3 px of unwelded seam, at least 2, and only even slots are
        // drawn, leaving gaps; e.g. len 52 with done 0 gives 17 slots, 9 drawn.
        int dashes = Math.max(2, (int) (len * (1 - done) / 3f));
        for (int i = 0; i < dashes; i += 2) {
            float k0 = done + (1 - done) * i / dashes;
            float k1 = done + (1 - done) * Math.min(dashes, i + 1) / dashes;
            float[] a = at(ctx, k0), b = at(ctx, k1);
            // (int) (clock * 3) changes parity every third of a second, blinking the dashes
            // between two alphas.
            GameDraw.line(g, a[0], a[1], b[0], b[1], (int) (clock * 3) % 2 == 0 ? 0xC0FFE0A0 : 0x80FFE0A0, 0.9f);
        }
        // bead row
        for (int i = 0; i <= formed; i++) {
            // Bead i sits at fraction i / 28 whatever done is, so beads land on fixed points along
            // the seam.
            float[] b = at(ctx, i / (float) BEADS);
            float age = clock - born[i];
            int col = beadColor(age);
            // dark outline under
            GameDraw.disc(g, b[0], b[1], 2.5f, 0xFF2A2C30);
            GameDraw.disc(g, b[0], b[1], 2.1f, col);
            // The highlight is nudged 0.9 px back along the seam direction.
            GameDraw.disc(g, b[0] - ux * 0.9f, b[1] - uy * 0.9f, 1.1f, GameDraw.mix(col, 0xFFFFFFFF, 0.25f));
        }
        // fresh beads glow
        for (int i = 0; i <= formed; i++) {
            float age = clock - born[i];
            if (age < 1.2f) {
                float[] b = at(ctx, i / (float) BEADS);
                // The glow fades linearly to zero over 1.2 s of bead age.
                GameDraw.glow(g, b[0], b[1], 7, 0xFFFF7020, 0.5f * (1 - age / 1.2f));
            }
        }
        if (finishTimer >= 0) { // weld complete: brief flash run along the whole bead
            // The flash reaches the seam end when finishTimer is 0.7 and stays there, fading to
            // half strength.
            float k = Math.min(1f, finishTimer / 0.7f);
            float[] s = at(ctx, k);
            GameDraw.glow(g, s[0], s[1], 8, 0xFFFFFFFF, 0.6f * (1 - k * 0.5f));
        }
        // tacks not yet reached pulse; the last one marks the end of the seam
        for (int i = 1; i < tacks; i++) {
            // Tacks are evenly spaced at k = i / (tacks - 1); starting at i = 1 leaves the seam
            // start without a tack, and the last one lands at k = 1.
            float k = tacks <= 1 ? 1f : i / (float) (tacks - 1);
            // Tacks the front has passed, with a 0.001 tolerance, are not drawn.
            if (k <= done + 0.001f) continue;
            float[] t = at(ctx, k);
            float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 6 + i);
            boolean last = (i == tacks - 1);
            GameDraw.disc(g, t[0], t[1], last ? 3.2f : 2.2f, 0x90000000);
            GameDraw.ring(g, t[0], t[1], last ? 4.2f + pulse : 3, 1f,
                    GameDraw.alpha(last ? 0x80FF90 : 0xFFD080, 0.55f + 0.45f * pulse));
            if (last) GameDraw.ring(g, t[0], t[1], 1.6f, 0.8f, GameDraw.alpha(0x80FF90, 0.9f));
        }
        // start marker when nothing is laid yet
        if (done <= 0.001f && finishTimer < 0) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 5);
            GameDraw.ring(g, p[0], p[1], 4 + pulse * 2, 1f, GameDraw.alpha(0x80C8FF, 0.9f));
            GameDraw.textCentered(g, "START", p[0], p[1] - 13 - pulse, GameDraw.alpha(0xC8E8FF, 0.9f), 0.55f);
        }

        // the torch: lance angled down, flame at the tip
        if (welding) {
            // While welding, the flame is drawn at the weld front rather than the cursor, since
            // the cursor may sit off the line within REACH.
            GameDraw.glow(g, front[0], front[1], 18, 0xFF80C8FF, 0.9f);
            GameDraw.glow(g, front[0], front[1], 7, 0xFFFFFFFF, 1f);
        } else if (mouseDown) {
            GameDraw.glow(g, mouseX, mouseY, 7, 0xFF80C8FF, 0.45f);
        }
        GameDraw.line(g, mouseX + 3, mouseY + 3, mouseX + 12, mouseY + 12, 0xFF30343A, 3.2f);
        GameDraw.line(g, mouseX + 8, mouseY + 8, mouseX + 12, mouseY + 12, 0xFF8A5E34, 3.4f);
        GameDraw.line(g, mouseX + 1.2f, mouseY + 1.2f, mouseX + 4, mouseY + 4, 0xFFB0B8C4, 2f);
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.weld");
    }

    @Override
    public float progress() {
        return done;
    }
}
