/*
 * Runs a drag-and-drop fitting minigame in which the player slides the moving piece onto a pulsing
 * ghost slot, once or up to three times depending on the context count. start picks which piece
 * moves and calls reset, which computes the target and start offsets relative to that piece's base
 * position. Each update then moves the animated offset (ox, oy) through one of three states
 * (snapping, dragging or idle floating) and writes it into the context. A press on the piece
 * starts a drag. A release within 16 px of the slot starts a 0.35 s snap, after which either the
 * finish begins or reset prepares the next fit.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/** Emboîtement : on GLISSE la pièce mobile jusqu'à l'emplacement fantôme pulsant.
 *  Le nombre d'emboîtements suit le compte (entre 1 et 3). */
public class FitGame extends BaseGame {
    /**
     * total is clamped to 1..3 in start. fitted counts completed fits. mover is the index of the
     * dragged piece: 1 when there are at least two pieces, otherwise 0.
     */
    private int total, fitted, mover;
    private boolean dragging, snapping;
    /**
     * snapT is the time elapsed in the current snap. grabX/grabY hold the gap between the cursor
     * and the piece offset at grab time, so the piece keeps its position under the cursor.
     */
    private float snapT, grabX, grabY;
    /**
     * These are offsets from the moving piece's base position, not absolute screen coordinates.
     */
    private float startX, startY, targetX, targetY;
    /**
     * Current animated offset of the moving piece, pushed to the context at the end of every
     * update.
     */
    private float ox, oy;

    @Override public void start(AssemblyGameContext ctx) {
        // For example, count 0 gives 1 fit and count 5 gives 3.
        total = Math.max(1, Math.min(3, ctx.count()));
        mover = ctx.pieces() >= 2 ? 1 : 0;
        reset(ctx);
        // Placing the piece at its start immediately avoids a first frame that animates in from
        // offset zero.
        ox = startX; oy = startY;
    }

    private void reset(AssemblyGameContext ctx) {
        if (ctx.pieces() >= 2) {
            // cible : pièce mobile accolée à la pièce fixe, avec 10 px de recouvrement.
            float x0 = baseX(ctx, 0), x1 = baseX(ctx, 1);
            // The X where the moving piece's centre should sit. For example, x0 = 100 with sizes
            // 32 and 24 gives 100 + 16 + 12 − 10 = 118.
            float joint = x0 + ctx.pieceSize(0) / 2f + ctx.pieceSize(1) / 2f - 10;
            // Converted to an offset from the moving piece's base. With x1 = 140 that is −22.
            targetX = joint - x1;
            targetY = baseY(ctx, 0) - baseY(ctx, 1);
            // At most 24 px right of the base, pulled left so the centre stays 20 px inside the
            // frame's right edge. For example, left 0, width 200 and x1 170 give min(24, 10) = 10.
            startX = Math.min(24, ctx.left() + ctx.width() - 20 - x1);   // dégagé, dans le cadre
            // Alternates the start above and below the row: an even fitted count gives −26, an odd
            // one gives +26.
            startY = (fitted % 2 == 0) ? -26 : 26;
        } else {
            // pièce unique : cible à sa position de repos, départ au-dessus.
            targetX = 0; targetY = 0;
            startX = 0; startY = -34;
        }
        // Clearing both flags makes each new round begin in the idle state.
        dragging = false; snapping = false;
    }

