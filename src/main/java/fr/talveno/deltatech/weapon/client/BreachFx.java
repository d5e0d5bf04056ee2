package fr.talveno.deltatech.weapon.client;

import net.minecraft.util.Mth;

/** Shared timing of every breach effect - renderer and distortion stay in sync. */
public final class BreachFx {
    /**
     * OPEN is the tick at which the breach opens. From AFTER to OPEN the core shrinks.
     */
    public static final float OPEN = 20.0f;
    public static final float AFTER = 16.0f;
    /** World radius of the distortion around a breach. */
    public static final float WORLD_RADIUS = 3.2f;

    private BreachFx() {
    }

    /** Ease-out cubic over x in [0,1]: fast start, organic settle. */
    private static float ease(float x) {
        x = Mth.m_14036_(x, 0.0f, 1.0f);
        return 1.0f - (1.0f - x) * (1.0f - x) * (1.0f - x);
    }

    /**
     * Singularity blossom, eased and breathing, shrinking over the last ticks
     * before the breach opens.
     */
    public static float core(float age) {
        if (age >= OPEN) {
            return 0.0f;
        }
        // The core reaches full size by age 4.
        float size = ease(age / 4.0f);
        if (age > AFTER) {
            // The shrink is linear: at age 18 the size is scaled by 0.625, and just before OPEN by
            // about 0.25. From OPEN on it is 0.
            size *= 0.25f + 0.75f * (OPEN - age) / 4.0f;
        }
        return size * (1.0f + 0.06f * (float) Math.sin(age * 1.7f));
    }

    /** Shader strength envelope: snap-pinch, eased decay, charge swell, dissipation. */
    public static float strength(float age) {
        // Envelope stages: ramp to 1.6 by 4, ease down to 0.75 by 8, oscillate around 0.75 until
        // 17, swell to 1.9 at OPEN, then cubic decay to 0 at OPEN+16. For example, age 28 gives
        // 1.9 * 0.5^3 ≈ 0.24.
        if (age < 4.0f) {
            return 1.6f * age / 4.0f;
        }
        if (age < 8.0f) {
            return Mth.m_14179_((age - 4.0f) / 4.0f, 1.6f, 0.75f);
        }
        if (age < 17.0f) {
            return 0.75f + 0.12f * (float) Math.sin(age * 0.9f);
        }
        if (age < OPEN) {
            return Mth.m_14179_((age - 17.0f) / 3.0f, 0.8f, 1.9f);
        }
        float w = Mth.m_14036_((age - OPEN) / 16.0f, 0.0f, 1.0f);
        float k = 1.0f - w;
        return 1.9f * k * k * k;
    }

    /** Snap-wave radius (0 centre to 1 world edge), or a negative value when hidden. */
    public static float wave(float age) {
        // Between 7 and OPEN the value is -1, which consumers treat as "no ripple" (see the wave
        // >= 0 test in BreachDistortion).
        if (age < 7.0f) {
            return age / 7.0f;
        }
        if (age >= OPEN) {
            return Mth.m_14036_((age - OPEN) / 16.0f, 0.0f, 1.0f);
        }
        return -1.0f;
    }

    /** Wave intensity envelope. */
    public static float waveAmp(float age) {
        // Outside the two ripple windows the amplitude is 0, matching the -1 from wave().
        if (age < 7.0f) {
            return 0.7f * (1.0f - age / 7.0f);
        }
        if (age >= OPEN) {
            return 1.4f * (1.0f - Mth.m_14036_((age - OPEN) / 16.0f, 0.0f, 1.0f));
        }
        return 0.0f;
    }
}
