// Stand-in for Minecraft's RandomSource: a seeded, deterministic random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create: a source seeded with the given seed. */
    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public boolean m_188499_() { return r.nextBoolean(); }
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public int m_188502_() { return r.nextInt(); }
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public long m_188505_() { return r.nextLong(); }
            @Override public double m_188583_() { return r.nextGaussian(); }
        };
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188502_();

    /** nextInt(bound): 0 (inclusive) to bound (exclusive). */
    int m_188503_(int bound);

    long m_188505_();

    double m_188583_();
}
