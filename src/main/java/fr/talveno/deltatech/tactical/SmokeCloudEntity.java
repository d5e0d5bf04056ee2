package fr.talveno.deltatech.tactical;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Nuage de fumée : s'étend, applique un effet aux créatures qui s'y trouvent et
 * fait perdre leur cible aux IA, puis se dissipe.
 */
public class SmokeCloudEntity extends Entity {

    /**
     * LIFE is in ticks. The server removes the cloud once f_19797_ reaches it.
     */
    public static final int LIFE = 320; // 16s

    public SmokeCloudEntity(EntityType<? extends SmokeCloudEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {}

    /** Rayon courant : s'étend jusqu'à 4.5 blocs, puis se résorbe sur les 40 derniers ticks. */
    private double radius() {
        // The radius grows 0.1 per tick from 1.0 and caps at 4.5 by tick 35. After tick 280 it
        // shrinks linearly: tick 300 gives 4.5 * 20/40 = 2.25, and it approaches 0 at 320.
        double r = Math.min(4.5, 1.0 + this.f_19797_ * 0.1);
        return this.f_19797_ > LIFE - 40 ? r * ((LIFE - this.f_19797_) / 40.0) : r;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Particles, the effect and removal all run server side. The client only runs the base
        // tick.
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        if (this.f_19797_ >= LIFE) { this.m_146870_(); return; }
        double r = radius();
        // La densité décroît en fin de vie (particules moins fréquentes = fumée qui se vide).
        boolean thinning = this.f_19797_ > LIFE - 60;
        // In the last 60 ticks the main puffs are emitted every other tick instead of every tick.
        if (!thinning || this.f_19797_ % 2 == 0) {
            server.m_8767_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                    4, r * 0.55, r * 0.3, r * 0.55, 0.004);
            server.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.9, m_20189_(),
                    5, r * 0.7, r * 0.4, r * 0.7, 0.004);
            server.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    2, r * 0.6, r * 0.3, r * 0.6, 0.01);
        }
        if (this.f_19797_ < 60 && this.f_19797_ % 3 == 0)
            server.m_8767_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + 0.1, m_20189_(),
                    3, 0.1, 0.05, 0.1, 0.06); // panache initial
        // Every 10 ticks the cloud reapplies a 30-tick effect, so anything inside never loses it.
        // An entity that leaves keeps it for up to 30 ticks. The box reaches 0.8 of the radius
        // vertically.
        if (this.f_19797_ % 10 == 0) {
            // Applique l'effet et désoriente les IA qui s'y trouvent.
            for (LivingEntity e : server.m_6443_(LivingEntity.class,
                    new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, r * 0.8, r),
                    LivingEntity::m_6084_)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
                // Target clearing repeats on every pass, so a mob inside cannot hold a target for
                // more than 10 ticks.
                if (e instanceof Mob mob) mob.m_6710_(null); // casse l'agro
            }
        }
    }

    @Override public boolean m_6087_() { return false; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
}
