/*
 * Exercises each tactical weapon end to end on the server: a shooter is given one round in
 * inventory slot 5 and, optionally, an iron wall ahead, then fires, and the world is ticked. Each
 * test checks that ammo is spent, the cooldown is set, the damage and status effects land, and the
 * no-ammo message key appears. One player and level carry through all phases of a test, so a later
 * phase relies on the earlier shot having emptied slot 5. The blast test also checks the client
 * visual: sparks registers the mod's renderers and captures the vertices the FX renderer emits.
 */
package fr.talveno.deltatech.tactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.weapon.Arena;
import fr.talveno.deltatech.weapon.FlameGlobEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

import standin.Host;

class TacticalGunTest extends ModTest {

    /** The player at base looking along +X, with ammo in slot 5, and an iron wall `wall` blocks ahead. */
    private static ServerPlayer shooter(BlockPos base, Item ammo, int count, int wall) {
        // The wall spans five blocks across and five high, from one below to three above the
        // player's feet, and sits wall blocks ahead; zero means an open range.
        if (wall > 0) Arena.fill(level(), base.m_7918_(wall, -1, -2), base.m_7918_(wall, 3, 2), Blocks.f_50543_);
        ServerPlayer player = player(level(), base);
        player.m_5184_();
        player.m_20256_(Vec3.f_82478_);
        Arena.look(player, -90, 0);
        // Every test reads slot 5 back, so an empty slot there is the sign that the round was
        // spent.
        if (count > 0) player.m_150109_().m_6836_(5, new ItemStack(ammo, count));
        return player;
    }

    private static Mob ahead(BlockPos base, double dx, double dy) {
        // Centres the mob on the block in X and Z and puts it dx blocks ahead; ahead(base, 10, 0)
        // stands at base.x + 10.5.
        return Arena.hostile(level(), base.m_123341_() + 0.5 + dx, base.m_123342_() + dy, base.m_123343_() + 0.5);
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the newest entry and fails with an index error if nothing was sent, so callers
        // always expect a reply.
        return ((Component) player.messages.get(player.messages.size() - 1)).getKey();
    }

    /** Holds the use for the given ticks, then lets go. */
    private static void hold(ServerPlayer player, ItemStack gun, int ticks) {
        // Charge weapons act on release, so the tick count decides whether the shot fires at all.
        useItem(player, gun);
        tick(ticks);
        player.m_5810_();
    }

    @Test
    void grenadeLauncherFiresAnImpactGrenadeThatBurstsOnTheWall() {
        ServerLevel level = level();
        BlockPos base = area();
        // The mob is 1.5 blocks short of the wall face at x + 12, so the burst against the wall
        // reaches it.
        Mob byWall = ahead(base, 10, 0);
        ServerPlayer player = shooter(base, TacticalWeapons.FRAG_GRENADE.get(), 1, 12);
        ItemStack launcher = new ItemStack(TacticalWeapons.GRENADE_LAUNCHER.get());
        useItem(player, launcher);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        assertTrue(player.m_36335_().m_41519_(launcher.m_41720_()));
        // The grenade is found within one block of the eyes right after the shot; get(0) fails if
        // none spawned.
        GrenadeEntity grenade = Arena.near(level, GrenadeEntity.class, player.m_146892_(), 1).get(0);
        assertEquals(TacticalFxEntity.LAUNCH, Arena.near(level, TacticalFxEntity.class, player.m_146892_(), 3).get(0).kind());
        // tickUntil is positive only if the grenade is removed within 20 ticks.
        assertTrue(Arena.tickUntil(20, grenade::m_213877_) > 0, "it bursts on contact, long before its fuse");
        // Mobs start at 20 health here, so anything lower is burst damage.
        assertTrue(byWall.m_21223_() < 20F);

        // Cleared so the reply to the second shot cannot be confused with an earlier message.
        player.messages.clear();
        useItem(player, launcher);
        assertEquals("message.deltatech.tactical.no_ammo", lastMessage(player));
        // The empty second shot must not spawn a grenade.
        assertTrue(Arena.near(level, GrenadeEntity.class, player.m_146892_(), 3).isEmpty());
    }

