// Stand-in for Minecraft's PathNavigation: a mob's current path (no pathfinding here; a path is only a goal point).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 goal;

    /** moveTo: sets the point the mob is heading for. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        return true;
    }

    public void m_26573_() {
        goal = null;
    }

    public boolean m_26571_() {
        return goal == null;
    }
}
