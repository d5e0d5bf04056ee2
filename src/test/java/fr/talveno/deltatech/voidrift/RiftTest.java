/*
 * Tests the void rift: the debug shower that opens rifts in the outer End and drops shards near
 * its centre, a rift eating items at its core by value, pulling nearby items and hurting close
 * mobs, and its two endings. A rift whose size decays away collapses into shards, and one that
 * absorbs STABILIZE_FE turns stable and stops eating. The drop, count and rift helpers are
 * package-visible so EmitterTest can reuse them.
 */
package fr.talveno.deltatech.voidrift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class RiftTest extends ModTest {

    static ItemEntity drop(ServerLevel level, Vec3 at, Item item, int count) {
        ItemEntity entity = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, new ItemStack(item, count));
        level.m_7967_(entity);
        return entity;
    }

    static int count(ServerLevel level, AABB box, Item item) {
        int n = 0;
        for (ItemEntity e : level.m_45976_(ItemEntity.class, box)) {
            // Only live entities of the given item count, summed by stack size, so eaten or
            // merged-away entities drop out.
            if (e.m_6084_() && e.m_32055_().m_150930_(item)) n += e.m_32055_().m_41613_();
        }
        return n;
    }

    static RiftBlockEntity rift(BlockPos pos) {
        place(level(), pos, ModBlocks.VOID_RIFT.get());
        return blockEntity(level(), pos);
    }

    @Test
    void theVoidShowerOpensRiftsFarOutInTheEndAndDropsShardsNearItsCentre() {
        ServerLevel end = Host.end();
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", 4);
        ServerPlayer player = player(level(), area());
        player.setPermissionLevel(2);
        useItem(player, tool);
        // Mode 4 outside the End only answers that it needs the End.
        assertEquals("message.deltatech.debug.need_end", ((Component) player.messages.get(0)).getKey());
        // Waits out any earlier shower so the shard and rift counts below start clean.
        tick(300); // any shower started earlier is over by now

        player = player(end, area());
        player.setPermissionLevel(2);
        // The centre box spans 80 blocks either way in X and Z and nearly all heights.
        AABB centre = new AABB(-80, -200, -80, 80, 400, 80);
        int shards = count(end, centre, ModItems.VOID_SHARD.get());
        // The rift list keeps growing across tests, so only entries added after this index belong
        // to this shower.
        int opened = RiftEvents.recentlyOpened().size();
        useItem(player, tool);
        tick(230);
        List<BlockPos> rifts = RiftEvents.recentlyOpened().subList(opened, RiftEvents.recentlyOpened().size());
        assertEquals(4, rifts.size());
        for (BlockPos rift : rifts) {
            assertTrue(end.m_8055_(rift).m_60713_(ModBlocks.VOID_RIFT.get()), rift + " holds a rift");
            // Horizontal distance from the End's origin, which must lie between 1000 and 2400.
            double out = Math.sqrt(rift.m_123341_() * (double) rift.m_123341_() + rift.m_123343_() * (double) rift.m_123343_());
            assertTrue(out > 1000 && out < 2400, rift + " lies in the outer End");
            // The End here has no ground, so each rift gets a platform, scorched under its centre.
            assertTrue(end.m_8055_(rift.m_7495_().m_7495_()).m_60713_(ModBlocks.FRACTURED_END_STONE.get()), rift + " over its scorched platform");
        }
        assertEquals(4, player.messages.stream().filter(m -> "message.deltatech.rift.opened".equals(((Component) m).getKey())).count());
        int dropped = count(end, centre, ModItems.VOID_SHARD.get()) - shards;
        // Only the shard gain inside the centre box is counted, so shards already there do not
        // matter.
        assertTrue(dropped >= 4 && dropped <= 8, "two main impacts drop 2 to 4 shards each: " + dropped);
    }

    @Test
    void aRiftEatsWhatReachesItsCoreByValuePullsWhatIsNearAndHurtsWhatIsClose() {
        BlockPos pos = area();
        RiftBlockEntity rift = rift(pos);
        Vec3 c = Vec3.m_82512_(pos);
        ItemEntity shard = drop(level(), c, ModItems.VOID_SHARD.get(), 1);
        ItemEntity near = drop(level(), c.m_82520_(5, 0, 0), Items.f_42102_, 1);
        tick(1);
        assertFalse(shard.m_6084_());
        // A void shard at the core is worth 2 000 000.
        assertEquals(2_000_000L, rift.absorbed());
        // The new rift's 0.55 grows 0.08 from the shard and loses one tick's decay of 1/12000.
        assertEquals(0.55f + 0.08f - 1f / 12000, rift.size(), 1e-5);
        assertTrue(near.m_20184_().f_82479_ < 0, "an item 5 blocks out is pulled in");

        drop(level(), c, ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get(), 2);
        drop(level(), c, Items.f_42102_, 3);
        tick(1);
        // Two crystals at 25 000 each plus three items at 1 000 each add 53 000 to the earlier 2
        // 000 000.
        assertEquals(2_000_000L + 2 * 25_000 + 3 * 1_000, rift.absorbed(), "listed value, else by rarity, times the count");

        Mob mob = EntityType.f_20551_.m_20615_(level());
        // The mob stands just below the core, inside the damage range.
        mob.m_6034_(c.f_82479_, c.f_82480_ - 0.9, c.f_82481_);
        mob.m_20242_(true);
        level().m_7967_(mob);
        float health = mob.m_21223_();
        tick(5);
        assertEquals(health - 3f, mob.m_21223_(), 1e-4, "3 damage every 5 ticks close to the core");
        // Removed so it does not linger in the shared level.
        mob.m_146870_();
    }

    @Test
    void aRiftCollapsesIntoShardsWhenItDecaysAwayAndTurnsStableOnceFull() {
        BlockPos pos = area();
        RiftBlockEntity fading = rift(pos);
        CompoundTag tag = fading.m_187482_();
        // A tiny size decays below zero on the next tick, and 500 000 000 absorbed sets progress
        // to 0.5, which gives 1 + 6 × 0.5 = 4 shards.
        tag.m_128350_("Size", 0.00005f);
        tag.m_128356_("Absorbed", 500_000_000L);
        fading.m_142466_(tag);
        tick(1);
        assertTrue(level().m_8055_(pos).m_60795_());
        assertEquals(4, count(level(), new AABB(pos).m_82400_(3), ModItems.VOID_SHARD.get()), "1 + 6 x progress 0.5 shards");

        BlockPos other = pos.m_7918_(0, 0, 20);
        RiftBlockEntity rift = rift(other);
        ServerPlayer player = player(level(), other.m_7918_(0, 0, 10));
        // An item 2.5 blocks from the core is held up, which the end of this test checks is
        // undone.
        ItemEntity held = drop(level(), Vec3.m_82512_(other).m_82520_(2.5, 0, 0), Items.f_42102_, 1);
        tick(1);
        assertTrue(held.m_20068_(), "an item near the core is held up");
        drop(level(), Vec3.m_82512_(other), Items.f_42104_, 4);
        tick(1);
        assertTrue(level().m_8055_(other).m_61143_(RiftBlock.STABLE));
        // Absorption is capped at STABILIZE_FE and the size is set to 1 once stable.
        assertEquals(RiftBlockEntity.STABILIZE_FE, rift.absorbed());
        assertEquals(1.0f, rift.size());
        // The player 10 blocks away receives the stable notice.
        assertEquals("message.deltatech.rift.stable", ((Component) player.messages.get(0)).getKey());
        ItemEntity kept = drop(level(), Vec3.m_82512_(other), ModItems.VOID_SHARD.get(), 1);
        tick(1);
        assertTrue(kept.m_6084_(), "a stable rift eats nothing more");
        assertFalse(held.m_20068_(), "and what it held up falls again");
    }
}
