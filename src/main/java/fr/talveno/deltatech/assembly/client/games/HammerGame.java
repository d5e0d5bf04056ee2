/*
 * Runs a timing minigame in which the player clicks when a shrinking reticle circle passes through
 * a ring zone centred between the pieces. t drives the radius. update advances t until the finish
 * begins, decays the swing, miss and hit timers, ages the shock wave and starts the finish once
 * hits reaches need. mouseClicked checks the radius against the zone with a 1.5 px tolerance,
 * records a dent and plays feedback, then resets t on a hit or a miss. render draws the dents,
 * reticle, shock wave, counter dots, floating text and a hammer at the cursor tilted by swing.
 */
package fr.talveno.deltatech.assembly.client.games;

import com.mojang.math.Axis;

import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;
import fr.talveno.deltatech.assembly.client.GameDraw;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** Frapper : le cercle réticule SE RÉTRÉCIT ; il faut frapper quand il passe dans la bague. */
public class HammerGame extends BaseGame {
    /**
     * The radius falls linearly from 38 toward 0 every 1.35 s. The drawn hit zone spans radii
     * 11..18.
     */
    private static final float PERIOD = 1.35f, MAX_R = 38f, ZONE_IN = 11f, ZONE_OUT = 18f;
    private int need, hits;
    /**
     * A shock value of −1 means no shock wave. Otherwise it holds the wave's elapsed seconds.
     */
    private float t, swing, missTimer, hitTimer, shock = -1f;
    /**
     * Holds eight dent slots, matching the cap on need.
     */
    private final float[] dentX = new float[8], dentY = new float[8];

    /**
     * Examples of the rule: count 1 gives 3 hits, count 5 gives 5, and count 12 gives 8.
     */
    @Override public void start(AssemblyGameContext ctx) {
        // compte ≤ 1 → 3 coups ; sinon un coup par unité, plafonné à 8.
        need = ctx.count() <= 1 ? 3 : Math.min(8, ctx.count());
    }

    /**
     * After a reset, the radius is in the drawn zone for t ≈ 0.71..0.96 s. With the click
     * tolerance (9.5..19.5) the window is about 0.66..1.01 s.
     */
    private float radius() { return MAX_R * (1f - (t % PERIOD) / PERIOD); }
    /**
     * With two pieces the reticle sits on the seam, at the average Y of both pieces. Otherwise it
     * sits on piece 0.
     */
    private float cx(AssemblyGameContext ctx) { return ctx.pieces() >= 2 ? seamX(ctx) : ctx.pieceX(0); }
    private float cy(AssemblyGameContext ctx) { return ctx.pieces() >= 2 ? (ctx.pieceY(0) + ctx.pieceY(1)) / 2f : ctx.pieceY(0); }

    /** Ordonnée du compteur de coups : sous les pièces, bornée au cadre. */
    private float bottom(AssemblyGameContext ctx) {
        // Uses the larger piece so the counter clears both pieces: 9 px below, but no lower than
        // 16 px above the frame's bottom.
        float s = ctx.pieceSize(0);
        if (ctx.pieces() >= 2) s = Math.max(s, ctx.pieceSize(1));
        return Math.min(cy(ctx) + s / 2f + 9, ctx.top() + ctx.height() - 16);
    }

    @Override public void update(AssemblyGameContext ctx, float dt, float mx, float my) {
        clock += dt;
        tickFinish(dt);
        pushTogether(ctx, dt, 4f);   // rapproche les pièces
        // Freezing t once the finish starts stops the reticle.
        if (finishTimer < 0) t += dt;
        // swing is set to 1 on each click and decays to 0 over 0.2 s.
        swing = Math.max(0, swing - dt * 5f);
        missTimer = Math.max(0, missTimer - dt);
        hitTimer = Math.max(0, hitTimer - dt);
        if (shock >= 0) {
            shock += dt;
            // The shock wave lasts 0.4 s, then returns to the inactive −1.
            if (shock > 0.4f) shock = -1f;
        }
        if (hits >= need) beginFinish();
    }

