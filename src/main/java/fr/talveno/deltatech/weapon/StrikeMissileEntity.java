/*
 * Cosmetic missile whose position, velocity, pulse count and supersonic flag are pushed from the
 * server by OrbitalManager through update, which also stores the speed as synced data. Its server
 * tick only checks OrbitalManager.isMissileActive and discards the entity when that check fails.
 * Nothing is saved, so after a reload it survives only if the manager still reports it. On the
 * client the tick reads the synced values to keep a 30-entry trail and a facing direction, and
 * turns pulse-count changes and the rise of the supersonic flag into exhaust bursts and a recorded
 * boom tick.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.weapon.client.WeaponClient;

import java.util.ArrayDeque;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The orbital strike's cosmetic missile. All simulation lives server-side in {@link OrbitalManager},
 * which moves this entity through {@link #update}; the entity discards itself once no live strike
 * backs it. On the client it keeps a trail and drives the exhaust, smoke and sonic-boom effects.
 */
public class StrikeMissileEntity extends Entity {

    private static final EntityDataAccessor<Integer> PULSES =
            SynchedEntityData.m_135353_(StrikeMissileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> SUPERSONIC =
            SynchedEntityData.m_135353_(StrikeMissileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> SPEED =
            SynchedEntityData.m_135353_(StrikeMissileEntity.class, EntityDataSerializers.f_135029_);

    // Client-side state the renderer/effects read.
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    /**
     * Unit facing used for effects; it points straight up until movement gives a direction.
     */
    public Vec3 renderDir = new Vec3(0, 1, 0);
    /**
     * Previous tick's renderDir, copied before each recompute.
     */
    public Vec3 prevRenderDir = new Vec3(0, 1, 0);
    /**
     * -1 means no pulse count has been seen yet, so the first synced value never triggers a burst.
     */
    public int lastPulses = -1;
    /**
     * Tick of the last pulse; starting at -100, like boomTick below, places it far in the past so
     * nothing looks freshly triggered at spawn.
     */
    public int pulseTick = -100;
    public int boomTick = -100;
    private boolean wasSupersonic;
    private boolean soundStarted;

    public StrikeMissileEntity(EntityType<? extends StrikeMissileEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static StrikeMissileEntity create(Level level, Vec3 pos) {
        StrikeMissileEntity e = new StrikeMissileEntity(ModWeapons.STRIKE_MISSILE.get(), level);
        e.m_146884_(pos);
        return e;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(PULSES, 0);
        f_19804_.m_135372_(SUPERSONIC, false);
        f_19804_.m_135372_(SPEED, 0.0F);
    }

    /** Called by the manager each server tick to move the cosmetic missile to its simulated state. */
    public void update(Vec3 pos, Vec3 velocity, int pulses, boolean supersonic) {
        // Speed is the velocity's length, e.g. (3, 4, 0) stores 5.0.
        this.m_146884_(pos);
        this.m_20256_(velocity);
        f_19804_.m_135381_(PULSES, pulses);
        f_19804_.m_135381_(SUPERSONIC, supersonic);
        f_19804_.m_135381_(SPEED, (float) velocity.m_82553_());
    }

    public float speed() {
        return f_19804_.m_135370_(SPEED);
    }

    public boolean supersonic() {
        return f_19804_.m_135370_(SUPERSONIC);
    }

    @Override
    public void m_8119_() {
        // The base tick is not called, so the prior-position fields are set from the current
        // coordinates here on both sides.
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        if (!m_9236_().f_46443_) {
            if (!OrbitalManager.isMissileActive(this)) {
                m_146870_(); // no live strike backing it
            }
            return;
        }

        // Started once per client instance; DistExecutor keeps the WeaponClient reference on the
        // client distribution.
        if (!soundStarted) {
            soundStarted = true;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WeaponClient.strikeSound(this));
        }

        Vec3 pos = m_20182_();
        // Direction comes from the newest trail point (last tick's position) when the missile
        // moved more than about 0.003 blocks (squared 1e-5), otherwise from velocity if it is
        // non-negligible, otherwise the old direction is kept.
        Vec3 last = trail.peekFirst();
        prevRenderDir = renderDir;
        if (last != null && pos.m_82557_(last) > 1.0e-5) {
            renderDir = pos.m_82546_(last).m_82541_();
        } else if (m_20184_().m_82556_() > 1.0e-6) {
            renderDir = m_20184_().m_82541_();
        }
        // Newest position goes at the head; the tail is trimmed so at most 30 positions are kept.
        trail.addFirst(pos);
        while (trail.size() > 30) {
            trail.removeLast();
        }

        // Exhaust burst on each new pulse, offset behind the missile.
        int pulses = f_19804_.m_135370_(PULSES);
        // Any change in the count, not only an increase, counts as a new pulse.
        if (lastPulses >= 0 && pulses != lastPulses) {
            pulseTick = f_19797_;
            Vec3 back = pos.m_82546_(renderDir.m_82490_(0.4));
            for (int i = 0; i < 8; i++) {
                // Each flame gets a random spread of 0.08 plus a backward drift of 0.25 along the
                // facing.
                Vec3 d = FireFx.randomUnit(f_19796_).m_82490_(0.08).m_82546_(renderDir.m_82490_(0.25));
                m_9236_().m_7106_(ModWeapons.INFERNO_FLAME.get(), back.f_82479_, back.f_82480_, back.f_82481_, d.f_82479_, d.f_82480_, d.f_82481_);
            }
            m_9236_().m_7106_(ParticleTypes.f_123747_, back.f_82479_, back.f_82480_, back.f_82481_, 0, 0, 0);
        }
        lastPulses = pulses;

        boolean ss = supersonic();
        // Only the false-to-true edge records a boom; staying supersonic does not repeat it.
        if (ss && !wasSupersonic) {
            boomTick = f_19797_; // the sonic crack
        }
        wasSupersonic = ss;

        // About half of client ticks emit a smoke puff 0.3 behind the missile.
        if (f_19796_.m_188499_()) { // smoke trail
            Vec3 back = pos.m_82546_(renderDir.m_82490_(0.3));
            m_9236_().m_7106_(ParticleTypes.f_123762_, back.f_82479_, back.f_82480_, back.f_82481_, 0, 0.01, 0);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered at any distance.
        return true;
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