    @Override public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        if (ctx.pieces() >= 2) {
            // Eases the fixed piece's offset back to zero, undoing any displacement it received.
            ctx.setOffset(0, approach(ctx.offsetX(0), 0, dt, 6f), approach(ctx.offsetY(0), 0, dt, 6f));
        }
        if (snapping) {
            snapT += dt;
            ox = approach(ox, targetX, dt, 22f); oy = approach(oy, targetY, dt, 22f);
            // The fit is counted after 0.35 s whether or not the eased offset has fully reached
            // the target.
            if (snapT > 0.35f) {
                fitted++;
                // On the last fit the snap ends and the finish starts. Otherwise reset clears
                // snapping, and the next piece appears 30 px above its start so it drops into
                // place.
                if (fitted >= total) { beginFinish(); snapping = false; }
                else { reset(ctx); ox = startX; oy = startY - 30; }
            }
        } else if (dragging) {
            // on suit la souris (grab relatif, pas de téléportation au centre)
            float nx = mx - grabX, ny = my - grabY;
            // A high rate keeps the piece close behind the cursor. nx/ny is the mouse minus the
            // grab gap.
            ox = approach(ox, nx, dt, 25f); oy = approach(oy, ny, dt, 25f);
        } else if (finishTimer < 0) {
            // au repos : la pièce revient flotter à sa position de départ
            ox = approach(ox, startX, dt, 9f);
            // Idle bobbing of ±2 px around startY. It is skipped once the finish has begun, so the
            // piece stays where it snapped.
            oy = approach(oy, startY + (float) Math.sin(clock * 2.5f) * 2f, dt, 9f);
        }
        // The 2 px lift while dragging is visual only; ox/oy themselves stay unlifted.
        ctx.setOffset(mover, ox, oy + (dragging ? -2 : 0));
    }

    /**
     * Absolute slot centre: base position plus target offset. Both the ghost drawing and the
     * release test use it.
     */
    private float targetCenterX(AssemblyGameContext ctx) { return baseX(ctx, mover) + targetX; }
    private float targetCenterY(AssemblyGameContext ctx) { return baseY(ctx, mover) + targetY; }

    @Override public void renderUnder(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        // The ghost slot is hidden during a snap and after the finish starts.
        if (finishTimer >= 0 || snapping) return;
        float s = ctx.pieceSize(mover);
        float cx = targetCenterX(ctx), cy = targetCenterY(ctx);
        float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 5f);
        // emplacement fantôme (pulse lent) : le cadre où la pièce se GLISSE
        GameDraw.rect(g, cx - s / 2f, cy - s / 2f, s, s, GameDraw.alpha(0x40C8FF, 0.12f + 0.10f * pulse));
        // pulse runs 0..1, so fill alpha ranges 0.12..0.22 and border alpha 0.60..1.0. The dash
        // phase advances with clock.
        GameDraw.dashedRect(g, cx - s / 2f, cy - s / 2f, s, s, GameDraw.alpha(0x40C8FF, 0.60f + 0.40f * pulse), clock * 10f);
        float dist = (float) Math.hypot(ctx.pieceX(mover) - cx, ctx.pieceY(mover) - cy);
        // Uses the same 16 px threshold as mouseReleased, so the glow appears exactly when a
        // release would snap.
        if (dragging && dist < 16) GameDraw.glow(g, cx, cy, s, 0xFF40C8FF, 0.5f);   // prêt à l'encliquetage
    }

    @Override public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        if (!dragging && !snapping && finishTimer < 0) {
            // guide doux : flèche bob au-dessus de la pièce (rappelle qu'on peut la prendre à tout moment)
            float s = ctx.pieceSize(mover);
            // py sits 6 px above the piece's top edge. The three lines form a downward arrow whose
            // tip is at py − 1, bobbing ±1.5 px.
            float px = ctx.pieceX(mover), py = ctx.pieceY(mover) - s / 2f - 6;
            float bob = (float) Math.sin(clock * 5f) * 1.5f;
            GameDraw.line(g, px, py - 7 + bob, px, py - 1 + bob, 0xFF40C8FF, 1.2f);
            GameDraw.line(g, px - 3, py - 4 + bob, px, py - 1 + bob, 0xFF40C8FF, 1.2f);
            GameDraw.line(g, px + 3, py - 4 + bob, px, py - 1 + bob, 0xFF40C8FF, 1.2f);
        }
        // The fit counter is drawn only when more than one fit is required.
        if (total > 1) GameDraw.textCentered(g, fitted + " / " + total, ctx.left() + ctx.width() / 2f,
            ctx.top() + ctx.height() - 12, 0xFFB0E8FF, 0.75f);
    }

    @Override public boolean mouseClicked(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseClicked(ctx, mx, my, button);
        // super always runs first. Non-left buttons, clicks during a snap and clicks after the
        // finish do not start a drag.
        if (button != 0 || snapping || finishTimer >= 0) return false;
        float s = ctx.pieceSize(mover);
        // The hit box is the piece's square widened by 3 px on every side.
        if (Math.abs(mx - ctx.pieceX(mover)) < s / 2f + 3 && Math.abs(my - ctx.pieceY(mover)) < s / 2f + 3) {
            // Storing the gap from ox/oy means update's first drag target equals the current
            // offset, so the piece does not jump.
            dragging = true; grabX = mx - ox; grabY = my - oy;
            ctx.sound(SoundEvents.f_11677_, 1.4f, 0.3f);
            return true;
        }
        return false;
    }

    @Override public boolean mouseReleased(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseReleased(ctx, mx, my, button);
        // Returns true on every release that ends a drag, whether or not the piece snaps.
        if (!dragging) return false;
        dragging = false;
        float dist = (float) Math.hypot(ctx.pieceX(mover) - targetCenterX(ctx), ctx.pieceY(mover) - targetCenterY(ctx));
        if (dist < 16f) {
            snapping = true; snapT = 0;
            // With a single piece, mover is 0, so piece 0 is squashed twice.
            ctx.squash(0, 0.35f); ctx.squash(mover, 0.35f);
            ctx.shake(0.35f);
            // Sparks are emitted at the slot's left edge, where it meets the fixed piece.
            ctx.sparks(targetCenterX(ctx) - ctx.pieceSize(mover) / 2f, targetCenterY(ctx), 10, 0xFFB0E8FF, 60);
            ctx.sound(SoundEvents.f_12011_, 1.5f, 0.5f);
            ctx.sound(SoundEvents.f_12312_, 1.8f, 0.25f);
        } else {
            ctx.sound(SoundEvents.f_11672_, 0.8f, 0.3f);
        }
        return true;
    }

    @Override public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.fit");
    }

    /**
     * total is at least 1 once start has run, so the division is safe.
     */
    @Override public float progress() { return (float) fitted / total; }
}
