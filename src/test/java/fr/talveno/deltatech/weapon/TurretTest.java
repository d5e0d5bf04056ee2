/*
 * Tests TurretBlockEntity. The turret helper places the turret item on top of a base block and
 * optionally loads a gadget into it. It then feeds energy through the ENERGY capability on the
 * DOWN side. The tests tick the level and read mode, gadget, targetId, stored energy and spawned
 * entities. From the energy drawn per shot, a seeker costs 10,000 with 40 ticks between shots and
 * a micro missile 2,000. A charge costs 20,000, an antimatter round 100,000 and a drone 25,000. A
 * freshly loaded turret fires first on its 20th tick.
 */
package fr.talveno.deltatech.weapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class TurretTest extends ModTest {

    /** A turret placed by the player on an iron block at base, loaded with one of the gadget and fed energy. */
    private static TurretBlockEntity turret(ServerPlayer player, BlockPos base, ItemStack gadget, int energy) {
        ServerLevel level = level();
        place(level, base, Blocks.f_50543_);
        use(player, base, Direction.UP, new ItemStack(ModWeapons.TURRET_ITEM.get()));
        // The block entity is looked up at base.m_7494_(), the position the turret item was placed
        // on.
        TurretBlockEntity turret = blockEntity(level, base.m_7494_());
        // An empty gadget stack leaves the turret unloaded.
        if (!gadget.m_41619_()) use(player, base.m_7494_(), Direction.UP, gadget);
        IEnergyStorage cap = turret.getCapability(ForgeCapabilities.ENERGY, Direction.DOWN).orElse(null);
        while (energy > 0) energy -= cap.receiveEnergy(energy, false);
        return turret;
    }

    private static String lastMessage(ServerPlayer player) {
        return ((Component) player.messages.get(player.messages.size() - 1)).getKey();
    }

    @Test
    void loadsSwapsEjectsAndDropsItsGadget() {
        ServerLevel level = level();
        BlockPos base = area();
        ServerPlayer player = player(level, base.m_7918_(3, 1, 0));
        TurretBlockEntity turret = turret(player, base, ItemStack.f_41583_, 0);
        BlockPos pos = base.m_7494_();
        // The block entity's saved tag records the placing player's m_20148_ under "Owner".
        assertEquals(player.m_20148_(), turret.m_187482_().m_128342_("Owner"));

        ItemStack cannon = new ItemStack(ModWeapons.ANTIMATTER_CANNON.get());
        // Loading takes the whole one-item stack, sets the mode to ANTIMATTER and sends the loaded
        // message.
        use(player, pos, Direction.UP, cannon);
        assertTrue(cannon.m_41619_());
        assertEquals(TurretBlockEntity.Mode.ANTIMATTER, turret.mode());
        assertEquals("message.deltatech.turret.loaded", lastMessage(player));

        // Using a stack of two on a loaded turret takes one launcher and switches the mode to
        // SEEKER. The cannon it held goes back into the player's inventory.
        ItemStack launchers = new ItemStack(ModWeapons.SEEKER_LAUNCHER.get(), 2);
        use(player, pos, Direction.UP, launchers);
        assertEquals(1, launchers.m_41613_());
        assertEquals(1, turret.gadget().m_41613_());
        assertEquals(TurretBlockEntity.Mode.SEEKER, turret.mode());
        assertEquals(1, Arena.count(player, ModWeapons.ANTIMATTER_CANNON.get()), "the old gadget comes back");

        use(player, pos, Direction.UP, ItemStack.f_41583_);
        assertEquals("message.deltatech.turret.status", lastMessage(player));
        assertEquals(TurretBlockEntity.Mode.SEEKER, turret.mode(), "a plain click only shows the status");

        // A sneaking click with an empty hand ejects the gadget, leaving the turret empty.
        player.m_20260_(true);
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        player.m_20260_(false);
        assertTrue(turret.gadget().m_41619_());
        assertEquals(1, Arena.count(player, ModWeapons.SEEKER_LAUNCHER.get()), "the ejected one, the hand emptied");

        use(player, pos, Direction.UP, new ItemStack(ModWeapons.HUNTER_DRONE.get()));
        // Breaking the turret drops its gadget as the only item, 0.8 above the block's lower
        // corner height.
        level.m_46961_(pos, false);
        var drops = Arena.near(level, ItemEntity.class, Vec3.m_82512_(pos), 1.5);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).m_32055_().m_150930_(ModWeapons.HUNTER_DRONE.get()));
        assertEquals(pos.m_123342_() + 0.8, drops.get(0).m_20186_(), 1e-9);
    }

    @Test
    void takesEnergyOnlyAtItsInputRateAndGivesNoneBack() {
        BlockPos base = area();
        TurretBlockEntity turret = turret(player(level(), base.m_7918_(3, 1, 0)), base, ItemStack.f_41583_, 0);
        // With a null side, one call accepts 131,072 of the 200,000 offered, and extracting
        // returns 0. After 21 calls, 21 × 131,072 = 2,752,512 were offered, but the store caps at
        // 2,000,000.
        IEnergyStorage cap = turret.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
        assertEquals(131_072, cap.receiveEnergy(200_000, false));
        assertEquals(0, cap.extractEnergy(1000, false));
        assertFalse(cap.canExtract());
        for (int i = 0; i < 20; i++) cap.receiveEnergy(200_000, false);
        assertEquals(2_000_000, cap.getEnergyStored());
    }

    @Test
    void firesSeekersAtTheHostileAtItsCostAndCooldown() {
        ServerLevel level = level();
        BlockPos base = area();
        Mob target = Arena.hostile(level, base.m_123341_() + 10.5, base.m_123342_() + 1, base.m_123343_() + 0.5);
        target.m_20331_(true);
        TurretBlockEntity turret = turret(player(level, base.m_7918_(-30, 1, 0)), base,
                new ItemStack(ModWeapons.SEEKER_LAUNCHER.get()), 20_000);
        // Nothing is drawn for 19 ticks. On the 20th the turret locks the mob, spends 10,000 and
        // one missile appears near launchPoint(). The next shot comes 40 ticks later and spends
        // the rest.
        tick(19);
        assertEquals(20_000, turret.energy().getEnergyStored(), "a freshly loaded gadget waits 20 ticks");
        tick(1);
        assertEquals(10_000, turret.energy().getEnergyStored());
        assertEquals(target.m_19879_(), turret.targetId());
        assertEquals(1, Arena.near(level, SeekerMissileEntity.class, turret.launchPoint(), 4).size());
        tick(39);
        assertEquals(10_000, turret.energy().getEnergyStored());
        tick(1);
        assertEquals(0, turret.energy().getEnergyStored());
    }

    @Test
    void swarmFiresEightMicroMissilesTwoTicksApartThenReloads() {
        ServerLevel level = level();
        BlockPos base = area();
        Arena.hostile(level, base.m_123341_() + 10.5, base.m_123342_() + 1, base.m_123343_() + 0.5).m_20331_(true);
        TurretBlockEntity turret = turret(player(level, base.m_7918_(-6, 1, 0)), base,
                new ItemStack(ModWeapons.SWARM_LAUNCHER.get()), 20_000);
        // spent[i] is the energy used after 20 + i ticks: the first pass ticks 20, each later pass
        // one more. Shots at ticks 20, 22 and so on up to 34 make eight missiles at 2,000 each,
        // 16,000 in all. After 35 + 48 = 83 ticks nothing more is spent; the ninth shot comes at
        // tick 84, 50 ticks after the eighth.
        int[] spent = new int[16];
        for (int t = 20; t < 36; t++) {
            tick(t == 20 ? 20 : 1);
            spent[t - 20] = 20_000 - turret.energy().getEnergyStored();
        }
        assertEquals(2000, spent[0]);
        assertEquals(2000, spent[1]);
        assertEquals(4000, spent[2]);
        assertEquals(16_000, spent[14], "the eighth missile leaves at tick 34");
        assertEquals(16_000, spent[15]);
        tick(48);
        assertEquals(16_000, 20_000 - turret.energy().getEnergyStored(), "then a 50-tick reload");
        tick(1);
        assertEquals(18_000, 20_000 - turret.energy().getEnergyStored());
    }

    @Test
    void eachGadgetDeliversItsOwnPayload() {
        ServerLevel level = level();
        BlockPos a = area(), b = area(), c = area();
        ServerPlayer player = player(level, a.m_7918_(-6, 1, 0));
        // charge: the target stands on a block 8 away, the charge goes on top of that block
        place(level, a.m_7918_(8, 0, 0), Blocks.f_50543_);
        Arena.hostile(level, a.m_123341_() + 8.5, a.m_123342_() + 1, a.m_123343_() + 0.5).m_20331_(true);
        TurretBlockEntity charge = turret(player, a, new ItemStack(ModWeapons.BREACHING_CHARGE.get()), 30_000);
        // antimatter: a mob inside the 12-block minimum range is passed over for the one beyond
        Arena.hostile(level, b.m_123341_() + 6.5, b.m_123342_() + 1, b.m_123343_() + 0.5).m_20331_(true);
        Mob far = Arena.hostile(level, b.m_123341_() + 0.5, b.m_123342_() + 1, b.m_123343_() + 20.5);
        far.m_20331_(true);
        TurretBlockEntity antimatter = turret(player, b, new ItemStack(ModWeapons.ANTIMATTER_CANNON.get()), 100_000);
        // drone: no minimum range
        Arena.hostile(level, c.m_123341_() + 2.5, c.m_123342_() + 1, c.m_123343_() + 0.5).m_20331_(true);
        TurretBlockEntity drone = turret(player, c, new ItemStack(ModWeapons.HUNTER_DRONE.get()), 30_000);
        tick(20);

        // The charge sits on the UP face of the block under the target, with its host set to that
        // block. The turret spent 30,000 - 10,000 = 20,000 on it.
        var charges = Arena.near(level, BreachingChargeEntity.class, Vec3.m_82512_(a.m_7918_(8, 0, 0)), 1);
        assertEquals(1, charges.size());
        assertEquals(a.m_7918_(8, 0, 0), charges.get(0).host());
        assertEquals(Direction.UP, charges.get(0).face());
        assertEquals(61, charges.get(0).timer(), "a turret's charge starts partway through its fuse");
        assertEquals(10_000, charge.energy().getEnergyStored());

        // The far mob is taken over the nearer one, one round flies, and all 100,000 are spent.
        assertEquals(far.m_19879_(), antimatter.targetId());
        assertEquals(1, Arena.near(level, AntimatterRoundEntity.class, Vec3.m_82512_(b), 8).size());
        assertEquals(0, antimatter.energy().getEnergyStored());

        var drones = Arena.near(level, DroneEntity.class, Vec3.m_82512_(c), 3);
        assertEquals(1, drones.size());
        // The drone is still DEPLOYING one tick after launch, and it cost 30,000 - 5,000 = 25,000.
        assertEquals(DroneEntity.DEPLOYING, drones.get(0).state());
        assertEquals(5_000, drone.energy().getEnergyStored());
    }

    @Test
    void holdsFireAtWhatItCannotHitOrAfford() {
        ServerLevel level = level();
        BlockPos walled = area(), below = area(), floating = area(), poor = area();
        ServerPlayer player = player(level, walled.m_7918_(-6, 1, 0));
        // behind a wall
        Arena.fill(level, walled.m_7918_(5, 0, -2), walled.m_7918_(5, 4, 2), Blocks.f_50543_);
        Arena.hostile(level, walled.m_123341_() + 10.5, walled.m_123342_() + 1, walled.m_123343_() + 0.5);
        // steeply below the muzzle, and out of range
        Arena.hostile(level, below.m_123341_() + 1.5, below.m_123342_() - 10, below.m_123343_() + 0.5);
        Arena.hostile(level, below.m_123341_() + 33.5, below.m_123342_(), below.m_123343_() + 0.5);
        // a charge needs a solid block under the target's feet: the energy stays
        Arena.hostile(level, floating.m_123341_() + 8.5, floating.m_123342_() + 1, floating.m_123343_() + 0.5);
        // energy below the cost
        Arena.hostile(level, poor.m_123341_() + 8.5, poor.m_123342_() + 1, poor.m_123343_() + 0.5);
        TurretBlockEntity[] turrets = {
                turret(player, walled, new ItemStack(ModWeapons.SEEKER_LAUNCHER.get()), 10_000),
                turret(player, below, new ItemStack(ModWeapons.SEEKER_LAUNCHER.get()), 10_000),
                turret(player, floating, new ItemStack(ModWeapons.BREACHING_CHARGE.get()), 20_000),
                turret(player, poor, new ItemStack(ModWeapons.SEEKER_LAUNCHER.get()), 9_999)};
        // 40 ticks covers the 20-tick wait after loading, so any turret able to fire would have
        // done so by now.
        tick(40);
        assertEquals(-1, turrets[0].targetId());
        assertEquals(-1, turrets[1].targetId());
        assertEquals(10_000, turrets[0].energy().getEnergyStored());
        assertEquals(10_000, turrets[1].energy().getEnergyStored());
        assertTrue(turrets[2].targetId() >= 0);
        // The floating case picks a target but places no charge, and keeps its full 20,000.
        assertEquals(20_000, turrets[2].energy().getEnergyStored());
        assertTrue(Arena.near(level, BreachingChargeEntity.class, Vec3.m_82512_(floating), 12).isEmpty());
        assertTrue(turrets[3].targetId() >= 0);
        // 9,999 is one short of the seeker's 10,000 cost, so the target is held but no shot is
        // fired.
        assertEquals(9_999, turrets[3].energy().getEnergyStored());
    }
}
