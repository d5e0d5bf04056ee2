/*
 * Runs a hold-to-fill minigame: progress rises only while the mouse is held over a 60×14 bar near
 * the bottom of the frame. Progress grows by dt / duration per frame, with a tick sound and sparks
 * every 0.25 s. Reaching 1 shakes the view and starts the finish. render draws the bar with a fill
 * proportional to progress and the technique's name.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Appui long : tenir enfoncé pendant que la progression se remplit. */
public class HoldGame extends BaseGame {
    /**
     * tick counts down to the next tick sound and sparks.
     */
    private float progress, duration, tick;

    @Override public void start(AssemblyGameContext ctx) {
        // For example, count 0 or 1 gives 1.2 s, count 3 gives 3.6 s, and any count of 4 or more
        // gives 4 s.
        duration = Math.min(4f, 1.2f * Math.max(1, ctx.count())); // 1,2 s par unité, 4 s au plus
    }

    private float bx(AssemblyGameContext ctx) { return ctx.left() + ctx.width() / 2f; }
    private float by(AssemblyGameContext ctx) { return ctx.top() + ctx.height() - 16; }

    @Override public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 4f);   // rapproche les pièces
        // The hover box is ±30 × ±8 px, a little taller than the drawn bar. render repeats the
        // same test, so both must stay in step.
        boolean over = Math.abs(mx - bx(ctx)) < 30 && Math.abs(my - by(ctx)) < 8;
        // Progress never decays, so releasing and pressing again resumes where it stopped.
        if (mouseDown && over && progress < 1f) {
            progress = Math.min(1f, progress + dt / duration);
            tick -= dt;
            // tick starts at 0, so the first feedback plays on the first held frame.
            if (tick <= 0) {
                tick = 0.25f;
                // tic dont la hauteur monte avec la progression
                ctx.sound(SoundEvents.f_12471_, 1.2f + progress * 0.6f, 0.2f);
                // Sparks are skipped when there are no pieces.
                if (ctx.pieces() > 0) ctx.sparks(ctx.pieceX(0), ctx.pieceY(0), 3, ctx.technique().color(), 40);
            }
            // Progress is clamped to 1 and guarded by progress < 1, so this runs only once.
            if (progress >= 1f) {
                ctx.shake(0.3f);
                beginFinish();
            }
        }
    }

    @Override public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        float x = bx(ctx), y = by(ctx);
        int c = ctx.technique().color();
        boolean over = Math.abs(mx - x) < 30 && Math.abs(my - y) < 8;
        GameDraw.rect(g, x - 30, y - 7, 60, 14, 0xFF1A1C20);
        // The fill is 58 × progress wide, drawn inside the 1 px dark border.
        GameDraw.rect(g, x - 29, y - 6, 58 * progress, 12, c);
        GameDraw.rect(g, x - 29, y - 6, 58, 1, over ? 0x80FFFFFF : 0x40FFFFFF);
        GameDraw.textCentered(g, ctx.technique().displayName().getString(), x, y - 3.5f, 0xFFFFFFFF, 0.75f);
    }

    @Override public Component hint(AssemblyGameContext ctx) {
        return Component.m_237110_("gui.deltatech.assembly.hint.generic", ctx.technique().displayName());
    }

    @Override public float progress() { return progress; }
}
