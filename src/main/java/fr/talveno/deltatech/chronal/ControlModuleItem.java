/*
 * Installs the chronal module on a computer when this item is used on its block. On the server it
 * refuses a computer that already has one, otherwise sets the flag, takes one item, plays a sound
 * and shows a status message. Uses on anything other than a computer fall through as PASS.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.item.ModItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Right-click a PC with this to install the chronal module. */
public class ControlModuleItem extends ModItem {
    public ControlModuleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // PASS leaves non-computer blocks, and uses with no player, to normal interaction
        // handling.
        if (!(level.m_7702_(context.m_8083_()) instanceof ComputerBlockEntity pc) || player == null) {
            return InteractionResult.PASS;
        }
        // Only the server changes the computer and the stack; the client falls straight through to
        // the return below.
        if (!level.f_46443_) {
            if (pc.hasChronalModule()) {
                player.m_5661_(Component.m_237115_("message.deltatech.module.already")
                        .m_130940_(ChatFormatting.GRAY), true);
                // When a module is already installed, the item is not used up and nothing changes.
                return InteractionResult.CONSUME;
            }
            pc.setChronalModule(true);
            // One item is taken unless the player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
            level.m_5594_(null, context.m_8083_(), SoundEvents.f_11679_,
                    SoundSource.BLOCKS, 1.0F, 1.4F);
            player.m_5661_(Component.m_237115_("message.deltatech.module.installed")
                    .m_130940_(ChatFormatting.GREEN), true);
        }
        // m_19078_ yields a result based on the side, so client and server each report the use
        // appropriately.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
