/*
 * Handles right-clicks with the uplink. On the server it accepts the use only if the player is in
 * creative, has a Micro-Missile in the main inventory, or holds one in the offhand. It then hands
 * control to OrbitalManager.start and applies a 40-tick cooldown only when start reports success.
 * No missile is removed here.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Orbital Uplink — right-click to hand control to {@link OrbitalManager}.
 * Requires a Micro-Missile in the inventory or offhand; creative players bypass this.
 */
public class OrbitalUplinkItem extends ModItem {

    public OrbitalUplinkItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client stops at once with a pass result, so the ammo checks and the manager call run
        // only on the server. That is also why the ServerPlayer cast below holds.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        ServerPlayer sp = (ServerPlayer) player;

        // This stream covers only the main inventory list. The offhand is checked separately on
        // the next line, despite the variable name shiftOnly.
        boolean hasMicro = sp.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModWeapons.MICRO_MISSILE.get()));
        boolean shiftOnly = sp.m_21206_().m_150930_(ModWeapons.MICRO_MISSILE.get()); // allow offhand carry too
        if (!sp.m_150110_().f_35937_ && !hasMicro && !shiftOnly) {
            sp.m_5661_(Component.m_237115_("message.deltatech.uplink.no_ammo").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // A false result from start leads to the same failure result as missing ammo, with no
        // cooldown, so the player can try again straight away.
        if (OrbitalManager.start(sp)) {
            sp.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }
}