    /** The corners of the blast's sparks (its only beams with blue 60) drawn by the registered renderer at the partial tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Vec3> sparks(TacticalFxEntity blast, float partial) {
        // Posts the registration event on the mod bus to get the provider registered for the FX
        // entity, then builds the renderer from a client context.
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        Host.modBus().post(event);
        EntityRenderer renderer = event.entityRenderers().get(TacticalWeapons.FX.get())
                .m_174009_(new EntityRendererProvider.Context(Host.client()));
        List<Vec3> corners = new ArrayList<>();
        // Each buffer request gets a stub that remembers the last vertex position and keeps it
        // when the colour call that follows carries blue 60.
        renderer.m_7392_(blast, 0f, partial, new PoseStack(), type -> new BufferBuilder() {
            private Vec3 at;

            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                at = new Vec3(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer m_6122_(int r, int g, int b, int a) {
                if (b == 60) corners.add(at);
                return this;
            }
        }, 0xF000F0);
        return corners;
    }

    @Test
    void blastSparksKeepTheirPathsWhileEarlierOnesBurnOut() {
        BlockPos base = area();
        ServerPlayer player = shooter(base, TacticalWeapons.FRAG_GRENADE.get(), 1, 12);
        useItem(player, new ItemStack(TacticalWeapons.GRENADE_LAUNCHER.get()));
        GrenadeEntity grenade = Arena.near(level(), GrenadeEntity.class, player.m_146892_(), 1).get(0);
        assertTrue(Arena.tickUntil(20, grenade::m_213877_) > 0);
        // The blast is searched in the client level near where the grenade was removed and
        // filtered by kind, since other FX kinds can lie near the impact.
        TacticalFxEntity blast = Arena.near(Host.client().f_91073_, TacticalFxEntity.class, grenade.m_20182_(), 2).stream()
                .filter(fx -> fx.kind() == TacticalFxEntity.BLAST).findFirst().orElseThrow();
        // Over 20 ticks, each spark drawn early in a tick must lie within 0.25 of one drawn late
        // in the previous tick, so sparks may vanish but never appear at a new spot.
        for (int t = 0; t < 20; t++) {
            List<Vec3> before = sparks(blast, 0.95f);
            tick(1);
            for (Vec3 p : sparks(blast, 0.05f)) {
                assertTrue(before.stream().anyMatch(q -> q.m_82554_(p) < 0.25), "a spark jumped after tick " + t);
            }
        }
    }

    @Test
    void flamethrowerRefuelsFromACanisterAndBurnsAlongItsCone() {
        ServerLevel level = level();
        BlockPos base = area();
        Mob mob = ahead(base, 4, 0);
        // Rocket fuel is the refill; there is no wall, so the mob 4 blocks ahead is in the cone.
        ServerPlayer player = shooter(base, ModItems.ROCKET_FUEL.get(), 1, 0);
        ItemStack flamer = new ItemStack(TacticalWeapons.FLAMETHROWER.get());
        useItem(player, flamer);
        tick(1);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        // The canister refills the tank and one tick of use burns a unit; after three more ticks
        // the release reads 196, one unit per held tick.
        assertEquals(199, flamer.m_41783_().m_128451_("Fuel"));
        // The mob at 20 health loses 2 on the first tick and is set burning for at least 99 ticks.
        assertEquals(18F, mob.m_21223_(), 1e-4);
        assertTrue(mob.m_20094_() >= 99, "5 s of fire");
        tick(3);
        assertEquals(1, Arena.near(level, FlameGlobEntity.class, player.m_146892_(), 4).size(), "a glob every sixth tick");
        player.m_5810_();
        assertEquals(196, flamer.m_41783_().m_128451_("Fuel"));

        // With an empty tank and nothing in slot 5, use has nothing to refill from.
        flamer.m_41783_().m_128405_("Fuel", 0);
        useItem(player, flamer);
        assertFalse(player.m_6117_(), "an empty tank without fuel does not start");
        assertEquals("message.deltatech.tactical.no_ammo", lastMessage(player));
    }

    @Test
    void railgunChargesAndPiercesEveryMobUpToTheWall() {
        ServerLevel level = level();
        BlockPos base = area();
        // Mobs stand 5, 10 and 20 blocks ahead and the wall is at 15, so only the first two are in
        // front of it.
        Mob first = ahead(base, 5, 0), second = ahead(base, 10, 0), behindWall = ahead(base, 20, 0);
        ServerPlayer player = shooter(base, TacticalWeapons.RAIL_SLUG.get(), 1, 15);
        ItemStack rail = new ItemStack(TacticalWeapons.RAILGUN.get());
        // Releasing one tick short of CHARGE must keep the slug, leave no cooldown and hurt
        // nothing.
        hold(player, rail, RailgunItem.CHARGE - 1);
        assertEquals(1, player.m_150109_().m_8020_(5).m_41613_(), "an early release costs nothing");
        assertFalse(player.m_36335_().m_41519_(rail.m_41720_()));
        assertEquals(20F, first.m_21223_());

        hold(player, rail, RailgunItem.CHARGE);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        assertTrue(player.m_36335_().m_41519_(rail.m_41720_()));
        for (Mob hit : new Mob[]{first, second}) {
            // Every mob before the wall takes the same 22 damage and 40 ticks of fire; the shot
            // passes through rather than stopping at the first mob.
            assertEquals(22F, hit.lastHurtAmount());
            assertEquals(40, hit.m_20094_());
        }
        assertEquals(20F, behindWall.m_21223_());
        TacticalFxEntity beam = Arena.near(level, TacticalFxEntity.class, player.m_146892_(), 3).get(0);
        assertEquals(TacticalFxEntity.RAIL, beam.kind());
        // Beam start plus offset gives its end point, which must sit on the wall face at base.x +
        // 15.
        assertEquals(base.m_123341_() + 15, beam.m_20185_() + beam.offset().f_82479_, 1e-4, "the beam ends on the wall");
        // The beam is still present after 24 more ticks and removed on the 25th.
        tick(24);
        assertFalse(beam.m_213877_());
        tick(1);
        assertTrue(beam.m_213877_());
        // Zero ticks is enough here, because with no slug the use never starts.
        hold(player, rail, 0);
        assertFalse(player.m_6117_());
        assertEquals("message.deltatech.tactical.no_ammo", lastMessage(player));
    }

    @Test
    void sniperHitsHarderOnAHeadshot() {
        // Two separate areas keep the two shots apart; the second mob is raised 0.6 so the
        // eye-level shot meets its body rather than its head.
        BlockPos head = area(), body = area();
        Mob standing = ahead(head, 20, 0);
        Mob raised = ahead(body, 20, 0.6);
        ServerPlayer player = shooter(head, TacticalWeapons.RIFLE_CARTRIDGE.get(), 1, 0);
        ItemStack rifle = new ItemStack(TacticalWeapons.SNIPER_RIFLE.get());
        // One tick short of AIM is a tap and must not spend the cartridge.
        hold(player, rifle, SniperRifleItem.AIM - 1);
        assertEquals(1, player.m_150109_().m_8020_(5).m_41613_(), "a short tap does not fire");
        hold(player, rifle, SniperRifleItem.AIM);
        // A headshot deals 36, against 20 for the body shot below.
        assertEquals(36F, standing.lastHurtAmount());
        assertEquals("message.deltatech.tactical.headshot", lastMessage(player));
        assertTrue(player.m_36335_().m_41519_(rifle.m_41720_()));

        // A fresh shooter in the second area carries no cooldown from the first shot, while the
        // same rifle stack is reused.
        player = shooter(body, TacticalWeapons.RIFLE_CARTRIDGE.get(), 1, 0);
        hold(player, rifle, SniperRifleItem.AIM);
        assertEquals(20F, raised.lastHurtAmount());
        hold(player, rifle, SniperRifleItem.AIM);
        assertEquals("message.deltatech.tactical.no_ammo", lastMessage(player));
    }

    @Test
    void stunGunUsesRedstoneHurtsAndStunsForSeventyTicks() {
        BlockPos base = area();
        Mob mob = ahead(base, 5, 0);
        ServerPlayer player = shooter(base, Items.f_42451_, 1, 0);
        ItemStack taser = new ItemStack(TacticalWeapons.STUN_GUN.get());
        useItem(player, taser);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());
        // The mob at 20 health takes 3 and carries the stun tag with 70 ticks left.
        assertEquals(17F, mob.m_21223_(), 1e-4);
        assertEquals(70, mob.getPersistentData().m_128451_(TacticalEvents.STUN_TAG));
        assertTrue(player.m_36335_().m_41519_(taser.m_41720_()));
        // The tag counts down with the world: present after 69 ticks, gone on the 70th.
        tick(69);
        assertTrue(mob.getPersistentData().m_128441_(TacticalEvents.STUN_TAG));
        tick(1);
        assertFalse(mob.getPersistentData().m_128441_(TacticalEvents.STUN_TAG));

        useItem(player, taser);
        assertEquals("message.deltatech.tactical.no_ammo", lastMessage(player));
    }
}
