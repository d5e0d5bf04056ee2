/*
 * Handles using the cannon item: unless the player's creative-build flag is set, it needs an
 * antimatter round found by findRound. On the server it spawns an AntimatterRoundEntity through
 * AntimatterRoundEntity.fire, uses up one round and plays the fire sound. Both sides then apply
 * the cooldown, recoil and view kick.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Fires an antimatter round that opens a spacetime breach on impact, costing one round. */
public class AntimatterCannonItem extends ModItem {

    public static final int COOLDOWN = 50;

    public AntimatterCannonItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This is the creative-build ability flag: it bypasses the empty-ammo check and also skips
        // consuming a round below.
        boolean loaded = player.m_150110_().f_35937_;
        // Ammo may sit in either hand or the inventory; creative always fires.
        ItemStack ammo = findRound(player);

        // With no round and no creative flag, the red message goes to the action bar on the server
        // only, and both sides return a failed result with no cooldown or recoil.
        if (ammo.m_41619_() && !loaded) {
            if (!level.f_46443_) {
                player.m_5661_(
                        Component.m_237115_("message.deltatech.cannon.no_ammo").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.f_46443_) {
            level.m_7967_(AntimatterRoundEntity.fire(level, player));
            if (!loaded) {
                ammo.m_41774_(1);
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModWeapons.ANTIMATTER_FIRE.get(), SoundSource.PLAYERS, 2.5F,
                    0.95F + level.f_46441_.m_188501_() * 0.1F);
        }
        // 50 ticks is 2.5 seconds at 20 ticks per second.
        player.m_36335_().m_41524_(this, COOLDOWN);
        // Recoil: pushed back against the look direction and the view kicks up.
        Vec3 look = player.m_20154_();
        // Only horizontal look components are reversed, with a fixed 0.1 lift; looking due north
        // (0, 0, -1) gives a push of (0, 0.1, 0.6).
        player.m_5997_(-look.f_82479_ * 0.6, 0.1, -look.f_82481_ * 0.6);
        player.m_146926_(player.m_146909_() - 6.0F);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Searches the hands in enum order (main hand, then off hand), then the main inventory. It
     * returns the matching stack object itself, so shrinking it empties that slot. It returns the
     * empty stack when nothing matches.
     */
    private static ItemStack findRound(Player player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(ModWeapons.ANTIMATTER_ROUND.get())) {
                return held;
            }
        }
        for (ItemStack slot : player.m_150109_().f_35974_) {
            if (slot.m_150930_(ModWeapons.ANTIMATTER_ROUND.get())) {
                return slot;
            }
        }
        return ItemStack.f_41583_;
    }
}
