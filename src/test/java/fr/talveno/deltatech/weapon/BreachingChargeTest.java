/*
 * Checks the breaching charge by placing it and ticking the level, then reading the health of
 * hovering mobs to see when the jet fires and how hard it hits. The set helper places one charge
 * from a fresh stack of two on a host block's EAST face and returns the entity spawned there. The
 * first test has an open space behind the host, the second a solid row behind it and a second host
 * block that gets removed. Timings are counted in ticks from the moment of placing.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class BreachingChargeTest extends ModTest {

    /**
     * Uses a new stack of two on the host's EAST face and checks m_41613_ drops to 1. It returns
     * the first BreachingChargeEntity within one block of the host's centre, so get(0) throws if
     * nothing was spawned there.
     */
    private static BreachingChargeEntity set(ServerPlayer player, BlockPos host) {
        ItemStack charges = new ItemStack(ModWeapons.BREACHING_CHARGE.get(), 2);
        use(player, host, Direction.EAST, charges);
        assertEquals(1, charges.m_41613_());
        return Arena.near(level(), BreachingChargeEntity.class, Vec3.m_82512_(host), 1).get(0);
    }

    @Test
    void burnsThroughItsHostIntoTheOpeningBehind() {
        ServerLevel level = level();
        BlockPos host = area();
        place(level, host, Blocks.f_50543_);
        ServerPlayer player = player(level, host.m_7918_(2, 0, 6));
        // The mob hovers on the side opposite the EAST face, so it can only be reached through the
        // host block.
        Mob behind = Arena.hostile(level, host.m_123341_() - 3.5, host.m_123342_(), host.m_123343_() + 0.5);
        BreachingChargeEntity charge = set(player, host);
        assertEquals(Direction.EAST, charge.face());
        // The expected position is the host's m_123341_ plus 1 (its east face) plus a 0.02 gap,
        // which puts the charge just outside the block.
        assertEquals(host.m_123341_() + 1.02, charge.m_20185_(), 1e-9);

        // The fuse runs out on the 101st tick after placing: at 100 ticks the mob is still
        // untouched, and one tick later it has lost exactly 6.
        tick(100);
        assertEquals(20.0F, behind.m_21223_(), "the flash itself reaches nothing behind the wall");
        tick(1);
        assertEquals(14.0F, behind.m_21223_(), 1e-4, "a jet through the wall burns for 6");
        assertTrue(behind.m_20094_() >= 159, "and sets 8 s of fire");
        // The blast tick counts as the first of the 44, so 1 + 43 ticks reach the end of the jet.
        tick(43);
        assertTrue(charge.m_213877_(), "the jet dies out 44 ticks after the blast");
    }

    @Test
    void firesWeakOutOfItsFaceWhenNoOpeningIsBehindAndDropsWhenItsHostGoes() {
        ServerLevel level = level();
        BlockPos host = area(), lost = area();
        // Seven blocks in a row, ending at host, leave no opening behind the host for the jet to
        // pass into.
        Arena.fill(level, host.m_7918_(-6, 0, 0), host, Blocks.f_50543_);
        place(level, lost, Blocks.f_50543_);
        ServerPlayer player = player(level, host.m_7918_(2, 0, 6));
        Mob front = Arena.hostile(level, host.m_123341_() + 4.0, host.m_123342_(), host.m_123343_() + 0.5);
        set(player, host);
        BreachingChargeEntity dropped = set(player, lost);
        tick(50);
        // The second host is removed halfway through its fuse, 50 ticks after both charges were
        // placed.
        level.m_46961_(lost, false);
        tick(1);
        assertTrue(dropped.m_213877_());
        var items = Arena.near(level, ItemEntity.class, Vec3.m_82512_(lost), 2);
        assertEquals(1, items.size());
        assertTrue(items.get(0).m_32055_().m_150930_(ModWeapons.BREACHING_CHARGE.get()));

        // 50 + 50 + 1 ticks have passed since placing, so this is the tick right after the 101st,
        // when the first charge has fired.
        tick(50);
        assertEquals(17.0F, front.m_21223_(), 1e-4, "a blocked jet burns for 3");
        // beepPeriod gets shorter as its argument grows: 14 gives 18, 57 gives 14 and 100 gives 2.
        assertEquals(18, BreachingChargeEntity.beepPeriod(14), "beeps speed up from 18 ticks apart");
        assertEquals(14, BreachingChargeEntity.beepPeriod(57));
        assertEquals(2, BreachingChargeEntity.beepPeriod(100));
    }
}
