/*
 * Runs a meter-calibration minigame. Each update eases the needle toward the knob value plus a
 * three-sine wander, and while the needle stays within BAND of the target the lock timer grows. A
 * full second of lock scores one success and picks a new target. Vertical drags that start on the
 * knob move its value. Once total successes are reached, the inherited finish timer starts, and
 * progress() and render read the same done, lock and target fields.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * A meter whose needle follows a calibration knob with lag and its own wander. Drag the knob so
 * the needle sits in the glowing zone, and hold it there until the lock ring fills.
 */
public class CalibrateGame extends BaseGame {

    /**
     * Half-width of the target zone on the 0..1 scale. The same value decides both scoring and
     * which ticks are lit, so the drawn zone matches the scoring one.
     */
    private static final float BAND = 0.065f;
    private int total, done;
    private float target;
    /** The knob position (0..1). */
    private float knob = 0.1f;
    /** The needle — lags the knob and adds its own wander. */
    private float needle = 0.1f;
    /**
     * Seconds held inside the zone. It scores at 1.0 and drains at 0.3 per second outside.
     */
    private float lock;
    private boolean dragging;
    /**
     * Mouse Y at the previous drag event, so each event applies only the new movement.
     */
    private float lastY;
    /**
     * Countdown to the next tick sound while in the zone.
     */
    private float tick;

    @Override
    public void start(AssemblyGameContext ctx) {
        // Clamps the round count to 1..4, so a count of 0 gives 1 and a count of 7 gives 4. This
        // must run before update, because next sets the first target.
        this.total = Math.max(1, Math.min(4, ctx.count()));
        next(ctx);
    }

    private void next(AssemblyGameContext ctx) {
        // Pick a target far enough from where the knob sits that the move is meaningful
        float t;
        // Rolls targets in 0.15..0.85 and retries until one is at least 0.25 from the current
        // knob. With the knob at 0.5, only values below 0.25 or above 0.75 are accepted.
        do t = 0.15f + ctx.random().nextFloat() * 0.7f; while (Math.abs(t - knob) < 0.25f);
        this.target = t;
        // Resets the hold time so lock built on the previous target does not carry over.
        this.lock = 0f;
    }

    /**
     * The meter pivot sits left of centre and the knob right of it (kx, ky).
     */
    private float gx(AssemblyGameContext ctx) {
        return ctx.left() + ctx.width() / 2f - 16f;
    }

    private float gy(AssemblyGameContext ctx) {
        return ctx.top() + 44;
    }

    private float kx(AssemblyGameContext ctx) {
        return ctx.left() + ctx.width() / 2f + 40f;
    }

