/*
 * A riveting minigame in which start sets a rivet count and a 1.6 second window, and update counts
 * the timer down for the current rivet. When the window runs out, the same rivet restarts with a
 * flash and shake rather than being skipped. A left click within 9 units of the current rivet sets
 * it, moves active on and shrinks the window. rx and ry place rivets in two columns at a seam when
 * there are two or more pieces, otherwise in a ring on the first piece. The game finishes once
 * active reaches n.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Set rivets one after the other: a circular timer closes around the next rivet
 * and you must click it before it does. The closing window gets a little tighter
 * each rivet.
 */
public class RivetGame extends BaseGame {
    private int n;
    private boolean[] done;
    private float[] pop;
    /**
     * Index of the rivet to hit next; it also counts rivets set.
     */
    private int active;
    private float window;
    private float timer;
    private float missFlash;

    @Override
    public void start(AssemblyGameContext ctx) {
        // A count of 1 or less gives 6 rivets; otherwise the count is capped at 10, so 4 gives 4
        // and 15 gives 10.
        n = ctx.count() <= 1 ? 6 : Math.min(10, ctx.count());
        done = new boolean[n];
        pop = new float[n];
        window = 1.6F;
        timer = window;
    }

    private float rx(AssemblyGameContext ctx, int i) {
        if (ctx.pieces() >= 2) {
            // Even indices go 6 left of the seam and odd ones 6 right, so each pair shares a row
            // from ry.
            return seamX(ctx) + (i % 2 == 0 ? -6 : 6);
        }
        double a = i * Math.PI * 2 / n;
        return ctx.pieceX(0) + (float) Math.cos(a) * (ctx.pieceSize(0) / 2f - 3);
    }

    private float ry(AssemblyGameContext ctx, int i) {
        if (ctx.pieces() >= 2) {
            float h = Math.min(ctx.pieceSize(0), ctx.pieceSize(1)) - 6;
            int rows = (n + 1) / 2;
            // i / 2 is the row; with n = 6 there are 3 rows spread over 2 gaps across h. Math.max
            // stops a division by zero when there is a single row.
            return (ctx.pieceY(0) + ctx.pieceY(1)) / 2f - h / 2f + h * (i / 2) / Math.max(1, rows - 1);
        }
        double a = i * Math.PI * 2 / n;
        return ctx.pieceY(0) + (float) Math.sin(a) * (ctx.pieceSize(0) / 2f - 3);
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 6f);
        missFlash = Math.max(0, missFlash - dt * 2);
        for (int i = 0; i < n; i++) {
            pop[i] = Math.max(0, pop[i] - dt * 3);
        }
        if (active >= n) {
            beginFinish();
            return;
        }
        timer -= dt;
        // A miss restarts the same rivet with an unchanged window, so only speed is punished.
        if (timer <= 0) { // missed this rivet
            timer = window;
            missFlash = 1f;
            ctx.shake(0.1F);
            ctx.sound((SoundEvent) SoundEvents.f_12209_.m_203334_(), 0.7F, 0.3F);
        }
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        for (int i = 0; i < n; i++) {
            float x = rx(ctx, i), y = ry(ctx, i);
            if (done[i]) {
                float s = 2.4F + pop[i] * 1.5F;
                GameDraw.disc(g, x + 0.5F, y + 0.8F, s, 0x60000000); // Shadow
                GameDraw.disc(g, x, y, s, 0xFFB09058); // Head
                GameDraw.disc(g, x - 0.6F, y - 0.6F, s * 0.45F, 0xFFF0D8A0); // Highlight
            } else {
                GameDraw.disc(g, x, y, 1.6F, 0xFF1A1A1E); // Hole
            }
        }
        if (active < n) {
            float x = rx(ctx, active), y = ry(ctx, active);
            // k goes from 1 to 0 as time runs out, shrinking the ring radius from 15 to 3 and
            // shifting its colour.
            float k = Math.max(0, timer / window);
            GameDraw.ring(g, x, y, 3 + 12 * k, 1.2F, GameDraw.mix(0xFFFF4030, 0xFFFFD060, k));
            GameDraw.glow(g, x, y, 7, 0xFFFFD060, 0.4F + 0.3F * (float) Math.sin(clock * 12));
            if (missFlash > 0) {
                GameDraw.textCentered(g, "TOO SLOW", x, y - 18, GameDraw.alpha(0xFF6050, missFlash), 0.6F);
            }
        }
        // hammer at cursor
        GameDraw.rect(g, mx - 1.5F, my, 3, 10, 0xFF6A5040); // Handle
        GameDraw.rect(g, mx - 5, my - 3, 10, 4, 0xFF505862); // Head
        GameDraw.rect(g, mx - 5, my - 3, 10, 1, 0xFF9098A4); // Highlight
    }

    @Override
    public boolean mouseClicked(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseClicked(ctx, mx, my, button);
        // The base handler sees every click before non-left buttons, and clicks after the last
        // rivet, are rejected.
        if (button != 0 || active >= n) {
            return false;
        }
        if (Math.hypot(mx - rx(ctx, active), my - ry(ctx, active)) < 9) {
            done[active] = true;
            pop[active] = 1f;
            ctx.sparks(rx(ctx, active), ry(ctx, active), 8, 0xFFFFE0A0, 60f);
            // Pitch rises slightly with each rivet set.
            ctx.sound(SoundEvents.f_11669_, 1.8F + active * 0.03F, 0.18F);
            ctx.squash(0, 0.1F);
            active++;
            // Each hit cuts the window by 5%: 1.6, 1.52, 1.444, never below 0.95.
            window = Math.max(0.95F, window * 0.95F);
            timer = window;
            return true;
        }
        return false;
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.rivet");
    }

    @Override
    public float progress() {
        return active / (float) n;
    }
}