    @Override public void render(GuiGraphics g, AssemblyGameContext ctx, float mx, float my) {
        float x = cx(ctx), y = cy(ctx);
        // marques des coups déjà portés
        for (int i = 0; i < Math.min(hits, dentX.length); i++) {
            GameDraw.disc(g, x + dentX[i], y + dentY[i], 1.6f, 0x70202428);
            // A lighter, smaller disc offset up and to the left gives each dent a highlight.
            GameDraw.disc(g, x + dentX[i] - 0.4f, y + dentY[i] - 0.4f, 0.8f, 0x50FFFFFF);
        }
        // réticule : zone de frappe + cercle qui rétrécit
        if (finishTimer < 0) {
            float r = radius();
            // in uses the exact drawn zone, while clicks accept 1.5 px more on both sides.
            boolean in = r >= ZONE_IN && r <= ZONE_OUT;
            GameDraw.annulus(g, x, y, ZONE_IN, ZONE_OUT, GameDraw.alpha(0x50E878, in ? 0.32f : 0.18f));
            GameDraw.ring(g, x, y, ZONE_IN, 1f, GameDraw.alpha(0x50E878, 0.85f));
            GameDraw.ring(g, x, y, ZONE_OUT, 1f, GameDraw.alpha(0x50E878, 0.85f));
            GameDraw.ring(g, x, y, r, 1.4f, in ? 0xFFE8FFE8 : 0xFFFFFFFF);
            if (in) GameDraw.glow(g, x, y, r + 5, 0xFF50E878, 0.3f);
            GameDraw.disc(g, x, y, 1.4f, 0xB0FFFFFF);
        }
        // ONDE DE CHOC à l'impact
        if (shock >= 0) {
            // k goes 0..1 over the wave's life. The ring grows from 6 to 36 px while it thins and
            // fades.
            float k = shock / 0.4f;
            float rr = 6f + k * 30f;
            GameDraw.annulus(g, x, y, rr, rr + 2.5f * (1f - k) + 0.5f, GameDraw.alpha(0xFFE0A0, 0.8f * (1f - k)));
            GameDraw.glow(g, x, y, 14f + k * 10f, 0xFFFFC060, 0.7f * (1f - k));
        }
        // ── compteur de coups EN DESSOUS de la pièce
        float by = bottom(ctx);
        for (int i = 0; i < need; i++) {
            // Dots are 9 px apart and centred on x. For need 3 they sit at x − 9, x and x + 9.
            float px = x - (need - 1) * 4.5f + i * 9;
            boolean done = i < hits;
            GameDraw.disc(g, px, by, 3f, 0xFF1E2024);
            GameDraw.disc(g, px, by, 2.2f, done ? 0xFFFFB040 : 0xFF4A4E56);
            if (done) GameDraw.glow(g, px, by, 6f, 0xFFFFA030, 0.35f);
        }
        // Floating text appears 34 px above the centre, but never above top + 16.
        float ty = Math.max(ctx.top() + 16, y - 34);
        // Timers run 0.5 → 0, so alpha goes 1 → 0. The text rises 4 px for MISS and 6 px for
        // CLANG.
        if (missTimer > 0) GameDraw.textCentered(g, "MISS", x, ty - (0.5f - missTimer) * 8f, GameDraw.alpha(0xFF6050, missTimer * 2f), 1.0f);
        if (hitTimer > 0) GameDraw.textCentered(g, "CLANG!", x, ty - (0.5f - hitTimer) * 12f, GameDraw.alpha(0xFFE080, hitTimer * 2f), 1.0f);
        // le marteau, au curseur
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(mx, my, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-40 + swing * 60));
        GameDraw.rect(g, -1.3f, -3, 2.6f, 18, 0xFF6A4424);       // manche
        GameDraw.rect(g, -1.3f, -3, 0.9f, 18, 0xFF8A5E34);       // reflet sur le bois
        GameDraw.rect(g, -1.6f, 10, 3.2f, 5, 0xFF2A2C30);        // poignée
        GameDraw.rect(g, -6, -8, 12, 6, 0xFF585E66);             // masse en acier
        GameDraw.rect(g, -6, -8, 12, 1.4f, 0xFFA8B0BA);          // arête claire
        GameDraw.rect(g, -6, -3.4f, 12, 1.4f, 0xFF3A3E44);      // fil sombre
        GameDraw.rect(g, -7.2f, -8.4f, 1.6f, 6.8f, 0xFF70767E); // joue
        GameDraw.rect(g, 5.6f, -8.4f, 1.6f, 6.8f, 0xFF70767E);
        g.m_280168_().m_85849_();
    }

    @Override public boolean mouseClicked(AssemblyGameContext ctx, float mx, float my, int button) {
        super.mouseClicked(ctx, mx, my, button);
        // Non-left buttons and clicks after the finish start are ignored.
        if (button != 0 || finishTimer >= 0) return false;
        swing = 1f;
        float r = radius(), x = cx(ctx), y = cy(ctx);
        // Accepts radii 9.5..19.5, slightly wider than the drawn zone.
        if (r >= ZONE_IN - 1.5f && r <= ZONE_OUT + 1.5f) {
            // impact : marque + étincelles + VIBRATION, et le son monte à chaque coup
            if (hits < dentX.length) {
                // Random dent offsets within ±5 px horizontally and ±7 px vertically, stored only
                // while slots remain.
                dentX[hits] = (ctx.random().nextFloat() - 0.5f) * 10;
                dentY[hits] = (ctx.random().nextFloat() - 0.5f) * 14;
            }
            hits++;
            hitTimer = 0.5f;
            shock = 0f;
            ctx.squash(0, 0.30f);
            if (ctx.pieces() > 1) ctx.squash(1, 0.30f);   // les DEUX pièces s'aplatissent
            ctx.shake(0.45f);
            ctx.sparks(x, y, 22, 0xFFFFD080, 120);
            // The second argument grows 0.06 per hit: 1.36 on the first hit, 1.78 on the eighth.
            ctx.sound(SoundEvents.f_11669_, 1.3f + hits * 0.06f, 0.25f);
        } else {
            missTimer = 0.5f;
            ctx.shake(0.12f);
            ctx.sparks(x, y, 4, 0xFF9AA0A8, 50);   // étincelles froides
            ctx.sound((SoundEvent) SoundEvents.f_12209_.m_203334_(), 0.6f, 0.4f);
        }
        // Resetting on both hits and misses restarts the radius at 38. Rapid clicking keeps the
        // reticle large and outside the zone.
        t = 0;   // le réticule repart de grand au prochain coup
        return true;
    }

    @Override public Component hint(AssemblyGameContext ctx) {
        return Component.m_237115_("gui.deltatech.assembly.hint.hammer");
    }

    /**
     * Math.max keeps progress defined if need is still 0 before start.
     */
    @Override public float progress() { return (float) hits / Math.max(1, need); }
}
