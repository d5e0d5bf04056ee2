/*
 * A fragment projectile that calls blast on the first of three triggers: the fuse running out, an
 * entity on its path, or a block on its path. Each server step applies 0.97 drag and GRAVITY,
 * counts life against fuse, then sweeps for entities and casts a ray for blocks, in that order.
 * When f_46443_ is set it only spawns trail particles. blast makes effects and sound, damages and
 * pushes nearby entities other than fragments, and removes this one. fuse is set only in create,
 * so an instance built with the constructor alone keeps fuse 0 and blasts on its first server
 * step.
 */
package fr.talveno.deltatech.weapon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Fragment projectile; detonates on impact or after a short fuse. */
public class MissileFragmentEntity extends Projectile {

    public static final double GRAVITY = 0.04;
    /** Blast radius. */
    public static final double RADIUS = 2.4;
    /**
     * fuse is the step count at which the fragment detonates, and life counts server steps up to
     * it.
     */
    private int fuse;
    private int life;

    public MissileFragmentEntity(EntityType<? extends MissileFragmentEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static MissileFragmentEntity create(Level level, Vec3 pos, Vec3 velocity, @Nullable Entity owner) {
        MissileFragmentEntity e = new MissileFragmentEntity(ModWeapons.MISSILE_FRAGMENT.get(), level);
        e.m_146884_(pos);
        e.m_20256_(velocity);
        e.m_5602_(owner);
        // Randomized fuse of 10 to 19 ticks.
        e.fuse = 10 + level.f_46441_.m_188503_(10);
        return e;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Fragments never collide with each other.
        return super.m_5603_(entity) && !(entity instanceof MissileFragmentEntity);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = this.m_20182_();
        Vec3 vel = this.m_20184_();

        if (this.m_9236_().f_46443_) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.01, 0);
            if (this.f_19796_.m_188499_()) {
                this.m_9236_().m_7106_(ModWeapons.INFERNO_FLAME.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        vel.f_82479_ * 0.1, vel.f_82480_ * 0.1, vel.f_82481_ * 0.1);
            }
            return;
        }

        ServerLevel server = (ServerLevel) this.m_9236_();
        vel = vel.m_82490_(0.97).m_82520_(0, -GRAVITY, 0);

        // Pre-increment: with fuse 10, life reaches 10 on the tenth server step and the blast
        // happens at the current position, before any collision check or move.
        if (++this.life >= this.fuse) {
            blast(server, pos);
            return;
        }

        // The search box is stretched along the step and grown by 0.3, and m_5603_ rules out other
        // fragments.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(server, this, pos, pos.m_82549_(vel),
                this.m_20191_().m_82369_(vel).m_82400_(0.3), this::m_5603_);
        if (entityHit != null) {
            blast(server, entityHit.m_82450_());
            return;
        }

        BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            // Detonate just short of the surface that was struck.
            blast(server, hit.m_82450_().m_82546_(vel.m_82541_().m_82490_(0.2)));
            return;
        }

        this.m_20256_(vel);
        this.m_146884_(pos.m_82549_(vel));
    }

    private void blast(ServerLevel server, Vec3 at) {
        server.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        FireFx.jet(server, at, new Vec3(0, 1, 0), 6, 1.0, 0.05, 0.25);
        server.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.25, 0.25, 0.25, 0.03);
        server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModWeapons.MICRO_BLAST.get(), SoundSource.PLAYERS,
                1.1f, 0.85f + this.f_19796_.m_188501_() * 0.35f);

        // Damage and knockback fall off linearly with distance; other fragments are unaffected.
        Entity owner = this.m_19749_();
        // The query box is a cube reaching RADIUS from the blast point on each axis. The filter
        // keeps entities for which m_6084_ is true and m_5833_ is false, and drops fragments.
        for (Entity e : server.m_6249_(this, new AABB(at, at).m_82400_(RADIUS),
                ent -> ent.m_6084_() && !ent.m_5833_() && !(ent instanceof MissileFragmentEntity))) {
            Vec3 c = e.m_20191_().m_82399_();
            double d = c.m_82554_(at);
            // Distance is measured to the box centre and may exceed RADIUS by half of m_20205_.
            // Entities in that margin get k 0: they take 1.5 damage if living, but get no push.
            if (d > RADIUS + e.m_20205_() * 0.5) {
                continue;
            }
            // k scales both damage and push; at d 1.2, k is 0.5, damage is 4.75, the outward push
            // is 0.225 and the upward push is 0.06. At d 0, damage is 8.0.
            double k = 1.0 - Math.min(1.0, d / RADIUS);
            if (e instanceof LivingEntity) {
                e.m_6469_(server.m_269111_().m_269036_(this, owner), (float) (1.5 + 6.5 * k));
            }
            // When the centre is within 0.001 of the blast, there is no usable direction to
            // normalize, so the push goes straight up instead.
            Vec3 push = d > 0.001 ? c.m_82546_(at).m_82541_() : new Vec3(0, 1, 0);
            e.m_20256_(e.m_20184_().m_82549_(push.m_82490_(0.45 * k)).m_82520_(0, 0.12 * k, 0));
            e.f_19864_ = true;
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // Returns true only below 16384, which is 128 squared, the same limit as the flame glob.
        return distance < 16384.0;
    }
}
