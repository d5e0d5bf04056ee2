/*
 * Implements a thrown grenade whose kind (frag, smoke or flash) comes from the item it carries. On
 * the server, a fuse counts down each tick and detonates it. In impact mode, it detonates on the
 * first block or entity it touches instead of bouncing. Otherwise it bounces off blocks with
 * damping on each axis, glances off entities and can come to rest on a floor and slide. detonate
 * sends each kind to its effect and then removes the entity. The fuse and the impact flag are
 * written to NBT.
 */
package fr.talveno.deltatech.tactical;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Grenade en vol. Types : 0 fragmentation, 1 fumigène (cloud persistant), 2 éblouissante.
 * En mode impact : détonation au contact, sans rebond.
 */
public class GrenadeEntity extends ThrowableItemProjectile {

    /**
     * Kind codes returned by kind().
     */
    public static final int FRAG = 0, SMOKE = 1, FLASH = 2;

    /**
     * Fuse length in server ticks: 60 (3 seconds) by default, and 30 for smoke and flash, set in
     * the thrower constructor.
     */
    private int fuse = 60;
    private boolean impact;
    /**
     * Set when the grenade lands almost flat on top of a block. While set, gravity is zero and
     * horizontal speed is damped each tick.
     */
    private boolean resting;

    // Rotation côté client
    public float spin, spinO;

    public GrenadeEntity(EntityType<? extends GrenadeEntity> type, Level level) {
        super(type, level);
    }

    /** Grenade lancée par une entité (détonation au contact en mode impact). */
    public GrenadeEntity(Level level, LivingEntity thrower, ItemStack stack, boolean impact) {
        super(TacticalWeapons.GRENADE.get(), thrower, level);
        // The entity carries a one-item copy, whatever the size of the thrower's stack. It must be
        // set before the fuse switch, because kind() reads this item.
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        m_37446_(one);
        this.impact = impact;
        fuse = switch (kind()) {
            case SMOKE, FLASH -> 30;
            default -> 60;
        };
    }

    @Override
    protected Item m_7881_() {
        // This default item makes a grenade with no stored item count as FRAG.
        return TacticalWeapons.FRAG_GRENADE.get();
    }

    /**
     * Any item other than a smoke grenade or flashbang maps to FRAG.
     */
    public int kind() {
        ItemStack s = m_7846_();
        if (s.m_150930_(TacticalWeapons.SMOKE_GRENADE.get())) return SMOKE;
        if (s.m_150930_(TacticalWeapons.FLASHBANG.get())) return FLASH;
        return FRAG;
    }

