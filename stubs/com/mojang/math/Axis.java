// Stand-in for Mojang's Axis: rotations about the positive X, Y and Z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Positive X. */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** Positive Y. */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** Positive Z. */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** rotation: radians. */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}
