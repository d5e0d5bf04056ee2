/*
 * Implements the game context with no screen, so tests can play an assembly game directly: pieces
 * sit at set positions, time moves in 0.05 s frames, and squash, effects, shake and sound do
 * nothing. The constructor starts the technique's client game, then run, press, release and drag
 * feed it frames and mouse events while keeping the last mouse position. Each of them returns the
 * board, so calls chain.
 */
package fr.talveno.deltatech.assembly;

import java.util.Random;

import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.api.assembly.AssemblyTechnique;
import fr.talveno.deltatech.api.assembly.client.AssemblyClientApi;
import fr.talveno.deltatech.api.assembly.client.AssemblyGame;
import fr.talveno.deltatech.api.assembly.client.AssemblyGameContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A 180x118 table face at (0, 0) with pieces of size 32, playing one technique's game with a steady mouse. */
final class Board implements AssemblyGameContext {
    /**
     * Created by the client factory for the technique; tests read its progress and finished state.
     */
    final AssemblyGame game;
    private final AssemblyTechnique technique;
    private final int count;
    /**
     * One row per piece: base x, base y, then the offset x and y that the game sets.
     */
    private final float[][] pieces;
    /**
     * Seconds of frames run so far, returned by time().
     */
    private float time;
    /**
     * Last mouse position; run without coordinates reuses it, and drag starts from it.
     */
    private float mx, my;
    /** Halfway values: no random spread, so the layout a player sees is fixed. */
    private final Random random = new Random() {
        // Only nextFloat and nextBoolean are fixed; other Random methods still give real random
        // values.
        @Override public float nextFloat() { return 0.5f; }
        @Override public boolean nextBoolean() { return true; }
    };

    /**
     * xy holds coordinate pairs, one per piece, with offsets starting at zero; an odd trailing
     * value is dropped by the integer halving.
     */
    Board(ResourceLocation technique, int count, float... xy) {
        this.technique = AssemblyApi.technique(technique);
        this.count = count;
        this.pieces = new float[xy.length / 2][];
        for (int i = 0; i < pieces.length; i++) pieces[i] = new float[] {xy[2 * i], xy[2 * i + 1], 0, 0};
        this.game = AssemblyClientApi.create(technique);
        game.start(this);
    }

    /** Lets seconds pass in 50 ms frames with the mouse at (x, y). */
    Board run(float seconds, float x, float y) {
        mx = x;
        my = y;
        // Frames run while more than 0.1 ms of the span is left, so float drift adds no extra
        // frame: 1.25 s gives 25 frames, and 0.05 s gives one.
        for (float t = 0; t < seconds - 1e-4f; t += 0.05f) {
            time += 0.05f;
            game.update(this, 0.05f, mx, my);
        }
        return this;
    }

    Board run(float seconds) { return run(seconds, mx, my); }

    /**
     * Sends button 0 without running a frame.
     */
    Board press(float x, float y) { mx = x; my = y; game.mouseClicked(this, x, y, 0); return this; }

    Board release(float x, float y) { mx = x; my = y; game.mouseReleased(this, x, y, 0); return this; }

    /** Drags the held mouse in a straight line to (x, y), one frame per step. */
    Board drag(float x, float y, int steps) {
        // Each step moves the mouse an equal share, sends a drag event, then runs one frame there;
        // from x 79 to 101 in 24 steps is about 0.92 per frame.
        float x0 = mx, y0 = my;
        for (int i = 1; i <= steps; i++) {
            float px = x0 + (x - x0) * i / steps, py = y0 + (y - y0) * i / steps;
            game.mouseDragged(this, px, py, 0);
            run(0.05f, px, py);
        }
        return this;
    }

    @Override public AssemblyTechnique technique() { return technique; }
    @Override public int count() { return count; }
    @Override public int pieces() { return pieces.length; }
    /**
     * The position the game sees is the base plus the offset.
     */
    @Override public float pieceX(int i) { return pieces[i][0] + pieces[i][2]; }
    @Override public float pieceY(int i) { return pieces[i][1] + pieces[i][3]; }
    @Override public float pieceSize(int i) { return 32; }
    @Override public void setOffset(int i, float x, float y) { pieces[i][2] = x; pieces[i][3] = y; }
    @Override public float offsetX(int i) { return pieces[i][2]; }
    @Override public float offsetY(int i) { return pieces[i][3]; }
    /**
     * These callbacks are accepted and dropped, since nothing is drawn or heard.
     */
    @Override public void squash(int i, float amount) { }
    @Override public int left() { return 0; }
    @Override public int top() { return 0; }
    @Override public int width() { return 180; }
    @Override public int height() { return 118; }
    @Override public float time() { return time; }
    @Override public Random random() { return random; }
    @Override public void sparks(float x, float y, int n, int argb, float speed) { }
    @Override public void smoke(float x, float y, int n) { }
    @Override public void shake(float intensity) { }
    @Override public void sound(SoundEvent sound, float volume, float pitch) { }
}
