// Stand-in for Minecraft's PathNavigation: a mob's current path (no pathfinding here; a path is only a goal point).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private Vec3 goal;

    public void m_26573_() {
        goal = null;
    }
}