    @Override
    protected float m_7139_() {
        return resting ? 0f : 0.05f;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (resting) {
            // Au sol : la grenade glisse avec une forte friction et reprend sa chute si le sol se dérobe.
            m_20256_(m_20184_().m_82542_(0.7, 0.0, 0.7));
            if (m_9236_().m_45772_(m_20191_().m_82386_(0.0, -0.08, 0.0)))
                resting = false;
        }

        // The client only animates. Spin grows by speed × 90, capped at 40 per tick, so a speed of
        // 0.3 adds 27. The early return keeps the fuse counting down on the server only.
        if (m_9236_().f_46443_) {
            spinO = spin;
            double v = m_20184_().m_82553_();
            spin += (float) Math.min(40.0, v * 90.0);
            if (impact) {
                m_9236_().m_7106_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0.01, 0);
                if (f_19797_ % 2 == 0)
                    m_9236_().m_7106_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.1, m_20189_(), 0, 0, 0);
            } else if (kind() == SMOKE && f_19797_ > 10) {
                m_9236_().m_7106_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + 0.15, m_20189_(),
                    f_19796_.m_188583_() * 0.01, 0.04, f_19796_.m_188583_() * 0.01);
            }
            return;
        }

        // With the pre-decrement, a 60-tick fuse detonates on the 60th server tick. A smoke
        // grenade (fuse 30) hisses when the fuse reaches 20, ten ticks after the throw.
        if (--fuse <= 0) {
            detonate();
        } else if (fuse == 20 && kind() == SMOKE) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), TacticalWeapons.SMOKE_HISS.get(),
                SoundSource.PLAYERS, 1f, 1f);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        super.m_8060_(hit);
        // In impact mode, the server snaps the grenade to the contact point and detonates; the
        // client does nothing more.
        if (impact) {
            if (!m_9236_().f_46443_) {
                m_146884_(hit.m_82450_());
                detonate();
            }
            return;
        }
        Vec3 v = m_20184_();
        Direction face = hit.m_82434_();
        // Reverses the velocity component along the struck face's axis and damps the rest. For
        // example, (0.2, -0.5, 0) hitting a top face becomes (0.12, 0.175, 0).
        Vec3 out = switch (face.m_122434_()) {
            case X -> new Vec3(-v.f_82479_ * 0.40, v.f_82480_ * 0.60, v.f_82481_ * 0.60);
            case Y -> new Vec3(v.f_82479_ * 0.60, -v.f_82480_ * 0.35, v.f_82481_ * 0.60);
            case Z -> new Vec3(v.f_82479_ * 0.60, v.f_82480_ * 0.60, -v.f_82481_ * 0.40);
        };
        // On dégage de 0,13 bloc le long de la normale avant de rebondir
        Vec3 pos = hit.m_82450_().m_82520_(face.m_122429_() * 0.13, face.m_122430_() * 0.13, face.m_122431_() * 0.13);
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Contact presque à plat sur le dessus d'un bloc : la grenade se pose et glisse (vitesse X/Z conservée)
        if (face == Direction.UP && Math.abs(v.f_82480_) < 0.12) {
            resting = true;
            out = new Vec3(out.f_82479_, 0.0, out.f_82481_);
        }
        m_20256_(out);
        // The clink plays only when the squared speed exceeds 0.02, a speed of about 0.14.
        if (v.m_82556_() > 0.02)
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.5f, 1.4f);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        if (impact) {
            if (!m_9236_().f_46443_) detonate();
            return;
        }
        // Rebond sans dégât
        m_20256_(m_20184_().m_82490_(-0.25));
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Sends each hit type to its handler; a miss does nothing.
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // The thrower cannot be hit during the first 10 ticks, so the grenade does not strike the
        // hand that throws it.
        return super.m_5603_(entity) && (entity != m_19749_() || f_19797_ >= 10);
    }

    private void detonate() {
        // Runs on the server only. The removed check means a second trigger after the grenade is
        // discarded does nothing.
        if (!(m_9236_() instanceof ServerLevel server) || m_213877_()) return;
        // Effects are centred 0.2 blocks above the grenade.
        Vec3 c = m_20182_().m_82520_(0, 0.2, 0);
        switch (kind()) {
            case SMOKE -> {
                SmokeCloudEntity cloud = new SmokeCloudEntity(TacticalWeapons.SMOKE_CLOUD.get(), server);
                cloud.m_6034_(c.f_82479_, c.f_82480_, c.f_82481_);
                server.m_7967_(cloud);
                // Bouffée initiale
                server.m_8767_(ParticleTypes.f_123777_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_, 40, 0.6, 0.4, 0.6, 0.05);
                server.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.2, 0.3, 0.08);
                server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11937_, SoundSource.PLAYERS, 1.2f, 0.6f);
            }
            case FLASH -> flash(server, c);
            default -> frag(server, c);
        }
        // Removes the grenade after any kind's effects.
        m_146870_();
    }

    private void frag(ServerLevel server, Vec3 c) {
        TacticalFxEntity.spawn(server, 3, c);
        // The NONE interaction makes the explosion break no blocks.
        server.m_254849_(this, c.f_82479_, c.f_82480_, c.f_82481_, 2.6f, Level.ExplosionInteraction.NONE);
        server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, TacticalWeapons.GRENADE_BLAST.get(),
            SoundSource.PLAYERS, 5f, 0.9f + f_19796_.m_188501_() * 0.2f);

        // Gerbe de terre du block sous les pieds
        BlockState below = server.m_8055_(BlockPos.m_274561_(c.f_82479_, c.f_82480_ - 0.5, c.f_82481_));
        if (!below.m_60795_())
            server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below), c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.6, 0.3, 0.6, 0.4);
        server.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 24, 0.8, 0.6, 0.8, 0.06);
        server.m_8767_(ParticleTypes.f_123777_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 10, 0.7, 0.4, 0.7, 0.03);
        server.m_8767_(ParticleTypes.f_123756_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.4, 0.2, 0.4, 0);

        // Dégâts avec atténuation et ligne de vue
        double radius = 7.0;
        // Candidates come from a cube of half-width 7, then are filtered to a sphere by the
        // distance to their box centre. Any block collider between the centre and the target
        // shields it fully.
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82400_(radius), LivingEntity::m_6084_)) {
            double d = e.m_20191_().m_82399_().m_82554_(c);
            if (d > radius) continue;
            ClipContext ctx = new ClipContext(c, e.m_20191_().m_82399_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
            if (server.m_45547_(ctx).m_6662_() != HitResult.Type.MISS) continue;
            // Damage falls linearly from 6 at the centre. At d = 3.5 it deals 3.0, and beyond
            // about 6.42 blocks it drops to 0.5 or less and is skipped. The source names both the
            // grenade and its owner.
            float dmg = (float) (6.0 * (1.0 - d / radius));
            if (dmg > 0.5f)
                e.m_6469_(server.m_269111_().m_269036_(this, m_19749_()), dmg);
        }
    }

    private void flash(ServerLevel server, Vec3 c) {
        TacticalFxEntity.spawn(server, 4, c);
        server.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 3, 0, 0, 0, 0);
        server.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_, c.f_82481_, 14, 0.2, 0.2, 0.2, 0.06);
        server.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.3, 0.3, 0.3, 0.02);
        server.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, TacticalWeapons.FLASH_BANG.get(), SoundSource.PLAYERS, 5f, 1f);

        // Range and line of sight are measured to each entity's eyes, not its body.
        double radius = 14.0;
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                new AABB(c, c).m_82400_(radius), LivingEntity::m_6084_)) {
            Vec3 eye = e.m_146892_();
            double d = eye.m_82554_(c);
            if (d > radius) continue;
            ClipContext ctx = new ClipContext(c, eye, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, this);
            BlockHitResult sight = server.m_45547_(ctx);
            // A block only shields if the ray stops more than 0.6 blocks from the eye, so a block
            // right at the head does not.
            if (sight.m_6662_() != HitResult.Type.MISS
                && sight.m_82450_().m_82554_(eye) > 0.6) continue;
            // Face au flash : effet à fond ; sur le côté : effet plus bref
            double facing = e.m_20252_(1f).m_82526_(c.m_82546_(eye).m_82541_());
            int blind = (int) ((facing > 0.3 ? 140 : 60) * (1.0 - d / (radius + 2)));
            // Durations of 10 ticks or less are skipped.
            if (blind <= 10) continue;
            if (e instanceof Player) {
                // Players get only the f_19597_ effect, for half the duration at amplifier 1, with
                // no particles or icon.
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, blind / 2, 1, false, false));
            } else {
                // Choc : les mobs sont étourdis et perdent leur cible
                e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, blind, 0));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, blind, 3));
                TacticalEvents.stun(e, blind / 2);
                if (e instanceof Mob mob) mob.m_6710_(null);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The kind needs no entry of its own, since it is derived from the carried item that the
        // superclass stores.
        tag.m_128405_("Fuse", fuse);
        tag.m_128379_("Impact", impact);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        fuse = tag.m_128451_("Fuse");
        impact = tag.m_128471_("Impact");
    }
}
