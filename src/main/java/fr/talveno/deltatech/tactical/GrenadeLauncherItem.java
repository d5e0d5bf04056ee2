/*
 * Fires one frag grenade per use as a thrown entity, spending one frag grenade item from the
 * player. All the real work happens on the server: it checks and spends ammo, spawns the
 * projectile, plays muzzle particles, a tracer and two sounds, then starts a 25-tick cooldown. The
 * client only predicts the recoil kick on the HUD.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.tactical.client.TacticalHud;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Lanceur de grenades : tire des grenades à fragmentation ({@link GrenadeEntity})
 * en arc balistique.
 */
public class GrenadeLauncherItem extends TacticalItem {

    public GrenadeLauncherItem(Properties props) { super(props); }

    @Override
    protected boolean twoHanded() { return true; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // If consume finds no grenade, the stack comes back unchanged and nothing spawns, so a dry
        // shot gives no effects and no cooldown.
        if (level instanceof ServerLevel server) {
            if (!consume(player, TacticalWeapons.FRAG_GRENADE.get()))
                return InteractionResultHolder.m_19100_(stack);

            GrenadeEntity grenade = new GrenadeEntity(level, player, new ItemStack(TacticalWeapons.FRAG_GRENADE.get()), true);
            // The grenade is aimed from the player's current pitch and yaw, using the constants
            // given here.
            grenade.m_37251_(player, player.m_146909_(), player.m_146908_(), -2.0f, 1.8f, 0.4f);
            level.m_7967_(grenade);

            Vec3 muzzle = muzzle(player, 1.4);
            TacticalFxEntity.spawn(server, 6, muzzle, muzzle.m_82549_(player.m_20154_()));
            server.m_8767_(ParticleTypes.f_123759_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 8, 0.06, 0.06, 0.06, 0.04);
            server.m_8767_(ParticleTypes.f_123755_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3, 0.05, 0.05, 0.05, 0.02);
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    TacticalWeapons.LAUNCHER_THUMP.get(), SoundSource.PLAYERS, 2.0f, 0.95f + server.f_46441_.m_188501_() * 0.1f);
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11672_, SoundSource.PLAYERS, 0.6f, 0.8f);

            player.m_36335_().m_41524_(this, 25);
            return InteractionResultHolder.m_19096_(stack);
        }
        // The client repeats the server's conditions (ammo present, item not cooling down) so the
        // kick only plays when the server will actually fire.
        if (hasAmmo(player, TacticalWeapons.FRAG_GRENADE.get()) && !player.m_36335_().m_41519_(this)) {
            // The nested supplier keeps TacticalHud from being touched unless this runs on the
            // client.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TacticalHud.kick(5f));
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
