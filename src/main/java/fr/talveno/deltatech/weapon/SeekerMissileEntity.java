package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.weapon.client.WeaponClient;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/**
 * A homing missile that flies at a fixed aim point. At range it wobbles and jinks; the wobble fades
 * as its flight goes on and as it closes in. Walls in its way are steered around or burnt through.
 * A normal missile ends in a small blast and a fountain of flame globs; a micro missile splits into
 * fragments instead, early when it gets close with a clear line to the aim point.
 */
public class SeekerMissileEntity extends Projectile {
    /**
     * Pacing: requiredSpeed() spreads the remaining distance over the ticks left before this
     * count, and hurry mode starts 12 ticks earlier.
     */
    public static final int FLIGHT_TICKS = 34;
    /**
     * At this life count the missile carves straight to the aim point and detonates, wherever it
     * is.
     */
    public static final int HARD_LIMIT = 40;
    /**
     * A breach that pushes the count past this detonates.
     */
    public static final int MAX_BREACHES = 60;
    public static final double MAX_SPEED = 14.0;
    // Number of flame globs thrown out on detonation.
    public static final int GLOBS = 28;
    public static final int FRAGMENTS = 9;
    public static final double SPLIT_DISTANCE = 5.0;

    /**
     * Set to 6 on each breach, and lowered by one per server tick.
     */
    private static final EntityDataAccessor<Integer> FLASH = SynchedEntityData.m_135353_(SeekerMissileEntity.class,
            EntityDataSerializers.f_135028_);
    // Micro missiles split into fragments instead of exploding.
    private static final EntityDataAccessor<Boolean> MICRO = SynchedEntityData.m_135353_(SeekerMissileEntity.class,
            EntityDataSerializers.f_135035_);

    /**
     * Client only: positions with the newest first, at most 24.
     */
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    /**
     * Unit direction between the last two client positions. It is kept when the missile has not
     * moved.
     */
    public Vec3 renderDir = new Vec3(0, 0, 1);
    public Vec3 prevRenderDir = new Vec3(0, 0, 1);

    private boolean soundStarted;

    /**
     * Null makes the first server tick detonate in place.
     */
    private Vec3 target;
    private int life;
    private int breaches;
    /**
     * Consecutive ticks in which avoid() found no clear heading. It is reset by a clear look ahead
     * or a breach.
     */
    private int stuck;
    private double bestDist = Double.MAX_VALUE;
    /**
     * Ticks since the distance last fell more than 0.75 below bestDist.
     */
    private int noProgress;

    // Short random moods: a sharp jolt to one side, a corkscrew roll, or plain flight.
    private int moodTime;
    /**
     * 0 is plain flight, 1 a jolt, 2 a corkscrew. moodTime counts down in steer().
     */
    private int mood;
    private Vec3 jolt = Vec3.f_82478_;

    // Random drift phases, so missiles don't all wander alike.
    private final double[] phase = new double[6];

    public SeekerMissileEntity(EntityType<? extends SeekerMissileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        for (int i = 0; i < phase.length; i++) {
            phase[i] = this.f_19796_.m_188500_() * Math.PI * 2.0;
        }
    }

    public static SeekerMissileEntity launch(Level level, LivingEntity shooter, Vec3 aimPoint) {
        return launch(level, shooter, aimPoint, false);
    }

    public static SeekerMissileEntity launch(Level level, LivingEntity shooter, Vec3 aimPoint,
            boolean micro) {
        Vec3 look = shooter.m_20154_();
        Vec3 start = shooter.m_146892_().m_82549_(look.m_82490_(0.9)).m_82520_(0, -0.15, 0);
        return launchFrom(level, start, look, aimPoint, micro, shooter);
    }

