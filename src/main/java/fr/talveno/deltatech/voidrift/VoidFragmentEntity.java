/*
 * create writes start, target, duration, fade and arc into synced data, so both sides compute the
 * same path. On each tick, progress comes from the entity's tick count over the duration, and
 * pathAt turns it into a point on a parabolic arc. Clients spawn a trail there. The server removes
 * the entity once progress reaches the fade point or the end, or once it runs 5 ticks past the
 * duration. alpha lets rendering fade it out shortly before the fade point.
 */
package fr.talveno.deltatech.voidrift;

import fr.talveno.deltatech.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A fragment flying along an arc from a start point to a target. The path is
 * computed from synced data on both sides; the server removes the entity once
 * it reaches its fade point or the end of its path.
 */
public class VoidFragmentEntity extends Entity {

    /**
     * Positions are stored as float vectors, so coordinates lose double precision in transit.
     */
    private static final EntityDataAccessor<Vector3f> START =
            SynchedEntityData.m_135353_(VoidFragmentEntity.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> TARGET =
            SynchedEntityData.m_135353_(VoidFragmentEntity.class, EntityDataSerializers.f_268676_);
    /**
     * Flight time in ticks. Readers divide by it only through Math.max(1, …).
     */
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(VoidFragmentEntity.class, EntityDataSerializers.f_135028_);
    /** Path progress at which the fragment fades out (1 = it reaches the target). */
    private static final EntityDataAccessor<Float> FADE =
            SynchedEntityData.m_135353_(VoidFragmentEntity.class, EntityDataSerializers.f_135029_);
    /** Arc height above the straight line, in blocks. */
    private static final EntityDataAccessor<Float> ARC =
            SynchedEntityData.m_135353_(VoidFragmentEntity.class, EntityDataSerializers.f_135029_);

    public VoidFragmentEntity(EntityType<? extends VoidFragmentEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static VoidFragmentEntity create(Level level, Vec3 start, Vec3 target,
                                            int duration, float fade, float arc) {
        VoidFragmentEntity entity = new VoidFragmentEntity(ModEntities.VOID_FRAGMENT.get(), level);
        entity.f_19804_.m_135381_(START, new Vector3f((float) start.f_82479_, (float) start.f_82480_, (float) start.f_82481_));
        entity.f_19804_.m_135381_(TARGET, new Vector3f((float) target.f_82479_, (float) target.f_82480_, (float) target.f_82481_));
        entity.f_19804_.m_135381_(DURATION, duration);
        entity.f_19804_.m_135381_(FADE, fade);
        entity.f_19804_.m_135381_(ARC, arc);
        // The entity starts at the path's own start point.
        entity.m_146884_(start);
        return entity;
    }

    @Override
    protected void m_8097_() {
        // These defaults apply until create overwrites them: 100 ticks, no fade, and an arc of 60.
        this.f_19804_.m_135372_(START, new Vector3f());
        this.f_19804_.m_135372_(TARGET, new Vector3f());
        this.f_19804_.m_135372_(DURATION, 100);
        this.f_19804_.m_135372_(FADE, 1.0f);
        this.f_19804_.m_135372_(ARC, 60.0f);
    }

    /** Position on the arc at normalized progress t. */
    public Vec3 pathAt(float t) {
        Vector3f s = this.f_19804_.m_135370_(START);
        Vector3f e = this.f_19804_.m_135370_(TARGET);
        float arc = this.f_19804_.m_135370_(ARC);
        double x = s.x() + (e.x() - s.x()) * t;
        double z = s.z() + (e.z() - s.z()) * t;
        // The 4t(1 − t) term is 0 at both ends and 1 at t = 0.5, so the arc peaks at its full
        // height over the midpoint. With arc 380, that is 380 blocks above the chord.
        double y = s.y() + (e.y() - s.y()) * t + arc * 4.0f * t * (1.0f - t);
        return new Vec3(x, y, z);
    }

    public float progressAt(float partial) {
        // For example, at tick 35 with duration 70, progress is 0.5. The result is capped at 1.
        return Math.min(1.0f, (this.f_19797_ + partial) / Math.max(1,
                this.f_19804_.m_135370_(DURATION)));
    }

    public float fade() {
        return this.f_19804_.m_135370_(FADE);
    }

    /** 1 when the fade point is 1; otherwise drops to 0 just before the fade point. */
    public float alpha(float partial) {
        float p = progressAt(partial);
        float fade = fade();
        if (fade >= 1.0f) return 1.0f;
        // Ramps over the last 0.08 of progress. With fade 0.22, alpha is 1 up to p = 0.14, 0.5 at
        // p = 0.18 and 0 from 0.22 on.
        return Math.max(0.0f, Math.min(1.0f, (fade - p) / 0.08f));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float t = progressAt(0.0f);
        Vec3 pos = pathAt(t);
        // Velocity is set to the step to the next tick's point, so the motion matches the path.
        Vec3 next = pathAt(Math.min(1.0f,
                t + 1.0f / Math.max(1, this.f_19804_.m_135370_(DURATION))));
        this.m_20256_(next.m_82546_(pos));
        this.m_146884_(pos);

        if (this.m_9236_().f_46443_) {
            // Smoke trail behind the fragment
            Vec3 tail = this.m_20184_().m_82490_(-1.0);
            for (int i = 0; i < 4; i++) {
                double k = this.m_9236_().f_46441_.m_188500_();
                this.m_9236_().m_7106_(i % 2 == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123799_,
                        pos.f_82479_ + tail.f_82479_ * k,
                        pos.f_82480_ + tail.f_82480_ * k,
                        pos.f_82481_ + tail.f_82481_ * k,
                        (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.05,
                        (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.05,
                        (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.05);
            }
            this.m_9236_().m_7106_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    0.0, 0.0, 0.0);
        } else {
            // The tick-count limit removes the entity even if progress never reaches the fade
            // point.
            if (t >= fade() || t >= 1.0f || this.f_19797_ > this.f_19804_.m_135370_(DURATION) + 5) {
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        return true; // rendered at any distance
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
