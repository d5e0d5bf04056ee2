/*
 * A charge-and-release beam weapon. The item's first method starts a hold if the player has rail
 * slugs, and the server plays a charge sound. While the hold lasts, m_5929_ draws inward sparks on
 * the client and plays ready cues on the server. On release, m_5551_ fires only after at least
 * CHARGE ticks. The server then spends one slug and damages every entity that pierce returns along
 * the eye-to-impact segment. It also draws a tracer and impact effects, pushes the shooter back
 * and sets a 30-tick cooldown. The client only adds HUD kick and shake.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.tactical.client.TacticalHud;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Canon à rails : tir chargé ({@link #CHARGE} ticks) qui transperce toutes les
 * entités sur la ligne de visée jusqu'au premier bloc, et repousse le tireur.
 */
public class RailgunItem extends TacticalItem {

    /**
     * Minimum hold in ticks before a release fires; 24 ticks is 1.2 seconds at 20 ticks per
     * second.
     */
    public static final int CHARGE = 24;
    /**
     * Beam length in blocks, used for the block ray and for the end point of a miss.
     */
    public static final double RANGE = 96;

    public RailgunItem(Properties props) { super(props); }

    @Override
    protected boolean twoHanded() { return true; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // With no slug, the use fails and no hold starts. The server still calls consume, ignoring
        // what it returns.
        if (!hasAmmo(player, TacticalWeapons.RAIL_SLUG.get())) {
            if (!level.f_46443_) consume(player, TacticalWeapons.RAIL_SLUG.get());
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_)
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TacticalWeapons.RAIL_CHARGE.get(), SoundSource.PLAYERS, 1f, 1f);
        // Starts the hold; the per-tick and release methods below work out the charge from how
        // long it has lasted.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /**
     * A very large hold length, so charge is simply this value minus the remaining count passed to
     * the tick and release methods.
     */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int count) {
        if (!(entity instanceof Player player)) return;
        // For example, after 10 held ticks the count is 71990, so charge is 72000 - 71990 = 10.
        int charge = m_8105_(stack) - count;
        Vec3 muzzle = muzzle(player, 1.3);
        if (level.f_46443_) {
            // Étincelles aspirées vers le canon, plus nombreuses à mesure que la charge monte.
            float ramp = Math.min(1f, charge / (float) CHARGE);
            // 1 + (int)(ramp*2) gives 1 spark while ramp is under 0.5 (charge 0 to 11) and 2
            // sparks from charge 12. Full charge also gives 2.
            int sparkles = charge >= CHARGE ? 2 : 1 + (int)(ramp * 2);
            for (int i = 0; i < sparkles; i++) {
                // A gaussian direction is normalized and set 0.5 to 0.9 blocks from the muzzle.
                // Its velocity is the offset times -0.18, so each spark drifts back toward the
                // muzzle.
                Vec3 off = new Vec3(level.f_46441_.m_188583_(), level.f_46441_.m_188583_(), level.f_46441_.m_188583_())
                        .m_82541_().m_82490_(0.5 + level.f_46441_.m_188500_() * 0.4);
                Vec3 p = muzzle.m_82549_(off);
                Vec3 v = off.m_82490_(-0.18);
                level.m_7106_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_, p.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
            }
            // Once fully charged, a marker particle appears every third tick while the player
            // keeps holding.
            if (charge >= CHARGE && charge % 3 == 0)
                level.m_7106_(ParticleTypes.f_123810_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 0, 0.01, 0);
            return;
        }
        if (!(level instanceof ServerLevel server)) return;
        // Plays exactly once, on the tick the charge reaches 24.
        if (charge == CHARGE)
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7f, 1.8f);
        // Repeats every 20 ticks past full charge (charge 40, 60, ...) while the shot is held.
        if (charge > CHARGE && charge % 20 == 0)
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11737_, SoundSource.PLAYERS, 0.6f, 2f);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int count) {
        if (!(entity instanceof Player player)) return;
        int charge = m_8105_(stack) - count;
        if (level.f_46443_) {
            // The client kicks only when the server's fire conditions also hold: enough charge and
            // a slug available.
            if (charge >= CHARGE && hasAmmo(player, TacticalWeapons.RAIL_SLUG.get()))
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> { TacticalHud.kick(11f); TacticalHud.shake(0.5f); });
            return;
        }
        if (!(level instanceof ServerLevel server)) return;
        // An early release plays the cancel sound and returns before consume, so no slug is spent.
        if (charge < CHARGE) {
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 1.6f); // tir annulé
            return;
        }
        // A slug is spent only here, after the charge check has passed.
        if (!consume(player, TacticalWeapons.RAIL_SLUG.get())) return;

        Vec3 eye = player.m_146892_();
        BlockHitResult block = blockHit(level, player, RANGE);
        // The beam stops at the first block hit; on a miss it runs the full RANGE along the look
        // vector.
        Vec3 end = block.m_6662_() == HitResult.Type.MISS
                ? eye.m_82549_(player.m_20154_().m_82490_(RANGE)) : block.m_82450_();
        // Unit direction from eye to end, used to push each target along the shot.
        Vec3 dir = end.m_82546_(eye).m_82541_();
        float dmg = 22f;
        // pierce is given only the segment up to end, and every entity it returns takes the same
        // 22 damage.
        for (LivingEntity hit : pierce(level, player, eye, end, 0.3)) {
            // Réinitialise l'invulnérabilité pour que chaque tir porte.
            hit.f_19802_ = 0;
            hit.m_6469_(server.m_269111_().m_269075_(player), dmg);
            // The direction is negated because knockback pushes away from the given x and z, so
            // targets are driven along the beam.
            hit.m_147240_(1.4, -dir.f_82479_, -dir.f_82481_);
            // Keeps the larger of the target's current value and 40, so an existing longer value
            // is never shortened.
            hit.m_7311_(Math.max(hit.m_20094_(), 40));
            Vec3 c = hit.m_20191_().m_82399_();
            server.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 24, 0.25, 0.3, 0.25, 0.6);
            server.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.2, 0.2, 0.2, 0.5);
        }

        Vec3 muzzle = muzzle(player, 1.4);
        TacticalFxEntity.spawn(server, 0, muzzle, end);
        // Impact effects play only when a block was actually hit, not at the end point of a miss.
        if (block.m_6662_() == HitResult.Type.BLOCK) {
            impact(server, block, 30);
            server.m_8767_(ParticleTypes.f_123756_, end.f_82479_, end.f_82480_, end.f_82481_, 6, 0.1, 0.1, 0.1, 0);
            server.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_, 30, 0.2, 0.2, 0.2, 0.8);
            server.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 0.2, 0.2, 0.2, 0.03);
        }
        server.m_8767_(ParticleTypes.f_123755_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 4, 0.05, 0.05, 0.05, 0.02);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                TacticalWeapons.RAIL_FIRE.get(), SoundSource.PLAYERS, 4f, 1f);
        server.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_,
                SoundEvents.f_12089_, SoundSource.PLAYERS, 1f, 1.6f);

        // Recul : repousse le tireur à l'opposé du tir.
        Vec3 look = player.m_20154_();
        // The shooter is pushed 0.5 horizontally opposite the look direction, with a slight 0.05
        // lift.
        player.m_5997_(-look.f_82479_ * 0.5, 0.05, -look.f_82481_ * 0.5);
        // Marks the player so this server-side velocity change reaches the client.
        player.f_19864_ = true;
        player.m_36335_().m_41524_(this, 30);
    }
}
