/*
 * Tests thrown tactical grenades and the stun they apply. The floor helper lays a block layer and
 * stands a player on it, throwDown makes that player throw one grenade straight down, and
 * mobFacing spawns a hostile mob turned toward the spot and targeting the player. Each test runs
 * ticks up to the fuse, checks that the grenade entity is gone, and reads the mobs' effects,
 * target, stun tag and health. A wall built between the grenade and one mob shows that the effects
 * need a clear line of sight. The last test calls TacticalEvents.stun directly.
 */
package fr.talveno.deltatech.tactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.weapon.Arena;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class GrenadeTest extends ModTest {

    /** An iron floor under base, and the player standing on it. */
    private static ServerPlayer floor(BlockPos base) {
        Arena.fill(level(), base.m_7918_(-9, -1, -9), base.m_7918_(9, -1, 9), Blocks.f_50543_);
        ServerPlayer player = player(level(), base);
        player.m_20256_(Vec3.f_82478_); // a throw adds the thrower's motion
        return player;
    }

    /** The player throws one grenade straight down at their feet. */
    private static GrenadeEntity throwDown(ServerPlayer player, Item grenade) {
        ServerLevel level = level();
        Arena.look(player, 0, 90);
        // Two in the stack so the throw can be seen to take exactly one, and the item must then be
        // on cooldown.
        ItemStack stack = new ItemStack(grenade, 2);
        useItem(player, stack);
        assertEquals(1, stack.m_41613_());
        assertTrue(player.m_36335_().m_41519_(grenade));
        // Takes the first grenade found within one block of the player right after the throw.
        return Arena.near(level, GrenadeEntity.class, player.m_146892_(), 1).get(0);
    }

    private static Mob mobFacing(BlockPos base, double dx, double dz, ServerPlayer target) {
        return mobFacing(base, dx, 0, dz, target);
    }

    private static Mob mobFacing(BlockPos base, double dx, double dy, double dz, ServerPlayer target) {
        Mob mob = Arena.hostile(level(), base.m_123341_() + 0.5 + dx, base.m_123342_() + dy, base.m_123343_() + 0.5 + dz);
        // Yaw from the offset: dx 7.9, dz 0 gives atan2(7.9, 0) = 90 degrees; dx 0, dz 8 gives
        // atan2(0, -8) = 180.
        mob.m_146922_((float) Math.toDegrees(Math.atan2(dx, -dz)));
        mob.m_6710_(target);
        return mob;
    }

    @Test
    void thrownFlashbangBlindsSlowsAndStunsTheMobsThatSeeIt() {
        BlockPos base = area();
        ServerPlayer player = floor(base);
        // eyes level with the grenade lying on the floor, about 8 blocks away
        Mob facing = mobFacing(base, 7.9, -1.23, 0, player);
        // A wall at x - 4, from z - 2 to z + 2 and four high, stands between the grenade and the
        // mob on the negative side.
        Arena.fill(level(), base.m_7918_(-4, 0, -2), base.m_7918_(-4, 3, 2), Blocks.f_50543_);
        Mob hidden = mobFacing(base, -7.9, -1.23, 0, player);
        GrenadeEntity flash = throwDown(player, TacticalWeapons.FLASHBANG.get());
        // Still present after 29 ticks and gone on the 30th: a 30-tick fuse.
        tick(29);
        assertFalse(flash.m_213877_());
        tick(1);
        assertTrue(flash.m_213877_());
        int blind = facing.m_21124_(MobEffects.f_19610_).m_19557_();
        // The thrown grenade does not land exactly on base, so the distance is only about 8; hence
        // the range 68 to 73.
        assertTrue(blind >= 68 && blind <= 73, "about 140 x (1 - 8/16)");
        MobEffectInstance slow = facing.m_21124_(MobEffects.f_19597_);
        // Slowness lasts as long as blindness at amplifier 3, the stun tag holds half the
        // blindness ticks, and the mob's target is cleared.
        assertEquals(blind, slow.m_19557_());
        assertEquals(3, slow.m_19564_());
        assertEquals(blind / 2, facing.getPersistentData().m_128451_(TacticalEvents.STUN_TAG));
        assertNull(facing.m_5448_());
        assertFalse(hidden.m_21023_(MobEffects.f_19610_));
        assertEquals(player, hidden.m_5448_());
        assertEquals(1, player.m_21124_(MobEffects.f_19597_).m_19564_(), "the thrower is only slowed");
        // Runs out the thrower's slowness before the test ends.
        tick(player.m_21124_(MobEffects.f_19597_).m_19557_());
    }

    @Test
    void flashStrengthFollowsFacingAndDistance() {
        ServerLevel level = level();
        BlockPos base = area();
        ServerPlayer player = player(level, base.m_7918_(0, 0, -30));
        // Placed by hand at the block centre with no motion, so each mob is exactly 8 blocks from
        // it.
        GrenadeEntity flash = new GrenadeEntity(level, player, new ItemStack(TacticalWeapons.FLASHBANG.get()), false);
        flash.m_6034_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5);
        flash.m_20256_(Vec3.f_82478_);
        flash.m_20242_(true);
        // Works out to 0.2 - 1.53, about -1.33, used as each mob's height offset.
        double eyeToFeet = 0.2 - 1.8F * 0.85F;
        Mob facing = mobFacing(base, 8, eyeToFeet, 0, player);
        Mob away = mobFacing(base, 0, eyeToFeet, 8, player);
        // Replaces the 180 degrees mobFacing gave for dz 8 with 0.
        away.m_146922_(0);
        level.m_7967_(flash);
        tick(30);
        // Facing at 8 blocks: 140 x (1 - 8/16) = 70 ticks of blindness and slowness, and 70 / 2 =
        // 35 stun ticks.
        assertEquals(70, facing.m_21124_(MobEffects.f_19610_).m_19557_());
        assertEquals(70, facing.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(35, facing.getPersistentData().m_128451_(TacticalEvents.STUN_TAG));
        assertEquals(30, away.m_21124_(MobEffects.f_19610_).m_19557_(), "60 x (1 - 8/16) when not facing it");
    }

    @Test
    void fragGrenadeHurtsOnlyWhatItCanSee() {
        BlockPos base = area();
        ServerPlayer player = floor(base);
        // The flag on the player's abilities is set for this test and cleared in finally, so a
        // failing assertion still restores it.
        player.m_150110_().f_35934_ = true;
        try {
            Mob seen = mobFacing(base, 6, 0, player);
            Arena.fill(level(), base.m_7918_(-3, 0, -2), base.m_7918_(-3, 3, 2), Blocks.f_50543_);
            Mob hidden = mobFacing(base, -6, 0, player);
            GrenadeEntity frag = throwDown(player, TacticalWeapons.FRAG_GRENADE.get());
            // The frag's fuse is 60 ticks, twice the flashbang's.
            tick(59);
            assertFalse(frag.m_213877_());
            tick(1);
            assertTrue(frag.m_213877_());
            // Only the mob with a clear view loses health; the one behind the wall keeps all 20.
            assertTrue(seen.m_21223_() < 20F);
            assertEquals(20F, hidden.m_21223_());
        } finally {
            player.m_150110_().f_35934_ = false;
        }
    }

    @Test
    void smokeGrenadeLeavesACloudThatBlindsAndBreaksAggro() {
        BlockPos base = area();
        ServerPlayer player = floor(base);
        Mob mob = mobFacing(base, 3, 0, player);
        GrenadeEntity smoke = throwDown(player, TacticalWeapons.SMOKE_GRENADE.get());
        player(level(), base.m_7918_(0, 0, 20));
        // The smoke grenade bursts by tick 30 and leaves a cloud where it lay.
        tick(30);
        assertTrue(smoke.m_213877_());
        SmokeCloudEntity cloud = Arena.near(level(), SmokeCloudEntity.class, smoke.m_20182_(), 1).get(0);
        // The cloud grows: at age 10 it does not yet reach the mob 3 blocks away, at age 20 it
        // does and gives 30 ticks of blindness.
        tick(10);
        assertFalse(mob.m_21023_(MobEffects.f_19610_), "at first the cloud is too small to reach it");
        tick(10);
        assertEquals(20, cloud.f_19797_);
        assertEquals(30, mob.m_21124_(MobEffects.f_19610_).m_19557_());
        assertNull(mob.m_5448_());
        // The cloud has already lived 20 ticks, so LIFE - 20 more ends it.
        tick(SmokeCloudEntity.LIFE - 20);
        assertTrue(cloud.m_213877_());
    }

    @Test
    void stunFreezesAMobForItsTicksAndKeepsTheLongerOfTwo() {
        Mob mob = Arena.hostile(level(), area().m_123341_() + 0.5, 64, 0.5);
        TacticalEvents.stun(mob, 3);
        // The second, shorter stun of 2 does not replace the first of 3.
        TacticalEvents.stun(mob, 2);
        for (int t = 0; t < 2; t++) {
            // Each stunned tick wipes the motion and target set just before it: no horizontal
            // speed, no upward speed and no target.
            mob.m_20334_(0.5, 0.2, 0.5);
            mob.m_6710_(Host.player());
            tick(1);
            assertEquals(0, mob.m_20184_().f_82479_);
            assertTrue(mob.m_20184_().f_82480_ <= 0);
            assertNull(mob.m_5448_());
        }
        // On the third tick the stun tag is removed but the motion is left alone, so this push
        // survives.
        mob.m_20334_(0.5, 0, 0);
        tick(1);
        assertFalse(mob.getPersistentData().m_128441_(TacticalEvents.STUN_TAG));
        assertTrue(mob.m_20184_().f_82479_ > 0, "the third tick only lifts the stun");
    }
}
