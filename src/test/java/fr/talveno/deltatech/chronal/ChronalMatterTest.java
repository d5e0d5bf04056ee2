/*
 * Checks chronal matter in a live server level. A singularity spawned at a block centre ten above
 * the test area must, in one tick, destroy a loose item in its core, take 4 health from a mob
 * there and pull a mob 20 blocks east toward it. It must then live exactly LIFE + 24 ticks. A
 * spacetime breach must hand dropped mod items back as their chronal counterparts with the same
 * counts. The helpers drop and mob spawn the entities that the singularity and the breach act on.
 */
package fr.talveno.deltatech.chronal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.weapon.SpacetimeBreachEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ChronalMatterTest extends ModTest {

    /**
     * Spawns the stack at the exact point given, so in both tests it starts at the centre of the
     * singularity or breach.
     */
    private static ItemEntity drop(Vec3 at, Item item, int count) {
        ItemEntity entity = new ItemEntity(level(), at.f_82479_, at.f_82480_, at.f_82481_, new ItemStack(item, count));
        level().m_7967_(entity);
        return entity;
    }

    /**
     * Places the mob 0.9 below the given point; the core test counts on a mob placed from the
     * centre this way being inside the core.
     */
    private static Mob mob(Vec3 centre) {
        Mob mob = EntityType.f_20551_.m_20615_(level());
        mob.m_6034_(centre.f_82479_, centre.f_82480_ - 0.9, centre.f_82481_);
        level().m_7967_(mob);
        return mob;
    }

    @Test
    void theSingularityEatsLooseItemsHurtsItsCorePullsTheRestAndEndsAfterItsLife() {
        // The centre of the block ten above the test area.
        Vec3 c = Vec3.m_82512_(area().m_6630_(10));
        ChronalSingularityEntity singularity = ChronalSingularityEntity.create(level(), c);
        level().m_7967_(singularity);
        ItemEntity item = drop(c, Items.f_42102_, 1);
        Mob inCore = mob(c);
        // Offset along +x, so being pulled toward the centre shows as a negative x velocity.
        Mob outside = mob(c.m_82520_(20, 0, 0));
        float health = inCore.m_21223_();
        tick(1);
        assertFalse(item.m_6084_(), "a loose item in the core is destroyed");
        // One tick in the core costs exactly 4 health, within 1e-4.
        assertEquals(health - 4f, inCore.m_21223_(), 1e-4);
        assertTrue(outside.m_20184_().f_82479_ < 0, "an entity 20 blocks out is pulled toward the centre");
        // size is pinned at 1.45 for the argument 100, within 1e-5.
        assertEquals(1.45f, ChronalSingularityEntity.size(100), 1e-5);
        // Both mobs are removed, so only the singularity's own lifetime decides the ticks below.
        inCore.m_146870_();
        outside.m_146870_();
        // With the first tick this makes LIFE + 24 ticks, and the singularity is still alive; the
        // next tick removes it, so its whole span, collapse included, ends at exactly LIFE + 25.
        tick(ChronalSingularityEntity.LIFE + 23);
        assertTrue(singularity.m_6084_());
        tick(1);
        assertFalse(singularity.m_6084_(), "gone once the collapse explosions are over");
    }

    @Test
    void aSpacetimeBreachGivesItemsBackInTheirChronalForms() {
        Vec3 c = Vec3.m_82512_(area().m_6630_(5));
        level().m_7967_(SpacetimeBreachEntity.open(level(), c, null));
        drop(c, ModItems.STELLAR_ALLOY_INGOT.get(), 3);
        drop(c, ModItems.RESONANT_CRYSTAL.get(), 1);
        drop(c, ModItems.QUANTUM_CIRCUIT.get(), 2);
        // OPEN + 1 ticks, counted from the breach opening.
        tick(SpacetimeBreachEntity.OPEN + 1);
        Map<Item, Integer> found = new HashMap<>();
        // Sums live stacks within 16 blocks by item, so split or merged stacks still compare by
        // total count and removed originals are left out.
        for (ItemEntity e : level().m_45976_(ItemEntity.class, new AABB(c, c).m_82400_(16))) {
            if (e.m_6084_()) found.merge(e.m_32055_().m_41720_(), e.m_32055_().m_41613_(), Integer::sum);
        }
        // Map equality also fails if any original item or any other item is left over.
        assertEquals(Map.of(ChronalRegistry.CHRONAL_ALLOY_INGOT.get(), 3, ChronalRegistry.DISPLACED_CRYSTAL.get(), 1,
                ChronalRegistry.CHRONAL_CIRCUIT.get(), 2), found);
    }
}
