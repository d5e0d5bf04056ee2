/*
 * Flies an antimatter round in a straight line at six blocks per tick. On the server, each tick
 * sweeps that tick's path for the nearest entity or block hit. On a hit, or once its life runs
 * past MAX_LIFE, open spawns a SpacetimeBreachEntity owned by the round's owner and removes the
 * round. The client only draws the trail. Rounds are built through fire or fireFrom, which set
 * owner, position and velocity.
 */
package fr.talveno.deltatech.weapon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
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

import org.jetbrains.annotations.Nullable;

/**
 * Antimatter round: launched from the cannon, it flies until it meets a block or entity, or its
 * life runs out, then opens a spacetime breach there.
 */
public class AntimatterRoundEntity extends Projectile {

    public static final double SPEED = 6.0;
    public static final int MAX_LIFE = 50;

    private int life;

    public AntimatterRoundEntity(EntityType<? extends AntimatterRoundEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    public static AntimatterRoundEntity fire(Level level, LivingEntity owner) {
        Vec3 look = owner.m_20154_();
        // Starts 0.8 blocks ahead of the eyes along the look vector and 0.1 lower.
        Vec3 start = owner.m_146892_().m_82549_(look.m_82490_(0.8)).m_82520_(0, -0.1, 0);
        return fireFrom(level, start, look, owner);
    }

    /** Launches a round from an arbitrary position along an arbitrary direction. */
    public static AntimatterRoundEntity fireFrom(Level level, Vec3 start, Vec3 dir,
            @Nullable Entity owner) {
        AntimatterRoundEntity round = new AntimatterRoundEntity(ModWeapons.ANTIMATTER_ROUND_ENTITY.get(), level);
        round.m_5602_(owner);
        round.m_146884_(start);
        // The direction is normalised before scaling, so its length does not matter: (0, 0, 2)
        // becomes a velocity of (0, 0, 6).
        round.m_20256_(dir.m_82541_().m_82490_(SPEED));
        return round;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 pos = m_20182_();
        Vec3 motion = m_20184_();

        if (m_9236_().f_46443_) {
            // Trail streak, four samples back along this tick's path.
            for (int i = 0; i < 4; i++) {
                // The four samples sit 0, 1.5, 3 and 4.5 blocks behind the current position at
                // full speed.
                Vec3 p = pos.m_82546_(motion.m_82490_(i / 4.0));
                m_9236_().m_7106_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0);
            }
            return;
        }

        ServerLevel server = (ServerLevel) m_9236_();
        life++;
        // Life counts server ticks only; the 51st tick opens the breach after 50 advances, about
        // 300 blocks from launch.
        if (life > MAX_LIFE) {
            open(server, pos);
            return;
        }

        // The sweep covers the bounding box stretched along this tick's motion and inflated by
        // 0.4, filtered by the projectile's own hit test.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(server, this, pos, pos.m_82549_(motion),
                m_20191_().m_82369_(motion).m_82400_(0.4), this::m_5603_);
        BlockHitResult blockHit = server.m_45547_(new ClipContext(pos, pos.m_82549_(motion),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        // An entity wins when no block was struck or its hit point is nearer; the comparison uses
        // squared distances.
        if (entityHit != null && (blockHit.m_6662_() != HitResult.Type.BLOCK
                || pos.m_82557_(entityHit.m_82450_()) < pos.m_82557_(blockHit.m_82450_()))) {
            // The breach opens at the centre of the struck entity's bounding box.
            open(server, entityHit.m_82443_().m_20191_().m_82399_());
        } else if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            // Open the breach just in front of the struck face.
            Vec3 normal = Vec3.m_82528_(blockHit.m_82434_().m_122436_());
            // Hitting a top face at y = 64 puts the breach at y = 65.2.
            open(server, blockHit.m_82450_().m_82549_(normal.m_82490_(1.2)));
        } else {
            // The round advances only here, after the path proved clear.
            m_146884_(pos.m_82549_(motion));
        }
    }

    private void open(ServerLevel server, Vec3 at) {
        server.m_7967_(SpacetimeBreachEntity.open(server, at, m_19749_()));
        m_146870_();
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the round renders within 256 blocks.
        return distance < 256.0 * 256.0;
    }
}
