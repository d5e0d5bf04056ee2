/*
 * A short-range instant zap. Each use on the server spends one unit of a vanilla item as ammo and
 * casts an entity ray and a block ray out to 10 blocks. It draws a type-2 tracer to the hit point.
 * A living target takes 3 damage and a 70-tick stun through TacticalEvents. The zap sound always
 * plays at the player, followed by a 30-tick cooldown.
 */
package fr.talveno.deltatech.tactical;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Paralyseur : arc électrique instantané là où tu vises. 3 de dégâts et un bref
 * étourdissement ; consomme une munition par tir.
 */
public class StunGunItem extends TacticalItem {

    public static final double RANGE = 10;

    public StunGunItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level instanceof ServerLevel server) {
            // With no ammo the use fails before any ray, effect or cooldown.
            if (!consume(player, Items.f_42451_))
                return InteractionResultHolder.m_19100_(stack);

            Vec3 muzzle = muzzle(player, 0.9);
            // Uses a wider 0.3 tolerance than the rifle's 0.15, so close targets are easier to
            // catch.
            EntityHitResult hit = entityHit(level, player, RANGE, 0.3f);
            BlockHitResult block = blockHit(level, player, RANGE);
            // The entity hit point wins; otherwise the tracer ends at the block result's location,
            // hit or miss.
            Vec3 end = hit != null ? hit.m_82450_() : block.m_82450_();
            TacticalFxEntity.spawn(server, 2, muzzle, end);

            if (hit != null && hit.m_82443_() instanceof LivingEntity target) {
                target.m_6469_(server.m_269111_().m_269075_(player), 3f);
                // The stun lasts 70 ticks, 3.5 seconds.
                TacticalEvents.stun(target, 70); // étourdissement bref
                Vec3 c = target.m_20191_().m_82399_();
                server.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_,
                        30, target.m_20205_() * 0.4, target.m_20206_() * 0.35, target.m_20205_() * 0.4, 0.4);
                server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        TacticalWeapons.TASER_ZAP.get(), SoundSource.PLAYERS, 1.2f, 0.9f);
            } else if (block.m_6662_() == HitResult.Type.BLOCK) {
                server.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_,
                        14, 0.05, 0.05, 0.05, 0.3);
            }
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TacticalWeapons.TASER_ZAP.get(), SoundSource.PLAYERS, 0.8f, 1.3f);
            player.m_36335_().m_41524_(this, 30);
            return InteractionResultHolder.m_19096_(stack);
        }
        // The client does nothing; all effects come from the server.
        return InteractionResultHolder.m_19090_(stack);
    }
}
