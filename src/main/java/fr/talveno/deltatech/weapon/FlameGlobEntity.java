/*
 * A flaming projectile whose m_8119_ only spawns trail particles when the level's f_46443_ is set,
 * and otherwise moves the glob itself and checks it for hits. Each server step applies 0.98 drag
 * and then GRAVITY, sweeps for an entity along the step, and then casts a ray for a block. An
 * entity hit after the fourth step, or any block face except the underside, calls land, which
 * lights fire, calls FireFx.burnSphere, spawns burst particles and removes the glob. The life
 * counter is the only state it keeps between steps.
 */
package fr.talveno.deltatech.weapon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Flaming glob projectile. Bursts on impact, scattering fire. */
public class FlameGlobEntity extends Projectile {

    /**
     * Subtracted from vertical speed after drag on each server step; from rest the vertical speed
     * goes 0, -0.045, then 0.98 × -0.045 - 0.045 = -0.0891.
     */
    public static final double GRAVITY = 0.045;
    private int life;

    public FlameGlobEntity(EntityType<? extends FlameGlobEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Sets position, velocity and owner on a new instance; the result is not added to the level
     * here, so the caller has to do that.
     */
    public static FlameGlobEntity create(Level level, Vec3 pos, Vec3 velocity, @Nullable Entity owner) {
        FlameGlobEntity e = new FlameGlobEntity(ModWeapons.FLAME_GLOB.get(), level);
        e.m_146884_(pos);
        e.m_20256_(velocity);
        e.m_5602_(owner);
        return e;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = this.m_20182_();
        Vec3 vel = this.m_20184_();

        // When f_46443_ is set, only particles are made: one flame drifting at a fifth of the
        // velocity with a small random spread, plus a one-in-three extra particle. No motion or
        // collision runs on that side.
        if (this.m_9236_().f_46443_) {
            this.m_9236_().m_7106_(ModWeapons.INFERNO_FLAME.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    vel.f_82479_ * 0.2 + this.f_19796_.m_188583_() * 0.02, vel.f_82480_ * 0.2 + 0.02, vel.f_82481_ * 0.2 + this.f_19796_.m_188583_() * 0.02);
            if (this.f_19796_.m_188503_(3) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.03, 0);
            }
            return;
        }

        ServerLevel server = (ServerLevel) this.m_9236_();
        this.life++;
        // Fizzle out after 200 ticks or when entering water.
        if (this.life > 200 || this.m_20072_()) {
            server.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, 0.1, 0.1, 0.1, 0.02);
            this.m_146870_();
            return;
        }
        vel = vel.m_82490_(0.98).m_82520_(0, -GRAVITY, 0);

        // The search box is the current box stretched along this step and grown by 0.4 on every
        // side, so entities up to 0.4 off the path still count.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(server, this, pos, pos.m_82549_(vel),
                this.m_20191_().m_82369_(vel).m_82400_(0.4), this::m_5603_);
        // Entity hits are ignored while life is 1 to 4, so the first four steps can only end on a
        // block or on the limits above.
        if (entityHit != null && this.life > 4) {
            land(server, entityHit.m_82450_(), Direction.UP);
            return;
        }

        // ClipContext.Fluid.ANY lets fluid surfaces stop the ray as well as solid colliders.
        BlockHitResult hit = server.m_45547_(new ClipContext(pos, pos.m_82549_(vel), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            if (hit.m_82434_() == Direction.DOWN) {
                // Hit the underside of a block: slip just below it and drop with reduced horizontal speed.
                this.m_146884_(hit.m_82450_().m_82520_(0, -0.1, 0));
                this.m_20256_(new Vec3(vel.f_82479_ * 0.5, -0.05, vel.f_82481_ * 0.5));
                return;
            }
            land(server, hit.m_82450_(), hit.m_82434_());
            return;
        }
        // Position advances by the updated velocity, so the step taken matches the velocity just
        // stored.
        this.m_20256_(vel);
        this.m_146884_(pos.m_82549_(vel));
    }

    private void land(ServerLevel server, Vec3 at, Direction face) {
        // out sits half a block off the struck face along its normal, so fire goes into the open
        // block beside the surface; for example, face UP at y 64.0 gives y 64.5. Entity hits
        // always pass UP.
        Vec3 out = at.m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5));
        FireFx.ignite(server, BlockPos.m_274446_(out));
        // A one-in-three second ignition is offset by -1, 0 or 1 on both x and z, picked
        // separately.
        if (this.f_19796_.m_188503_(3) == 0) {
            FireFx.ignite(server, BlockPos.m_274446_(out).m_7918_(f_19796_.m_188503_(3) - 1, 0, f_19796_.m_188503_(3) - 1));
        }
        // The sphere call is centred on the raw impact point, not on out, and receives this glob
        // and its owner.
        FireFx.burnSphere(server, this, this.m_19749_(), at, 1.6, 4.0f, 6);
        for (int i = 0; i < 6; i++) {
            Vec3 d = FireFx.randomUnit(this.f_19796_);
            // The absolute vertical component keeps every burst particle moving upward at 0.05 or
            // more.
            FireFx.particle(server, ModWeapons.INFERNO_FLAME.get(), out,
                    new Vec3(d.f_82479_ * 0.12, Math.abs(d.f_82480_) * 0.15 + 0.05, d.f_82481_ * 0.12));
        }
        // The sound plays one time in four, at a pitch from 0.8 to 1.2.
        if (this.f_19796_.m_188503_(4) == 0) {
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 0.6f, 0.8f + this.f_19796_.m_188501_() * 0.4f);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // Returns true only for values below 16384, which is 128 squared.
        return distance < 16384.0;
    }
}
