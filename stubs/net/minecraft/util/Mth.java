// Stand-in for Minecraft's Mth: small math helpers (clamps, lerps, ceil).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int m_14045_(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static int m_14167_(float v) {
        return (int) Math.ceil(v);
    }

    /** lerp: a + delta * (b - a). */
    public static float m_14179_(float delta, float a, float b) {
        return a + delta * (b - a);
    }

    /** rotLerp: lerp between two angles in degrees the short way round the 360 wrap. */
    public static float m_14189_(float delta, float a, float b) {
        float diff = (b - a) % 360.0f;
        if (diff >= 180.0f) diff -= 360.0f;
        if (diff < -180.0f) diff += 360.0f;
        return a + delta * diff;
    }
}
