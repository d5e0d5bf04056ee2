/*
 * Turns a dragon death into a timed shower of fragments. onDeath filters the event and hands the
 * dragon to start, which plans eight shots (four outer, two main, two void) and registers a
 * Shower. onLevelTick must run every level tick: it moves each shower of that level forward,
 * spawning one fragment through launch every 18 ticks, and launch queues an Impact for outer and
 * main shots. Due impacts are handled one per tick by land, which either scatters shards or opens
 * a rift and tells every player. The static lists SHOWERS, IMPACTS and OPENED are shared by all of
 * these calls.
 */
package fr.talveno.deltatech.voidrift;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * When a dragon dies in The End, {@link #onDeath} starts a shower of fragments:
 * outer shots open a void rift where they land, main shots drop void shards,
 * void shots fall out of the world.
 */
public final class RiftEvents {

    /**
     * launch and land branch on this. VOID shots never get an Impact, and land treats every impact
     * that is not MAIN as a rift.
     */
    public enum Role {
        OUTER,
        MAIN,
        VOID
    }

    /**
     * A planned shot whose landing point is fixed when the shower starts.
     */
    private record Shot(Role role, Vec3 target) { }

    /**
     * Firing progress for one dragon. next indexes the next shot in shots, lastLaunch is the game
     * time of the last launch and starts at 0, and ticks counts this level's ticks since start.
     */
    private static final class Shower {
        final ServerLevel level;
        final EnderDragon dragon;
        /**
         * Not final because onLevelTick moves it to follow the dragon.
         */
        Vec3 origin;
        final List<Shot> shots;
        int next;
        long lastLaunch;
        int ticks;

        Shower(ServerLevel level, EnderDragon dragon, Vec3 origin, List<Shot> shots) {
            this.level = level;
            this.dragon = dragon;
            this.origin = origin;
            this.shots = shots;
        }
    }

    /**
     * A pending landing. time is the absolute game time from which land may resolve it.
     */
    private record Impact(ServerLevel level, Role role, Vec3 target, long time) { }

    private static final List<Shower> SHOWERS = new ArrayList<>();
    private static final List<Impact> IMPACTS = new ArrayList<>();
    /** Rift locations opened this session. */
    private static final List<BlockPos> OPENED = new ArrayList<>();

    private RiftEvents() { }

    /**
     * Only a dragon in a server level that passes the dimension check starts a shower, and the
     * shower begins at the dragon's position.
     */
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof EnderDragon dragon
                && dragon.m_9236_() instanceof ServerLevel level
                && level.m_46472_() == Level.f_46430_) {
            start(level, dragon, dragon.m_20182_());
        }
    }

    public static void start(ServerLevel level, EnderDragon dragon, Vec3 origin) {
        RandomSource random = level.f_46441_;
        List<Shot> shots = new ArrayList<>();
        // Outer shots aim at highlands columns about 1150-2250 blocks out;
        // a random spread is the fallback.
        List<Vec3> outer = findOuterTargets(level, random, 4);
        // Shots fire in this order. The first launch comes at shower tick 30 and the rest follow
        // every 18 ticks, so the eighth leaves at tick 156 (30 + 7 × 18).
        Role[] order = {Role.OUTER, Role.MAIN, Role.OUTER, Role.VOID, Role.OUTER, Role.MAIN, Role.OUTER, Role.VOID};
        int outerIndex = 0;
        for (Role role : order) {
            if (role == Role.OUTER) {
                // findOuterTargets pads its result to the requested count, so every OUTER slot
                // here gets a target.
                if (outerIndex < outer.size()) shots.add(new Shot(role, outer.get(outerIndex++)));
            } else if (role == Role.MAIN) {
                // Main targets lie 25 to 70 blocks from the world origin (0, 0), not from the
                // dragon. For example, angle 0 and distance 40 give (40.5, surface height but at
                // least 50, 0.5).
                double angle = random.m_188500_() * Math.PI * 2.0;
                double dist = 25.0 + random.m_188500_() * 45.0;
                int x = (int) Math.round(Math.cos(angle) * dist);
                int z = (int) Math.round(Math.sin(angle) * dist);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                shots.add(new Shot(role, new Vec3(x + 0.5, Math.max(y, 50), z + 0.5)));
            } else {
                // Void targets lie 250 to 550 blocks from (0, 0) at y -40, and no impact is ever
                // queued for them.
                double angle = random.m_188500_() * Math.PI * 2.0;
                double dist = 250.0 + random.m_188500_() * 300.0;
                shots.add(new Shot(role, new Vec3(Math.cos(angle) * dist, -40.0, Math.sin(angle) * dist)));
            }
        }
        SHOWERS.add(new Shower(level, dragon, origin, shots));
        level.m_5594_(null, BlockPos.m_274446_(origin),
                SoundEvents.f_12563_, SoundSource.HOSTILE, 10.0f, 0.6f);
    }

    /** Whether the column at (x, z) is in the End highlands biome, sampled at y 64. */
    private static boolean isHighlands(ServerLevel level, int x, int z) {
        var holder = level.m_7726_().m_8481_().m_62218_().m_203407_(
                net.minecraft.core.QuartPos.m_175400_(x),
                net.minecraft.core.QuartPos.m_175400_(64),
                net.minecraft.core.QuartPos.m_175400_(z),
                level.m_7726_().m_214994_().m_224579_());
        return holder.m_203565_(net.minecraft.world.level.biome.Biomes.f_48164_);
    }

    /**
     * Makes up to 400 tries. Each try aims at the sector of the next pick: with count 4 the
     * sectors are 90° apart, with a jitter of ±0.6 rad and a distance of 1150 to 2250 blocks. A
     * column is kept only if it is in the highlands and lies at least 200 blocks from every
     * earlier pick.
     */
    private static List<Vec3> findOuterTargets(ServerLevel level, RandomSource random, int count) {
        List<Vec3> picked = new ArrayList<>();
        double baseAngle = random.m_188500_() * Math.PI * 2.0;
        for (int attempt = 0; attempt < 400 && picked.size() < count; attempt++) {
            double angle = baseAngle + picked.size() * (Math.PI * 2.0 / count)
                    + (random.m_188500_() - 0.5) * 1.2;
            double dist = 1150.0 + random.m_188500_() * 1100.0;
            int x = (int) (Math.cos(angle) * dist);
            int z = (int) (Math.sin(angle) * dist);
            if (!isHighlands(level, x, z)) continue;
            boolean tooClose = false;
            for (Vec3 p : picked) {
                // Uses p's own y, so only horizontal separation counts. The result is compared as
                // a squared distance against 40,000.
                if (p.m_82531_(x, p.f_82480_, z) < 200.0 * 200.0) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) picked.add(new Vec3(x + 0.5, 70.0, z + 0.5));
        }
        // Fallback spread if not enough highlands targets were found.
        while (picked.size() < count) {
            // The fallback ignores biome and spacing and places points 1200 to 2000 blocks out at
            // y 70.
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = 1200.0 + random.m_188500_() * 800.0;
            picked.add(new Vec3(Math.cos(angle) * dist, 70.0, Math.sin(angle) * dist));
        }
        return picked;
    }

    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Every server level runs this handler, so each entry is advanced only by the tick of its
        // own level.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        // Entries left by a server that has since stopped can never tick again, so drop them.
        SHOWERS.removeIf(s -> s.level.m_7654_() != level.m_7654_());
        IMPACTS.removeIf(i -> i.level.m_7654_() != level.m_7654_());
        var it = SHOWERS.iterator();
        while (it.hasNext()) {
            Shower shower = it.next();
            if (shower.level != level) continue;
            shower.ticks++;
            // While the dragon is still present, the launch point sits 2 blocks above it. After
            // that the last position is kept.
            if (shower.dragon != null && !shower.dragon.m_213877_()) {
                shower.origin = shower.dragon.m_20182_().m_82520_(0, 2, 0);
            }
            // With lastLaunch starting at 0, only the 30-tick warm-up delays the first shot.
            if (shower.ticks >= 30 && now - shower.lastLaunch >= 18) {
                // The shower is removed on the slot after its final launch, so it stays in the
                // list 18 ticks longer than needed.
                if (shower.next >= shower.shots.size()) {
                    it.remove();
                } else {
                    launch(level, shower.origin, shower.shots.get(shower.next++));
                    shower.lastLaunch = now;
                }
            }
        }
        // Resolve at most one due impact of this level per tick.
        var impactIt = IMPACTS.iterator();
        // Because of resolvedOne, only the first due impact in insertion order is removed. If two
        // come due on the same tick, the second lands on the next tick.
        boolean resolvedOne = false;
        while (impactIt.hasNext()) {
            Impact impact = impactIt.next();
            if (impact.level != level || impact.time > now || resolvedOne) continue;
            impactIt.remove();
            resolvedOne = true;
            land(level, impact);
        }
    }

    private static void launch(ServerLevel level, Vec3 origin, Shot shot) {
        Vec3 target = shot.target;
        int duration;
        float fade;
        float arc;
        switch (shot.role) {
            // OUTER fragments fly a 380-block arc but disappear at 22% of their path. MAIN
            // fragments reach their target.
            case OUTER -> { duration = 260; fade = 0.22f; arc = 380.0f; }
            case MAIN -> { duration = 70; fade = 1.0f; arc = 45.0f; }
            default -> { duration = 140; fade = 0.85f; arc = 70.0f; }
        }
        VoidFragmentEntity fragment = VoidFragmentEntity.create(level, origin, target, duration, fade, arc);
        level.m_7967_(fragment);
        // Burst at the launch point
        level.m_8767_(ParticleTypes.f_123813_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                2, 0.5, 0.5, 0.5, 0.0);
        level.m_8767_(ParticleTypes.f_123789_, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                80, 1.0, 1.0, 1.0, 0.4);
        level.m_5594_(null, BlockPos.m_274446_(origin),
                SoundEvents.f_11931_, SoundSource.HOSTILE, 8.0f, 0.5f);
        level.m_5594_(null, BlockPos.m_274446_(origin),
                SoundEvents.f_11896_, SoundSource.HOSTILE, 8.0f, 0.6f);
        // For OUTER the delay is (long)(260 × 0.22) + 5 = 57 + 5 = 62 ticks, just after the
        // fragment vanishes. MAIN lands at 70 ticks, when its flight ends.
        long delay = shot.role == Role.OUTER ? (long) (duration * fade) + 5 : duration;
        if (shot.role != Role.VOID) {
            IMPACTS.add(new Impact(level, shot.role, target, level.m_46467_() + delay));
        }
    }

    private static void land(ServerLevel level, Impact impact) {
        if (impact.role == Role.MAIN) {
            Vec3 target = impact.target;
            // The main impact lands on the surface of the target column.
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(target.f_82479_), (int) Math.floor(target.f_82481_));
            // Height is taken again at landing, so terrain changed during flight is accounted for,
            // and a lower clamp applies.
            Vec3 land = new Vec3(target.f_82479_,
                    Math.max(surfaceY, level.m_141937_() + 1), target.f_82481_);
            level.m_8767_(ParticleTypes.f_123812_, land.f_82479_, land.f_82480_, land.f_82481_,
                    1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ParticleTypes.f_123789_, land.f_82479_, land.f_82480_ + 0.5, land.f_82481_,
                    200, 1.5, 1.0, 1.5, 0.4);
            level.m_5594_(null, BlockPos.m_274446_(land),
                    SoundEvents.f_11913_, SoundSource.HOSTILE, 6.0f, 0.6f);
            // Scorches a radius-2 patch one block below the landing point.
            scorch(level, BlockPos.m_274446_(land).m_7495_(), 2, level.f_46441_);
            // Void shards fly out of the impact crater.
            int shards = 2 + level.f_46441_.m_188503_(3);
            for (int i = 0; i < shards; i++) {
                net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                        level, land.f_82479_, land.f_82480_ + 0.5, land.f_82481_,
                        new net.minecraft.world.item.ItemStack(
                                fr.talveno.deltatech.registry.ModItems.VOID_SHARD.get()));
                // Each shard gets a random horizontal push within ±0.25 and a fixed upward 0.35.
                drop.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.5, 0.35,
                        (level.f_46441_.m_188500_() - 0.5) * 0.5);
                level.m_7967_(drop);
            }
        } else {
            // Only OUTER impacts reach here. The rift is recorded and every player on the server
            // gets its coordinates.
            BlockPos rift = openRift(level, BlockPos.m_274446_(impact.target));
            if (rift != null) {
                OPENED.add(rift);
                net.minecraft.network.chat.Component msg =
                        Component.m_237110_("message.deltatech.rift.opened",
                                rift.m_123341_(), rift.m_123342_(), rift.m_123343_())
                                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
                for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) sp.m_213846_(msg);
            }
        }
    }

    /**
     * Opens a void rift near the given point: snap to nearby end stone ground
     * (or build a small platform), scorch it, clear the space and set the rift block.
     */
    public static BlockPos openRift(ServerLevel level, BlockPos around) {
        // The centre chunk is loaded first, and each probed column's chunk is loaded before its
        // height is read.
        level.m_6325_(around.m_123341_() >> 4, around.m_123343_() >> 4);
        BlockPos ground = null;
        // Searches square rings with radius 0, 4, …, 48, stopping at the first match. Radius 0
        // probes one column, and radius 4 probes the 8 perimeter points with offsets in {-4, 0,
        // 4}.
        for (int radius = 0; radius <= 48 && ground == null; radius += 4) {
            for (int dx = -radius; dx <= radius && ground == null; dx += 4) {
                for (int dz = -radius; dz <= radius && ground == null; dz += 4) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int x = around.m_123341_() + dx;
                    int z = around.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    // A column is accepted when its top is more than 5 above the level bound and
                    // the block beneath the top is end stone.
                    if (y > level.m_141937_() + 5
                            && level.m_8055_(new BlockPos(x, y - 1, z)).m_60713_(Blocks.f_50259_)) {
                        ground = new BlockPos(x, y, z);
                    }
                }
            }
        }
        if (ground == null) {
            // No ground found: build a small end stone platform.
            ground = new BlockPos(around.m_123341_(), 70, around.m_123343_());
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    level.m_7731_(ground.m_7918_(dx, -1, dz), Blocks.f_50259_.m_49966_(), 3);
        }
        scorch(level, ground.m_7495_(), 3, level.f_46441_);
        BlockPos rift = ground.m_6630_(1);
        // Clear the space around the rift: a small hole at ground level, open above.
        for (int dy = 0; dy <= 3; dy++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = rift.m_7918_(dx, dy - 1, dz);
                    if (level.m_8055_(p).m_60795_()) continue;
                    // At ground level (dy 0) only the 3×3 around the rift is cleared, since dx² +
                    // dz² ≤ 2. The three layers above are cleared across the full 5×5. Air is
                    // skipped.
                    if (dy > 0 || dx * dx + dz * dz <= 2) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
        level.m_7731_(rift, fr.talveno.deltatech.registry.ModBlocks.VOID_RIFT.get().m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123812_, rift.m_123341_() + 0.5, rift.m_123342_(),
                rift.m_123343_() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
        // As shown, this always returns a position.
        return rift;
    }

    /** Replaces end stone around center: fractured end stone in the middle, another block toward the rim. */
    private static void scorch(ServerLevel level, BlockPos center, int radius,
                               net.minecraft.util.RandomSource random) {
        // Scans a square one wider than radius and keeps cells within radius + 0.5, on the center
        // layer and the layer below.
        for (int dx = -radius - 1; dx <= radius + 1; dx++)
            for (int dz = -radius - 1; dz <= radius + 1; dz++)
                for (int dy = -1; dy <= 0; dy++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > radius + 0.5) continue;
                    // Edge erosion: not every cell converts.
                    if (random.m_188501_() < (dist / (radius + 1)) * 0.6) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(pos).m_60713_(Blocks.f_50259_)) continue;
                    // Cells closer than radius / 2 become fractured end stone (within 1.5 blocks
                    // for radius 3). The others get the rim block.
                    var target = dist < radius * 0.5
                            ? fr.talveno.deltatech.registry.ModBlocks.FRACTURED_END_STONE.get()
                            : Blocks.f_50080_;
                    level.m_7731_(pos, target.m_49966_(), 3);
                }
    }

    /** The rifts opened this session. */
    public static List<BlockPos> recentlyOpened() {
        // Returns the same list that land appends to.
        return OPENED;
    }
}
