/*
 * A screwing minigame in which a left click grabs an unfinished screw near the cursor, and update
 * drives it in while the button stays down. Releasing clears the grab but keeps that screw's
 * progress. A finished screw releases itself, so each screw needs its own click. The drop values
 * animate the screws falling into place. Both the hit test and render lift a screw's head by the
 * same offsets. The game finishes once every screw reaches full progress.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Screw the fasteners in: hold the click on a screw to drive it in; letting go
 * pauses it until it is grabbed again.
 */
public class ScrewGame extends BaseGame {
    private int n;
    private float[] progress;
    private float[] drop;
    /**
     * Index of the screw being driven, or -1 when none is held.
     */
    private int active = -1;
    /**
     * Countdown between turning clicks, reloaded to 0.09 seconds while driving.
     */
    private float tickTimer;

    @Override
    public void start(AssemblyGameContext ctx) {
        // A count of 1 or less gives 4 screws; otherwise the count is capped at 8.
        n = ctx.count() <= 1 ? 4 : Math.min(8, ctx.count());
        progress = new float[n];
        drop = new float[n];
    }

    /**
     * With two pieces, screws alternate 9 either side of the seam. Otherwise they form a ring
     * starting at 45 degrees, with radius (size / 2 − 5) × 1.2.
     */
    private float sx(AssemblyGameContext ctx, int i) {
        if (ctx.pieces() >= 2) {
            float seam = seamX(ctx), off = 9;
            return seam + (i % 2 == 0 ? -off : off);
        }
        float s = ctx.pieceSize(0) / 2f - 5;
        double a = Math.PI / 4 + i * Math.PI * 2 / n;
        return ctx.pieceX(0) + (float) Math.cos(a) * s * 1.2F;
    }

    private float sy(AssemblyGameContext ctx, int i) {
        if (ctx.pieces() >= 2) {
            float h = Math.min(ctx.pieceSize(0), ctx.pieceSize(1)) - 10;
            float cy = (ctx.pieceY(0) + ctx.pieceY(1)) / 2f;
            int rows = (n + 1) / 2;
            // Pairs share a row (i / 2), spread evenly over h; Math.max keeps a single row from
            // dividing by zero.
            return cy - h / 2f + h * (i / 2) / Math.max(1, rows - 1);
        }
        float s = ctx.pieceSize(0) / 2f - 5;
        double a = Math.PI / 4 + i * Math.PI * 2 / n;
        return ctx.pieceY(0) + (float) Math.sin(a) * s * 1.2F;
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 6f);
        for (int i = 0; i < n; i++) {
            // Each screw eases toward 1 at its own rate, 3 + i.
            drop[i] = approach(drop[i], 1f, dt, 3 + i);
        }
        if (active >= 0) {
            if (!mouseDown) {
                active = -1; // released, progress is kept
            } else {
                // At 2.2 per second, a screw goes from empty to seated in about 0.45 seconds of
                // holding.
                progress[active] = Math.min(1f, progress[active] + dt * 2.2F);
                tickTimer -= dt;
                if (tickTimer <= 0) {
                    tickTimer = 0.09F;
                    ctx.sound((SoundEvent) SoundEvents.f_12490_.m_203334_(), 2.0F, 0.08F);
                }
                // Completion drops the grab, so driving the next screw needs a new click.
                if (progress[active] >= 1f) {
                    ctx.sparks(sx(ctx, active), sy(ctx, active), 6, 0xFFFFE080, 40f);
                    ctx.sound(SoundEvents.f_11745_, 1.6F, 0.5F);
                    ctx.squash(0, 0.08F);
                    active = -1;
                }
            }
        }
        // Only when every entry has reached 1 does the finish start.
        boolean all = true;
        for (float p : progress) {
            all &= p >= 1f;
        }
        if (all) {
            beginFinish();
        }
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        for (int i = 0; i < n; i++) {
            float p = progress[i];
            // Unlanded screws sit up to 30 higher, and unscrewed ones 3 higher. mouseClicked uses
            // the same formula, so clicks hit where heads are drawn.
            float x = sx(ctx, i), y = sy(ctx, i) - (1f - drop[i]) * 30f - (1f - p) * 3f;
            // The radius shrinks from 3.2 to 2.6 as the screw seats.
            float r = 3.2F - p * 0.6F; // screwed flush = seats down
            // shadow
            GameDraw.disc(g, x + 1, sy(ctx, i) + 1, r * (0.6F + 0.4F * p), 0x60000000);
            // head
            boolean hover = Math.hypot(mx - x, my - y) < 6 && p < 1f;
            GameDraw.disc(g, x, y, r + 0.6F, 0xFF3A3E46);
            GameDraw.disc(g, x, y, r, p >= 1f ? 0xFF9AA2AE : (hover ? 0xFFE8ECF2 : 0xFFC8CED8));
            // slot, rotating with progress
            float ang = p * 720F * (float) Math.PI / 180F + i;
            float dx = (float) Math.cos(ang) * (r - 0.6F), dy = (float) Math.sin(ang) * (r - 0.6F);
            GameDraw.line(g, x - dx, y - dy, x + dx, y + dy, 0xFF2A2E34, 0.9F);
            // tighten glow
            if (p > 0 && p < 1f) {
                GameDraw.ring(g, x, y, r + 2.5F, 0.8F, GameDraw.alpha(0xFFD040, 0.4F));
                // progress arc
                float sweep = p * (float) Math.PI * 2F;
                for (int k = 0; k < 16; k++) {
                    float a0 = -1.5707964F + sweep * k / 16f;
                    float a1 = -1.5707964F + sweep * (k + 1) / 16f;
                    GameDraw.line(g, x + (float) Math.cos(a0) * (r + 2.5F), y + (float) Math.sin(a0) * (r + 2.5F),
                            x + (float) Math.cos(a1) * (r + 2.5F), y + (float) Math.sin(a1) * (r + 2.5F),
                            0xFFFFD040, 1.2F);
                }
            }
            // The hover glow shows only while no screw is held.
            if (hover && active < 0) {
                GameDraw.glow(g, x, y, 9, 0xFFFFD040, 0.35F);
            }
        }
        // screwdriver at cursor
        float tipX = mx, tipY = my;
        GameDraw.line(g, tipX, tipY, tipX + 7, tipY - 7, 0xFFB8C0CA, 1.3F); // Shaft
        GameDraw.line(g, tipX + 7, tipY - 7, tipX + 13, tipY - 13, 0xFFFFC020, 3.2F); // Handle
        GameDraw.line(g, tipX + 9, tipY - 9, tipX + 12, tipY - 12, 0xFF202020, 1f); // Handle detail
    }

    @Override
    public boolean mouseClicked(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseClicked(ctx, mx, my, button);
        if (button != 0) {
            return false;
        }
        // Where hit areas overlap, the lowest index wins. The 8 unit hit radius is wider than the
        // 6 unit hover radius.
        for (int i = 0; i < n; i++) {
            float x = sx(ctx, i), y = sy(ctx, i) - (1f - drop[i]) * 30f - (1f - progress[i]) * 3f;
            if (progress[i] < 1f && Math.hypot(mx - x, my - y) < 8) {
                active = i;
                // A zero timer makes the turning sound play on the first update after grabbing.
                tickTimer = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.screw");
    }

    @Override
    public float progress() {
        float s = 0;
        for (float p : progress) {
            s += p;
        }
        // Average progress across screws; for example [1, 0.5, 0, 0] gives 0.375.
        return n == 0 ? 1f : s / n;
    }
}
