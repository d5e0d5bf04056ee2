/*
 * A casting minigame in which update moves a mold through pouring, overflow lockout and cooling,
 * counting finished items until total is reached, and render draws from the same fields. While the
 * mouse is held and the ladle tilt passes 0.6, the fill level rises. Going over 1 empties the mold
 * and blocks pouring for a second. Releasing with the level inside the LOW–HIGH band for more than
 * half a second starts a 0.8 second cooling timer that ends with one more item done. progress
 * blends finished items with the current fill.
 */
package fr.talveno.deltatech.assembly.client.games;

import com.mojang.math.Axis;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Pour the molten metal into the mold. Hold the ladle (mouse) tilted into the
 * cup until the gauge enters the green band, then release to set. Holding too
 * long overflows and empties the mold. Repeat up to three times.
 */
public class PourGame extends BaseGame {
    private static final float LOW = 0.70F, HIGH = 0.90F;

    private int total;
    /** items poured so far */
    private int done;
    /** 0..1 fill of the current item */
    private float level;
    /** ladle tilt 0..1 */
    private float tilt;
    /**
     * Seconds the level has stayed inside the band since the last pour; pouring or leaving the
     * band resets it.
     */
    private float settle;
    /**
     * A value of -1 means not cooling; zero or above is the seconds spent cooling the current
     * item.
     */
    private float cool = -1F;
    /**
     * Seconds left of the overflow lockout, counted down each update; pouring is blocked while it
     * is above zero.
     */
    private float spill;
    /**
     * Countdown to the next pouring sound, reloaded to 0.2 seconds.
     */
    private float bubble;

    @Override
    public void start(AssemblyGameContext ctx) {
        // Clamps the item count to 1..3, so a count of 0 gives 1 and 5 gives 3; total never being
        // zero keeps progress from dividing by zero.
        total = Math.max(1, Math.min(3, ctx.count()));
    }

    /**
     * Mold anchor 22 right of the screen center and 48 above the bottom, shared by update's
     * effects and by render.
     */
    private float mx0(AssemblyGameContext ctx) {
        return ctx.left() + ctx.width() / 2f + 22;
    }

    private float my0(AssemblyGameContext ctx) {
        return ctx.top() + ctx.height() - 48;
    }

