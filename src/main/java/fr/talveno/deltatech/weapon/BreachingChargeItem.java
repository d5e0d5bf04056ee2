/*
 * When used on a block where f_46443_ is false, it adds to the level the charge that
 * BreachingChargeEntity.place builds for the clicked position, face and player.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Sets a breaching charge on the face of the block it is used on. */
public class BreachingChargeItem extends ModItem {

    public BreachingChargeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (!level.f_46443_) {
            level.m_7967_(BreachingChargeEntity.place(level, ctx.m_8083_(), ctx.m_43719_(), player));
            // One item is used up unless a player is present with the f_35937_ ability flag set. A
            // use with no player always takes one.
            if (player == null || !player.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