    /** Launches from a point other than the shooter's eye, given an explicit heading. */
    public static SeekerMissileEntity launchFrom(Level level, Vec3 start, Vec3 look, Vec3 aimPoint,
            boolean micro, @Nullable Entity shooter) {
        SeekerMissileEntity missile = new SeekerMissileEntity(ModWeapons.SEEKER_MISSILE_ENTITY.get(), level);
        missile.m_5602_(shooter);
        missile.f_19804_.m_135381_(MICRO, micro);
        // A micro shot leaves with some random scatter on its heading.
        Vec3 dir = micro ? look.m_82549_(FireFx.randomUnit(level.f_46441_).m_82490_(0.3)).m_82541_() : look;
        missile.m_146884_(start);
        missile.target = aimPoint;
        // Leaves at 1.4 along the heading with a 0.1 upward kick.
        missile.m_20256_(dir.m_82490_(1.4).m_82520_(0, 0.1, 0));
        return missile;
    }

    public boolean isMicro() {
        return f_19804_.m_135370_(MICRO);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(FLASH, 0);
        f_19804_.m_135372_(MICRO, false);
    }

    public int flash() {
        return f_19804_.m_135370_(FLASH);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            clientTick();
            return;
        }
        ServerLevel server = (ServerLevel) m_9236_();
        // Steering, carving and detonation run only on the server; the client only tracks the
        // trail and effects.
        life++;
        if (flash() > 0) f_19804_.m_135381_(FLASH, flash() - 1);

        if (target == null) {
            detonate(server, m_20182_());
            return;
        }
        if (life >= HARD_LIMIT) {
            // Out of time: carve straight to the aim point and detonate there.
            carveTo(server, m_20182_(), target);
            m_146884_(target);
            detonate(server, target);
            return;
        }

        Vec3 pos = m_20182_();
        Vec3 vel = m_20184_();
        Vec3 toTarget = target.m_82546_(pos);
        double dist = toTarget.m_82553_();

        // Within 1.4 blocks it detonates where it is rather than at the aim point.
        if (dist < 1.4) {
            detonate(server, pos);
            return;
        }
        // Micro missiles split into fragments once within split distance with a clear line to the
        // aim point.
        if (isMicro() && dist < SPLIT_DISTANCE && lineClear(server, pos)) {
            fragment(server, pos, toTarget.m_82490_(1.0 / dist));
            return;
        }

        // The 0.75 margin stops wobble from resetting the stall count. With bestDist 10, a
        // distance of 9.5 still counts as no progress, while 9.2 counts as progress.
        if (dist < bestDist - 0.75) {
            bestDist = dist;
            noProgress = 0;
        } else {
            noProgress++;
        }

        Vec3 desired = toTarget.m_82490_(1.0 / dist);
        boolean clear = lineClear(server, pos);
        // Late in the flight it stops searching for a way around and breaches instead.
        boolean hurry = life >= FLIGHT_TICKS - 12;
        // A blocked line alone does not force a breach. It needs one of these: three ticks without
        // progress, the last 12 ticks of the flight, or two boxed-in ticks in a row from avoid().
        // Otherwise it keeps steering around.
        if (!clear && (noProgress >= 3 || hurry || stuck >= 2)) {
            // Head straight for the aim point at the speed needed to reach it in time and break
            // through what is in the way.
            vel = desired.m_82490_(requiredSpeed(dist));
            m_20256_(vel);
            breach(server, pos, desired);
            // breach() can detonate and remove the missile; returning here keeps a removed missile
            // from moving on.
            if (m_213877_()) return;
            // Fresh counters, so the tick after a breach is not judged a stall at once.
            noProgress = 0;
            bestDist = dist;
        } else {
            vel = steer(vel, desired, dist);
            vel = avoid(pos, vel, desired, dist);
        }

