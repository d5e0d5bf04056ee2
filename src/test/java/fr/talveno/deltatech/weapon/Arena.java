package fr.talveno.deltatech.weapon;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Host;

/** Test props for the weapon and tactical tests: hovering hostile mobs, blocks, looking around and holding keys. */
public final class Arena {
    private Arena() {
    }

    /** A hostile mob (the stand-in's blaze, zombie-sized) hovering with its feet at the point. */
    public static Mob hostile(ServerLevel level, double x, double y, double z) {
        Mob mob = EntityType.f_20551_.m_20615_(level);
        mob.m_6027_(x, y, z);
        mob.m_20242_(true);
        level.m_7967_(mob);
        return mob;
    }

    public static void fill(Level level, BlockPos from, BlockPos to, Block block) {
        for (BlockPos p : BlockPos.m_121940_(from, to)) level.m_46597_(p, block.m_49966_());
    }

    public static <T extends Entity> List<T> near(Level level, Class<T> type, Vec3 at, double radius) {
        return level.m_45976_(type, new AABB(at, at).m_82400_(radius));
    }

    public static void look(Player player, float yaw, float pitch) {
        player.m_146922_(yaw);
        player.m_146926_(pitch);
    }

    /** The client's key bindings, with any screen an earlier test left open closed so that they reach the game. */
    public static Options keys() {
        Host.client().m_91152_(null);
        return Host.client().f_91066_;
    }

    /** The player holds the key down for the given ticks, then lets go. */
    public static void press(KeyMapping key, int ticks) {
        key.m_7249_(true);
        try {
            Host.tick(ticks);
        } finally {
            key.m_7249_(false);
        }
    }

    /** Ticks the game until the condition holds, at most max ticks; returns the ticks taken (-1 if never). */
    public static int tickUntil(int max, BooleanSupplier done) {
        for (int i = 1; i <= max; i++) {
            Host.tick();
            if (done.getAsBoolean()) return i;
        }
        return -1;
    }

    /** Lets the player's cooldown on the item (left by an earlier test) run out. */
    public static void coolDown(Player player, Item item) {
        tickUntil(1200, () -> !player.m_36335_().m_41519_(item));
    }

    public static int count(Player player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) n += player.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }
}
