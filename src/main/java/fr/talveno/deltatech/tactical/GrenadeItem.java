/*
 * Throws a grenade on use. On the server, each use spawns a fuse-mode GrenadeEntity carrying one
 * copy of the held stack, plays a pin pull layered over a vanilla sound, starts a 15-tick cooldown
 * and takes one item unless the player is creative. The entity gets its kind from the stack's
 * item, not from the kind field.
 */
package fr.talveno.deltatech.tactical;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class GrenadeItem extends TacticalItem {

    private final int kind;

    public GrenadeItem(Properties props, int kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            GrenadeEntity grenade = new GrenadeEntity(level, player, stack, false);
            // Sneaking gives a soft lob at speed 0.55 with no pitch offset. Standing gives speed
            // 1.05, with a -5 offset that aims it 5 degrees higher. Both use a spread of 0.5.
            float speed = player.m_6144_() ? 0.55f : 1.05f; // lob léger accroupi, jet plus tendu debout
            grenade.m_37251_(player, player.m_146909_(), player.m_146908_(),
                player.m_6144_() ? 0f : -5f, speed, 0.5f);
            level.m_7967_(grenade);

            // Son composite : goupille + son vanilla superposé
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                TacticalWeapons.PIN_PULL.get(), SoundSource.PLAYERS, 0.9f, 1f);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 0.6f, 0.5f);

            // The 15-tick cooldown applies to every stack of this item.
            player.m_36335_().m_41524_(this, 15);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        // The client-side flag is passed so that the client and the server each report the result
        // that suits their side.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    public int kind() {
        return kind;
    }
}
