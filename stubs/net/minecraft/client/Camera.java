// Stand-in for Minecraft's Camera: the view position and rotation (degrees).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;
    private final float xRot;
    private final float yRot;

    /**
     * Fixed at construction, whereas Minecraft's Camera sets these each frame.
     */
    public Camera(Vec3 position, float xRot, float yRot) {
        this.position = position;
        this.xRot = xRot;
        this.yRot = yRot;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }
}
