/*
 * Tests the seeker missile weapons through their items and entities. The seeker launcher is marked
 * by a sneak-use and then fired, and its mark lives in the stack's tag as TX, TY, TZ and Dim. The
 * swarm launcher fires micro missiles while in use. Missiles are also spawned directly with
 * SeekerMissileEntity.launchFrom into hollow cubes, to compare how they break two block types.
 * Fragment and flame-glob entities are spawned alone to check damage, knockback and fire at set
 * distances. Counts of spawned entities come from Arena.near around known points, and ammunition
 * lives in inventory slot 5.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.weapon.client.MissileSound;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class MissileTest extends ModTest {

    /** The player at base looking along +Z at an iron wall ten blocks ahead; its aim point is 0.6 off the wall. */
    private static ServerPlayer facingWall(BlockPos base) {
        // The wall spans five blocks across and four up at offset 10, so a level look from base
        // hits it straight ahead.
        Arena.fill(level(), base.m_7918_(-2, 0, 10), base.m_7918_(2, 3, 10), Blocks.f_50543_);
        ServerPlayer player = player(level(), base);
        player.m_5184_();
        Arena.look(player, 0, 0);
        return player;
    }

    @Test
    void launcherMarksABlockAndFiresASeekerThatBurstsIntoFlameGlobsThere() {
        ServerLevel level = level();
        BlockPos base = area();
        ServerPlayer player = facingWall(base);
        ItemStack launcher = new ItemStack(ModWeapons.SEEKER_LAUNCHER.get());
        // The launcher is used while sneaking to take a mark. The eye height is read before
        // sneaking is turned off, so it matches the height the mark was taken from.
        player.m_20260_(true);
        useItem(player, launcher);
        double eyeY = player.m_20188_();
        player.m_20260_(false);
        CompoundTag mark = launcher.m_41783_();
        assertEquals(base.m_123341_() + 0.5, mark.m_128459_("TX"), 1e-9);
        assertEquals(eyeY, mark.m_128459_("TY"), 1e-9);
        assertEquals(base.m_123343_() + 9.4, mark.m_128459_("TZ"), 1e-9);
        assertEquals("minecraft:overworld", mark.m_128461_("Dim"));
        assertTrue(launcher.m_41720_().m_5812_(launcher), "a marked launcher glints");

        // Two missiles go into slot 5; firing must take exactly one and put the launcher on
        // cooldown.
        player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.SEEKER_MISSILE.get(), 2));
        useItem(player, launcher);
        assertEquals(1, player.m_150109_().m_8020_(5).m_41613_());
        assertTrue(player.m_36335_().m_41519_(ModWeapons.SEEKER_LAUNCHER.get()));
        var missiles = Arena.near(level, SeekerMissileEntity.class, player.m_146892_(), 3);
        assertEquals(1, missiles.size());

        // The target is read back from the launcher's tag. The missile must be removed within 45
        // ticks, and exactly GLOBS flame globs must then lie within 2 of the target.
        Vec3 target = SeekerLauncherItem.target(launcher, level);
        assertTrue(Arena.tickUntil(45, () -> missiles.get(0).m_213877_()) > 0);
        var globs = Arena.near(level, FlameGlobEntity.class, target, 2);
        assertEquals(SeekerMissileEntity.GLOBS, globs.size());
        globs.forEach(FlameGlobEntity::m_146870_);

        // Sneak-using while looking at pitch -90 removes TX from the tag, and the player is sent
        // the cleared message.
        player.m_20260_(true);
        Arena.look(player, 0, -90);
        useItem(player, launcher);
        player.m_20260_(false);
        assertFalse(launcher.m_41783_().m_128441_("TX"), "sneaking at the sky clears the mark");
        assertEquals("message.deltatech.launcher.cleared", ((Component) player.messages.get(player.messages.size() - 1)).getKey());
    }

    @Test
    void launcherWithoutMissilesRefusesAndAMarkFromAnotherDimensionIsIgnored() {
        BlockPos base = area();
        ServerPlayer player = facingWall(base);
        ItemStack launcher = new ItemStack(ModWeapons.SEEKER_LAUNCHER.get());
        // The cooldown left by the earlier test is waited out first, so the refusal below can only
        // come from the missing ammunition.
        Arena.coolDown(player, launcher.m_41720_());
        useItem(player, launcher);
        assertEquals("message.deltatech.launcher.no_ammo", ((Component) player.messages.get(0)).getKey());
        assertFalse(player.m_36335_().m_41519_(ModWeapons.SEEKER_LAUNCHER.get()));
        assertTrue(Arena.near(level(), SeekerMissileEntity.class, player.m_146892_(), 3).isEmpty());

        // A tag holding only TX and a Dim other than the level's gives a null target.
        launcher.m_41784_().m_128347_("TX", 1);
        launcher.m_41784_().m_128359_("Dim", "minecraft:the_nether");
        assertEquals(null, SeekerLauncherItem.target(launcher, level()));
    }

    /** A missile fired from 12 blocks at the centre of a hollow 7-block cube of the given block. */
    private static SeekerMissileEntity intoShell(BlockPos centre, Block block) {
        ServerLevel level = level();
        Arena.fill(level, centre.m_7918_(-3, -3, -3), centre.m_7918_(3, 3, 3), block);
        Arena.fill(level, centre.m_7918_(-2, -2, -2), centre.m_7918_(2, 2, 2), Blocks.f_50016_);
        Vec3 c = Vec3.m_82512_(centre);
        SeekerMissileEntity missile = SeekerMissileEntity.launchFrom(level, c.m_82520_(-12, 0, 0), new Vec3(1, 0, 0), c, false, null);
        level.m_7967_(missile);
        return missile;
    }

    /**
     * Counts the given block over the whole 7-block cube, so an untouched shell from intoShell
     * counts 218.
     */
    private static int remaining(BlockPos centre, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.m_121940_(centre.m_7918_(-3, -3, -3), centre.m_7918_(3, 3, 3))) {
            if (level().m_8055_(p).m_60713_(block)) n++;
        }
        return n;
    }

    /**
     * Counts the MissileSound entries in the client sound manager's playing() list.
     */
    private static long loopSounds() {
        return Host.client().m_91106_().playing().stream().filter(MissileSound.class::isInstance).count();
    }

    @Test
    void aSeekerInFlightPlaysItsLoopSoundUntilItIsGone() {
        BlockPos base = area();
        player(level(), base.m_7918_(0, 0, 20));
        Vec3 from = Vec3.m_82512_(base);
        SeekerMissileEntity missile = SeekerMissileEntity.launchFrom(level(), from, new Vec3(1, 0, 0), from.m_82520_(12, 0, 0), false, null);
        level().m_7967_(missile);
        // The count is taken before the tick, so sounds still playing from other tests do not
        // affect the check.
        long before = loopSounds();
        tick(1);
        assertEquals(before + 1, loopSounds());
        assertTrue(Arena.tickUntil(45, missile::m_213877_) > 0);
        assertEquals(before, loopSounds());
    }

    @Test
    void seekersBurnThroughWeakWallsButNotObsidian() {
        BlockPos iron = area(), obsidian = area();
        player(level(), obsidian.m_7918_(0, 0, 40));
        SeekerMissileEntity weak = intoShell(iron, Blocks.f_50543_);
        SeekerMissileEntity hard = intoShell(obsidian, Blocks.f_50080_);
        Arena.tickUntil(45, () -> weak.m_213877_() && hard.m_213877_());
        assertTrue(weak.m_213877_() && hard.m_213877_(), "both end within their 40-tick life");
        // Some of the f_50543_ shell is gone, while all 218 f_50080_ blocks remain.
        assertTrue(remaining(iron, Blocks.f_50543_) < 218);
        assertEquals(218, remaining(obsidian, Blocks.f_50080_));
    }

    @Test
    void swarmLauncherFiresAMicroMissileEveryOtherTickUntilDryAndEachSplitsIntoFragments() {
        ServerLevel level = level();
        BlockPos base = area();
        ServerPlayer player = facingWall(base);
        player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.MICRO_MISSILE.get(), 3));
        ItemStack swarm = new ItemStack(ModWeapons.SWARM_LAUNCHER.get());
        useItem(player, swarm);
        assertTrue(player.m_6117_());
        // fired[t] is how many of the three missiles slot 5 has lost after t + 1 ticks. The values
        // 1, 1, 2 and then 3 at index 4 put the shots on ticks 1, 3 and 5. The first missile is
        // taken on the first tick, within 4 of the eye.
        int[] fired = new int[7];
        SeekerMissileEntity first = null;
        for (int t = 0; t < 7; t++) {
            tick(1);
            fired[t] = 3 - player.m_150109_().m_8020_(5).m_41613_();
            if (t == 0) first = Arena.near(level, SeekerMissileEntity.class, player.m_146892_(), 4).get(0);
        }
        assertEquals(1, fired[0]);
        assertEquals(1, fired[1]);
        assertEquals(2, fired[2]);
        assertEquals(3, fired[4]);
        assertFalse(player.m_6117_(), "the use stops when the ammunition runs out");
        assertTrue(first.isMicro());
        SeekerMissileEntity micro = first;
        // The micro missile may already be gone by now; otherwise it gets up to 40 more ticks.
        assertTrue(micro.m_213877_() || Arena.tickUntil(40, micro::m_213877_) > 0);
        assertTrue(Arena.near(level, MissileFragmentEntity.class, player.m_146892_(), 20).size() >= SeekerMissileEntity.FRAGMENTS);

        // With slot 5 empty, a fresh use does not start and the swarm no_ammo message is sent.
        useItem(player, swarm);
        assertFalse(player.m_6117_());
        assertEquals("message.deltatech.swarm.no_ammo", ((Component) player.messages.get(player.messages.size() - 1)).getKey());
    }

    @Test
    void fragmentBlastFallsOffWithDistance() {
        ServerLevel level = level();
        BlockPos b = area();
        place(level, b, Blocks.f_50543_);
        // The three mobs sit 0.3 above the block's lower corner height: 1.2 along x on one side,
        // 2.6 along x on the other, and 3.0 along z. The fragment starts 1.5 above that corner
        // height, moving straight down.
        double x = b.m_123341_() + 0.5, y = b.m_123342_() + 0.3, z = b.m_123343_() + 0.5;
        Mob near = Arena.hostile(level, x + 1.2, y, z);
        Mob edge = Arena.hostile(level, x - 2.6, y, z);
        Mob out = Arena.hostile(level, x, y, z + 3.0);
        level.m_7967_(MissileFragmentEntity.create(level, new Vec3(x, b.m_123342_() + 1.5, z), new Vec3(0, -1, 0), null));
        tick(1);
        // One tick later the near mob has lost 4.75 and been pushed 0.225 along x and 0.06 up, and
        // the edge mob has lost 1.5.
        assertEquals(20 - 4.75F, near.m_21223_(), 1e-4);
        assertEquals(0.225, near.m_20184_().f_82479_, 1e-9);
        assertEquals(0.06, near.m_20184_().f_82480_, 1e-6);
        assertEquals(20 - 1.5F, edge.m_21223_(), 1e-4, "half a width past the radius still takes the base damage");
        assertEquals(20F, out.m_21223_());
    }

    @Test
    void flameGlobSetsFireWhereItLandsAndBurnsWhatIsNearButFizzlesInWater() {
        ServerLevel level = level();
        BlockPos b = area(), w = area();
        place(level, b, Blocks.f_50543_);
        place(level, w, Blocks.f_49990_);
        Mob near = Arena.hostile(level, b.m_123341_() + 1.5, b.m_123342_() + 0.1, b.m_123343_() + 0.5);
        // One glob falls onto block b, and the other sits motionless inside the f_49990_ block at
        // w.
        FlameGlobEntity glob = FlameGlobEntity.create(level, new Vec3(b.m_123341_() + 0.5, b.m_123342_() + 1.3, b.m_123343_() + 0.5), new Vec3(0, -0.5, 0), null);
        FlameGlobEntity wet = FlameGlobEntity.create(level, Vec3.m_82512_(w), Vec3.f_82478_, null);
        level.m_7967_(glob);
        level.m_7967_(wet);
        tick(1);
        // Both globs are gone after a single tick. The block above b becomes f_50083_ and the near
        // mob loses 4, while the block above w is checked with m_60795_.
        assertTrue(glob.m_213877_() && wet.m_213877_());
        assertTrue(level.m_8055_(b.m_7494_()).m_60713_(Blocks.f_50083_));
        assertEquals(16F, near.m_21223_(), 1e-4);
        assertTrue(near.m_20094_() >= 119, "6 s of fire");
        assertTrue(level.m_8055_(w.m_7494_()).m_60795_());
    }
}
