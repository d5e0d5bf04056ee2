/*
 * Runs a wiring minigame with one to five wires, each with a pin on the left and a target pin on
 * the right. mouseClicked picks up an unconnected wire whose left pin is within 8 px, and update
 * eases the loose end toward the cursor. mouseReleased then connects the wire if it is released
 * within 10 px of its right pin; otherwise it starts a quarter-second retract animation. update
 * also counts time since each connection to drive the cable wobble, and begins the finish once
 * every wire is connected. start must run first, as it sizes the arrays the rest read.
 */
package fr.talveno.deltatech.assembly.client.games;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Wiring: drag each loose wire from its pin on the left side to the pin of
 * the same color on the right side.
 */
public class WireGame extends BaseGame {

    /**
     * Wire i uses COLORS[i % COLORS.length]; with at most five wires, each colour appears once.
     */
    private static final int[] COLORS = {0xFFD03020, 0xFF202226, 0xFFE0C020, 0xFF3070D0, 0xFF30A040};

    private int n;
    private boolean[] connected;
    private float[] settle;
    /**
     * Index of the wire being dragged, or -1 when none.
     */
    private int dragging = -1;
    private float endX, endY;
    /**
     * Retract animation phase from 0 to 1, or -1 when idle; a single set of fields means only one
     * retracting wire is shown at a time.
     */
    private float retract = -1;
    private int retractWire;
    private float retractX, retractY;

    @Override
    public void start(AssemblyGameContext ctx) {
        // The count is clamped to 1..5, so n is never 0 and progress() never divides by zero.
        n = Math.max(1, Math.min(5, ctx.count()));
        connected = new boolean[n];
        settle = new float[n];
    }

    private float ay(AssemblyGameContext ctx, int i) {
        float cy = ctx.pieceY(0);
        // Rows are 10 px apart and centred on the piece: n = 3 gives offsets -10, 0 and 10.
        return cy - (n - 1) * 5 + i * 10;
    }

    private float by(AssemblyGameContext ctx, int i) {
        float cy = ctx.pieces() >= 2 ? ctx.pieceY(1) : ctx.pieceY(0);
        // Right pins use row (i + 1) % n, so each wire ends one row lower and the last wraps to
        // the top; with n = 3, wires 0, 1, 2 land on rows 1, 2, 0.
        return cy - (n - 1) * 5 + ((i + 1) % n) * 10;
    }

    private float ax(AssemblyGameContext ctx) {
        // With two pieces the pin sits just inside the left piece's right edge; with one piece it
        // sits 8 px outside its left edge.
        return ctx.pieces() >= 2 ? ctx.pieceX(0) + ctx.pieceSize(0) / 2 - 3
                : ctx.pieceX(0) - ctx.pieceSize(0) / 2 - 8;
    }

    private float bx(AssemblyGameContext ctx) {
        // Mirrors ax: just inside the right piece's left edge, or 8 px outside the single piece's
        // right edge.
        return ctx.pieces() >= 2 ? ctx.pieceX(1) - ctx.pieceSize(1) / 2 + 3
                : ctx.pieceX(0) + ctx.pieceSize(0) / 2 + 8;
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mouseX, float mouseY) {
        clock += dt;
        tickFinish(dt);
        if (ctx.pieces() >= 2) {
            // The two pieces get target offsets 6 px to either side, opening a gap for the cables.
            ctx.setOffset(0, approach(ctx.offsetX(0), -6f, dt, 6f), approach(ctx.offsetY(0), 0f, dt, 6f));
            ctx.setOffset(1, approach(ctx.offsetX(1), 6f, dt, 6f), approach(ctx.offsetY(1), 0f, dt, 6f));
        }
        if (dragging >= 0) {
            endX = approach(endX, mouseX, dt, 30f);
            endY = approach(endY, mouseY, dt, 30f);
        }
        if (retract >= 0) {
            // At 4 per second the retract takes 0.25 s before returning to -1.
            retract += dt * 4f;
            if (retract >= 1f) retract = -1;
        }
        for (int i = 0; i < n; i++) {
            if (connected[i]) settle[i] += dt;
        }
        boolean all = true;
        // connected has at least one entry, so all stays true only if every wire is connected.
        for (boolean c : connected) all &= c;
        if (all) {
            beginFinish();
        }
    }

