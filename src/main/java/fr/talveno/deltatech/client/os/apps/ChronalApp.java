/*
 * Client-side console app that draws the chronal engine's control panel on a fixed 420x252 virtual
 * screen and turns mouse input into numbered control actions sent to the server. Panel snapshots
 * come in through the static receive method and are used only when their block position matches
 * this terminal. tick polls for a fresh snapshot every 4 ticks and resends held or dragged
 * controls every 3. Each render maps the mouse into virtual coordinates, advances animate with the
 * real frame time (lerps, decays, one-shot effects, particles), then draws either a status screen
 * or the header, CRT, schematic and the right-hand controls or sequence view. The rect arrays are
 * also the hit-test map, so mouseClicked, mouseScrolled and the hover hints must agree with the
 * drawing code on positions.
 */
package fr.talveno.deltatech.client.os.apps;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import fr.talveno.deltatech.chronal.ChronalEngineBlockEntity;
import fr.talveno.deltatech.chronal.ChronalNetwork;
import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * The Chronal Control OS app: a control console for the chronal rift engine, drawn on a fixed
 * {@link #VW}x{@link #VH} virtual screen out of procedural shapes and pieces of
 * {@code chronal_console.png} ({@link #TEX}):
 * <ul>
 *   <li><b>left</b> — the CRT (procedure steps, the diagnostic screen while the panel is locked,
 *       or the sequence log) and the engine status schematic;</li>
 *   <li><b>right</b> — containment lever, module matrix, field resonator, compression sliders,
 *       capacitors, chronal pressure, output selector, safety cover + key and the ignition /
 *       collapse button under a glass case; replaced by an animated view while a sequence runs.</li>
 * </ul>
 * Shows a status screen when there is no Control Module (<b>NO CONTROL MODULE</b>), no Data Cable
 * link (<b>NO DATA LINK</b>) or the engine controller does not answer (<b>ENGINE NOT
 * RESPONDING</b>). Controls send {@link ChronalNetwork.ControlPacket} actions; the panel state is
 * requested every few ticks and held buttons resend their action while held.
 */
public class ChronalApp extends OsApp {
    /**
     * Virtual screen size. Every layout constant and the vmx/vmy mouse coordinates are in this
     * space, and scale() maps it into the window.
     */
    public static final int VW = 420, VH = 252;

    /**
     * Console atlas: the UV rectangles passed to sprite, the glow blob and the tiled blits all
     * address regions of this one texture.
     */
    private static final ResourceLocation TEX = new ResourceLocation("deltatech", "textures/gui/chronal_console.png");

    /** Last panel received, together with the PC it belongs to: the panel only renders when
     *  the packet belongs to THIS terminal's block, so a second terminal never mirrors another. */
    private static BlockPos lastPc;
    /**
     * Stays -1 until a packet is stored; status() also returns -1 for another terminal's snapshot,
     * and renderStatus shows -1 as the CONNECTING screen.
     */
    private static int lastStatus = -1;
    /**
     * Never null: receive swaps a null panel for an empty tag, so panel reads always have a tag to
     * read from.
     */
    private static CompoundTag lastPanel = new CompoundTag();

    /**
     * Stores the latest snapshot in static fields shared by every ChronalApp instance; fresh()
     * later decides whether the current terminal may use it.
     */
    public static void receive(BlockPos pc, int status, CompoundTag panel) {
        lastPc = pc;
        lastStatus = status;
        lastPanel = panel == null ? new CompoundTag() : panel;
    }

    /* Virtual-screen colours (the dark control screen is a fixed design). */
    private static final int BG = 0xFF0B0D10, CREAM = 0xFFEDE3CC, TEXT = 0xFFD8E0EA, DIM = 0xFF7A8696;
    private static final int ORANGE = 0xFFFF9A2A, CYAN = 0xFF40E0FF, GREEN = 0xFF50E878, RED = 0xFFFF4030;
    private static final int YELLOW = 0xFFFFD040, VIOLET = 0xFFB070FF, AMBER = 0xFFFFB347;
    private static final int AMBER_DIM = 0xFF7A5424;

    /* Panel items (virtual rects) — also the shared hit-test map for input and tooltips. */
    private static final int[] LEVER = {140, 19, 50, 80};       // x, y, w, h
    /**
     * Each rect is {x, y, w, h} in virtual pixels. in() treats them as half-open, so x <= mx < x+w
     * and y <= my < y+h.
     */
    private static final int[] MODS  = {193, 19, 94, 80};
    private static final int[] SCOPE = {290, 19, 127, 80};
    private static final int[] COMP  = {140, 102, 108, 74};
    private static final int[] CAP   = {251, 102, 82, 74};
    private static final int[] PRES  = {336, 102, 81, 74};
    private static final int[] ROUTE = {140, 179, 70, 70};
    private static final int[] SAFE  = {213, 179, 72, 70};
    private static final int[] IGN   = {288, 179, 129, 70};
    /**
     * CRT and SCHEM make up the left column; the blocks from LEVER to IGN tile the right column.
     */
    private static final int[] CRT   = {3, 19, 134, 138};
    private static final int[] SCHEM = {3, 160, 134, 89};
    /**
     * Spans the whole right column (x 140 to 417, y 19 to 249). lockedAt tests against it, and the
     * sequence view draws into it in place of the individual controls.
     */
    private static final int[] RIGHT = {140, 19, 277, 230};

    /* ---------- particles (the event system) ---------- */
    private static final class Particle {
        /**
         * life counts up from 0 in animate and the particle is removed once it reaches max.
         * gravity is added to vy per second, and kind picks the drawing style in renderParticles.
         */
        float x, y, vx, vy, life; final float max, size; final int color; final int kind; final float gravity;
        Particle(float x, float y, float vx, float vy, float max, float size, int color, int kind, float gravity) {
            this.x = x; this.y = y; this.vx = vx; this.vy = vy; this.max = max;
            this.size = size; this.color = color; this.kind = kind; this.gravity = gravity;
        }
    }
    /**
     * Hard cap on live particles. Once 400 exist, spawn drops new ones without notice, so a burst
     * during heavy activity simply comes out thinner.
     */
    private static final int MAX_PARTICLES = 400;

    /**
     * Used for shard, spark and vapour randomness and for the per-frame shake offset. The
     * lightning bolts use their own clock-seeded generators instead.
     */
    private final Random rng = new Random();
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Counts tick() calls; only its value modulo 4 and modulo 3 matters, for polling and for
     * resend timing.
     */
    private int ticks;

    /* ---------- local interaction state (app life only) ---------- */
    private boolean holdCharge, holdVent;
    /**
     * dragSlider is the index of the fader being dragged, or -1. dragValue is its local 0-100
     * level, shown at once through sliderA and streamed by tick before a newer snapshot carries
     * it.
     */
    private int dragSlider = -1, dragValue;
    /**
     * knobAnchor is the virtual y that pending knob movement is measured from. mouseDragged moves
     * it by whole 4-pixel steps, so leftover movement carries over to the next event.
     */
    private boolean dragKnob; private float knobAnchor;
    /**
     * Last mouse position in virtual-screen space, -1 until the first conversion. Hover hints, hit
     * tests and the tooltip position read it.
     */
    private float vmx = -1, vmy = -1;       // virtual mouse
    /**
     * System.nanoTime of the previous render. 0 means no frame yet, which render treats as a 16 ms
     * step.
     */
    private long lastNanos;
    /**
     * Animation time in seconds that drives every blink, pulse and spin. animate advances it by
     * the real dt; on the status screen it advances by a fixed 0.016 per frame.
     */
    private float clock;
    /**
     * Tooltip text for this frame. render clears it, the draw methods overwrite it when the mouse
     * is over their control (the last writer wins), and renderHint draws it on top.
     */
    private String hint = "";

    /* ---------- animation state (lerps + event system) ---------- */
    private float leverA, routeA, coverA, armA;
    /**
     * Smoothed copies of panel values, so gauges glide between the 4-tick updates instead of
     * jumping. freqA starts at -1 as a marker: the first panel snaps the knob and readout to the
     * real frequency instead of sweeping up from zero.
     */
    private float chargeA, pressureA, freqA = -1, energyA, levelA;
    /**
     * valveSpin is an unbounded angle in degrees. btnPress is set to 1 by a press or a state
     * change and decays from there.
     */
    private float valveSpin, btnPress;
    /**
     * Depth of the two hold buttons, easing toward 1 while held and back to 0 after release.
     */
    private float chargeBtn, ventBtn;
    /**
     * Both decay linearly to 0. shake is squared when applied, so small values barely move the
     * screen.
     */
    private float shake, flash;
    private float lockA;                      // PANEL LOCKED overlay alpha
    /**
     * Reset to 0 whenever Stage or State changes. renderCrt reveals the active step from it at 45
     * characters per second.
     */
    private float stageTime;                  // seconds since the current step became active (typewriter)
    /**
     * One smoothed on-level per module in matrix order A1 to C3, matching bit i of the Modules
     * mask.
     */
    private final float[] modA = new float[9];
    /**
     * Displayed fader positions in percent, one per compressor.
     */
    private final float[] sliderA = new float[4];
    /**
     * Completion highlight per step index. It is set to 1 when the stage moves past a step and
     * fades out over about 0.67 s.
     */
    private final float[] stepFlash = new float[8];
    /**
     * Previous-frame values for edge detection in animate. -1 means no frame has been seen yet, so
     * the first panel never fires an event.
     */
    private int prevGlass = -1, prevStage = -1, prevState = -1;
    private String prevAlert = "";

    @Override public String title() { return "Chronal Control"; }
    @Override public int icon() { return 16; }
    /**
     * The 420x252 virtual screen plus 8 pixels of margin in each direction.
     */
    @Override public int preferredWidth() { return 420 + 8; }
    @Override public int preferredHeight() { return 252 + 8; }
    @Override public int minWidth() { return 300; }
    @Override public int minHeight() { return 190; }

    /** The panel this app shows: always the active OS terminal's block, matched against the
     *  block the last received packet was for (anti-mirroring). */
    private BlockPos pc() { return os.state().pos; }
    /**
     * True only when the stored snapshot was for this terminal's block. Otherwise panel() returns
     * an empty tag and status() returns -1, which shows the CONNECTING screen, so one terminal
     * never mirrors another.
     */
    private boolean fresh() { return lastPc != null && lastPc.equals(pc()); }
    private CompoundTag panel() { return fresh() ? lastPanel : new CompoundTag(); }
    private int status() { return fresh() ? lastStatus : -1; }
    /**
     * Fire-and-forget: the controls animate from later snapshots, not from the click, so a result
     * shows only once a newer panel reflects it.
     */
    private void send(int action, int value) {
        ChronalNetwork.CHANNEL.sendToServer(new ChronalNetwork.ControlPacket(pc(), action, value));
    }

    /**
     * Client-side feedback only; nothing here reaches the server.
     */
    private static void sound(SoundEvent event, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(event, pitch));
    }
    private static void sound(SoundEvent event, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(event, pitch, volume));
    }

    /**
     * Requests a snapshot as soon as the app opens instead of waiting for the first 4-tick poll.
     */
    @Override public void init() { ChronalNetwork.CHANNEL.sendToServer(new ChronalNetwork.RequestPacket(pc())); }

    @Override public void tick() {
        ticks++;
        // Polls every 4th tick, which is five times a second at the usual 20 ticks per second.
        if (ticks % 4 == 0) ChronalNetwork.CHANNEL.sendToServer(new ChronalNetwork.RequestPacket(pc()));
        /* Held buttons resend their action every 3 ticks; a dragged slider streams its value. */
        if (ticks % 3 == 0) {
            // Repeats the value-1 form of the charge action (4) and the vent action (10) every 3
            // ticks while held. mouseReleased and onClose send the value-0 form.
            if (holdCharge) send(4, 1);
            if (holdVent) send(10, 1);
        }
        // Packs the fader index and level as index*1000 + level, so fader 2 at 50% is sent as
        // 2050. Levels stay within 0-100, so the thousands digit holds the index with no overlap.
        if (dragSlider >= 0 && ticks % 3 == 0) send(2, dragSlider * 1000 + dragValue);
    }

    /** Window closing: release any hold so charge/vent stop. */
    @Override public void onClose() {
        // Sends the value-0 form of any hold that is still active when the window closes.
        if (holdCharge) send(4, 0);
        if (holdVent) send(10, 0);
    }

    /* ---------- text helpers ---------- */
    private static String moduleName(int index) { return "" + (char) ('A' + index / 3) + (index % 3 + 1); }
    /**
     * Lists the names of the set bits 0-8 in index order. Mask 5 (bits 0 and 2) gives "A1, A3"; an
     * empty mask gives an empty string.
     */
    private static String maskNames(int mask) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 9; i++) if ((mask & (1 << i)) != 0) names.add(moduleName(i));
        return String.join(", ", names);
    }
    private static String fmt(long v) { return String.format("%,d", v); }
    /**
     * Compact FE value: 1,500,000 gives "1.50M", 2,500 gives "2.5k", and anything under 1,000,
     * negatives included, is printed as is.
     */
    private static String shortFe(long v) { return v >= 1_000_000 ? String.format("%.2fM", v / 1e6) : v >= 1_000 ? String.format("%.1fk", v / 1e3) : String.valueOf(v); }

    /** Text for each ChronalEngineBlockEntity.Step key; module and frequency steps mention their targets. */
    private static String stepText(String key, CompoundTag p) {
        // An unmatched key falls through to the raw key text. TargetFreq is in half-THz units, so
        // 85 is shown as 42.5 THz.
        return switch (key) {
            case "containment_close" -> "Pull the containment lever DOWN to seal the chamber";
            case "modules_ignition" -> "Switch ON modules " + maskNames(p.m_128451_("IgnitionMask")) + ", all others OFF";
            case "compression_50" -> "Set the 4 compression sliders to 50%";
            case "frequency" -> String.format("Tune the field to %.1f THz until PHASE LOCK", p.m_128451_("TargetFreq") / 2.0);
            case "capacitors" -> "Hold CHARGE until the capacitors sit at 85-95%";
            case "arm" -> "Lift the safety cover and turn the key to ARM";
            case "button_ignite" -> "Break the glass and slam IGNITE";
            case "route_bypass" -> "Turn the output selector to BYPASS";
            case "compression_0" -> "Drop the 4 compression sliders to 0%";
            case "modules_shutdown" -> "Switch ON damper modules " + maskNames(p.m_128451_("ShutdownMask")) + ", all others OFF";
            case "vent" -> "Hold VENT until chronal pressure is under 20%";
            case "containment_open" -> "Push the containment lever UP";
            case "button_collapse" -> "Break the glass and slam COLLAPSE";
            default -> key;
        };
    }
    private static String alertText(String key) {
        // An unknown or empty key maps to "", which renderHeader reads as no alert.
        return switch (key) {
            case "sequence_incomplete" -> "SEQUENCE INCOMPLETE";
            case "glass_intact" -> "BREAK THE GLASS FIRST";
            case "no_energy" -> "NOT ENOUGH ENERGY";
            case "overload" -> "CAPACITOR OVERLOAD - RECHARGE";
            case "ignition" -> "IGNITION SEQUENCE STARTED";
            case "shutdown" -> "SHUTDOWN SEQUENCE STARTED";
            case "online" -> "RIFT STABLE - ENGINE ONLINE";
            case "offline" -> "ENGINE OFFLINE - CRYSTAL EJECTED";
            default -> "";
        };
    }

    /* ---------- animation ---------- */
    private static float approach(float cur, float target, float dt, float speed) {
        // Frame-rate-independent exponential ease: each call closes the fraction 1-exp(-speed*dt)
        // of the gap. With speed 9 and dt 0.016 that is about 13%. Two 8 ms frames cover the same
        // total as one 16 ms frame.
        return cur + (target - cur) * (1 - (float) Math.exp(-speed * dt));
    }
    private static float clamp01(float v) { return Math.max(0, Math.min(1, v)); }
    /**
     * Half-open tests: the right and bottom edges are outside, so two adjacent rects never both
     * claim a point.
     */
    private static boolean in(float mx, float my, int[] r) { return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]; }
    private static boolean in(float mx, float my, float x, float y, float w, float h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    /* virtual screen mapping: the 420x252 console is centred and scaled (0.5x-2x) into the window */
    private float scale(int w, int h) { return Math.max(0.5f, Math.min(2f, Math.min(w / (float) VW, h / (float) VH))); }
    /**
     * Left edge that centres the scaled console. It lies left of x when the clamped scale makes
     * the console wider than the window.
     */
    private float originX(int x, int w, float s) { return x + (w - VW * s) / 2f; }
    private float originY(int y, int h, float s) { return y + (h - VH * s) / 2f; }
    /**
     * Inverse of the render transform: subtract the origin, then divide by the scale. It must get
     * the same w and h as render, or the hit tests drift away from the drawn controls.
     */
    private void toVirtual(double mx, double my, int x, int y, int w, int h) {
        float s = scale(w, h);
        vmx = (float) ((mx - originX(x, w, s)) / s);
        vmy = (float) ((my - originY(y, h, s)) / s);
    }

    /**
     * Advances all client-side animation by dt seconds from snapshot p: lerps toward panel values,
     * linear decays, one-shot effects on value changes, continuous emitters, and particle motion.
     * It runs once per rendered frame and only while the status is OK, so effects pause on the
     * status screen.
     */
    private void animate(CompoundTag p, float dt) {
        clock += dt;
        stageTime += dt;
        // Engine state: 0 offline, 1 ignition, 2 online, 3 shutdown, the same order as the
        // header's status pill.
        int st = state(p);
        /* lerps */
        leverA = approach(leverA, p.m_128451_("Lever") == 1 ? 1 : 0, dt, 9);
        routeA = approach(routeA, p.m_128451_("Routing") == 1 ? 1 : 0, dt, 10);
        coverA = approach(coverA, p.m_128471_("Cover") ? 1 : 0, dt, 8);
        armA = approach(armA, p.m_128471_("Armed") ? 1 : 0, dt, 12);
        chargeA = approach(chargeA, p.m_128457_("Charge"), dt, 6);
        pressureA = approach(pressureA, p.m_128457_("Pressure"), dt, 4);
        float targetFreq = p.m_128451_("Freq");
        // On the first panel freqA is still -1, so it snaps straight to the target.
        freqA = freqA < 0 ? targetFreq : approach(freqA, targetFreq, dt, 12);
        // Energy is normalised against 100,000,000 FE, so the STORED bar is full at 100M and 10M
        // reads 0.1.
        energyA = approach(energyA, p.m_128454_("Energy") / 1.0e8f, dt, 4);
        // Rift level from 0 to 1, used by the schematic, the scope ripple and the sequence view.
        // It follows Progress up during ignition, stays at 1 online, runs down as 1-Progress
        // during shutdown, and is 0 offline.
        float level = switch (st) {
            case 1 -> p.m_128457_("Progress");
            case 2 -> 1;
            case 3 -> 1 - p.m_128457_("Progress");
            default -> 0;
        };
        levelA = approach(levelA, level, dt, 3);
        int modules = p.m_128451_("Modules");
        for (int i = 0; i < 9; i++) modA[i] = approach(modA[i], (modules & (1 << i)) != 0 ? 1 : 0, dt, 18);
        int[] sliders = p.m_128465_("Sliders");
        for (int i = 0; i < 4; i++) {
            // While dragging, the local dragValue wins over the snapshot, so the cap follows the
            // mouse without waiting for a newer panel. A short Sliders array reads its missing
            // faders as 0.
            float target = dragSlider == i ? dragValue : (sliders.length > i ? sliders[i] : 0);
            sliderA[i] = approach(sliderA[i], target, dt, 14);
        }
        /* decays */
        for (int i = 0; i < stepFlash.length; i++) stepFlash[i] = Math.max(0, stepFlash[i] - dt * 1.5f);
        // Linear decays: a button press lasts 0.4 s, a full shake 0.5 s and a full flash about
        // 0.63 s.
        btnPress = Math.max(0, btnPress - dt * 2.5f);
        chargeBtn = approach(chargeBtn, holdCharge ? 1 : 0, dt, 20);
        ventBtn = approach(ventBtn, holdVent ? 1 : 0, dt, 20);
        shake = Math.max(0, shake - dt * 2.0f);
        flash = Math.max(0, flash - dt * 1.6f);
        // Only State 0 without Unlocked raises the shutter overlay. It fades in at speed 6 rather
        // than appearing at once.
        lockA = approach(lockA, fullyLocked(p) ? 1 : 0, dt, 6);
        // The valve spins only while venting a running engine (State 2), at 540 degrees per
        // second.
        if (holdVent && st == 2) valveSpin += dt * 540;

        /* edge events */
        int glass = p.m_128451_("Glass");
        // Fires on an increase of the Glass counter in the snapshot, not on the click itself.
        // prevGlass is below 0 on the first frame, so glass already broken when the app opened
        // does not burst.
        if (prevGlass >= 0 && glass > prevGlass) {
            float gx = IGN[0] + 30, gy = IGN[1] + 39;
            // The final hit (count 3 or more) throws 60 faster shards and a bigger shake; earlier
            // hits throw 14.
            int shards = glass >= 3 ? 60 : 14;
            for (int i = 0; i < shards; i++) {
                // Random direction over a full turn. The -40 on vy gives every shard an upward
                // kick before the gravity of 260 per second squared pulls it down.
                float a = rng.nextFloat() * 6.283f, sp = 20 + rng.nextFloat() * (glass >= 3 ? 120 : 50);
                spawn(gx + rng.nextFloat() * 30 - 15, gy + rng.nextFloat() * 30 - 15,
                        (float) Math.cos(a) * sp, (float) Math.sin(a) * sp - 40, 0.6f + rng.nextFloat() * 0.8f,
                        1 + rng.nextInt(3), 0xE0C8E8FF, PK_SHARD, 260);
            }
            shake = Math.max(shake, glass >= 3 ? 0.5f : 0.2f);
        }
        prevGlass = glass;

        int stage = p.m_128451_("Stage");
        // Flashes every step passed since the last frame, capped at the 8 entries of stepFlash. A
        // stage jump that comes with a state change does not flash, because prevState must equal
        // the current state.
        if (prevStage >= 0 && stage > prevStage && prevState == st) {
            for (int i = prevStage; i < stage && i < stepFlash.length; i++) stepFlash[i] = 1;
        }
        if (stage != prevStage) stageTime = 0; // a new command line starts typing
        prevStage = stage;
        // State transitions: entering ignition or shutdown gives the strongest flash and shake
        // plus a button kick; going online gives a full flash with less shake; any other change
        // gives a softer flash.
        if (prevState >= 0 && st != prevState) {
            if (st == 1 || st == 3) {
                flash = 1.0f; shake = 1.0f; btnPress = 1.0f;
            } else if (st == 2) {
                flash = 1.0f; shake = 0.8f;
            } else {
                flash = 0.6f;
            }
            stageTime = 0;
        }
        prevState = st;
        String alert = p.m_128461_("Alert");
        // Effects fire once when the alert key changes to a non-empty value; the same alert
        // repeated in later snapshots does nothing.
        if (!alert.equals(prevAlert) && !alert.isEmpty()) {
            if (alert.equals("overload")) {
                for (int i = 0; i < 40; i++) {
                    float a = rng.nextFloat() * 6.283f, sp = 40 + rng.nextFloat() * 90;
                    spawn(CAP[0] + 24, CAP[1] + 34, (float) Math.cos(a) * sp, (float) Math.sin(a) * sp,
                            0.4f + rng.nextFloat() * 0.5f, 2, 0xFFFFE080, PK_GLOW, 120);
                }
                shake = Math.max(shake, 0.6f);
            } else if (alert.equals("sequence_incomplete") || alert.equals("glass_intact") || alert.equals("no_energy")) {
                shake = Math.max(shake, 0.35f);
            }
        }
        prevAlert = alert;

        /* continuous emitters: vent vapour while venting a running engine */
        if (holdVent && st == 2 && rng.nextFloat() < dt * 40) {
            spawn(PRES[0] + 60 + rng.nextFloat() * 4, PRES[1] + 16, rng.nextFloat() * 20 - 10,
                    -30 - rng.nextFloat() * 30, 0.8f + rng.nextFloat() * 0.6f, 8 + rng.nextFloat() * 8,
                    0xA0E8F0F8, PK_VAPOR, -10);
        }
        /* capacitor charge sparks while CHARGE is held */
        if (holdCharge && rng.nextFloat() < dt * 25) {
            spawn(CAP[0] + 61 + rng.nextFloat() * 14, CAP[1] + 16 + rng.nextFloat() * 34,
                    rng.nextFloat() * 40 - 20, rng.nextFloat() * 40 - 20, 0.2f + rng.nextFloat() * 0.2f,
                    2, 0xFFFFF0A0, PK_GLOW, 0);
        }

        // Removal goes through the iterator so the loop stays valid while particles expire.
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle part = it.next();
            part.life += dt;
            if (part.life >= part.max) { it.remove(); continue; }
            part.vy += part.gravity * dt;
            part.x += part.vx * dt;
            part.y += part.vy * dt;
            // Horizontal drag for vapour: vx is multiplied by 0.4 per second of elapsed time,
            // whatever the frame rate.
            if (part.kind == PK_VAPOR) part.vx *= (float) Math.pow(0.4, dt);
        }
    }

    /* particle kinds (anything else draws as a plain square) */
    private static final int PK_VAPOR = 1, PK_GLOW = 2, PK_SHARD = 3;

    /**
     * life is the lifetime in seconds and is stored as max; the particle's age starts at 0.
     */
    private void spawn(float x, float y, float vx, float vy, float life, float size, int color, int kind, float gravity) {
        if (particles.size() < MAX_PARTICLES) particles.add(new Particle(x, y, vx, vy, life, size, color, kind, gravity));
    }

    /* ---------- render ---------- */
    @Override public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        // Real frame time in seconds: 16 ms on the first frame, and capped at 0.1 s so a stall
        // does not jump the animations or fling particles across the screen.
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0.016f : Math.min(0.1f, (now - lastNanos) / 1.0e9f);
        lastNanos = now;
        // Fills the whole window so the margins around the centred console stay dark.
        g.m_280509_(x, y, x + w, y + h, BG);
        float s = scale(w, h);
        float ox = originX(x, w, s), oy = originY(y, h, s);
        toVirtual(mx, my, x, y, w, h);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // This pose push is popped on both exit paths below; every draw after it uses virtual
        // coordinates.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ox, oy, 0);
        g.m_280168_().m_85841_(s, s, 1);

        int st = status();
        // Status 3 is the only one with a live panel. 0, 1, 2 and anything else (-1 while
        // connecting) show a status screen and skip animation.
        if (st != 3) {
            renderStatus(g, st);
            g.m_280168_().m_85849_();
            return;
        }
        CompoundTag p = panel();
        // Animate before drawing so this frame already shows the updated values and events.
        animate(p, dt);

        hint = "";
        if (shake > 0) {
            // Random jitter of up to ±1.5 virtual pixels at full shake (1*1*3/2), falling off with
            // the square of shake.
            float kshake = shake * shake * 3.0f;
            g.m_280168_().m_252880_((rng.nextFloat() - 0.5f) * kshake, (rng.nextFloat() - 0.5f) * kshake, 0);
        }

        g.m_280509_(0, 0, VW, VH, 0xFF15181D);      // outer console casing
        renderHeader(g, p);
        renderCrt(g, p);
        renderSchematic(g, p);
        // During ignition or shutdown the whole right column becomes the animated sequence view,
        // and no interactive control is drawn. mouseClicked swallows clicks in this mode.
        if (sequenceMode(p)) {
            renderSequence(g, p);
        } else {
            renderLever(g, p);
            renderModules(g, p);
            renderScope(g, p);
            renderCompression(g, p);
            renderCapacitors(g, p);
            renderPressure(g, p);
            renderRoute(g, p);
            renderSafety(g, p);
            renderIgnition(g, p);
            // Drawn after the controls so the lock overlays cover them.
            renderLocks(g, p);
        }
        // Particles, then the tooltip, come after the panels so they stay on top.
        renderParticles(g);
        renderHint(g, p);

        if (flash > 0) {
            // Alpha up to 200 of 255. The fill reaches 4 pixels past the console to cover its
            // shaken edges. It is pale cyan for ignition or online, warm orange for offline or
            // shutdown.
            int fa = (int) (Math.min(1, flash) * 200);
            int fc = state(p) != 3 && state(p) != 0 ? 0xE0F8FF : 0xFFB070;
            g.m_280509_(-4, -4, VW + 4, VH + 4, (fa << 24) | fc);
        }
        g.m_280168_().m_85849_();
    }

    /* ---------- primitives ---------- */
    private static Font font() { return Ui.font(); }
    /**
     * Text at 0.75 scale, the console's small print. smallWidth must use the same factor for
     * centring and right-aligning to line up.
     */
    private static void small(GuiGraphics g, String s, float x, float y, int c) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1);
        g.m_280056_(font(), s, 0, 0, c, false);
        g.m_280168_().m_85849_();
    }
    private static float smallWidth(String s) { return font().m_92895_(s) * 0.75f; }
    private static void smallCentered(GuiGraphics g, String s, float cx, float y, int c) { small(g, s, cx - smallWidth(s) / 2, y, c); }
    private static void text(GuiGraphics g, String s, float x, float y, int c, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280056_(font(), s, 0, 0, c, false);
        g.m_280168_().m_85849_();
    }
    private static void textCentered(GuiGraphics g, String s, float cx, float y, int c, float scale) {
        text(g, s, cx - font().m_92895_(s) * scale / 2, y, c, scale);
    }

    /** Blit from the console texture at (u,v) with size (uw,vh), scaled to (w,h). */
    private static void sprite(GuiGraphics g, float x, float y, float w, float h, int u, int v, int uw, int vh) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(w / uw, h / vh, 1);
        RenderSystem.enableBlend();
        g.m_280218_(TEX, 0, 0, u, v, uw, vh);
        g.m_280168_().m_85849_();
    }
    /** Sprite rotated around its centre: (cx,cy) = centre, size roughly (size). */
    private static void spriteRotated(GuiGraphics g, float cx, float cy, float size, float degrees, int u, int v, int uw, int vh) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(degrees));
        g.m_280168_().m_85841_(size / uw, size / vh, 1);
        RenderSystem.enableBlend();
        g.m_280218_(TEX, -uw / 2, -vh / 2, u, v, uw, vh);
        g.m_280168_().m_85849_();
    }
    /** Additive glow sprite (the console texture's white radial blob) tinted by colour × alpha. */
    private static void glow(GuiGraphics g, float cx, float cy, float radius, int color, float alpha) {
        // Skips nearly invisible or tiny glows, which also saves a blend-state change per call.
        if (alpha <= 0.01f || radius <= 0.5f) return;
        RenderSystem.enableBlend();
        // Additive blending brightens what lies below, so overlapping glows add up. The tint and
        // the default blend are restored afterwards for later draws.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        g.m_280246_(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, Math.min(1, alpha));
        sprite(g, cx - radius, cy - radius, radius * 2, radius * 2, 96, 176, 48, 48);
        g.m_280246_(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
    }
    /**
     * Replaces the alpha byte: alpha(AMBER, 0.5f) gives 127 (0x7F) with AMBER's RGB.
     */
    private static int alpha(int color, float a) { return ((int) (clamp01(a) * 255) << 24) | (color & 0xFFFFFF); }
    /** Thin rotated quad line (used for beams, cracks and sparks). */
    private static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int color, float width) {
        // A unit square stretched to length by width and rotated by atan2(dy, dx), so lines at any
        // angle and of sub-pixel width can be drawn with the solid fill.
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Near-zero segments are skipped, since their angle is undefined.
        if (len < 0.01f) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x0, y0, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280168_().m_85841_(len, width, 1);
        g.m_280509_(0, 0, 1, 1, color);
        g.m_280168_().m_85849_();
    }
    /**
     * The same trick as line without rotation: scaling a 1x1 fill keeps fractional positions and
     * sizes that an integer rectangle would round away.
     */
    private static void frect(GuiGraphics g, float x, float y, float w, float h, int c) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(w, h, 1);
        g.m_280509_(0, 0, 1, 1, c);
        g.m_280168_().m_85849_();
    }

    /* ---------- panel chrome ---------- */
    private static void plate(GuiGraphics g, int[] r, String title, int accent) {
        // Panel chrome for a rect: dark frame, tiled metal, bevel, a title strip with an accent
        // bar, and two corner bolts.
        int x = r[0], y = r[1], w = r[2], h = r[3];
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF07080A);   // recessed frame
        // tiled metal background inside the frame
        for (int ty = y; ty < y + h; ty += 64) for (int tx = x; tx < x + w; tx += 64) {
            // Tiles the atlas's top-left 64x64 metal in 64-pixel steps and crops the last row and
            // column to the rect. A width of 94 takes one full tile and one 30-pixel tile.
            g.m_280218_(TEX, tx, ty, 0, 0, Math.min(64, x + w - tx), Math.min(64, y + h - ty));
        }
        g.m_280509_(x, y, x + w, y + 1, 0x50FFFFFF);     // bevel highlight
        g.m_280509_(x, y, x + 1, y + h, 0x30FFFFFF);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0x70000000);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0x70000000);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 11, 0xFF1A1D22); // title strip
        g.m_280509_(x + 1, y + 11, x + w - 1, y + 12, 0xFF2C3139);
        g.m_280509_(x + 1, y + 1, x + 4, y + 11, accent);          // accent bar
        small(g, title, x + 7, y + 3, CREAM);
        sprite(g, x + 2, y + h - 8, 6, 6, 216, 64, 16, 16);   // corner bolts
        sprite(g, x + w - 8, y + h - 8, 6, 6, 216, 64, 16, 16);
    }
    private static void recess(GuiGraphics g, float x, float y, float w, float h, int color) {
        // Sunken well: outline, fill, a dark top edge and a light bottom edge.
        frect(g, x - 1, y - 1, w + 2, h + 2, 0xFF050607);
        frect(g, x, y, w, h, color);
        frect(g, x, y, w, 1, 0x60000000);
        frect(g, x, y + h - 1, w, 1, 0x20FFFFFF);
    }
    /**
     * Off lamps use onColor darkened 78% toward black, so each lamp shows its colour even when
     * unlit.
     */
    private static void lamp(GuiGraphics g, float cx, float cy, float r, boolean on, int onColor, float time) {
        frect(g, cx - r - 1, cy - r - 1, r * 2 + 2, r * 2 + 2, 0xFF050607);
        frect(g, cx - r, cy - r, r * 2, r * 2, on ? onColor : OsTheme.mix(onColor, 0xFF000000, 0.78f));
        if (on) {
            frect(g, cx - r + 0.5f, cy - r + 0.5f, r * 0.8f, r * 0.8f, 0x90FFFFFF);
            // The glow pulses with sin(time*9 + cx), so lamps at different x positions do not
            // pulse in step.
            glow(g, cx, cy, r * 4.5f, onColor, 0.45f + 0.1f * (float) Math.sin(time * 9 + cx));
        }
    }
    /** Round dial needle: 135°→405° clockwise, drawn rotated. */
    private static void needle(GuiGraphics g, float cx, float cy, float len, float value, int color) {
        // Maps 0..1 to 135..405 degrees, so 0.5 gives 270. Values outside 0..1 are clamped, so
        // overload readings pin at the end stop.
        float ang = 135 + 270 * clamp01(value);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(ang));
        frect(g, -3, -1, len + 3, 2, 0x60000000);   // counterweight shadow
        frect(g, -3, -1, len + 3, 1.6f, color);
        frect(g, 0, -0.4f, len, 0.6f, 0xA0FFFFFF);  // highlight edge
        g.m_280168_().m_85849_();
        // The hub is drawn after the pose pop, unrotated, on top of the needle's base.
        frect(g, cx - 2.5f, cy - 2.5f, 5, 5, 0xFF202226);
        frect(g, cx - 1.5f, cy - 1.5f, 3, 3, 0xFF8A919C);
    }

    /**
     * Sets the tooltip when the virtual mouse is inside the box. A later call in the same frame
     * overrides an earlier one.
     */
    private void hover(float x, float y, float w, float h, String text) {
        if (in(vmx, vmy, x, y, w, h)) hint = text;
    }

    /* ---------- non-OK statuses ---------- */
    private void renderStatus(GuiGraphics g, int status) {
        // Drawn inside the already scaled virtual screen; render pops the pose right after.
        g.m_280509_(0, 0, VW, VH, BG);
        int[] r = {60, 60, 300, 130};
        plate(g, r, "CHRONAL CONTROL MODULE", ORANGE);
        // Status codes: 0 no module, 1 no link, 2 controller unreachable. Anything else, including
        // -1 before the first reply, is the connecting screen.
        String[] lines = switch (status) {
            case 0 -> new String[]{"NO CONTROL MODULE",
                    "Sneak + right-click this PC with a", "Chronal Control Module to install it."};
            case 1 -> new String[]{"NO DATA LINK",
                    "Use a Data Cable: sneak + right-click this PC,", "then sneak + right-click the engine controller."};
            case 2 -> new String[]{"ENGINE NOT RESPONDING",
                    "The linked controller is gone or too far away", "(max 48 blocks). Re-link it with a Data Cable."};
            // Adds one dot every third of a second and wraps back to none after three.
            default -> new String[]{"CONNECTING" + ".".repeat((int) (clock * 3) % 4),
                    "Handshaking with the engine controller...", ""};
        };
        // animate does not run on this screen, so the clock advances by a fixed 16 ms per frame to
        // keep the blinking going.
        clock += 0.016f;
        Ui.icon(g, 16, 194, 78, 32);
        // The headline alternates between orange and yellow every third of a second.
        textCentered(g, lines[0], 210, 118, (int) (clock * 3) % 2 == 0 ? ORANGE : YELLOW, 1);
        textCentered(g, lines[1], 210, 136, TEXT, 1);
        textCentered(g, lines[2], 210, 148, TEXT, 1);
    }

    /* ---------- header ---------- */
    private void renderHeader(GuiGraphics g, CompoundTag p) {
        // Reads State directly. Values outside 0..3 are clamped only for the pill lookup.
        int st = p.m_128451_("State");
        g.m_280509_(0, 0, VW, 16, 0xFF0C0E12);
        g.m_280509_(0, 15, VW, 16, ORANGE);
        for (int i = 0; i < 6; i++) g.m_280509_(3 + i * 4, 3, 5 + i * 4, 13, i % 2 == 0 ? ORANGE : 0xFF3A2A18); // hazard stripes
        text(g, "CHRONAL RIFT ENGINE", 30, 4, ORANGE, 1);
        small(g, "// CONTROL CONSOLE MK-I", 30 + font().m_92895_("CHRONAL RIFT ENGINE") + 4, 5, DIM);
        // status pill
        String[] names = {"OFFLINE", "IGNITION", "ONLINE", "SHUTDOWN"};
        int[] colors = {DIM, YELLOW, GREEN, ORANGE};
        int si = Math.max(0, Math.min(3, st));
        String pill = names[si];
        int pw = font().m_92895_(pill) + 12;
        // The pill is right-aligned 4 pixels from the edge; its width is the word plus 6 pixels of
        // padding each side.
        int px = VW - pw - 4;
        boolean blink = st == 1 || st == 3;
        int pc = colors[si];
        // Blinking states darken the pill halfway toward black every other third of a second.
        if (blink && (int) (clock * 3) % 2 == 0) pc = OsTheme.mix(pc, 0xFF000000, 0.5f);
        g.m_280509_(px, 2, px + pw, 14, pc);
        if (st != 0) glow(g, px + pw / 2f, 8, pw * 0.8f, colors[si], 0.25f);
        g.m_280056_(font(), pill, px + 6, 4, 0xFF101010, false);
        // alert, if active
        String alert = alertText(p.m_128461_("Alert"));
        if (!alert.isEmpty()) {
            // The alert sits 10 pixels left of the pill, so it moves when the pill word changes
            // length.
            float aw = font().m_92895_(alert), ax = px - aw - 10;
            boolean blinkAlert = (int) (clock * 4) % 2 == 0;
            if (blinkAlert) g.m_280509_((int) ax - 3, 2, (int) (ax + aw + 3), 14, 0xFF3A0C08);
            text(g, alert, ax, 4, blinkAlert ? RED : YELLOW, 1);
        }
    }

    private void renderHint(GuiGraphics g, CompoundTag p) {
        if (hint.isEmpty()) return;
        // The tooltip box is 8 pixels wider than the text and placed below and right of the
        // cursor. It is clamped so x stays within [2, VW-w-2], with the right limit winning when
        // space is tight, and y is at most VH-12.
        float w = smallWidth(hint) + 8;
        float x = Math.min(VW - w - 2, Math.max(2, vmx + 8));
        float y = Math.min(VH - 12, vmy + 10);
        frect(g, x, y, w, 10, 0xF0101216);
        frect(g, x, y, w, 1, ORANGE);
        small(g, hint, x + 4, y + 2.5f, CREAM);
    }

    /* ---------- CRT log ---------- */
    private void renderCrt(GuiGraphics g, CompoundTag p) {
        int st = p.m_128451_("State");
        boolean seq = sequenceMode(p);
        // In State 2 the list is the shutdown procedure; in any other non-sequence state it is the
        // ignition procedure.
        String title = seq ? "SEQUENCE LOG" : st == 2 ? "SHUTDOWN PROCEDURE" : "IGNITION PROCEDURE";
        plate(g, CRT, title, AMBER);
        // The screen area inside the plate: with CRT at {3, 19, 134, 138} it is x 7, y 33, 126
        // wide and 116 high.
        float sx = CRT[0] + 4, sy = CRT[1] + 14, sw = CRT[2] - 8, sh = CRT[3] - 22;
        recess(g, sx, sy, sw, sh, 0xFF140E05);   // CRT black
        glow(g, sx + sw / 2, sy + sh / 2, sw * 0.7f, AMBER, 0.08f);
        float lh = 7.2f, ly = sy + 3;
        // Three modes: the sequence log during ignition or shutdown, a diagnostic while offline
        // and not unlocked, otherwise the procedure list.
        if (seq) {
            renderLog(g, p, sx + 3, ly, sw - 6, sh - 6);
        } else if (fullyLocked(p)) {
            // Pre-structure diagnostic: shows which requirement is still missing.
            small(g, "> DIAGNOSTIC", sx + 3, ly, AMBER);
            ly += lh + 2;
            // Each check is kept as a text pair and parsed back below. The energy check compares
            // against the 10,000,000 FE ignition charge.
            String[][] pre = {
                    {"STRUCTURE", String.valueOf(p.m_128471_("Formed"))},
                    {"OSCILLATING CRYSTAL", String.valueOf(p.m_128471_("Crystal"))},
                    {"IGNITION CHARGE 10M FE",
                            String.valueOf(p.m_128454_("Energy") >= 10_000_000L)}
            };
            for (String[] line : pre) {
                boolean ok = Boolean.parseBoolean(line[1]);
                small(g, (ok ? "[OK] " : "[--] ") + line[0], sx + 3, ly,
                        ok ? AMBER : (int) (clock * 2) % 2 == 0 ? 0xFFFF6040 : AMBER_DIM);
                ly += lh + 1;
            }
            ly += 4;
            var wrapped = font().m_92923_(Component.m_237113_("Panel locked until every check reads OK. Run the procedure from the console on the right."),
                    (int) ((sw - 6) / 0.75f));
            for (var seq2 : wrapped) {
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(sx + 3, ly, 0);
                g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                g.m_280649_(font(), seq2, 0, 0, AMBER_DIM, false);
                g.m_280168_().m_85849_();
                ly += lh;
            }
            if ((int) (clock * 2) % 2 == 0) frect(g, sx + 3, ly + 1, 4, 6, AMBER);
        } else {
            List<ChronalEngineBlockEntity.Step> steps = steps(p);
            int stage = p.m_128451_("Stage");
            boolean active = p.m_128471_("Unlocked");
            // progress meter
            small(g, String.format("STEP %d/%d", Math.min(stage + 1, steps.size()), steps.size()), sx + 3, ly, AMBER);
            float barX = sx + 44, barW = sw - 50;
            frect(g, barX, ly + 1, barW, 4, 0xFF2A1C0A);
            // The fill reaches the end at the last step index, so with 8 steps stage 7 fills the
            // bar. max(1, ...) avoids dividing by zero for a one-step list.
            float fill = barW * stage / Math.max(1, steps.size() - 1);
            frect(g, barX, ly + 1, fill, 4, AMBER);
            ly += lh + 3;

            // each step as its own wrapped "command line": typewriter reveal on the active one,
            // a flash on completion. The wrap width is shared by every line.
            int wrap = (int) ((sw - 14) / 0.75f);
            for (int i = 0; i < steps.size(); i++) {
                // Without Unlocked no step is marked done or current, so the whole list shows as
                // pending numbers.
                boolean done = active && i < stage;
                boolean cur = active && i == stage;
                String txt = stepText(steps.get(i).key(), p);
                // Typewriter effect at 45 characters per second since stageTime was reset. After
                // 0.5 s a 40-character line shows 22 characters.
                if (cur) txt = txt.substring(0, Math.min(txt.length(), (int) (stageTime * 45)));
                /* inactive steps are clipped to one line with an ellipsis */
                if (!cur) {
                    // Steps that are not current are cut to one line: text wider than wrap-8 is
                    // trimmed and gets "...", and the 8 spare pixels leave room for the dots.
                    String clipped = font().m_92834_(txt, wrap - 8);
                    txt = clipped.length() < txt.length() ? clipped + "..." : txt;
                }
                // An empty string, as on the current line at time 0, becomes a space, so wrapping
                // still yields one line and the block keeps its height.
                if (txt.isEmpty()) txt = " ";
                var wrapped = font().m_92923_(Component.m_237113_(txt), wrap);
                float blockH = wrapped.size() * lh;
                // The completion flash is drawn behind the text at up to half alpha and fades with
                // stepFlash.
                if (stepFlash[i] > 0) frect(g, sx + 1, ly - 1, sw - 2, blockH + 1, alpha(AMBER, stepFlash[i] * 0.5f));
                if (cur) frect(g, sx + 1, ly - 1, sw - 2, blockH + 1, 0x40FFB347);
                int color = done ? AMBER_DIM : cur ? AMBER : 0xFF5A3E1C;
                // Marks: a check for done steps, a blinking > for the current one, otherwise the
                // 1-based step number.
                String mark = done ? "\u2714" : cur ? ((int) (clock * 3) % 2 == 0 ? ">" : " ") : String.valueOf(i + 1);
                small(g, mark, sx + 3, ly, done ? 0xFF9AE06A : color);
                float ty = ly;
                for (int l = 0; l < wrapped.size(); l++) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(sx + 11, ty, 0);
                    g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                    g.m_280649_(font(), wrapped.get(l), 0, 0, color, false);
                    g.m_280168_().m_85849_();
                    // The typing cursor follows the last wrapped line of the current step, placed
                    // after its measured width at 0.75 scale.
                    if (cur && l == wrapped.size() - 1 && (int) (clock * 4) % 2 == 0) {
                        float cw = font().m_92724_(wrapped.get(l)) * 0.75f;
                        frect(g, sx + 12 + cw, ty, 3, 6, AMBER);   // typing cursor
                    }
                    ty += lh;
                }
                ly += blockH + 2.5f;
            }
            // Shown below the list while the engine runs without an unlocked procedure, matching
            // the LOCKED badges on the right.
            if (runLocked(p)) {
                ly += 2;
                var wrapped = font().m_92923_(Component.m_237113_("LOCKED: drain under 10,000,000 FE. Output follows compression - lower the sliders to throttle the rift."),
                        wrap + 10);
                for (var wline : wrapped) {
                    g.m_280168_().m_85836_(); g.m_280168_().m_252880_(sx + 3, ly, 0); g.m_280168_().m_85841_(0.75f, 0.75f, 1);
                    g.m_280649_(font(), wline, 0, 0, (int) (clock * 2) % 2 == 0 ? 0xFFFF6040 : AMBER, false);
                    g.m_280168_().m_85849_();
                    ly += lh;
                }
            }
        }
        // scanlines + slow roll bar
        for (float yy = sy; yy < sy + sh; yy += 2) frect(g, sx, yy, sw, 1, 0x28000000);
        // The roll bar moves 30 pixels per second from 10 above the screen top to 10 below its
        // bottom. Its top is clamped to the screen, and its height shrinks near the bottom edge.
        float band = (clock * 30) % (sh + 20) - 10;
        frect(g, sx, sy + Math.max(0, band), sw, Math.max(0, Math.min(6, sh - band)), 0x10FFB347);
        // The glass overlay is stretched over the whole screen last, so it covers the text and
        // scanlines.
        sprite(g, sx, sy, sw, sh, 64, 112, 64, 64); // glass overlay
    }

    /**
     * Each log entry has a progress fraction at which it appears; entries whose fraction is at or
     * below Progress are shown.
     */
    private void renderLog(GuiGraphics g, CompoundTag p, float x, float y, float w, float h) {
        boolean opening = p.m_128451_("State") == 1;
        float progress = p.m_128457_("Progress");
        String[][] all = opening ? new String[][]{
                {"0.00", "IGNITION COMMAND ACCEPTED"},
                {"0.02", "10,000,000 FE DISCHARGED"},
                {"0.06", "CONTAINMENT SEALED"},
                {"0.10", "STABILIZER PYLON 1 ONLINE"},
                {"0.18", "STABILIZER PYLON 2 ONLINE"},
                {"0.26", "STABILIZER PYLON 3 ONLINE"},
                {"0.34", "STABILIZER PYLON 4 ONLINE"},
                {"0.42", "PHASE EMITTERS IN SYNC"},
                {"0.52", "CRYSTAL RESONANCE 4.2 THz"},
                {"0.62", "TEMPORAL VEIL THINNING"},
                {"0.72", "BREACH DETECTED"},
                {"0.82", "RIFT EXPANDING"},
                {"0.92", "FLUX CAPTURE ENGAGED"},
                {"0.98", "RIFT STABLE"}
        } : new String[][]{
                {"0.00", "COLLAPSE COMMAND ACCEPTED"},
                {"0.05", "OUTPUT ROUTED TO BYPASS"},
                {"0.15", "DAMPERS ENGAGED"},
                {"0.30", "RIFT CONTRACTING"},
                {"0.45", "FLUX CAPTURE RELEASED"},
                {"0.60", "PYLONS POWERING DOWN"},
                {"0.75", "BREACH SEALING"},
                {"0.90", "CRYSTAL COOLING"},
                {"0.98", "ENGINE SAFE"}
        };
        // Sequence length in ticks, 1200 for ignition and 400 for shutdown. Dividing by 20 turns
        // progress into seconds; renderSequence uses the same figures for its countdown.
        int total = opening ? 1200 : 400;
        float ly = y;
        /* show the last 13 lines */
        int visible = 0;
        // Entries are in ascending time order, so this count of due entries is also the index just
        // past the newest one.
        for (String[] e : all) if (progress >= Float.parseFloat(e[0])) visible++;
        // Keeps the newest 13 on screen: with all 14 ignition entries due, entry 0 scrolls off.
        int first = Math.max(0, visible - 13);
        for (int i = first; i < visible; i++) {
            String[] e = all[i];
            float at = Float.parseFloat(e[0]);
            /* typewriter on each line since it appeared */
            float since = (progress - at) * total / 20f;
            int chars = Math.min(e[1].length(), (int) (since * 40));
            float secs = at * total / 20f;
            // The timestamp comes from the entry's own time: 0.52 of 1200 ticks is 31.2 s, printed
            // as "00:31 ".
            String stamp = String.format("%02d:%02d ", (int) secs / 60, (int) secs % 60);
            small(g, stamp, x, ly, AMBER_DIM);
            small(g, e[1].substring(0, Math.max(0, chars)), x + smallWidth(stamp), ly,
                    i == visible - 1 ? AMBER : OsTheme.mix(AMBER, AMBER_DIM, 0.5f));
            ly += 7.6f;
        }
        if ((int) (clock * 3) % 2 == 0) frect(g, x, ly + 1, 4, 6, AMBER);
    }

    /* ---------- schematic ---------- */
    private void renderSchematic(GuiGraphics g, CompoundTag p) {
        plate(g, SCHEM, "ENGINE STATUS", CYAN);
        // The top view is a 62-pixel square; u = 62/15, about 4.13, gives a 15-cell grid for
        // placing parts.
        float sx = SCHEM[0] + 5, sy = SCHEM[1] + 15, sz = 62;
        recess(g, sx, sy, sz, sz, 0xFF06101A);
        // grid
        for (int i = 1; i < 6; i++) {
            frect(g, sx + i * sz / 6f, sy, 0.5f, sz, 0x2040E0FF);
            frect(g, sx, sy + i * sz / 6f, sz, 0.5f, 0x2040E0FF);
        }
        float u = sz / 15f, cx = sx + sz / 2, cy = sy + sz / 2;
        boolean formed = p.m_128471_("Formed");
        // multiblock frame (top view)
        int frame = formed ? 0xFF5A8AA0 : 0xFF6A3030;
        frect(g, sx + 1, sy + 1, sz - 2, 1, frame);
        frect(g, sx + 1, sy + sz - 2, sz - 2, 1, frame);
        frect(g, sx + 1, sy + 1, 1, sz - 2, frame);
        frect(g, sx + sz - 2, sy + 1, 1, sz - 2, frame);
        frect(g, cx - u / 2, sy + sz - 3, u, 2, ORANGE);            // containment door
        // rift core
        float lvl = levelA;
        // The rift glow grows from radius 8 to 34 and from alpha 0.25 to 0.75 as the level rises.
        glow(g, cx, cy, 8 + 26 * lvl, VIOLET, 0.25f + 0.5f * lvl);
        int dots = 28;
        for (int i = 0; i < dots; i++) {
            // Dots orbit at 0.3 rad/s when idle and up to 3.3 rad/s at full level. Once the level
            // passes 0.05, every seventh dot is drawn as a bright spark, and the pattern shifts 12
            // times a second.
            double a = clock * (0.3f + 3.0f * lvl) + i * Math.PI * 2 / dots;
            float r = 5 * u;
            float px = cx + (float) Math.cos(a) * r, py = cy + (float) Math.sin(a) * r;
            boolean spark = lvl > 0.05f && ((i + (int) (clock * 12)) % 7 == 0);
            frect(g, px - 0.75f, py - 0.75f, 1.5f, 1.5f, spark ? 0xFFE0D0FF : alpha(VIOLET, 0.4f + 0.6f * lvl));
        }
        // pylons
        float[][] pos = {{3, 3}, {11, 3}, {3, 11}, {11, 11}};
        for (int i = 0; i < 4; i++) {
            float px = sx + (pos[i][0] + 0.5f) * u, py = sy + (pos[i][1] + 0.5f) * u;
            // Pylons switch on one after another at levels 0.08, 0.16, 0.24 and 0.32.
            boolean on = lvl > 0.08f + i * 0.08f;
            frect(g, px - u / 2 - 0.5f, py - u / 2 - 0.5f, u + 1, u + 1, 0xFF0A0C10);
            frect(g, px - u / 2, py - u / 2, u, u, on ? CYAN : 0xFF1E4050);
            if (on) {
                glow(g, px, py, u * 3, CYAN, 0.35f);
                /* jagged lightning to the rift once charged, re-rolled as the clock advances */
                if (lvl > 0.3f && (int) (clock * 20 + i) % 3 != 0) {
                    // Seeding from the clock keeps each bolt's shape for 1/15 s instead of
                    // re-rolling it every frame; i*97 gives each pylon its own shape.
                    Random r = new Random((long) (clock * 15) + i * 97);
                    float lx = px, ly = py;
                    for (int s = 1; s <= 5; s++) {
                        // Five segments toward the centre, with each inner point jittered by up to
                        // ±1.5 pixels; the last one lands exactly on the rift.
                        float nx = px + (cx - px) * s / 5 + (s < 5 ? r.nextFloat() * 3 - 1.5f : 0);
                        float ny = py + (cy - py) * s / 5 + (s < 5 ? r.nextFloat() * 3 - 1.5f : 0);
                        line(g, lx, ly, nx, ny, 0xC0A0F0FF, 0.6f);
                        lx = nx; ly = ny;
                    }
                }
            }
        }
        // oscillating crystal: a bobbing diamond wireframe
        boolean crystal = p.m_128471_("Crystal");
        float bob = (float) Math.sin(clock * 3) * 0.6f;
        int cc = crystal ? VIOLET : 0xFF303640;
        float cr = 3;
        line(g, cx, cy - cr + bob, cx + 2, cy + bob, cc, 1.2f);
        line(g, cx + 2, cy + bob, cx, cy + cr + bob, cc, 1.2f);
        line(g, cx, cy + cr + bob, cx - 2, cy + bob, cc, 1.2f);
        line(g, cx - 2, cy + bob, cx, cy - cr + bob, cc, 1.2f);
        if (crystal) glow(g, cx, cy, 6, VIOLET, 0.6f);
        hover(sx, sy, sz, sz, "Top view: pylons, rift conduit ring and crystal cradle");

        // right half: readouts + output meter
        float rx = SCHEM[0] + 71, ry = SCHEM[1] + 15;
        String[][] checks = {{"STRUCT", String.valueOf(p.m_128471_("Formed"))},
                {"CRYSTAL", String.valueOf(p.m_128471_("Crystal"))},
                {"LINK", "true"}};
        for (int i = 0; i < 3; i++) {
            boolean ok = Boolean.parseBoolean(checks[i][1]);
            lamp(g, rx + 3, ry + 3 + i * 9, 2, ok, ok ? GREEN : RED, clock);
            small(g, checks[i][0], rx + 8, ry + 1 + i * 9, ok ? CREAM : 0xFFFF8070);
        }
        // energy buffer bar with thresholds
        float by = ry + 30;
        small(g, "STORED", rx, by, DIM);
        String es = shortFe(p.m_128454_("Energy")) + " FE";
        small(g, es, rx + 58 - smallWidth(es), by, CYAN);
        recess(g, rx, by + 7, 58, 5, 0xFF081018);
        // Bar width and colour both follow energyA, shifting from cyan to violet as the buffer
        // fills.
        frect(g, rx, by + 7, 58 * clamp01(energyA), 5, OsTheme.mix(CYAN, VIOLET, clamp01(energyA)));
        // thresholds: 10% shutdown (red tick), 10M ignition (yellow tick)
        frect(g, rx + 5.8f, by + 6, 0.6f, 7, 0xFFFF6040);
        frect(g, rx + 5.8f, by + 7, 0.6f, 5, 0xFFFF6040);
        long ign = 10_000_000L;
        // 10M of the 100M full scale sits at 58 * 0.1 = 5.8 pixels.
        float ignX = rx + 58L * ign / 1.0e8f;
        frect(g, ignX, by + 6, 0.6f, 7, YELLOW);
        hover(rx, by, 58, 14, "Energy buffer: yellow = 10M ignition charge, red = 10% shutdown limit");
        // output meter (rate)
        float oy2 = by + 16;
        small(g, "OUTPUT", rx, oy2, DIM);
        int rate = p.m_128451_("Rate");
        String rs = shortFe(rate) + " FE/t";
        small(g, rs, rx + 58 - smallWidth(rs), oy2, rate > 0 ? GREEN : DIM);
        recess(g, rx, oy2 + 7, 58, 5, 0xFF081018);
        // Full scale is 1,000,000 FE/t over 12 segments. A segment lights when the rate comes
        // within 0.04 of its threshold, so 500,000 FE/t (0.5) lights 6 segments.
        float rateF = rate / 1.0e6f;
        for (int i = 0; i < 12; i++) {
            float seg = (i + 1) / 12f;
            boolean lit = rateF >= seg - 0.04f;
            frect(g, rx + 0.5f + i * 4.8f, oy2 + 7.5f, 4, 4, lit ? OsTheme.mix(GREEN, YELLOW, seg) : 0xFF101820);
        }
    }

    /* ---------- lever ---------- */
    private void renderLever(GuiGraphics g, CompoundTag p) {
        int x = LEVER[0], y = LEVER[1];
        plate(g, LEVER, "CONTAIN", ORANGE);
        // The shown position flips at the halfway point of the animation, not at the moment the
        // snapshot value changes.
        boolean down = leverA > 0.5f;
        lamp(g, x + 12, y + 18, 2.5f, !down, GREEN, clock);
        lamp(g, x + 38, y + 18, 2.5f, down, RED, clock);
        smallCentered(g, "OPEN", x + 12, y + 23, DIM);
        smallCentered(g, "SEAL", x + 38, y + 23, DIM);
        // slot
        recess(g, x + 21, y + 31, 8, 42, 0xFF08090B);
        for (int i = 0; i < 7; i++) {
            frect(g, x + 15, y + 33 + i * 6, 4, 0.8f, 0xFF4A505A);
            frect(g, x + 31, y + 33 + i * 6, 4, 0.8f, 0xFF4A505A);
        }
        frect(g, x + 14, y + 64, 22, 1, 0xC0FF4030);
        // the handle slides along the slot
        float hy = y + 35 + leverA * 32;
        frect(g, x + 23.5f, y + 33, 3, hy - y - 33, 0xFF6A707A);   // rail
        frect(g, x + 23.5f, y + 33, 1, hy - y - 33, 0xFF9AA0AA);
        // No hover glow while the panel is fully locked, in line with mouseClicked swallowing
        // clicks there.
        boolean hov = in(vmx, vmy, x + 4, y + 28, 42, 48) && !fullyLocked(p);
        frect(g, x + 10, hy + 2, 30, 10, 0x60000000);   // shadow
        sprite(g, x + 10, hy - 5, 30, 12, 144, 64, 32, 16);
        if (hov) glow(g, x + 25, hy + 1, 16, RED, 0.3f);
        hover(x, y, LEVER[2], LEVER[3], down ? "Containment SEALED - click to open" : "Containment OPEN - click to seal");
    }

    /* ---------- modules ---------- */
    private void renderModules(GuiGraphics g, CompoundTag p) {
        int x = MODS[0], y = MODS[1];
        plate(g, MODS, "MODULE MATRIX", CYAN);
        // when in IGNITION/SHUTDOWN steps, highlight the current mask so the player can copy it
        String key = currentKey(p);
        // During a module step the target mask is highlighted; want = -1 outside those steps turns
        // the highlight off.
        int want = key.equals("modules_ignition") ? p.m_128451_("IgnitionMask")
                : key.equals("modules_shutdown") ? p.m_128451_("ShutdownMask") : -1;
        int modules = p.m_128451_("Modules");
        for (int i = 0; i < 9; i++) {
            float rx = x + 6 + (i % 3) * 29, ry = y + 15 + (i / 3) * 21;
            boolean on = modA[i] > 0.5f;
            if (want >= 0) {
                boolean need = (want & (1 << i)) != 0;
                boolean is = (modules & (1 << i)) != 0;
                // Mismatched switches blink: yellow for a module that must be turned on, red for
                // one that must be turned off.
                if (need != is && (int) (clock * 3) % 2 == 0) {
                    frect(g, rx - 2, ry - 2, 28, 23, alpha(need ? YELLOW : RED, 0.35f));
                }
            }
            frect(g, rx - 1, ry - 1, 16, 21, 0xFF050607);
            // knife switch: squash the sprite briefly while it flips between its two frames
            float squash = 1.0f - 0.25f * (float) Math.sin(modA[i] * Math.PI);
            // The off and on frames sit side by side in the atlas at u 176 and 196.
            sprite(g, rx, ry + 19 * (1 - squash) / 2, 14, 19 * squash, on ? 196 : 176, 64, 20, 28);
            small(g, moduleName(i), rx + 17, ry + 1, on ? CREAM : DIM);
            // status lamp next to label
            lamp(g, rx + 21, ry + 13, 2.5f, modA[i] > 0.5f, CYAN, clock);
            // The 26x19 box is wider than the 14-pixel switch, so the label beside it counts too.
            // mouseClicked uses the same box.
            if (in(vmx, vmy, rx, ry, 26, 19) && !lockedAt(p, vmx, vmy)) {
                frect(g, rx, ry, 14, 19, 0x30FFFFFF);
                hint = "Module " + moduleName(i) + (on ? ": ON - click to switch off" : ": OFF - click to switch on");
            }
        }
    }

    /* ---------- resonator scope + knob + wheels ---------- */
    private void renderScope(GuiGraphics g, CompoundTag p) {
        int x = SCOPE[0], y = SCOPE[1];
        plate(g, SCOPE, "FIELD RESONATOR", GREEN);
        int freq = p.m_128451_("Freq"), target = p.m_128451_("TargetFreq");
        // Lock needs exact equality of the integer half-THz values, so one step off is not a lock.
        boolean lock = freq == target;
        lamp(g, x + SCOPE[2] - 10, y + 6, 2.2f, lock, GREEN, clock);
        small(g, "LOCK", x + SCOPE[2] - 30, y + 3, lock ? GREEN : DIM);
        // oscilloscope face
        float sx = x + 5, sy = y + 15, sw = 80, sh = 42;
        recess(g, sx, sy, sw, sh, 0xFF041008);
        for (int i = 1; i < 8; i++) frect(g, sx + i * sw / 8f, sy, 0.5f, sh, 0x2050E878);
        for (int i = 1; i < 4; i++) frect(g, sx, sy + i * sh / 4f, sw, 0.5f, 0x2050E878);
        float mid = sy + sh / 2;
        float jitter = 0.6f + 0.4f * levelA;
        // The number of cycles across the scope grows with frequency as 1.5 + f/400*7, so 200
        // gives 5 cycles. The target trace uses the exact target, the live trace the smoothed
        // freqA.
        float cyc = 1.5f + target / 400f * 7, cyc2 = 1.5f + freqA / 400f * 7;
        float amp = sh * 0.32f;
        float prevT = 0, prevC = 0;
        // One sample per virtual pixel across the 80-pixel face, each joined to the previous
        // sample by a short line.
        for (int i = 0; i <= sw; i++) {
            float u = i / sw, term = clock * 4;
            // Both traces share the clock phase and drift together, so a frequency mismatch shows
            // as a different number of waves.
            float t = mid + (float) Math.sin(u * cyc * Math.PI * 2 + term) * amp;
            // current trace: smaller while the engine is idle, rippling while online
            float c = mid + (float) Math.sin(u * cyc2 * Math.PI * 2 + term) * amp * jitter
                    + (levelA > 0.5f ? (float) Math.sin(u * 60 + clock * 30) * 1.5f * levelA : 0);
            if (i > 0) {
                line(g, sx + i - 1, prevT, sx + i, t, 0x5050E878, 1.0f);          // target trace
                line(g, sx + i - 1, prevC, sx + i, c, lock ? 0xFFA0FFB0 : 0xFFE0FFE8, 1.0f); // current
            }
            prevT = t; prevC = c;
        }
        glow(g, sx + sw / 2, mid, 30, GREEN, lock ? 0.35f : 0.12f);
        // readouts on the scope
        small(g, lock ? "PHASE LOCKED" : String.format("\u0394 %+.1f", (freq - target) / 2.0), sx + 2, sy + 2, lock ? GREEN : 0xFF60C080);
        // digital readout under the scope
        recess(g, sx, sy + sh + 3, sw, 11, 0xFF030805);
        // Half-THz units shown with one decimal and zero padding: freqA 85 prints "042.5". The
        // delta above uses the same halving, so Freq 90 against target 85 reads "Δ +2.5".
        String fs = String.format("%05.1f", freqA / 2), us = "THz";
        text(g, fs, sx + 3, sy + sh + 5, lock ? GREEN : 0xFF70FF90, 1);
        small(g, us, sx + 4 + font().m_92895_(fs), sy + sh + 6, 0xFF3A8050);
        String tg = String.format("TGT %05.1f", target / 2.0);
        small(g, tg, sx + sw - smallWidth(tg) - 2, sy + sh + 6, 0xFF3A8050);
        // knob + wheels (right side)
        float kx = x + 106, ky = y + 34;
        // 16 dial ticks 18 degrees apart, starting at -225, with a brighter tick every fourth.
        for (int i = 0; i < 16; i++) {
            double a = Math.toRadians(-225 + i * 18);
            frect(g, kx + (float) Math.cos(a) * 16 - 0.5f, ky + (float) Math.sin(a) * 16 - 0.5f, 1, 1,
                    i % 4 == 0 ? CREAM : DIM);
        }
        // 9 degrees per unit of Freq, so the knob turns a full circle every 40 units (20 THz).
        float knobAngle = freqA * 9f; // 9 degrees per 0.5 THz step
        boolean kh = in(vmx, vmy, kx - 14, ky - 14, 28, 28);
        // The glow is brightest while dragging, dimmer on hover, and off otherwise.
        glow(g, kx, ky, 18, ORANGE, dragKnob ? 0.35f : kh ? 0.18f : 0f);
        spriteRotated(g, kx, ky, 26, knobAngle, 192, 0, 32, 32);
        /* ◀/▶ fine tuning buttons */
        String[] labels = {"\u25c0", "\u25b6"};
        for (int i = 0; i < 2; i++) {
            float bx = x + 91 + i * 17, by = y + 55;
            boolean bh = in(vmx, vmy, bx, by, 15, 12);
            recess(g, bx, by, 15, 12, bh ? 0xFF3A4250 : 0xFF262C36);
            smallCentered(g, labels[i], bx + 7.5f, by + 3, TEXT);
            if (bh) hint = "Left-click: 0.5 THz step  -  Right-click: 5 THz step";
        }
        // The knob hint is set after the wheel loop, so it wins wherever both apply.
        if (kh) hint = "Drag up/down or scroll to tune the field frequency";
        hover(sx, sy, sw, sh, "Bright trace = field, dim trace = target. Match them for PHASE LOCK");
    }

    /* ---------- compression faders ---------- */
    private void renderCompression(GuiGraphics g, CompoundTag p) {
        int x = COMP[0], y = COMP[1];
        plate(g, COMP, "COMPRESSION", ORANGE);
        // all-50 / all-0 indicator
        boolean all50 = true, all0 = true;
        int[] sl = p.m_128465_("Sliders");
        // The indicator reads the snapshot's values, not a drag in progress. 48-52 counts as 50%,
        // and 0-2 as 0%.
        for (int i = 0; i < 4; i++) {
            int v = sl.length > i ? sl[i] : 0;
            all50 &= v >= 48 && v <= 52;
            all0 &= v <= 2;
        }
        // Green when all four sit at 50%, cyan when all sit at 0%, dark otherwise.
        lamp(g, x + COMP[2] - 10, y + 6, 2.2f, all50 || all0, all50 ? GREEN : CYAN, clock);

        for (int i = 0; i < 4; i++) {
            float tx = x + 12 + i * 25, top = y + 22, bottom = y + 62;
            float v = sliderA[i];
            recess(g, tx + 4, top, 4, bottom - top, 0xFF060708);
            // Fill top for v percent over the 40-pixel track: 50% puts it at y+42, halfway between
            // the top at y+22 and the bottom at y+62.
            float fillTop = bottom - (bottom - top) * v / 100;
            int c = OsTheme.mix(CYAN, ORANGE, v / 100);
            frect(g, tx + 4, fillTop, 4, bottom - fillTop, c);
            glow(g, tx + 6, fillTop, 6, c, 0.25f * v / 100);
            // tick marks every 10%, long at 0/50/100
            for (int m = 0; m <= 10; m++) {
                float my2 = bottom - (bottom - top) * m / 10;
                boolean key = m == 0 || m == 5 || m == 10;
                frect(g, tx - (key ? 2 : 0), my2, key ? 4 : 2, 0.7f, m == 5 || m == 0 ? ORANGE : DIM);
            }
            // cap
            boolean hov = in(vmx, vmy, tx - 4, top - 4, 20, bottom - top + 8) && !lockedAt(p, vmx, vmy);
            float hy = fillTop;
            frect(g, tx - 2, hy - 3 + 1, 16, 6, 0x70000000);
            frect(g, tx - 2, hy - 3, 16, 6, dragSlider == i ? 0xFFE0E4EA : hov ? 0xFFC8CED6 : 0xFFA8B0BA);
            frect(g, tx - 2, hy - 3, 16, 1, 0xFFF0F4F8);
            for (int k = 0; k < 3; k++) frect(g, tx + 2 + k * 3, hy - 1.5f, 1, 3, 0xFF505866);
            String val = Math.round(v) + "%";
            int vi = Math.round(v);
            // The per-fader label turns green inside the same 48-52 and 0-2 bands the indicator
            // uses, applied to the rounded shown value.
            smallCentered(g, val, tx + 6, y + 14, vi >= 48 && vi <= 52 || vi <= 2 ? GREEN : CREAM);
            smallCentered(g, "C" + (i + 1), tx + 6, y + 64, DIM);
            if (hov) hint = "Compressor C" + (i + 1) + ": drag or scroll (" + vi + "%)";
        }
    }

    /* ---------- capacitor barrel + hold charge ---------- */
    private void renderCapacitors(GuiGraphics g, CompoundTag p) {
        int x = CAP[0], y = CAP[1];
        plate(g, CAP, "CAPACITORS", YELLOW);
        sprite(g, x + 4, y + 15, 42, 42, 128, 0, 64, 64);          // barrel
        // chargeA is in percent, so dividing by 100 gives the needle's 0..1; readings above 100%
        // pin at the stop.
        needle(g, x + 25, y + 36, 16, chargeA / 100, 0xFFD02010);  // voltage needle (starts at 135°=0%)
        // digital value
        smallCentered(g, (int) chargeA + "%", x + 25, y + 60, chargeA > 95 ? RED : chargeA >= 85 ? GREEN : CREAM);
        // 5-segment bar gauge
        for (int i = 0; i < 5; i++) {
            float cy2 = y + 49 - i * 8;
            // Each of the 5 segments covers 20%. At 50% charge, segments 0 and 1 are full, segment
            // 2 is half full ((0.5-0.4)/0.2), and the rest are empty.
            float lvl = clamp01((chargeA / 100 - i * 0.2f) / 0.2f);
            recess(g, x + 50, cy2, 12, 6, 0xFF0A0A06);
            // All segments turn red above 95%, above the 85-95% target band.
            int c = chargeA > 95 ? RED : OsTheme.mix(YELLOW, GREEN, i / 4f);
            frect(g, x + 50, cy2, 12 * lvl, 6, c);
            if (lvl > 0.99f) glow(g, x + 56, cy2 + 3, 7, c, 0.2f);
        }
        // HOLD CHARGE button
        float bx = x + 48, by = y + 15;
        // Button box x+64 to x+78, y+15 to y+57, the same box mouseClicked uses for CHARGE.
        boolean bh = in(vmx, vmy, bx + 16, by, 14, 42);
        float depth = chargeBtn;
        recess(g, bx + 16, by, 14, 42, 0xFF0A0B0D);
        // Pressing lowers the cap top by up to 2 pixels.
        frect(g, bx + 17, by + 1 + depth * 2, 12, 40 - depth * 2, holdCharge ? YELLOW : bh ? 0xFF4A5260 : 0xFF343A44);
        frect(g, bx + 17, by + 1 + depth * 2, 12, 1, 0x60FFFFFF);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(bx + 25.5f, by + 8 + depth * 2, 0);
        // The label is rotated 90 degrees to read down the tall, narrow button.
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(90));
        small(g, "CHARGE", 0, 0, holdCharge ? 0xFF101010 : CREAM);
        g.m_280168_().m_85849_();
        if (holdCharge) glow(g, bx + 23, by + 21, 16, YELLOW, 0.35f);
        hover(x + 4, y + 15, 42, 42, "Capacitor charge - aim for the green band (85-95%)");
        if (bh) hint = "Hold to charge the capacitors (over 100% = overload)";
    }

    /* ---------- pressure ---------- */
    private void renderPressure(GuiGraphics g, CompoundTag p) {
        int x = PRES[0], y = PRES[1];
        plate(g, PRES, "CHRONAL PRESSURE", RED);
        sprite(g, x + 3, y + 15, 42, 42, 64, 0, 64, 64);
        // needle vibrates above 60%
        float wobble = pressureA > 60 ? (float) Math.sin(clock * 40) * 0.006f * (pressureA - 60) / 40 : 0;
        needle(g, x + 24, y + 36, 16, pressureA / 100 + wobble, 0xFFD02010);
        // Readout colour bands: green up to 20%, orange above 20%, red above 80%.
        smallCentered(g, (int) pressureA + "%", x + 24, y + 60, pressureA > 80 ? RED : pressureA > 20 ? ORANGE : GREEN);
        // valve wheel
        recess(g, x + 57, y + 14, 8, 20, 0xFF2A2E34);
        frect(g, x + 55, y + 13, 12, 3, 0xFF50565E);
        // The wheel shows valveSpin, which advances only while venting a running engine.
        spriteRotated(g, x + 61, y + 40, 18, valveSpin, 224, 32, 32, 32);
        // vent button
        float by = y + 51;
        // Vent box x+48 to x+76, y+51 to y+65, matching mouseClicked.
        boolean bh = in(vmx, vmy, x + 48, by, 28, 14);
        recess(g, x + 48, by, 28, 14, 0xFF0A0B0D);
        frect(g, x + 49, by + 1 + ventBtn * 2, 26, 12 - ventBtn * 2, holdVent ? CYAN : bh ? 0xFF4A5260 : 0xFF343A44);
        frect(g, x + 49, by + 1 + ventBtn * 2, 26, 1, 0x60FFFFFF);
        smallCentered(g, "VENT", x + 62, by + 4 + ventBtn * 1.5f, holdVent ? 0xFF101010 : CREAM);
        // alarm lamp when > 80
        if (pressureA > 80 && (int) (clock * 4) % 2 == 0) lamp(g, x + PRES[2] - 10, y + 6, 2.2f, true, RED, clock);
        hover(x + 3, y + 15, 42, 42, "Chronal pressure builds while the rift is open");
        if (bh) hint = "Hold to vent chronal pressure (engine must be running)";
    }

    /* ---------- routing selector ---------- */
    private void renderRoute(GuiGraphics g, CompoundTag p) {
        int x = ROUTE[0], y = ROUTE[1];
        plate(g, ROUTE, "OUTPUT", GREEN);
        boolean bypass = routeA > 0.5f;
        lamp(g, x + 8, y + 18, 2.2f, !bypass, GREEN, clock);
        lamp(g, x + ROUTE[2] - 8, y + 18, 2.2f, bypass, ORANGE, clock);
        small(g, "GRID", x + 13, y + 16, !bypass ? CREAM : DIM);
        small(g, "BYPASS", x + ROUTE[2] - 13 - smallWidth("BYPASS"), y + 16, bypass ? CREAM : DIM);
        // selector dial: -45° = GRID, +45° = BYPASS
        float kx = x + ROUTE[2] / 2f, ky = y + 42;
        for (int i = 0; i < 2; i++) {
            // Two tick marks at -135 and -45 degrees, 45 degrees either side of straight up, for
            // GRID and BYPASS.
            double a = Math.toRadians(-90 + (i == 0 ? -45 : 45));
            line(g, kx + (float) Math.cos(a) * 14, ky + (float) Math.sin(a) * 14,
                    kx + (float) Math.cos(a) * 18, ky + (float) Math.sin(a) * 18, CREAM, 1);
        }
        boolean hov = in(vmx, vmy, kx - 15, ky - 15, 30, 30) && !lockedAt(p, vmx, vmy);
        glow(g, kx, ky, 18, bypass ? ORANGE : GREEN, hov ? 0.3f : 0.1f);
        // The dial angle runs from -45 (GRID) to +45 (BYPASS) as routeA goes from 0 to 1.
        spriteRotated(g, kx, ky, 26, -45 + 90 * routeA, 224, 32, 32, 32);
        /* power-flow beads along the bottom while online, moving toward the selected side */
        boolean running = p.m_128451_("State") == 2;
        if (running) {
            float yline = y + ROUTE[3] - 12;
            frect(g, x + 5, yline, ROUTE[2] - 10, 1, 0xFF2A2E34);
            for (int i = 0; i < 6; i++) {
                // Six beads, a sixth apart, travel from the dial to the selected side 0.8 times
                // per second.
                float f = (clock * 0.8f + i / 6f) % 1f;
                float px = bypass ? kx + f * (ROUTE[2] / 2f - 6) : kx - f * (ROUTE[2] / 2f - 6);
                frect(g, px - 1, yline - 1, 2, 3, bypass ? ORANGE : GREEN);
            }
        }
        hover(x, y, ROUTE[2], ROUTE[3], bypass ? "Output to BYPASS (ports stop pushing) - click to switch" : "Output to GRID (ports push energy) - click to switch");
    }

    /* ---------- safety (cover + arm) ---------- */
    private void renderSafety(GuiGraphics g, CompoundTag p) {
        int x = SAFE[0], y = SAFE[1];
        plate(g, SAFE, "SAFETY", YELLOW);
        // key socket + key
        float kx = x + 22, ky = y + 38;
        sprite(g, kx - 13, ky - 13, 26, 26, 224, 0, 32, 32);
        // The key turns from -90 (safe) to 0 degrees (armed) as armA goes from 0 to 1.
        spriteRotated(g, kx, ky, 22, -90 + 90 * armA, 192, 32, 32, 32);
        // safety cover drawn over the key: slides up as it opens
        float cw = 32, ch = 36, cx = kx - cw / 2, cyTop = ky - ch / 2;
        frect(g, cx - 1, cyTop - 3, cw + 2, 3, 0xFF30343A);
        // The visible part of the cover shrinks from 36 pixels to 0 as it opens; below half a
        // pixel it is not drawn.
        float visible = ch * (1 - coverA);
        if (visible > 0.5f) {
            frect(g, cx, cyTop, cw, visible, 0xC0202226);
            // hazard strips
            for (float yy = 0; yy < visible; yy += 4) {
                float hh = Math.min(4, visible - yy);
                for (float xx = 0; xx < cw; xx += 8) {
                    float ww = Math.min(4, cw - xx);
                    // Every other 4-pixel row is shifted 4 pixels and wrapped inside the cover
                    // width, which gives the checkered hazard pattern.
                    float off = (yy / 4) % 2 * 4;
                    frect(g, cx + (xx + off) % cw, cyTop + yy, Math.min(ww, cw - ((xx + off) % cw)), hh, 0xD0E8B81E);
                }
            }
            frect(g, cx, cyTop + visible - 1, cw, 1, 0xFF101010);
            frect(g, cx + cw / 2 - 4, cyTop + visible - 4, 8, 3, 0xFF8A919C);
        }
        // lifted cover above the frame when open
        float back = ch * 0.35f * (float) Math.sin(coverA * Math.PI / 2);
        if (coverA > 0.02f) {
            frect(g, cx, cyTop - 3 - back, cw, back, 0xFF3A3E46);
            frect(g, cx, cyTop - 3 - back, cw, 1, 0xFF6A707A);
        }
        boolean armed = armA > 0.5f;
        float lx = x + 44;
        lamp(g, lx + 2, y + 20, 2.2f, coverA > 0.5f, YELLOW, clock);
        small(g, "COVER", lx + 7, y + 18, coverA > 0.5f ? CREAM : DIM);
        lamp(g, lx + 2, y + 32, 2.2f, armed && (int) (clock * 4) % 2 == 0, RED, clock);
        small(g, "ARMED", lx + 7, y + 30, armed ? RED : DIM);
        // key label once the cover is up
        small(g, coverA > 0.5f ? "KEY" : "", lx + 7, y + 42, DIM);
        // The hover area reaches 6 pixels above the cover for its rim. Once open, the central
        // 18x18 area is the key and the rest closes the cover, the same split mouseClicked makes.
        boolean overCover = in(vmx, vmy, cx, cyTop - 6, cw, ch + 6);
        if (overCover && !lockedAt(p, vmx, vmy)) {
            if (coverA < 0.5f) hint = "Click to lift the safety cover";
            else if (in(vmx, vmy, kx - 9, ky - 9, 18, 18)) hint = armed ? "Turn the key back to SAFE" : "Turn the key to ARM";
            else hint = "Click the rim to close the cover";
        }
    }

    /* ---------- ignition / collapse ---------- */
    private void renderIgnition(GuiGraphics g, CompoundTag p) {
        int x = IGN[0], y = IGN[1];
        // State 2 (online) turns the button into COLLAPSE; any other state shows IGNITE.
        boolean collapse = p.m_128451_("State") == 2;
        plate(g, IGN, collapse ? "RIFT COLLAPSE" : "IGNITION", RED);
        int glass = p.m_128451_("Glass");
        String key = currentKey(p);
        // Ready only when the current step key starts with "button". currentKey is empty while not
        // unlocked, so the button is never ready then.
        boolean ready = key.startsWith("button");

        float bx = x + 30, by = y + 39;
        // button body
        sprite(g, bx - 23, by - 23, 46, 46, 96, 64, 48, 48);
        // The pressed frame shows while btnPress is above 0.2, which lasts about 0.32 s after a
        // press.
        boolean pressed = btnPress > 0.2f;
        float pulse = 0.5f + 0.5f * (float) Math.sin(clock * 6);
        if (ready && glass >= 3) glow(g, bx, by, 30, RED, 0.35f + 0.35f * pulse);
        sprite(g, bx - 16, by - 16 + (pressed ? 1 : 0), 32, 32, pressed ? 48 : 0, 64, 48, 48);
        // glass case
        if (glass < 3) {
            frect(g, bx - 26, by - 26, 52, 52, 0x4090C8FF);
            frect(g, bx - 26, by - 26, 52, 1, 0xC0D8F0FF);
            frect(g, bx - 26, by + 25, 52, 1, 0x80B0D8FF);
            frect(g, bx - 26, by - 26, 1, 52, 0xC0D8F0FF);
            frect(g, bx + 25, by - 26, 1, 52, 0x80B0D8FF);
            // glints, then cracks that grow with each hit
            line(g, bx - 22, by - 16, bx - 12, by - 24, 0x90FFFFFF, 1.5f);
            line(g, bx - 22, by - 8, bx - 4, by - 24, 0x50FFFFFF, 1);
            if (glass >= 1) {
                line(g, bx + 6, by - 26, bx - 3, by + 1, 0xE0FFFFFF, 0.8f);
                line(g, bx - 3, by + 1, bx + 10, by + 26, 0xE0FFFFFF, 0.8f);
                line(g, bx - 3, by + 1, bx - 26, by + 5, 0xE0FFFFFF, 0.8f);
            }
            if (glass >= 2) {
                line(g, bx - 3, by + 1, bx + 26, by - 12, 0xE0FFFFFF, 0.8f);
                line(g, bx - 3, by + 1, bx - 16, by - 26, 0xE0FFFFFF, 0.8f);
                line(g, bx - 3, by + 1, bx - 12, by + 26, 0xE0FFFFFF, 0.8f);
                line(g, bx + 12, by - 5, bx + 18, by + 12, 0xB0FFFFFF, 0.6f);
                line(g, bx - 14, by + 3, bx - 18, by - 10, 0xB0FFFFFF, 0.6f);
            }
        } else {
            // shattered: shards left in the corners
            int[][] shards = {{-26, -26, -18, -26, -26, -16}, {26, -26, 16, -26, 26, -14},
                    {-26, 26, -14, 26, -26, 18}, {26, 26, 20, 26, 26, 14}};
            for (int[] sh : shards) {
                line(g, bx + sh[0], by + sh[1], bx + sh[2], by + sh[3], 0xA0C8E8FF, 1);
                line(g, bx + sh[0], by + sh[1], bx + sh[4], by + sh[5], 0xA0C8E8FF, 1);
                line(g, bx + sh[2], by + sh[3], bx + sh[4], by + sh[5], 0x80C8E8FF, 0.6f);
            }
        }

        // text block
        float tx = x + 62;
        text(g, collapse ? "COLLAPSE" : "IGNITE", tx, y + 15, ready ? (int) (clock * 3) % 2 == 0 ? RED : 0xFFFF8070 : 0xFF803028, 1);
        // The hit counter is capped at 3 for display.
        small(g, (glass >= 3 ? "\u2714 " : "1. ") + "Break the glass " + Math.min(glass, 3) + "/3", tx, y + 27, glass >= 3 ? GREEN : ready ? YELLOW : DIM);
        small(g, "2. Press the button", tx, y + 35, ready && glass >= 3 ? YELLOW : DIM);
        // ready lamp
        lamp(g, tx + 3, y + 47, 2.2f, ready, ready ? GREEN : RED, clock);
        small(g, ready ? "SEQUENCE READY" : "NOT READY", tx + 8, y + 45, ready ? GREEN : DIM);
        // warning stripes
        for (int i = 0; i < 8; i++) g.m_280218_(TEX, (int) tx + i * 8, y + 56, 0, 112, 8, 6);

        // The tooltip counts the remaining hits, so after one hit it reads "(2 more)".
        if (in(vmx, vmy, bx - 26, by - 26, 52, 52) && !lockedAt(p, vmx, vmy)) {
            hint = glass < 3 ? "Hit the glass case (" + (3 - glass) + " more)" : collapse ? "COLLAPSE THE RIFT" : "IGNITE THE ENGINE";
        }
    }

    private int state(CompoundTag p) {
        return p.m_128451_("State");
    }
    /**
     * Ignition (1) and shutdown (3) are the running sequences; the panel then shows the sequence
     * view and ignores input.
     */
    private boolean sequenceMode(CompoundTag p) {
        int st = p.m_128451_("State");
        return st == 1 || st == 3;
    }
    /**
     * Offline and not unlocked: the whole right column is locked and the CRT shows the diagnostic.
     */
    private boolean fullyLocked(CompoundTag p) {
        return !p.m_128471_("Unlocked") && p.m_128451_("State") == 0;
    }
    /** While the engine runs without an unlocked procedure, only the compression sliders stay
     *  editable; every other control on the right locks. */
    private boolean runLocked(CompoundTag p) {
        return !p.m_128471_("Unlocked") && p.m_128451_("State") == 2;
    }
    /**
     * Input gate by virtual position. Fully locked blocks everything in RIGHT; run-locked blocks
     * RIGHT except the compression faders; otherwise nothing is blocked. The left column is never
     * blocked here.
     */
    private boolean lockedAt(CompoundTag p, float mx, float my) {
        if (fullyLocked(p)) return in(mx, my, RIGHT);
        if (runLocked(p)) return in(mx, my, RIGHT) && !in(mx, my, COMP);
        return false;
    }

    private List<ChronalEngineBlockEntity.Step> steps(CompoundTag p) {
        // The shutdown list applies only while online (State 2); every other state uses the
        // ignition list.
        return p.m_128451_("State") == 2 ? ChronalEngineBlockEntity.SHUTDOWN : ChronalEngineBlockEntity.IGNITION;
    }
    private String currentKey(CompoundTag p) {
        List<ChronalEngineBlockEntity.Step> s = steps(p);
        int stage = p.m_128451_("Stage");
        // Empty unless the procedure is unlocked and Stage indexes a step. A Stage equal to the
        // list size, with all steps done, also yields empty.
        return p.m_128471_("Unlocked") && stage >= 0 && stage < s.size() ? s.get(stage).key() : "";
    }

    /** Lock overlays: while running, a LOCKED badge over every block except compression; while
     *  fully locked, shutters slide over the whole right panel. */
    private void renderLocks(GuiGraphics g, CompoundTag p) {
        // The run lock is checked first and returns early, so the shutter overlay never shows
        // together with the badges.
        if (runLocked(p)) {
            for (int[] r : new int[][]{LEVER, MODS, SCOPE, CAP, PRES, ROUTE, SAFE, IGN}) {
                // Darkens each block below its 12-pixel title strip, so the titles stay readable.
                g.m_280509_(r[0], r[1] + 12, r[0] + r[2], r[1] + r[3], 0xA00A0C10);
                float cx = r[0] + r[2] / 2f, cy = r[1] + r[3] / 2f + 4;
                float w = smallWidth("LOCKED") + 8;
                frect(g, cx - w / 2, cy - 5, w, 10, 0xE0301008);
                frect(g, cx - w / 2, cy - 5, w, 1, RED);
                smallCentered(g, "LOCKED", cx, cy - 2.5f, RED);
            }
            return;
        }
        if (lockA > 0.01f) {
            // The overlay alpha follows lockA up to 200. The shutter bands start 60 pixels further
            // out and slide in as lockA reaches 1.
            int a = (int) (lockA * 200);
            int[] r = RIGHT;
            g.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3], (a << 24) | 0x0A0C10);
            float cy = r[1] + r[3] / 2f;
            float slide = (1 - lockA) * 60;
            for (int band = 0; band < 2; band++) {
                float by = band == 0 ? cy - 30 - slide : cy + 22 + slide;
                for (int i = 0; i < r[2]; i += 64) {
                    // The u offset scrolls 20 pixels per second through 16 pixels of the stripe
                    // texture, so the bands appear to move.
                    g.m_280218_(TEX, r[0] + i, (int) by,
                            (int) ((clock * 20) % 16), 112, Math.min(64, r[2] - i), 8);
                }
            }
            textCentered(g, "PANEL LOCKED", r[0] + r[2] / 2f, cy - 12, alpha((int) (clock * 3) % 2 == 0 ? RED : ORANGE, lockA), 2f);
            textCentered(g, "Complete the diagnostic on the left screen", r[0] + r[2] / 2f, cy + 8, alpha(CREAM, lockA), 1f);
        }
    }

    /* ---------- sequence mode ---------- */
    private void renderSequence(GuiGraphics g, CompoundTag p) {
        // Only states 1 and 3 reach this view, so anything other than 1 is drawn as shutdown.
        boolean opening = p.m_128451_("State") == 1;
        int accent = opening ? CYAN : ORANGE;
        plate(g, RIGHT, opening ? "IGNITION SEQUENCE IN PROGRESS" : "RIFT COLLAPSE IN PROGRESS", accent);
        float sx = RIGHT[0] + 5, sy = RIGHT[1] + 15;
        float sw = RIGHT[2] - 10, sh = RIGHT[3] - 21;
        recess(g, sx, sy, sw, sh, 0xFF04060A);
        // background grid
        for (int i = 1; i < 12; i++) frect(g, sx + i * sw / 12f, sy, 0.5f, sh, 0x1840E0FF);
        for (int i = 1; i < 8; i++) frect(g, sx, sy + i * sh / 8f, sw, 0.5f, 0x1840E0FF);

        float progress = p.m_128457_("Progress");
        float lvl = levelA;
        // The floor line sits 34 pixels above the bottom of the well, leaving room for the
        // progress bar.
        float floorY = sy + sh - 34;   // pylon bases sit on the floor line
        float cx = sx + sw / 2;
        /* Side view of the machine: four pylons light up outside pair first, lightning jumps to
         * the rift above the centre, rings spin around it and the crystal rises or sinks. */
        float unit = 8.2f;
        // The rift sits 7.5 units (61.5 pixels) above the floor.
        float riftY = floorY - 7.5f * unit;
        frect(g, sx + 20, floorY, sw - 40, 3, 0xFF2A4A5A);
        frect(g, sx + 20, floorY, sw - 40, 1, 0xFF6A9AB0);

        float[] pylonX = {-5.5f, -2.5f, 2.5f, 5.5f};
        float[] depth = {0.55f, 1.0f, 1.0f, 0.55f};  // outer pylons read as further away
        for (int k = 0; k < 4; k++) {
            float px = cx + pylonX[k] * unit * 1.9f;
            float pw = 6f * depth[k] + 2f;
            // Lighting order: left outer pylon, right outer, then left inner, right inner.
            int order = k == 0 ? 0 : k == 3 ? 1 : k == 1 ? 2 : 3; // outside pair first
            float threshold = 0.08f + order * 0.08f;
            // Each pylon ramps up over 0.25 of level after its threshold. At level 0.3 the first
            // pylon (threshold 0.08) is at 0.88 and lights 9 of its 10 segments.
            float on = clamp01((lvl - threshold) / 0.25f);
            for (int s = 0; s < 10; s++) {
                float segY = floorY - (s + 1) * unit * 0.9f;
                boolean lit = on * 10 > s;
                int c = lit ? OsTheme.mix(0xFF1E4050, accent, 0.4f + 0.6f * depth[k])
                        : OsTheme.mix(0xFF1A2430, 0xFF04060A, 1 - depth[k]);
                frect(g, px - pw / 2, segY, pw, unit * 0.9f - 1, c);
            }
            float topY = floorY - 10 * unit * 0.9f - 6;
            // The cap turns bright only when the pylon is fully on.
            frect(g, px - pw / 2 - 1, topY, pw + 2, 5, on > 0.99f ? 0xFFE0D0FF : 0xFF3A2A5A);
            if (on > 0.99f) {
                glow(g, px, topY + 2, 10 * depth[k], VIOLET, 0.5f);
                if (lvl > 0.35f) {
                    // Clock-seeded bolts keep their shape for 1/18 s; k*131 gives each pylon its
                    // own pattern.
                    Random r = new Random((long) (clock * 18) + k * 131L);
                    float lx = px, ly = topY + 2;
                    int segs = 8;
                    for (int s = 1; s <= segs; s++) {
                        float nx = px + (cx - px) * s / segs + (s < segs ? r.nextFloat() * 8 - 4 : 0);
                        float ny = topY + 2 + (riftY - topY - 2) * s / segs
                                + (s < segs ? r.nextFloat() * 8 - 4 : 0);
                        // Nearer pylons draw brighter bolts through their depth factor.
                        line(g, lx, ly, nx, ny, alpha(0xC8F0FF, 0.9f * depth[k]), 1.2f);
                        lx = nx; ly = ny;
                    }
                    glow(g, cx, riftY, 10, 0xFFA0E0FF, 0.2f);
                }
            }
        }

        // conduit rings around the rift column
        float[] ringH = {3, 9, 13};
        for (float rh : ringH) {
            float ry = floorY - rh * unit * 0.9f + 4;
            int pts = 36;
            // The rings spin at 0.4 rad/s when idle, up to 2.9 rad/s at full level.
            float spin = clock * (0.4f + 2.5f * lvl);
            for (int i = 0; i < pts; i++) {
                double a = spin + i * Math.PI * 2 / pts;
                float px = cx + (float) Math.cos(a) * unit * 5.6f;
                float py = ry + (float) Math.sin(a) * unit * 1.0f;
                // Points on the lower half of the flattened ellipse count as the front and are
                // drawn brighter.
                boolean front = Math.sin(a) > 0;
                frect(g, px - 1, py - 1, 2, 2,
                        alpha(front ? VIOLET : 0x5A3A8A, (front ? 0.9f : 0.4f) * (0.3f + 0.7f * lvl)));
            }
        }

        // the rift and the crystal
        float crystalY = floorY - 4
                - (floorY - 4 - riftY) * (opening ? clamp01(progress * 1.4f) : clamp01((1 - progress) * 1.4f));
        // The crystal position above rises from the cradle to the rift by progress 1/1.4 (about
        // 0.71) while opening, and sinks back over the first 0.71 of shutdown. The rift radius
        // grows with the square of level: 4 at 0, 13 at 0.5, 40 at 1.
        float rr = 4 + 36 * lvl * lvl;
        glow(g, cx, riftY, rr * 1.8f, VIOLET, 0.3f + 0.6f * lvl);
        glow(g, cx, riftY, rr, 0xFFFFFFFF, 0.25f * lvl);
        // Above level 0.6 a black core grows to 12 pixels at full level, with 20 particles
        // circling just outside it.
        if (lvl > 0.6f) {
            float core = (lvl - 0.6f) / 0.4f * 12;
            frect(g, cx - core / 2, riftY - core / 2, core, core, 0xFF000000);
            for (int i = 0; i < 20; i++) {
                double a = clock * 3 + i * 0.7;
                float d = core + (i * 7 + clock * 30) % 20;
                frect(g, cx + (float) Math.cos(a) * d, riftY + (float) Math.sin(a) * d * 0.6f, 1.5f, 1.5f, 0xFFE0D0FF);
            }
        }
        float bob = (float) Math.sin(clock * 4) * 1.5f;
        int cc = 0xFFD8B0FF;
        float cy2 = crystalY + bob;
        line(g, cx, cy2 - 6, cx + 3, cy2, cc, 1.5f);
        line(g, cx + 3, cy2, cx, cy2 + 6, cc, 1.5f);
        line(g, cx, cy2 + 6, cx - 3, cy2, cc, 1.5f);
        line(g, cx - 3, cy2, cx, cy2 - 6, cc, 1.5f);
        glow(g, cx, cy2, 8, VIOLET, 0.8f);
        frect(g, cx - 5, floorY - 3, 10, 3, 0xFF3A6A80);   // crystal cradle

        // countdown, phase and percentage
        int total = opening ? 1200 : 400;
        // Seconds left, rounded up. Ignition at progress 0.5 leaves 600 ticks, or 30 s, shown as
        // "T-00:30".
        int left = (int) Math.ceil((1 - progress) * total / 20.0);
        String count = String.format("T-%02d:%02d", left / 60, left % 60);
        textCentered(g, count, sx + 44, sy + 6, accent, 2);
        String phase;
        if (opening) {
            // The phase names switch at the same fractions as the log entries (0.42, 0.62, 0.82).
            phase = progress < 0.1 ? "DISCHARGING IGNITION BANK"
                    : progress < 0.42 ? "CHARGING TEMPORAL STABILIZERS"
                    : progress < 0.62 ? "PHASE EMITTERS SYNCHRONIZING"
                    : progress < 0.82 ? "TEARING THE TEMPORAL VEIL" : "STABILIZING THE RIFT";
        } else {
            phase = progress < 0.3 ? "DAMPING THE RIFT"
                    : progress < 0.75 ? "POWERING DOWN PYLONS" : "SEALING THE BREACH";
        }
        small(g, phase, sx + 6, sy + 24, (int) (clock * 3) % 2 == 0 ? accent : CREAM);
        String pct = (int) (progress * 100) + "%";
        // Right-aligned at 2x scale, 6 pixels from the edge.
        text(g, pct, sx + sw - font().m_92895_(pct) * 2 - 6, sy + 6, CREAM, 2);

        // progress bar with moving shimmer
        float barY = sy + sh - 14;
        recess(g, sx + 8, barY, sw - 16, 7, 0xFF0A0C10);
        frect(g, sx + 8, barY, (sw - 16) * progress, 7, accent);
        // Shimmer ticks move across the bar and are drawn only inside its filled part.
        for (int i = 0; i < 20; i++) {
            float f = (clock * 1.5f + i / 20f) % 1f;
            if (f < progress) frect(g, sx + 8 + (sw - 16) * f, barY, 2, 7, 0x60FFFFFF);
        }
        glow(g, sx + 8 + (sw - 16) * progress, barY + 3.5f, 10, accent, 0.5f);

        // side gauges
        String[] gauges = {"FLUX", "SYNC", "TEMP"};
        for (int i = 0; i < 3; i++) {
            float gx = sx + sw - 52, gy = sy + 30 + i * 13;
            small(g, gauges[i], gx - 20, gy, DIM);
            recess(g, gx, gy, 48, 5, 0xFF0A0C10);
            // Decorative gauges derived from level with a sine wobble. TEMP gets a 0.1 offset and
            // reddens as it rises.
            float v = clamp01(lvl * (0.8f + 0.2f * (float) Math.sin(clock * (3 + i) + i)) + (i == 2 ? 0.1f : 0));
            frect(g, gx, gy, 48 * v, 5, OsTheme.mix(accent, RED, i == 2 ? v : 0));
        }
    }

    /* ---------- particle draw ---------- */
    private void renderParticles(GuiGraphics g) {
        for (Particle p : particles) {
            // Fades linearly from 1 to 0 over the lifetime.
            float a = 1 - p.life / p.max;
            switch (p.kind) {
                case PK_GLOW -> glow(g, p.x, p.y, p.size * 2, p.color, a);
                case PK_SHARD -> {
                    // Shards are drawn as streaks twice their size long, pointing along their
                    // velocity, and also keep their colour's own alpha.
                    float ang = (float) Math.atan2(p.vy, p.vx);
                    line(g, p.x, p.y, p.x + (float) Math.cos(ang) * p.size * 2,
                            p.y + (float) Math.sin(ang) * p.size * 2, alpha(p.color, a * ((p.color >>> 24) / 255f)), 1);
                }
                case PK_VAPOR -> {
                    // Vapour puffs grow to double size over their lifetime, at up to 70% of the
                    // fade value.
                    float s2 = p.size * (1 + p.life / p.max);
                    g.m_280246_(1, 1, 1, a * 0.7f);
                    sprite(g, p.x - s2 / 2, p.y - s2 / 2, s2, s2, 176, 112, 32, 32);
                    g.m_280246_(1, 1, 1, 1);
                }
                default -> frect(g, p.x, p.y, p.size, p.size, alpha(p.color, a));
            }
        }
    }

    /* ---------- input ---------- */
    @Override public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
        // Converts first, so vmx/vmy are current even when the click is then swallowed.
        toVirtual(mx, my, x, y, w, h);
        // Returning true swallows the click: on a status screen, and for any button other than
        // left (0) and right (1).
        if (status() != 3) return true;
        if (button != 0 && button != 1) return true;
        CompoundTag p = panel();
        /* sequence mode and locked areas swallow every click; locked areas give a padlock cue */
        if (sequenceMode(p) || lockedAt(p, vmx, vmy)) {
            if (lockedAt(p, vmx, vmy)) {
                shake = Math.max(shake, 0.2f);
                sound(SoundEvents.f_12209_.m_203334_(), 0.5f);
            }
            return true;
        }
        float fx = vmx, fy = vmy;

        float kx = SCOPE[0] + 106, ky = SCOPE[1] + 34;
        // scope wheels (right-click = 10 steps)
        for (int i = 0; i < 2; i++) {
            if (in(fx, fy, SCOPE[0] + 91 + i * 17, SCOPE[1] + 55, 15, 12)) {
                int step = button == 1 ? 10 : 1;
                send(3, i == 0 ? -step : step);
                sound(SoundEvents.f_12490_.m_203334_(), 1.8f, 0.2f);
                return true;
            }
        }
        /* everything below is left-click only */
        if (button != 0) return true;
        // scope knob (drag)
        if (in(fx, fy, kx - 14, ky - 14, 28, 28)) {
            // Only starts the drag; mouseDragged sends the actual steps.
            dragKnob = true; knobAnchor = fy;
            return true;
        }
        // containment lever
        if (in(fx, fy, LEVER[0] + 4, LEVER[1] + 28, 42, 48)) {
            int lever = p.m_128451_("Lever");
            // Action 0 carries the wanted lever position, the inverse of the last value received.
            send(0, lever == 1 ? 0 : 1);
            sound(SoundEvents.f_12088_, lever == 1 ? 0.6f : 0.5f);
            sound(SoundEvents.f_12311_, 1.4f, 0.3f);
            shake = Math.max(shake, 0.15f);
            return true;
        }
        // module switches
        for (int i = 0; i < 9; i++) {
            float rx = MODS[0] + 6 + (i % 3) * 29, ry = MODS[1] + 15 + (i / 3) * 21;
            if (in(fx, fy, rx, ry, 26, 19)) {
                // Action 1 carries the module index. The pitch is lower when the module was on.
                send(1, i);
                sound(SoundEvents.f_12444_, (p.m_128451_("Modules") & (1 << i)) != 0 ? 1.1f : 1.5f);
                return true;
            }
        }
        // compression sliders
        for (int i = 0; i < 4; i++) {
            float tx = COMP[0] + 12 + i * 25;
            if (in(fx, fy, tx - 4, COMP[1] + 18, 20, 48)) {
                // A click on a fader both starts a drag and jumps dragValue to the clicked height.
                // tick streams it, and mouseReleased sends the final value.
                dragSlider = i;
                dragValue = sliderValue(fy);
                sound(SoundEvents.f_12444_, 1.8f, 0.2f);
                return true;
            }
        }
        // hold charge
        if (in(fx, fy, CAP[0] + 64, CAP[1] + 15, 14, 42)) {
            // The hold starts with an immediate send; tick repeats it every 3 ticks until release.
            holdCharge = true;
            send(4, 1);
            sound(SoundEvents.f_11739_, 1.5f);
            return true;
        }
        // hold vent
        if (in(fx, fy, PRES[0] + 48, PRES[1] + 51, 28, 14)) {
            holdVent = true;
            send(10, 1);
            sound(SoundEvents.f_11937_, 1.2f);
            return true;
        }
        // routing selector
        float rkx = ROUTE[0] + ROUTE[2] / 2f, rky = ROUTE[1] + 42;
        // The whole selector below the title swallows clicks, but only the dial and the 14-pixel
        // label strip (y below +26) send anything. In the strip, the left half targets GRID (0)
        // and the right half BYPASS (1); on the dial the target is the opposite of the current
        // Routing.
        if (in(fx, fy, ROUTE[0], ROUTE[1] + 12, ROUTE[2], ROUTE[3] - 12)) {
            // clicking the GRID or BYPASS label side selects it; the dial itself toggles
            int target = in(fx, fy, ROUTE[0], ROUTE[1] + 12, ROUTE[2] / 2f, 14) ? 0
                    : in(fx, fy, ROUTE[0] + ROUTE[2] / 2f, ROUTE[1] + 12, ROUTE[2] / 2f, 14) ? 1
                    : p.m_128451_("Routing") == 0 ? 1 : 0;
            if (in(fx, fy, rkx - 15, rky - 15, 30, 30) || fy < ROUTE[1] + 26) {
                send(9, target);
                sound(SoundEvents.f_12088_, 1.2f);
                sound(SoundEvents.f_12055_, 1.8f, 0.2f);
            }
            return true;
        }
        // safety cover (click toggles it; clicking the key with the cover open arms or disarms)
        float skx = SAFE[0] + 22, sky = SAFE[1] + 38;
        // The box spans the cover and its rim: 16 pixels either side of the key centre, from 24
        // above it to 18 below it.
        if (in(fx, fy, skx - 16, sky - 24, 32, 42)) {
            boolean cover = p.m_128471_("Cover");
            // With the cover open, the key area sends action 6 (arm toggle); anywhere else, or
            // with the cover closed, action 5 toggles the cover.
            if (cover && in(fx, fy, skx - 9, sky - 9, 18, 18)) {
                send(6, 0);
                sound(SoundEvents.f_12088_, 1.6f);
                sound(SoundEvents.f_11745_, 1.4f, 0.4f);
            } else {
                send(5, 0);
                sound(SoundEvents.f_12012_, cover ? 1.0f : 1.3f);
            }
            return true;
        }
        // ignition/collapse button: the glass case breaks over several hits, then the button presses
        float bx = IGN[0] + 30, by = IGN[1] + 39;
        if (in(fx, fy, bx - 26, by - 26, 52, 52)) {
            // The counter comes from the snapshot. Below 3 a click sends a hit (action 7);
            // otherwise it sends a press (action 8) and starts the local press animation right
            // away.
            if (p.m_128451_("Glass") < 3) {
                send(7, 0);
                shake = Math.max(shake, 0.15f);
            } else {
                btnPress = 1.0f;
                send(8, 0);
                sound(SoundEvents.f_12444_, 0.5f);
                shake = Math.max(shake, 0.3f);
            }
            return true;
        }
        // Clicks that hit no control are still consumed.
        return true; // swallow clicks inside the panel
    }

    private int sliderValue(float fy) {
        float top = COMP[1] + 22, bottom = COMP[1] + 62;
        // Maps virtual y on the 40-pixel track to 0-100. y 144 on a track from 124 to 164 gives
        // (164-144)/40*100 = 50. Clicks in the padding above or below clamp to 100 or 0.
        return Math.max(0, Math.min(100, Math.round((bottom - fy) / (bottom - top) * 100)));
    }

    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy, int x, int y, int w, int h) {
        toVirtual(mx, my, x, y, w, h);
        // Dragging only updates the local value, which tick sends every 3 ticks. A soft click
        // plays when the value changes to a multiple of 10.
        if (dragSlider >= 0) {
            int v = sliderValue(vmy);
            if (v != dragValue && (v % 10 == 0 || v == 50)) sound(SoundEvents.f_12490_.m_203334_(), 2.0f, 0.1f);
            dragValue = v;
            return true;
        }
        if (dragKnob) {
            // Movement since the anchor, with up as positive because screen y grows downward.
            float delta = knobAnchor - vmy; // up = +frequency
            // Every 4 pixels is one step, truncated toward zero. 10 pixels up sends +2 and moves
            // the anchor by 8, keeping 2 for the next event; 6 pixels down sends -1.
            int steps = (int) (delta / 4f);
            if (steps != 0) {
                send(3, steps);
                knobAnchor -= steps * 4f;
                sound(SoundEvents.f_12490_.m_203334_(), 1.9f, 0.12f);
            }
            return true;
        }
        return false;
    }

    @Override public boolean mouseReleased(double mx, double my, int button, int x, int y, int w, int h) {
        // Release ends every drag and hold whatever the button or position. The fader's final
        // value goes out once here, so it is not lost between the 3-tick sends.
        if (dragSlider >= 0) { send(2, dragSlider * 1000 + dragValue); sound(SoundEvents.f_12443_, 1.2f); dragSlider = -1; }
        dragKnob = false;
        if (holdCharge) { holdCharge = false; send(4, 0); }
        if (holdVent) { holdVent = false; send(10, 0); }
        return true;
    }

    @Override public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        toVirtual(mx, my, x, y, w, h);
        CompoundTag p = panel();
        // Swallowed under the same conditions as clicks.
        if (sequenceMode(p) || lockedAt(p, vmx, vmy)) return true;
        // compression sliders: one percent per notch
        for (int i = 0; i < 4; i++) {
            float tx = COMP[0] + 12 + i * 25;
            if (in(vmx, vmy, tx - 4, COMP[1] + 18, 20, 48)) {
                int[] sl = p.m_128465_("Sliders");
                // Steps from the snapshot's value rather than the shown one; each notch sends ±1,
                // clamped to 0-100.
                int v = sl.length > i ? sl[i] : 0;
                send(2, i * 1000 + Math.max(0, Math.min(100, v + (delta > 0 ? 1 : -1))));
                sound(SoundEvents.f_12490_.m_203334_(), 2.0f, 0.1f);
                return true;
            }
        }
        // Anywhere over the resonator block, each notch scrolls the frequency by one unit.
        if (in(vmx, vmy, SCOPE)) {
            send(3, delta > 0 ? 1 : -1);
            sound(SoundEvents.f_12490_.m_203334_(), 1.9f, 0.12f);
            return true;
        }
        // Scrolls outside the faders and the resonator return false.
        return false;
    }

    @Override public void mouseMoved(double mx, double my, int x, int y, int w, int h) {
        // Keeps vmx/vmy current between frames; render converts again anyway.
        toVirtual(mx, my, x, y, w, h);
    }

}
