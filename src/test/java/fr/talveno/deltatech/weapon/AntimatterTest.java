/*
 * Tests the antimatter cannon and the spacetime breach its round opens. The cannon refuses to fire
 * without a round, and when it fires it launches the round and pushes the player back. The round
 * opens a breach just before a wall or at the centre of a struck mob. Each breach pulls items,
 * takes in those with a chronal transform, hurts mobs and tears blocks loose, then gives the
 * transformed items back as it collapses, while the client camera rolls nearby. gunner places a
 * player facing the given yaw with rounds in slot 5.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.chronal.ChronalRegistry;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class AntimatterTest extends ModTest {

    private static ServerPlayer gunner(BlockPos at, float yaw, int rounds) {
        ServerPlayer player = player(level(), at);
        Arena.look(player, yaw, 0);
        if (rounds > 0) player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.ANTIMATTER_ROUND.get(), rounds));
        return player;
    }

    @Test
    void cannonNeedsARoundAndFiresItWithRecoil() {
        BlockPos base = area();
        ServerPlayer player = gunner(base, -90, 0);
        ItemStack cannon = new ItemStack(ModWeapons.ANTIMATTER_CANNON.get());
        Arena.coolDown(player, cannon.m_41720_());
        useItem(player, cannon);
        // Without a round the cannon only sends a message and sets no cooldown.
        assertEquals("message.deltatech.cannon.no_ammo", ((Component) player.messages.get(0)).getKey());
        assertFalse(player.m_36335_().m_41519_(ModWeapons.ANTIMATTER_CANNON.get()));

        player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.ANTIMATTER_ROUND.get()));
        Vec3 before = player.m_20184_();
        useItem(player, cannon);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        assertTrue(player.m_36335_().m_41519_(ModWeapons.ANTIMATTER_CANNON.get()));
        var rounds = Arena.near(level(), AntimatterRoundEntity.class, player.m_146892_(), 2);
        assertEquals(1, rounds.size());
        // Facing yaw -90, the round leaves along +X at 6 blocks per tick.
        assertEquals(6.0, rounds.get(0).m_20184_().f_82479_, 1e-6);
        Vec3 kick = player.m_20184_().m_82546_(before);
        // The kick is a tenth of the round's speed backward plus 0.1 upward, and the player's
        // rotation reads -6 after the shot.
        assertEquals(-0.6, kick.f_82479_, 1e-6);
        assertEquals(0.1, kick.f_82480_, 1e-6);
        assertEquals(-6.0F, player.m_146909_(), 1e-4);
        // Removed so the round does not fly on into later tests.
        rounds.get(0).m_146870_();
    }

    @Test
    void roundOpensABreachBeforeTheWallOrInsideTheMobItStrikes() {
        ServerLevel level = level();
        BlockPos wallShot = area(), mobShot = area();
        Arena.fill(level, wallShot.m_7918_(30, -2, -2), wallShot.m_7918_(30, 4, 2), Blocks.f_50543_);
        ServerPlayer player = gunner(wallShot, -90, 1);
        // The round leaves 0.1 below the eyes, so the breach keeps that height.
        double y = player.m_20188_() - 0.1;
        useItem(player, new ItemStack(ModWeapons.ANTIMATTER_CANNON.get()));
        // The breach opens 1.2 blocks before the wall face at x + 30, centred on the shot's line.
        Vec3 expected = new Vec3(wallShot.m_123341_() + 30 - 1.2, y, wallShot.m_123343_() + 0.5);
        // At 6 blocks per tick the round covers 30 blocks in about five ticks, within the ten
        // allowed.
        assertTrue(Arena.tickUntil(10, () -> !Arena.near(level, SpacetimeBreachEntity.class, expected, 3).isEmpty()) > 0);
        Vec3 centre = Arena.near(level, SpacetimeBreachEntity.class, expected, 3).get(0).center();
        assertEquals(0, centre.m_82554_(expected), 1e-6);

        // Yaw 0 faces +Z, so this mob stands 20 blocks straight ahead of the second shot.
        Mob mob = Arena.hostile(level, mobShot.m_123341_() + 0.5, mobShot.m_123342_() + 0.5, mobShot.m_123343_() + 20.5);
        Vec3 mobCentre = mob.m_20191_().m_82399_();
        player = gunner(mobShot, 0, 1);
        useItem(player, new ItemStack(ModWeapons.ANTIMATTER_CANNON.get()));
        assertTrue(Arena.tickUntil(10, () -> !Arena.near(level, SpacetimeBreachEntity.class, mobCentre, 3).isEmpty()) > 0);
        assertEquals(0, Arena.near(level, SpacetimeBreachEntity.class, mobCentre, 3).get(0).center().m_82554_(mobCentre), 1e-6);
    }

    @Test
    void breachPullsHurtsTearsBlocksUpAndGivesBackChronalItemsAsItCollapses() {
        ServerLevel level = level();
        BlockPos centre = area().m_7918_(0, 6, 0);
        Vec3 c = Vec3.m_82512_(centre);
        player(level, centre.m_7918_(0, 0, 40));
        // Iron fills 5 blocks cubed and the inner 3 blocks cubed is cleared, leaving a shell of
        // 125 - 27 = 98 blocks around the breach.
        Arena.fill(level, centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 2, 2), Blocks.f_50543_);
        Arena.fill(level, centre.m_7918_(-1, -1, -1), centre.m_7918_(1, 1, 1), Blocks.f_50016_);
        // The alloy lies one block to +Z of the centre and the dust one block to -Z, so a pull
        // moves the dust toward +Z.
        ItemEntity alloy = new ItemEntity(level, c.f_82479_, c.f_82480_ - 0.125, c.f_82481_ + 1.0, new ItemStack(ModItems.STELLAR_ALLOY_INGOT.get(), 4));
        ItemEntity dust = new ItemEntity(level, c.f_82479_, c.f_82480_ - 0.125, c.f_82481_ - 1.0, new ItemStack(Items.f_42451_));
        level.m_7967_(alloy);
        level.m_7967_(dust);
        Mob mob = Arena.hostile(level, c.f_82479_ + 1.2, c.f_82480_ - 0.9, c.f_82481_);
        SpacetimeBreachEntity breach = SpacetimeBreachEntity.open(level, c, null);
        level.m_7967_(breach);

        tick(1);
        assertTrue(alloy.m_213877_(), "an item with a chronal transform is taken in");
        assertFalse(dust.m_213877_());
        assertTrue(dust.m_20184_().f_82481_ > 0, "others are only pulled toward the mouth");
        // The mob at 20 health takes 3 on the first tick.
        assertEquals(17F, mob.m_21223_(), 1e-4);
        // By tick 19, blocks have left the shell and fly as falling blocks within 8 blocks.
        tick(18);
        int shell = 0;
        for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 2, 2))) {
            if (level.m_8055_(p).m_60713_(Blocks.f_50543_)) shell++;
        }
        assertTrue(shell < 98, "blocks are torn loose");
        assertFalse(Arena.near(level, FallingBlockEntity.class, c, 8).isEmpty());
        // On tick 20 the four alloys come back as four chronal alloy ingots at the centre, and no
        // falling block is left within 2.5.
        tick(1);
        var returned = Arena.near(level, ItemEntity.class, c, 1);
        assertEquals(1, returned.size());
        assertTrue(returned.get(0).m_32055_().m_150930_(ChronalRegistry.CHRONAL_ALLOY_INGOT.get()));
        assertEquals(4, returned.get(0).m_32055_().m_41613_());
        assertTrue(Arena.near(level, FallingBlockEntity.class, c, 2.5).isEmpty());
        // The breach is gone 16 ticks later.
        tick(16);
        assertTrue(breach.m_213877_());
    }

    @Test
    void aBreachNearThePlayerRollsTheCameraUntilItCloses() {
        ServerPlayer player = gunner(area(), 0, 0);
        Minecraft client = Host.client();
        // Waits for any roll left from an earlier breach to settle to zero.
        Arena.tickUntil(100, () -> client.frame().roll() == 0);
        // Opens the breach eight blocks straight ahead of the eyes along +Z.
        SpacetimeBreachEntity breach = SpacetimeBreachEntity.open(level(), player.m_146892_().m_82520_(0, 0, 8), null);
        level().m_7967_(breach);
        float roll = 0;
        for (int t = 0; t < 4; t++) {
            tick(1);
            roll = Math.max(roll, Math.abs(client.frame().roll()));
        }
        assertTrue(roll > 0.5F, "rolled " + roll);
        breach.m_146870_();
        tick(1);
        // One tick after the breach is removed, the roll is back to exactly zero.
        assertEquals(0F, client.frame().roll());
    }
}
