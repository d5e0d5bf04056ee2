/*
 * Runs the hunter drone through its states by reading DroneEntity.state() and target() as the
 * level ticks. The first test throws a drone from the item toward a patch of ground with a mob
 * twelve blocks off. It logs each state change until the drone is removed. The second spawns a
 * drone already deployed, with a mob behind a wall it cannot see. It checks the drone stays in
 * HUNTING with no target for IDLE_LIMIT ticks and then removes itself.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DroneTest extends ModTest {

    @Test
    void thrownDroneLandsDeploysHuntsTheMobAndDivesOntoIt() {
        ServerLevel level = level();
        BlockPos base = area();
        // A 5 by 5 patch under base gives the thrown drone ground to land on before it deploys.
        Arena.fill(level, base.m_7918_(-2, -1, -2), base.m_7918_(2, -1, 2), Blocks.f_50543_);
        Mob mob = Arena.hostile(level, base.m_123341_() + 12.5, base.m_123342_() + 1, base.m_123343_() + 0.5);
        ServerPlayer player = player(level, base);
        Arena.look(player, 0, 90);
        ItemStack drones = new ItemStack(ModWeapons.HUNTER_DRONE.get(), 2);
        useItem(player, drones);
        assertEquals(1, drones.m_41613_());
        // The drone is looked up within 2 of the player's eye position right after the throw;
        // get(0) fails if nothing spawned there.
        DroneEntity drone = Arena.near(level, DroneEntity.class, player.m_146892_(), 2).get(0);
        assertEquals(DroneEntity.THROWN, drone.state());

        // The log starts at THROWN, and a state is added only when it differs from the last entry.
        // The result is the order of distinct states with no repeats. The flag is a one-element
        // array so the lambda can set it. It latches true, because the target may be cleared again
        // once the drone has dived.
        List<Integer> states = new ArrayList<>(List.of(DroneEntity.THROWN));
        boolean[] locked = {false};
        Arena.tickUntil(300, () -> {
            if (drone.state() != states.get(states.size() - 1)) states.add(drone.state());
            if (drone.target() == mob) locked[0] = true;
            return drone.m_213877_();
        });
        // The list must match exactly, so a skipped, extra or reordered state fails the test.
        assertEquals(List.of(DroneEntity.THROWN, DroneEntity.DEPLOYING, DroneEntity.HUNTING, DroneEntity.DIVING), states);
        assertTrue(locked[0]);
        assertTrue(drone.m_213877_());
        assertTrue(mob.m_21223_() < 20F, "the dive ends in a blast on the mob");
    }

    @Test
    void deployedDroneIgnoresMobsOutOfSightAndBlowsUpAfterIdling() {
        ServerLevel level = level();
        BlockPos base = area();
        player(level, base.m_7918_(0, 0, -30));
        // This slab of f_50543_ stands between the drone at base and the mob 8.5 blocks beyond it.
        Arena.fill(level, base.m_7918_(4, -3, -3), base.m_7918_(4, 6, 3), Blocks.f_50543_);
        Mob hidden = Arena.hostile(level, base.m_123341_() + 8.5, base.m_123342_(), base.m_123343_() + 0.5);
        DroneEntity drone = DroneEntity.deployed(level, Vec3.m_82512_(base), null);
        level.m_7967_(drone);
        tick(DroneEntity.DEPLOY_TIME);
        assertEquals(DroneEntity.HUNTING, drone.state());
        // After DEPLOY_TIME plus IDLE_LIMIT ticks the drone still has no target and is still
        // hunting. One more tick is what removes it.
        tick(DroneEntity.IDLE_LIMIT);
        assertNull(drone.target());
        assertEquals(DroneEntity.HUNTING, drone.state());
        tick(1);
        assertTrue(drone.m_213877_(), "601 ticks without a target");
        // The hidden mob is unharmed, so removing the drone did no damage through the wall.
        assertEquals(20F, hidden.m_21223_());
    }
}
