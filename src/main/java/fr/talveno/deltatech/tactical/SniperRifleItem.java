/*
 * A hitscan rifle: holding the item raises a scope-style use, and releasing after AIM ticks fires
 * a single instant shot. On release the server spends one rifle cartridge and casts an entity ray
 * and a block ray to RANGE. A living entity hit takes 20 damage, or 36 on a headshot. Otherwise
 * the block result sets the impact point. A tracer, muzzle effects and sounds follow, and then a
 * 30-tick cooldown. The client only predicts the recoil kick.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.tactical.client.TacticalHud;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Fusil de précision : tir instantané à longue portée, gros dégâts, accrus sur
 * un tir à la tête.
 */
public class SniperRifleItem extends TacticalItem {

    /**
     * Reach in blocks for both the entity ray and the block ray.
     */
    public static final double RANGE = 160;
    /** Ticks de mise en joue avant que le tir parte (release de l'usage). */
    public static final int AIM = 8;

    public SniperRifleItem(Properties props) { super(props); }

    @Override
    protected boolean twoHanded() { return true; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The hold starts without checking ammo; cartridges are checked and spent only on release.
        player.m_6672_(hand);
        if (level.f_46443_)
            player.m_5496_(SoundEvents.f_144231_, 1f, 1f);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPYGLASS; }

    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int count) {
        if (!(entity instanceof Player player)) return;
        // For example, releasing after 5 ticks gives charge 5, which is under AIM (8), so nothing
        // fires and no cartridge is used.
        int charge = m_8105_(stack) - count;
        if (charge < AIM) return; // tap trop court : pas de tir
        if (level.f_46443_) {
            // Coup de recul visuel.
            if (hasAmmo(player, TacticalWeapons.RIFLE_CARTRIDGE.get()))
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TacticalHud.kick(7f));
            return;
        }
        if (!(level instanceof ServerLevel server)) return;
        if (!consume(player, TacticalWeapons.RIFLE_CARTRIDGE.get())) return;

        Vec3 eye = player.m_146892_();
        // Both rays are cast; a living entity result takes precedence, and the block result is
        // used only when there is none.
        EntityHitResult hit = entityHit(level, player, RANGE, 0.15f);
        BlockHitResult block = blockHit(level, player, RANGE);
        Vec3 end;
        if (hit != null && hit.m_82443_() instanceof LivingEntity target) {
            end = hit.m_82450_();
            // Headshot : partie haute de la hitbox.
            boolean head = end.f_82480_ > target.m_20188_() - 0.3 && target.m_20206_() > 0.6;
            float dmg = head ? 36f : 20f;
            // Réinitialise l'invulnérabilité pour que chaque tir porte.
            target.f_19802_ = 0;
            target.m_6469_(server.m_269111_().m_269075_(player), dmg);
            Vec3 dir = end.m_82546_(eye).m_82541_();
            // The knockback is weaker than the railgun's (0.6 against 1.4), and it is negated the
            // same way so the target is pushed away from the shooter.
            target.m_147240_(0.6, -dir.f_82479_, -dir.f_82481_);
            server.m_8767_(ParticleTypes.f_123797_, end.f_82479_, end.f_82480_, end.f_82481_, 18, 0.1, 0.1, 0.1, 0.5);
            server.m_8767_(ParticleTypes.f_123798_, end.f_82479_, end.f_82480_, end.f_82481_,
                    head ? 8 : 4, 0.1, 0.1, 0.1, 0.2);
            server.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 1f, 0.8f);
            if (head) {
                // The headshot notice is shown as an action-bar message rather than in chat.
                player.m_5661_(Component.m_237115_("message.deltatech.tactical.headshot")
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
                server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11686_, SoundSource.PLAYERS, 0.8f, 0.7f);
            }
        } else {
            // On a miss, the tracer ends RANGE blocks along the look vector.
            end = block.m_6662_() == HitResult.Type.MISS
                    ? eye.m_82549_(player.m_20154_().m_82490_(RANGE)) : block.m_82450_();
            impact(server, block, 18);
            if (block.m_6662_() == HitResult.Type.BLOCK)
                server.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12446_,
                        SoundSource.PLAYERS, 1f, 1.4f);
        }

        Vec3 muzzle = muzzle(player, 1.6);
        // The tracer is drawn from the muzzle to the same end point the hit logic used.
        TacticalFxEntity.spawn(server, 1, muzzle, end);
        server.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 6, 0.04, 0.04, 0.04, 0.03);
        server.m_8767_(ParticleTypes.f_123759_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), TacticalWeapons.RIFLE_SHOT.get(),
                SoundSource.PLAYERS, 4f, 0.95f + server.f_46441_.m_188501_() * 0.1f);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11677_, SoundSource.PLAYERS, 0.6f, 1.6f);

        // The cooldown is set only after a shot actually fired; a short tap or a missing cartridge
        // returns earlier.
        player.m_36335_().m_41524_(this, 30);
    }
}
