/*
 * Stuns living entities and runs the stun countdown on each server tick. Players get a
 * MobEffectInstance directly. Other entities get a tick count stored under STUN_TAG in their
 * persistent data. onLivingTick lowers that count by one on each server tick and removes the tag
 * when it runs out. While the count is still positive, it pins the entity in place, clears a mob's
 * path and target, and emits particles. The class's static handlers must be on the Forge event
 * bus, which TacticalWeapons.register arranges.
 */
package fr.talveno.deltatech.tactical;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TacticalEvents {

    private TacticalEvents() {
    }

    public static final String STUN_TAG = "DtStun";

    public static void stun(LivingEntity e, int ticks) {
        if (e instanceof Player) {
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 4));
            return;
        }
        CompoundTag data = e.getPersistentData();
        // Keeps the larger of the stored and requested durations, so a short stun never cuts a
        // longer one; e.g. 30 ticks stored and stun(e, 10) still leaves 30.
        data.m_128405_(STUN_TAG, Math.max(data.m_128451_(STUN_TAG), ticks));
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        // Entities whose level is not a ServerLevel are skipped, so the count is only decremented
        // once per tick, on the server copy.
        if (!(e.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        CompoundTag data = e.getPersistentData();
        if (!data.m_128441_(STUN_TAG)) {
            return;
        }
        // A stored value of 1 reaches 0 here and the tag is dropped without another frozen tick.
        int left = data.m_128451_(STUN_TAG) - 1;
        if (left <= 0) {
            data.m_128473_(STUN_TAG);
            return;
        }
        data.m_128405_(STUN_TAG, left);
        // X and Z velocity are zeroed and Y is clamped to at most 0, so a stunned entity can fall
        // but not rise or slide.
        e.m_20334_(0.0, Math.min(0.0, e.m_20184_().f_82480_), 0.0);
        e.f_19864_ = true;
        if (e instanceof Mob mob) {
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
        }
        // Counting down from 20, particles appear at 16, 12, 8 and 4.
        if (left % 4 == 0) {
            server.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.6,
                    e.m_20189_(), 3, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4, 0.05);
        }
    }
}