    private float ky(AssemblyGameContext ctx) {
        return ctx.top() + 34;
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        // The pieces just ease into a parked position below center
        for (int i = 0; i < ctx.pieces(); i++) {
            // Each frame closes 1 - exp(-6·dt) of the remaining gap. At dt = 0.05 that is about
            // 26%.
            ctx.setOffset(i, approach(ctx.offsetX(i), 0f, dt, 6f), approach(ctx.offsetY(i), 18f, dt, 6f));
        }
        // Needle hunts around the knob: own noise + lag
        double wander = Math.sin(clock * 7.3) * 0.018 + Math.sin(clock * 13.1 + 1.0) * 0.012
                + Math.sin(clock * 2.1) * 0.02;
        // The wander terms add up to at most 0.05, which is under BAND. With the knob exactly on
        // target, the settled needle can therefore stay in the zone.
        needle = approach(needle, knob + (float) wander, dt, 10f);
        // The needle keeps animating after the last success, but this return stops any further
        // scoring.
        if (done >= total) {
            beginFinish();
            return;
        }
        if (Math.abs(needle - target) < BAND) {
            lock += dt;
            tick -= dt;
            if (tick <= 0f) {
                tick = 0.2f;
                // The tick pitch rises with lock, so the sound speeds toward success.
                ctx.sound(SoundEvents.f_12215_.m_203334_(), 1.2f + lock, 0.2f);
            }
            if (lock >= 1.0f) {
                done++;
                ctx.sound(SoundEvents.f_12210_.m_203334_(), 1.5f + done * 0.1f, 0.6f);
                ctx.sparks(gx(ctx), gy(ctx) - 20, 10, 0xFF40E8D8, 50f);
                // After the final success the target is not replaced, so the meter keeps showing
                // the zone just met.
                if (done < total) next(ctx);
            }
        } else {
            // Leaving the zone at a lock of 0.6 for one second drops it to 0.3 rather than to
            // zero.
            lock = Math.max(0f, lock - dt * 0.3f);
        }
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        float x = gx(ctx), y = gy(ctx);
        float r = 26f;
        // Meter face: half-circle scale above the pivot
        GameDraw.rect(g, x - r - 4f, y - r - 6f, r * 2f + 8f, r + 12f, 0xE0101418);
        GameDraw.rect(g, x - r - 4f, y - r - 6f, r * 2f + 8f, 1f, 0xFF40E8D8);
        // Draws 41 ticks at steps of 0.025, with angles from π to 2π. Screen Y grows downward, so
        // this sweep is the upper half.
        for (int i = 0; i <= 40; i++) {
            float v = i / 40f;
            double a = Math.PI + v * Math.PI; // left to right across the top
            boolean band = Math.abs(v - target) < BAND;
            float len = i % 5 == 0 ? 6f : 3f;
            GameDraw.line(g, x + (float) Math.cos(a) * r, y + (float) Math.sin(a) * r,
                    x + (float) Math.cos(a) * (r - len), y + (float) Math.sin(a) * (r - len),
                    band ? 0xFF50E878 : 0xFFB0B8C4, band ? 1.4f : 0.8f);
        }
        // Needle
        double na = Math.PI + Math.max(0f, Math.min(1f, needle)) * Math.PI;
        // The angle is clamped to 0..1 so the wander cannot swing the needle past the dial ends.
        GameDraw.line(g, x, y, x + (float) Math.cos(na) * (r - 3f), y + (float) Math.sin(na) * (r - 3f),
                0xFFFF4030, 1.4f);
        GameDraw.disc(g, x, y, 2.5f, 0xFF60666E);
        // Zone glow when nailing it
        boolean in = Math.abs(needle - target) < BAND;
        if (in) GameDraw.glow(g, x, y - r / 2f, r, 0xFF50E878, 0.2f);

        // Knob
        float kx = kx(ctx), ky = ky(ctx);
        GameDraw.disc(g, kx, ky, 13f, 0xFF202428);
        GameDraw.disc(g, kx, ky, 11f, dragging ? 0xFF6A727C : 0xFF4A525C);
        // At -π/2 the pointer is straight up. A knob of 0.5 points up, while 0 and 1 point 144° to
        // either side.
        double ka = -Math.PI / 2 + (knob - 0.5) * Math.PI * 1.6; // ±144° sweep
        GameDraw.line(g, kx, ky, kx + (float) Math.cos(ka) * 10f, ky + (float) Math.sin(ka) * 10f,
                0xFFFF9A2A, 1.6f);
        // Lock ring fills as you hold on target
        float lp = Math.min(1f, lock / 1.0f);
        for (int k = 0; k < 24; k++) {
            // Draws segments while k/24 is below the fill fraction, so a lock of 0.5 lights 12 of
            // 24.
            if ((float) k / 24f >= lp) break;
            double a0 = -Math.PI / 2 + (float) k * Math.PI * 2 / 24;
            double a1 = -Math.PI / 2 + (float) (k + 1) * Math.PI * 2 / 24;
            GameDraw.line(g, kx + (float) Math.cos(a0) * 15f, ky + (float) Math.sin(a0) * 15f,
                    kx + (float) Math.cos(a1) * 15f, ky + (float) Math.sin(a1) * 15f, 0xFF50E878, 1.6f);
        }
        GameDraw.textCentered(g, done + " / " + total, kx, ky + 17f, 0xFFB0F0E8, 0.75f);
        GameDraw.textCentered(g, "▲▼", kx, ky - 22f, 0xFF8A929C, 0.6f);
    }

    @Override
    public boolean mouseClicked(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseClicked(ctx, mx, my, button);
        // A drag only starts within 15 px of the knob centre.
        if (button == 0 && Math.hypot(mx - kx(ctx), my - ky(ctx)) < 15.0) {
            dragging = true;
            lastY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(AssemblyGameContext ctx, float mx, float my, int button) {
        if (dragging) {
            // Up = higher value; ~90px for the full sweep
            knob = Math.max(0f, Math.min(1f, knob + (lastY - my) / 90f));
            // 90 px of vertical travel covers the whole 0..1 range. Moving up raises the value
            // because lastY - my is positive.
            lastY = my;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseReleased(ctx, mx, my, button);
        // Releasing any button anywhere ends the drag.
        dragging = false;
        return false;
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.calibrate");
    }

    @Override
    public float progress() {
        // With done 1, lock 0.5 and total 4, this gives 0.375.
        return done >= total ? 1f : ((float) done + Math.min(1f, lock / 1.0f)) / total;
    }
}