        // The 0.5 slack counts a near-reach as arrival.
        if (vel.m_82553_() >= dist - 0.5) {
            // The aim point is within this tick's reach. Arrive and detonate unless a wall stands
            // between, except one right next to the aim point.
            BlockHitResult direct = server.m_45547_(new ClipContext(pos, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // The 2.4 tolerance matches lineClear(). A blocked arrival stops 0.3 short of the hit
            // point rather than inside the wall.
            if (direct.m_6662_() != HitResult.Type.BLOCK || direct.m_82450_().m_82554_(target) < 2.4) {
                Vec3 end = direct.m_6662_() == HitResult.Type.BLOCK
                        ? direct.m_82450_().m_82546_(toTarget.m_82541_().m_82490_(0.3)) : target;
                m_146884_(end);
                detonate(server, end);
                return;
            }
        }

        EntityHitResult entityHit = ProjectileUtil.m_37304_(server, this, pos,
                pos.m_82549_(vel), m_20191_().m_82369_(vel).m_82400_(0.5),
                entity -> m_5603_(entity));
        // Entity hits are ignored for the first three ticks after launch.
        if (entityHit != null && life > 3) {
            detonate(server, entityHit.m_82450_());
            return;
        }

        BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Both branches return without applying vel, so breach() or detonate() decides the final
        // motion.
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 dir = vel.m_82541_();
            // Terrain right next to the aim point counts as arrival; any other wall is breached.
            if (hit.m_82450_().m_82554_(target) < 2.4) {
                detonate(server, hit.m_82450_().m_82546_(dir.m_82490_(0.3)));
                return;
            }
            // Backs off 0.2 from the hit face so breach's probe ray starts outside the wall.
            m_146884_(hit.m_82450_().m_82546_(dir.m_82490_(0.2)));
            breach(server, m_20182_(), dir);
            return;
        }

        m_20256_(vel);
        m_146884_(pos.m_82549_(vel));
        if (life % 3 == 0) {
            server.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 1, 0.05, 0.05, 0.05, 0.01);
        }
    }

    /** The speed that reaches the spot within the remaining flight time, with a 20% margin. */
    private double requiredSpeed(double dist) {
        // The floor of 1 avoids dividing by zero or a negative count once life reaches
        // FLIGHT_TICKS. For 20 blocks at life 14: 20 / 20 * 1.2 = 1.2.
        int left = Math.max(1, FLIGHT_TICKS - life);
        return Mth.m_14008_(dist / left * 1.2, 0.9, MAX_SPEED);
    }

    /**
     * Turns the velocity toward the target, with a wobble at range that fades as the flight goes on
     * and as the missile closes in.
     */
    private Vec3 steer(Vec3 vel, Vec3 desired, double dist) {
        // The wobble fades out over the first 24 ticks, and is strongest at long range.
        double calm = Mth.m_14008_(1.0 - life / 24.0, 0.0, 1.0);
        // Zero within 4 blocks, full from 16 blocks, scaled by calm and 0.55. At life 6 and
        // distance 10: 0.75 * 0.5 * 0.55 ≈ 0.21.
        double wild = Mth.m_14008_((dist - 4.0) / 12.0, 0.0, 1.0) * calm * 0.55;
        double t = life;
        Vec3 wander = new Vec3(
                Math.sin(t * 0.9 + phase[0]) + 0.5 * Math.sin(t * 2.1 + phase[1]),
                0.7 * Math.sin(t * 0.8 + phase[2]) + 0.4 * Math.sin(t * 1.9 + phase[3]),
                Math.cos(t * 1.0 + phase[4]) + 0.5 * Math.sin(t * 2.3 + phase[5]));

        // Now and then, something takes it. A jolt flings it off course for a moment; a spin
        // makes it corkscrew instead of wander.
        if (--moodTime <= 0) {
            float roll = f_19796_.m_188501_();
            if (roll < 0.30f) {
                mood = 1;
                jolt = FireFx.randomUnit(f_19796_).m_82490_(0.9 + f_19796_.m_188500_() * 0.5);
                moodTime = 2 + f_19796_.m_188503_(2);
            } else if (roll < 0.45f) {
                mood = 2;
                moodTime = 4 + f_19796_.m_188503_(4);
            } else {
                mood = 0;
                jolt = Vec3.f_82478_;
                moodTime = 2 + f_19796_.m_188503_(4);
            }
        }
        Vec3 extra = Vec3.f_82478_;
        if (mood == 1) {
            extra = jolt;
        } else if (mood == 2) {
            // A sideways orbit about the line of flight.
            Vec3 up = Math.abs(desired.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 a = desired.m_82537_(up).m_82541_();
            Vec3 b = desired.m_82537_(a).m_82541_();
            double s = t * 1.8;
            extra = a.m_82490_(Math.cos(s)).m_82549_(b.m_82490_(Math.sin(s)));
        }

        // Jolt and spin are scaled by wild, so they vanish along with the wobble.
        Vec3 steer = desired.m_82490_(1.6).m_82549_(wander.m_82490_(0.6 * wild)).m_82549_(extra.m_82490_(wild));
        double speed = requiredSpeed(dist);
        Vec3 want = steer.m_82541_().m_82490_(speed);
        // Blends 50% of the way to the wanted velocity when fully wild, and 90% when calm.
        double turn = 0.5 + 0.4 * (1.0 - wild);
        Vec3 out = vel.m_82549_(want.m_82546_(vel).m_82490_(turn));
        // Never below 70% of the required speed.
        if (out.m_82553_() < speed * 0.7) {
            // A near-zero vector cannot be normalized, so it takes the wanted velocity outright.
            out = out.m_82556_() < 1.0e-4 ? want : out.m_82541_().m_82490_(speed * 0.7);
        }
        return out;
    }

    private boolean lineClear(ServerLevel server, Vec3 pos) {
        BlockHitResult h = server.m_45547_(new ClipContext(pos, target, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Hits within 2.4 blocks of the target count as a clear line.
        return h.m_6662_() != HitResult.Type.BLOCK || h.m_82450_().m_82554_(target) < 2.4;
    }

    /** Carves a tunnel straight from one point to another. */
    private void carveTo(ServerLevel server, Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // A zero-length path has no direction.
        if (len < 1.0e-3) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        // Samples every 1.2 blocks, capped at 120 steps. The last sample is clamped to the
        // endpoint: a length of 5 samples at 0, 1.2, 2.4, 3.6, 4.8 and 5.0.
        int steps = Math.min(120, (int) Math.ceil(len / 1.2));
        boolean any = false;
        for (int k = 0; k <= steps; k++) {
            Vec3 c = from.m_82549_(dir.m_82490_(Math.min(len, k * 1.2)));
            if (carve(server, c, 1.3) > 0) {
                any = true;
                if (k % 3 == 0) {
                    server.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.3, 0.3, 0.3,
                            0.05);
                    FireFx.jet(server, c, dir, 4, 1.0, 0.1, 0.3);
                }
            }
        }
        if (any) {
            server.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_, ModWeapons.THERMAL_BREACH.get(),
                    SoundSource.PLAYERS, 2.0F, 0.8F);
        }
    }

    /** Destroys the breakable blocks within a radius of a point. Returns the number destroyed. */
    private int carve(ServerLevel server, Vec3 center, double radius) {
        BlockPos c = BlockPos.m_274446_(center);
        int broken = 0;
        // The box reaches 2 blocks each way, enough for the radii used here (1.3 and 1.4).
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-2, -2, -2), c.m_7918_(2, 2, 2))) {
            if (Vec3.m_82512_(p).m_82554_(center) > radius) continue;
            if (FireFx.canBreak(server, p, m_19749_())) {
                server.m_46953_(p, false, this);
                broken++;
            }
        }
        return broken;
    }

    /** Is there terrain within `length` ahead along `dir`? Hits close to the target don't count. */
    private boolean blocked(Vec3 from, Vec3 dir, double length) {
        BlockHitResult h = m_9236_().m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(length)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // This uses a 2.0 tolerance around the target, where lineClear() uses 2.4.
        return h.m_6662_() == HitResult.Type.BLOCK && h.m_82450_().m_82554_(target) > 2.0;
    }

    /**
     * Leaves the velocity as it is when the way ahead is clear; otherwise turns toward the best
     * clear heading, or slows down when none is found.
     */
    private Vec3 avoid(Vec3 pos, Vec3 vel, Vec3 desired, double dist) {
        double speed = vel.m_82553_();
        // steer() keeps speed at least 0.7 of requiredSpeed, so this divisor is nonzero.
        Vec3 look = vel.m_82490_(1.0 / speed);
        // Look further ahead the faster it flies, but not past the target.
        double reach = Math.min(Math.max(3.5, speed * 1.5), dist);
        if (!blocked(pos, look, reach)) {
            stuck = 0;
            return vel;
        }

        // In the way. Try the direct heading and random ones around the current heading, and take
        // the clear one that best keeps toward the target and the current course.
        Vec3 best = null;
        double bestScore = -1e9;
        // Candidate 0 is the direct heading. The other 25 are random directions biased forward by
        // 0.4 of the current heading.
        for (int i = 0; i < 26; i++) {
            Vec3 c = i == 0 ? desired
                    : look.m_82490_(0.4).m_82549_(FireFx.randomUnit(f_19796_)).m_82541_();
            if (blocked(pos, c, reach)) continue;
            // The small random term breaks ties between near-equal headings.
            double score = c.m_82526_(desired) * 0.8 + c.m_82526_(look) * 0.5 + f_19796_.m_188500_() * 0.15;
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        if (best == null) {
            // Boxed in on every tried heading.
            stuck++;
            // Slows to 60%. Two such ticks in a row make stuck reach 2, which forces a breach when
            // the line is blocked.
            return vel.m_82490_(0.6);
        }
        stuck = 0;
        // Keeps 20% of the current heading so the turn is not instant, and keeps the speed.
        return look.m_82490_(0.2).m_82549_(best.m_82490_(0.8)).m_82541_().m_82490_(speed);
    }

    /** Burns a tunnel through the wall ahead, then carries on. */
    private void breach(ServerLevel server, Vec3 pos, Vec3 dir) {
        stuck = 0;
        // The floor of 1 means even a slow missile probes at least 3 blocks and carves.
        double speed = Math.max(1.0, m_20184_().m_82553_());
        // Look a little further ahead than this tick's flight.
        BlockHitResult first = server.m_45547_(new ClipContext(pos, pos.m_82549_(dir.m_82490_(speed + 2.0)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // No wall in reach: the breach count, velocity and flash stay untouched.
        if (first.m_6662_() != HitResult.Type.BLOCK) return;
        breaches++;
        Vec3 start = first.m_82450_();

        // Carve along the flight path, enough steps to cover this tick's travel.
        int steps = Math.max(2, (int) Math.ceil(speed / 1.4) + 1);
        int broken = 0;
        for (int k = 0; k < steps; k++) {
            broken += carve(server, start.m_82549_(dir.m_82490_(0.6 + k * 1.4)), 1.4);
        }

        Vec3 center = start;
        server.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModWeapons.THERMAL_BREACH.get(),
                SoundSource.PLAYERS, 2.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
        server.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        server.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.4, 0.4,
                0.4, 0.1);

        // Flame burst drifting along the travel direction.
        for (int i = 0; i < 40; i++) {
            Vec3 d = FireFx.randomUnit(f_19796_);
            FireFx.particle(server, ModWeapons.INFERNO_FLAME.get(), center.m_82546_(dir.m_82490_(0.5)),
                    d.m_82490_(0.15 + f_19796_.m_188500_() * 0.25).m_82549_(dir.m_82490_(0.2)));
        }
        // Small burn at the mouth of the tunnel.
        FireFx.burnSphere(server, this, m_19749_(), center, 1.8, 4.0F, 4);

        // Drives the flash for the next six ticks.
        f_19804_.m_135381_(FLASH, 6);
        m_20256_(dir.m_82490_(speed));

        // Nothing could be broken, or too many breaches: detonate here.
        if (broken == 0 || breaches > MAX_BREACHES) detonate(server, pos);
    }

    private void fragment(ServerLevel server, Vec3 at, Vec3 dir) {
        double speed = Mth.m_14008_(m_20184_().m_82553_(), 0.8, 2.2);
        for (int i = 0; i < FRAGMENTS; i++) {
            // Each fragment goes forward at 55% of the clamped speed, plus a random scatter of 0.3
            // to 0.5.
            Vec3 v = dir.m_82490_(speed * 0.55)
                    .m_82549_(FireFx.randomUnit(f_19796_).m_82490_(0.3 + f_19796_.m_188500_() * 0.2));
            server.m_7967_(MissileFragmentEntity.create(server, at, v, m_19749_()));
        }
        server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModWeapons.MISSILE_SPLIT.get(),
                SoundSource.PLAYERS, 1.2F, 0.9F + f_19796_.m_188501_() * 0.3F);
        server.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        server.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.2, 0.2, 0.2, 0.05);
        // Removed only after the fragments are spawned.
        m_146870_();
    }

    private void detonate(ServerLevel server, Vec3 at) {
        // A micro missile splits into fragments along its heading instead of exploding.
        if (isMicro()) {
            Vec3 v = m_20184_();
            // With no usable velocity, the fragments head straight down.
            fragment(server, at, v.m_82556_() > 1.0e-4 ? v.m_82541_() : new Vec3(0, -1, 0));
            return;
        }

        // Small blast, big fire.
        server.m_255391_(this, at.f_82479_, at.f_82480_, at.f_82481_, 1.6F, false, Level.ExplosionInteraction.NONE);
        server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModWeapons.FLAME_ROAR.get(),
                SoundSource.PLAYERS, 3.0F, 0.85F + f_19796_.m_188501_() * 0.2F);
        server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_,
                SoundSource.PLAYERS, 2.0F, 0.5F);

        // Upward, not omnidirectional: a fountain of fire rising from a small core.
        Vec3 up = new Vec3(0, 1, 0);
        FireFx.jet(server, at, up, 90, 0.55, 0.5, 1.5);
        server.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 25, 0.8, 1.2, 0.8,
                0.05);
        server.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.5, 0.3, 0.5, 0.2);

        FireFx.burnSphere(server, this, m_19749_(), at, 3.0, 8.0F, 10);

        for (int i = 0; i < GLOBS; i++) {
            double a = f_19796_.m_188500_() * Math.PI * 2.0;
            double r = 0.1 + f_19796_.m_188500_() * 0.32;
            // Globs fan out 0.1 to 0.42 sideways and rise at 0.7 to 1.3.
            Vec3 v = new Vec3(Math.cos(a) * r, 0.7 + f_19796_.m_188500_() * 0.6, Math.sin(a) * r);
            FlameGlobEntity globInstance = FlameGlobEntity.create(server, at.m_82520_(0, 0.3, 0), v, m_19749_());
            server.m_7967_(globInstance);
        }
        m_146870_();
    }

    private void clientTick() {
        if (!soundStarted) {
            soundStarted = true;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WeaponClient.missileSound(this));
        }
        Vec3 pos = m_20182_();
        Vec3 last = trail.peekFirst();
        // prevRenderDir is still updated, so both ends match when the missile is still.
        if (last == null || pos.m_82557_(last) <= 1.0e-4) {
            prevRenderDir = renderDir;
        } else {
            prevRenderDir = renderDir;
            renderDir = pos.m_82546_(last).m_82541_();
        }
        trail.addFirst(pos);
        while (trail.size() > 24) trail.removeLast();

        // A steady jet: flame out of the tail, with occasional extra particles behind it.
        Vec3 back = pos.m_82546_(renderDir.m_82490_(0.35));
        m_9236_().m_7106_(ModWeapons.INFERNO_FLAME.get(), back.f_82479_, back.f_82480_, back.f_82481_,
                -renderDir.f_82479_ * 0.05, -renderDir.f_82480_ * 0.05, -renderDir.f_82481_ * 0.05);
        if (f_19796_.m_188503_(2) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123755_, back.f_82479_, back.f_82480_, back.f_82481_,
                    f_19796_.m_188583_() * 0.01, 0.01, f_19796_.m_188583_() * 0.01);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without TX the target stays null and the missile detonates on its first tick.
        if (tag.m_128441_("TX")) {
            target = new Vec3(tag.m_128459_("TX"), tag.m_128459_("TY"), tag.m_128459_("TZ"));
        }
        // Only Micro, the target and Life are stored; breaches, the stall counters and the mood
        // start afresh after a load.
        life = tag.m_128451_("Life");
        f_19804_.m_135381_(MICRO, tag.m_128471_("Micro"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Micro", isMicro());
        if (target != null) {
            tag.m_128347_("TX", target.f_82479_);
            tag.m_128347_("TY", target.f_82480_);
            tag.m_128347_("TZ", target.f_82481_);
        }
        tag.m_128405_("Life", life);
    }

    @Override
    public boolean m_6783_(double distance) {
        // Compared against the squared distance: 256 blocks.
        return distance < 256.0 * 256.0;
    }
}