    @Override
    public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        // Line the pieces up left of the screen center, slightly raised.
        for (int i = 0; i < ctx.pieces(); i++) {
            float tx = -30 + i * 14;
            // The target offset cancels the piece's base position so it lands at center + tx:
            // piece 0 at -30, piece 1 at -16, each 14 further right.
            ctx.setOffset(i,
                    approach(ctx.offsetX(i),
                            tx - (ctx.pieceX(i) - ctx.offsetX(i) - (ctx.left() + ctx.width() / 2f)), dt, 6f),
                    approach(ctx.offsetY(i), -6f, dt, 6f));
        }
        spill = Math.max(0, spill - dt);
        if (done >= total) {
            beginFinish();
            return;
        }
        // While cooling, input is ignored and the item counts as done after 0.8 seconds.
        if (cool >= 0) { // solidifying
            cool += dt;
            if (cool > 0.8F) {
                done++;
                cool = -1F;
                level = 0F;
            }
            return;
        }
        boolean pouring = mouseDown && spill <= 0;
        tilt = approach(tilt, pouring ? 1F : 0F, dt, 8F);
        // At 0.30 per second, the fill reaches the band's low edge about 2.3 seconds after the
        // tilt threshold and overflows at about 3.3 seconds.
        if (pouring && tilt > 0.6F) {
            level += dt * 0.30F;
            bubble -= dt;
            if (bubble <= 0) {
                bubble = 0.2F;
                // Pitch climbs with the level, from 0.8 when empty to 1.4 when full.
                ctx.sound(SoundEvents.f_12032_, 0.8F + level * 0.6F, 0.25F);
            }
            if (level > 1F) {
                level = 0F;
                spill = 1F;
                ctx.smoke(mx0(ctx), my0(ctx), 8);
                ctx.shake(0.25F);
                ctx.sound(SoundEvents.f_11937_, 0.7F, 0.6F);
            }
            // Clearing settle here means the player must let go and stay in the band for the full
            // half second.
            settle = 0F;
        } else if (level >= LOW && level <= HIGH) {
            settle += dt;
            if (settle > 0.5F) {
                // Setting cool to zero makes the next update take the cooling branch, so this
                // block fires once per item.
                cool = 0F;
                ctx.sound(SoundEvents.f_11937_, 1.3F, 0.5F);
                ctx.smoke(mx0(ctx), my0(ctx) - 6, 5);
                ctx.squash(0, 0.2F);
            }
        } else {
            settle = 0F;
        }
    }

    @Override
    public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        float x = mx0(ctx), y = my0(ctx);
        float w = 38, h = 26;
        // mold
        GameDraw.rect(g, x - w / 2 - 3, y - 2, w + 6, h + 5, 0xFF2A2C30);
        GameDraw.rect(g, x - w / 2, y, w, h, 0xFF0C0D10);
        // molten fill
        float fill = h * Math.min(1F, level);
        // The blend fraction cool / 0.8 matches the 0.8 second cooling timer, so the colour
        // reaches grey as the item finishes.
        int molten = cool >= 0
                ? GameDraw.mix(0xFFFF9A30, 0xFF8A8E96, cool / 0.8F)
                : 0xFFFF8A20;
        GameDraw.rect(g, x - w / 2, y + h - fill, w, fill, molten);
        if (fill > 0 && cool < 0) {
            GameDraw.glow(g, x, y + h - fill / 2, w * 0.7F, 0xFFFF7010, 0.35F);
            // bubbles
            for (int i = 0; i < 3; i++) {
                float bx = x - w / 2 + ((clock * 17 + i * 13) % w);
                GameDraw.disc(g, bx, y + h - fill + 1, 1.0F, 0xFFFFE0A0);
            }
        }
        // green band
        float lowY = y + h - h * LOW, highY = y + h - h * HIGH;
        GameDraw.rect(g, x - w / 2 - 6, highY, 4, lowY - highY, 0xFF50E878);
        GameDraw.rect(g, x + w / 2 + 2, highY, 4, lowY - highY, 0xFF50E878);
        GameDraw.rect(g, x - w / 2, highY, w, 0.6F, 0x8050E878);
        GameDraw.rect(g, x - w / 2, lowY, w, 0.6F, 0x8050E878);
        // ladle
        float cx = x - 6, cy = ctx.top() + 22;
        // The ladle is drawn in local coordinates around (cx, cy) and turned by an angle
        // proportional to tilt; the transform is undone after its shapes.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(tilt * 55F));
        GameDraw.rect(g, -9, -8, 18, 14, 0xFF4A4E56);
        GameDraw.rect(g, -8, -7, 16, 3, 0xFFFF8A20);
        GameDraw.rect(g, 9, -7, 4, 2, 0xFF4A4E56);
        GameDraw.rect(g, -14, -4, 5, 2, 0xFF6A5040);
        g.m_280168_().m_85849_();
        // stream
        if (tilt > 0.6F && mouseDown && spill <= 0 && cool < 0) {
            float sx = cx + 12, sy = cy + 4;
            float wob = (float) Math.sin(clock * 30) * 0.6F;
            GameDraw.line(g, sx, sy, x + wob, y + h - fill, 0xFFFF9A30, 2.2F);
            GameDraw.glow(g, x, y + h - fill, 8, 0xFFFFA040, 0.6F);
        }
        GameDraw.textCentered(g, done + " / " + total, x, y + h + 5, 0xFFFFC080, 0.7F);
        if (spill > 0) {
            GameDraw.textCentered(g, "OVERFLOW!", x, y - 12, GameDraw.alpha(0xFF4040, spill), 0.75F);
        }
    }

    @Override
    public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.pour");
    }

    @Override
    public float progress() {
        // Reaching LOW counts as 0.9 of an item, and the rest comes when done increments. With
        // total 3, done 1 and level 0.35, this gives (1 + 0.45) / 3 ≈ 0.48.
        return (done + Math.min(1F, level / LOW) * 0.9F) / total;
    }
}
