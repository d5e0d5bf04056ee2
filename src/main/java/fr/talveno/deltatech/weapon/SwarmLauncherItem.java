package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Swarm Launcher. Hold to fire a salvo of micro-missiles — one every {@link #FIRE_INTERVAL} ticks
 * while the button is held, stopping when you let go or when the ammo runs out. Survival needs
 * {@code ModWeapons.MICRO_MISSILE} in a hand or the inventory; each round consumes one.
 */
public class SwarmLauncherItem extends ModItem {

    /** Engagement range. */
    public static final double RANGE = 192.0;
    /** Ticks between rounds while held (one round every this many ticks). */
    public static final int FIRE_INTERVAL = 2;

    public SwarmLauncherItem(Item.Properties p) {
        super(p);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Without ammo, and unless the creative flag is set, use never starts and the no-ammo
        // message shows on the server only.
        if (!player.m_150110_().f_35937_ && findAmmo(player).m_41619_()) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.deltatech.swarm.no_ammo")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(entity instanceof Player player)) return;
        // The use counter starts at 0, so the first round fires at once and then every second tick
        // (0, 2, 4, …).
        int used = m_8105_(stack) - remaining;
        if (used % FIRE_INTERVAL != 0) return; // fire once every FIRE_INTERVAL ticks

        ItemStack ammo = findAmmo(player);
        boolean creative = player.m_150110_().f_35937_;
        // Running dry mid-salvo ends the use instead of skipping rounds.
        if (ammo.m_41619_() && !creative) {
            player.m_5810_();
            return;
        }
        // Missiles and sound come from the server only. The recoil below runs on both sides.
        if (!level.f_46443_) {
            Vec3 target = SeekerLauncherItem.aimPoint(player, RANGE);
            level.m_7967_(SeekerMissileEntity.launch(level, player, target, true));
            // Shrinks the stack that findAmmo returned from the player's own slots.
            if (!creative) ammo.m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModWeapons.SWARM_FIRE.get(), SoundSource.PLAYERS, 0.9F, 0.9F + level.f_46441_.m_188501_() * 0.25F);
        }
        // light recoil per round
        Vec3 look = player.m_20154_();
        // Pushes back at 0.02 times the horizontal look direction on each round.
        player.m_5997_(-look.f_82479_ * 0.02, 0, -look.f_82481_ * 0.02);
    }

    /**
     * Checks both hands first, then the main inventory. Returns the empty stack when none is
     * found.
     */
    private static ItemStack findAmmo(Player player) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack s = player.m_21120_(h);
            if (s.m_150930_(ModWeapons.MICRO_MISSILE.get())) return s;
        }
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_(ModWeapons.MICRO_MISSILE.get())) return s;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A very long use time, so the salvo stops on release or lack of ammo, not on its own.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }
}
