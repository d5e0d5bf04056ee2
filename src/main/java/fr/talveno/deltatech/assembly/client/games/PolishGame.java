/*
 * Runs a rubbing minigame: while the mouse is held over the work's box, the distance the cursor
 * moves accumulates into rubbed until it reaches needed. update records the cursor position every
 * frame so each step adds only the movement since the last frame. render fades 26 random grime
 * spots as progress grows, sweeps a sheen once past 35%, glows when done and draws a rag at the
 * cursor.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Polir : frotter jusqu'au brillant. */
public class PolishGame extends BaseGame {
    private float needed, rubbed;
    /**
     * These start as NaN, so the first update adds no distance.
     */
    private float lastX = Float.NaN, lastY = Float.NaN;
    /**
     * squeak accumulates rubbed distance and plays a sound each time it passes 70 px.
     */
    private float squeak;
    /**
     * dx and dy are in −0.5..0.5, as fractions of the box size. The radius is 1..3 px.
     */
    private float[][] grime;   // taches de crasse fixes {dx, dy, rayon}

    @Override public void start(AssemblyGameContext ctx) {
        // 600 + 200 par unité supplémentaire, plafonné à 1600.
        needed = Math.min(1600, 600 + 200 * (Math.max(1, ctx.count()) - 1));
        grime = new float[26][3];
        for (float[] c : grime) {
            c[0] = ctx.random().nextFloat() - 0.5f;
            c[1] = ctx.random().nextFloat() - 0.5f;
            c[2] = 1 + ctx.random().nextFloat() * 2f;
        }
    }

    /** Centre x de l'ouvrage. */
    private float boxX(AssemblyGameContext ctx) {
        // With two pieces, the centre is the midpoint of their centres.
        return ctx.pieces() >= 2 ? (ctx.pieceX(0) + ctx.pieceX(1)) / 2f : ctx.pieceX(0);
    }

    /** Largeur totale de l'ouvrage. */
    private float boxW(AssemblyGameContext ctx) {
        // Spans from piece 0's left edge to piece 1's right edge. For example, x0 100, x1 140 and
        // sizes 32 and 24 give 40 + 28 = 68.
        return ctx.pieces() >= 2 ? (ctx.pieceX(1) - ctx.pieceX(0)) + (ctx.pieceSize(0) + ctx.pieceSize(1)) / 2f
                                 : ctx.pieceSize(0);
    }

    @Override public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 4f);   // rapproche les pièces
        float bx = boxX(ctx), by = ctx.pieceY(0);
        // Half-extents plus a 4 px margin. The height uses piece 0's size only.
        float w = boxW(ctx) / 2f + 4, h = ctx.pieceSize(0) / 2f + 4;
        boolean over = Math.abs(mx - bx) < w && Math.abs(my - by) < h;
        if (mouseDown && over && !Float.isNaN(lastX) && rubbed < needed) {
            // Manhattan distance per frame: a move of 3 px right and 4 px down adds 7.
            float d = Math.abs(mx - lastX) + Math.abs(my - lastY);
            // Clamped to needed, so together with the rubbed < needed guard the finish fires once.
            rubbed = Math.min(needed, rubbed + d);
            squeak += d;
            if (squeak > 70f) {
                squeak = 0;
                ctx.sound(SoundEvents.f_276624_, 1.3f + ctx.random().nextFloat() * 0.4f, 0.35f);
            }
            // Moves over 2 px have a 50% chance per frame of a single spark at the cursor.
            if (d > 2f && ctx.random().nextFloat() < 0.5f) ctx.sparks(mx, my, 1, 0xFFFFFFFF, 25);
            if (rubbed >= needed) {
                ctx.sparks(bx, by, 20, 0xFFFFFFFF, 60);
                ctx.sound(SoundEvents.f_144243_, 1.8f, 0.6f);
                beginFinish();
            }
        }
        // Updated on every frame, even when not rubbing, so re-entering the box or pressing again
        // does not count the jump.
        lastX = mx;
        lastY = my;
    }

    @Override public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        float p = rubbed / needed;
        float bx = boxX(ctx), by = ctx.pieceY(0), w = boxW(ctx), h = ctx.pieceSize(0);
        // crasse qui fond à la frotte
        for (float[] c : grime) {
            // Grime alpha falls from 0.75 to 0 as p goes to 1.
            float a = (1 - p) * 0.75f;
            GameDraw.disc(g, bx + c[0] * w * 0.8f, by + c[1] * h * 0.8f, c[2], GameDraw.alpha(0x4A3A28, a));
        }
        // éclat qui passe en balayage
        if (p > 0.35f) {
            // sweep runs −0.3..1.3 and repeats every 2 s, so the streak starts and ends beyond the
            // box edges.
            float sweep = ((clock * 0.8f) % 1.6f) - 0.3f;
            float x = bx - w / 2f + sweep * w;
            // Sheen alpha ramps from 0 at p = 0.35 to its 0.5 cap at p = 0.85.
            float a = Math.min(1f, (p - 0.35f) * 2f) * 0.5f;
            GameDraw.line(g, x - 6, by + h / 2f, x + 6, by - h / 2f, GameDraw.alpha(0xFFFFFF, a), 3f);
            GameDraw.line(g, x + 2, by + h / 2f, x + 10, by - h / 2f, GameDraw.alpha(0xFFFFFF, a * 0.6f), 1.5f);
        }
        if (p >= 1f) GameDraw.glow(g, bx, by, w, 0xFFFFFFFF, 0.25f);
        // le chiffon
        float wob = mouseDown ? (float) Math.sin(clock * 30f) * 1.5f : 0;
        GameDraw.rect(g, mx - 7 + wob, my - 5, 14, 10, 0xFFE8D8B8);
        GameDraw.rect(g, mx - 7 + wob, my - 5, 14, 2, 0xFFFFF4DC);
        GameDraw.rect(g, mx - 3 + wob, my - 5, 1, 10, 0xFFC8B898);
        GameDraw.rect(g, mx + 3 + wob, my - 5, 1, 10, 0xFFC8B898);
    }

    @Override public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.polish");
    }

    /**
     * Reports complete when needed is not positive, which also avoids dividing by zero before
     * start.
     */
    @Override public float progress() { return needed <= 0 ? 1f : rubbed / needed; }
}
