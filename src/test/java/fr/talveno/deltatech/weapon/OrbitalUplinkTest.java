/*
 * Tests the orbital uplink session that OrbitalManager runs, and the ReconCameraEntity the player
 * views through during it. The first test drives it with the client's key bindings and mouse
 * scroll: start, ascend, fly, lock a strike with one micro missile, wait for the impact, then
 * return home. The second sends WeaponNetwork action packets directly to check the refusals and
 * the cancel and sneak exits. While a session is open, the player's persistent data holds a
 * "deltatech_uplink" compound with Dim, MayFly and Y. When the session ends that compound is
 * removed and the player's flags and view are restored.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class OrbitalUplinkTest extends ModTest {

    /**
     * Puts the given number of micro missiles in slot 5, where the uplink takes its strike
     * ammunition; 0 leaves the slot empty.
     */
    private static ServerPlayer operator(BlockPos at, int micro) {
        ServerPlayer player = player(level(), at);
        player.m_5184_();
        Arena.look(player, 0, 0);
        if (micro > 0) player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.MICRO_MISSILE.get(), micro));
        return player;
    }

    private static String lastMessage(ServerPlayer player) {
        return ((Component) player.messages.get(player.messages.size() - 1)).getKey();
    }

    private static ReconCameraEntity camera(ServerPlayer player) {
        // The cast throws if m_8954_ returns anything other than the camera, so it is only used
        // while a session is open.
        return (ReconCameraEntity) player.m_8954_();
    }

    @Test
    void uplinkIsFlownWithTheKeysAndTheScrollLocksAStrikeAndBringsThePlayerHome() {
        ServerLevel level = level();
        BlockPos base = area();
        // A 13 by 19 floor under base gives the strike ground to lock onto wherever the camera
        // flies.
        Arena.fill(level, base.m_7918_(-6, -1, -6), base.m_7918_(6, -1, 12), Blocks.f_50543_);
        ServerPlayer player = operator(base, 1);
        Vec3 home = player.m_20182_();
        Minecraft client = Host.client();
        Options keys = Arena.keys();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModWeapons.ORBITAL_UPLINK.get()));
        // The cooldown left by an earlier test is waited out, so the one-tick key press can open
        // the session.
        Arena.coolDown(player, ModWeapons.ORBITAL_UPLINK.get());
        Arena.press(keys.f_92095_, 1);
        assertTrue(OrbitalManager.inSession(player));
        CompoundTag saved = player.getPersistentData().m_128469_("deltatech_uplink");
        assertEquals("minecraft:overworld", saved.m_128461_("Dim"));
        assertFalse(saved.m_128471_("MayFly"));
        assertEquals(home.f_82480_, saved.m_128459_("Y"));
        assertTrue(player.m_150110_().f_35934_ && player.m_150110_().f_35935_ && player.m_20145_() && player.m_20068_());

        tick(OrbitalManager.ASCEND_TICKS);
        ReconCameraEntity camera = assertInstanceOf(ReconCameraEntity.class, client.m_91288_(), "the client views the camera's copy");
        assertEquals(ReconCameraEntity.AIM, camera.mode());
        // The camera starts 60 above home plus m_20192_, and it reaches that height after
        // ASCEND_TICKS.
        assertEquals(home.f_82480_ + player.m_20192_() + 60, camera.m_20186_(), 1e-6);
        assertFalse(client.frame().hud() || client.frame().hand(), "the HUD overlays and the hand are hidden");

        double z = camera.m_20189_();
        double altitude = camera.m_20186_() - base.m_123342_();
        Arena.press(keys.f_92085_, 2);
        // Two ticks of the forward key move it 1 + altitude × 0.04 blocks. At an altitude of 60
        // that would be 1 + 2.4 = 3.4 blocks.
        assertEquals(1 + altitude * 0.04, camera.m_20189_() - z, 1e-6, "W flies it forward, faster higher up");
        double y = camera.m_20186_();
        client.scrollMouse(0, 0, 1);
        tick(2);
        assertTrue(camera.m_20186_() > y, "a scroll up raises it");

        Arena.press(keys.f_92096_, 1);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_(), "the attack key locks a strike, using a micro missile");
        assertEquals(ReconCameraEntity.KILLCAM, camera(player).mode());
        assertTrue(player.m_36335_().m_41519_(ModWeapons.ORBITAL_UPLINK.get()));
        // The strike point is the camera's horizontal position, 0.3 above base height, and the
        // impact is searched for there.
        Vec3 target = new Vec3(camera(player).m_20185_(), base.m_123342_() + 0.3, camera(player).m_20189_());

        // The impact may take up to 400 ticks to arrive. Exactly 40 flame globs must then sit
        // within 0.5 of the point one block above it.
        assertTrue(Arena.tickUntil(400, () -> !Arena.near(level, ImpactShockEntity.class, target, 1).isEmpty()) > 0);
        var globs = Arena.near(level, FlameGlobEntity.class, target.m_82520_(0, 1, 0), 0.5);
        assertEquals(40, globs.size());
        globs.forEach(FlameGlobEntity::m_146870_); // the player comes home next to the crater
        // The session ends on the 70th tick after the impact was seen, not the 69th.
        tick(69);
        assertTrue(OrbitalManager.inSession(player), "the overview lingers 70 ticks after the impact");
        tick(1);
        assertFalse(OrbitalManager.inSession(player));
        // The player is back exactly at the saved position, with the saved compound removed and
        // every flag checked earlier now off.
        assertEquals(0, player.m_20182_().m_82554_(home), 1e-9);
        assertFalse(player.getPersistentData().m_128441_("deltatech_uplink"));
        assertFalse(player.m_150110_().f_35934_ || player.m_150110_().f_35935_ || player.m_20145_() || player.m_20068_());
        assertSame(client.f_91074_, client.m_91288_(), "the view is back on the player");
    }

    @Test
    void uplinkNeedsAMissileAndEndsOnCancelOrSneakWithoutGroundToLockOn() {
        BlockPos base = area();
        ServerPlayer player = operator(base, 0);
        ItemStack uplink = new ItemStack(ModWeapons.ORBITAL_UPLINK.get());
        // With slot 5 empty, the use is refused with no_ammo and no session starts.
        useItem(player, uplink);
        assertEquals("message.deltatech.uplink.no_ammo", lastMessage(player));
        assertFalse(OrbitalManager.inSession(player));

        player.m_150109_().m_6836_(5, new ItemStack(ModWeapons.MICRO_MISSILE.get()));
        useItem(player, uplink);
        tick(OrbitalManager.ASCEND_TICKS + 1);
        // No floor is laid under this area, so the lock is refused with no_ground and the missile
        // stays in slot 5.
        WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.ActionPacket(WeaponNetwork.ACTION_LOCK));
        assertEquals("message.deltatech.uplink.no_ground", lastMessage(player));
        assertEquals(1, player.m_150109_().m_8020_(5).m_41613_());
        // The camera is taken before cancelling, because the cancel ends the session; it is
        // removed on the next tick.
        ReconCameraEntity camera = camera(player);
        WeaponNetwork.CHANNEL.sendToServer(new WeaponNetwork.ActionPacket(WeaponNetwork.ACTION_CANCEL));
        assertFalse(OrbitalManager.inSession(player));
        assertEquals(base.m_123342_(), player.m_20186_(), 1e-9);
        assertFalse(player.m_20145_());
        tick(1);
        assertTrue(camera.m_213877_());

        // A second session can start right away, because the refused lock used nothing. Sneaking
        // for two ticks ends it and puts the player back at base height.
        useItem(player, uplink);
        tick(5);
        player.m_20260_(true);
        tick(2);
        player.m_20260_(false);
        assertFalse(OrbitalManager.inSession(player), "sneaking leaves the camera");
        assertEquals(base.m_123342_(), player.m_20186_(), 1e-9);
        assertFalse(player.m_150110_().f_35934_);
    }
}