    private void terminal(GuiGraphics g, float x, float y, int color, boolean live, float pulse) {
        GameDraw.rect(g, x - 3, y - 3, 6, 6, 0xFF2A2E34);
        GameDraw.rect(g, x - 2, y - 2, 4, 4, live ? color : GameDraw.mix(color, 0xFF000000, 0.5f));
        if (live) GameDraw.glow(g, x, y, 6 + 2 * pulse, color, 0.3f);
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mouseX, float mouseY) {
        float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 6);
        float ax = ax(ctx), bx = bx(ctx);
        for (int i = 0; i < n; i++) {
            int c = COLORS[i % COLORS.length];
            // The left pin glows only while its wire is loose and nothing is being dragged; the
            // right pin glows only as the target of the dragged wire.
            terminal(g, ax, ay(ctx, i), c, !connected[i] && dragging < 0, pulse);
            terminal(g, bx, by(ctx, i), c, dragging == i, pulse);
            if (connected[i]) {
                // A damped oscillation is added to the sag: zero at connection, about 3.9 at 0.06
                // s, and under 0.1 after one second.
                float wobble = (float) Math.exp(-settle[i] * 4) * (float) Math.sin(settle[i] * 25) * 5;
                GameDraw.catenary(g, ax, ay(ctx, i), bx, by(ctx, i), 8 + wobble, 0xFF101214, 2.6f);
                GameDraw.catenary(g, ax, ay(ctx, i), bx, by(ctx, i), 8 + wobble, c, 1.6f);
                if (settle[i] < 0.4f) GameDraw.glow(g, bx, by(ctx, i), 10, c, 1f - settle[i] / 0.4f);
            }
        }
        if (dragging >= 0) {
            int c = COLORS[dragging % COLORS.length];
            float dist = Math.abs(endX - ax);
            // Sag grows with horizontal reach, 4 plus 0.12 per px; e.g. 50 px gives 10.
            GameDraw.catenary(g, ax, ay(ctx, dragging), endX, endY, 4 + dist * 0.12f, 0xFF101214, 2.6f);
            GameDraw.catenary(g, ax, ay(ctx, dragging), endX, endY, 4 + dist * 0.12f, c, 1.6f);
            GameDraw.rect(g, endX - 2, endY - 2, 4, 4, 0xFFC8A040); // copper tang
        }
        if (retract >= 0) { // a wire whipping back to its pin
            int c = COLORS[retractWire % COLORS.length];
            float k = 1f - retract;
            // k runs from 1 to 0, pulling the end from the release point back to the left pin
            // while the sag shrinks to zero.
            float x = ax + (retractX - ax) * k, y = ay(ctx, retractWire) + (retractY - ay(ctx, retractWire)) * k;
            GameDraw.catenary(g, ax, ay(ctx, retractWire), x, y, 6 * k, c, 1.6f);
        }
    }

    @Override
    public boolean mouseClicked(AssemblyGameContext ctx, float mouseX, float mouseY, int button) {
        // The base handler runs for every button, before the left-button check.
        super.mouseClicked(ctx, mouseX, mouseY, button);
        if (button != 0) return false;
        float ax = ax(ctx);
        for (int i = 0; i < n; i++) {
            // The first unconnected wire whose left pin lies within 8 px is taken, and its loose
            // end starts at that pin.
            if (!connected[i] && Math.hypot(mouseX - ax, mouseY - ay(ctx, i)) < 8) {
                dragging = i;
                endX = ax;
                endY = ay(ctx, i);
                ctx.sound(SoundEvents.f_12087_, 1.6f, 0.3f);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(AssemblyGameContext ctx, float mouseX, float mouseY, int button) {
        super.mouseReleased(ctx, mouseX, mouseY, button);
        if (dragging < 0) return false;
        int i = dragging;
        // Cleared before the checks, so every release ends the drag.
        dragging = -1;
        // Only the pin with the same index counts; dropping the wire on another wire's pin makes
        // it retract.
        if (Math.hypot(mouseX - bx(ctx), mouseY - by(ctx, i)) < 10) {
            connected[i] = true;
            settle[i] = 0;
            ctx.sparks(bx(ctx), by(ctx, i), 12, 0xFF80FFA0, 60f);
            ctx.sound(SoundEvents.f_12087_, 1.2f, 0.5f);
            ctx.sound(SoundEvents.f_12374_, 2f, 0.15f);
        } else {
            retract = 0;
            retractWire = i;
            retractX = endX;
            retractY = endY;
            ctx.sound(SoundEvents.f_12033_, 1.2f, 0.3f);
        }
        return true;
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.wire");
    }

    @Override
    public float progress() {
        int c = 0;
        for (boolean b : connected) c += b ? 1 : 0;
        // Fraction of wires connected, e.g. 2 of 5 gives 0.4.
        return c / (float) n;
    }
}
