// Stand-in for Minecraft's ProjectileUtil: finds the first entity a moving projectile would hit.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** getEntityHitResult with the usual 0.3 margin around each entity's box. */
    public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter) {
        return m_150175_(level, projectile, from, to, box, filter, 0.3F);
    }

    /**
     * getEntityHitResult: among the entities in the search box that pass the filter, the one whose box
     * (grown by inflate) the segment from-to enters first; a segment starting inside a box does not hit it.
     * Null if none.
     */
    public static EntityHitResult m_150175_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box,
            Predicate<Entity> filter, float inflate) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            AABB target = e.m_20191_().m_82400_(inflate);
            Vec3 at = target.m_82371_(from, to).orElse(null);
            if (at == null) continue;
            double d = from.m_82557_(at);
            if (d < bestDist) {
                bestDist = d;
                best = e;
                bestAt = at;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }
}
