/*
 * Interface through which a minigame reads its technique, pieces, screen rectangle, clock and
 * random source. It also lets the game drive per-piece offsets and squash, sparks, smoke, shake
 * and sounds; every per-piece method takes the piece's index.
 */
package fr.talveno.deltatech.api.assembly.client;

import fr.talveno.deltatech.api.assembly.AssemblyTechnique;

import java.util.Random;

import net.minecraft.sounds.SoundEvent;

/** Surface a minigame reads from and acts on: pieces, screen area, timing and effects. */
public interface AssemblyGameContext {
    AssemblyTechnique technique();

    int count();

    int pieces();

    float pieceX(int index);

    float pieceY(int index);

    float pieceSize(int index);

    void setOffset(int index, float x, float y);

    float offsetX(int index);

    float offsetY(int index);

    void squash(int index, float amount);

    int left();

    int top();

    int width();

    int height();

    float time();

    Random random();

    void sparks(float x, float y, int count, int primaryArgb, float speed);

    void smoke(float x, float y, int count);

    void shake(float intensity);

    void sound(SoundEvent sound, float volume, float pitch);
}
