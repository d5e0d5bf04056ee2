/*
 * When used in the air where f_46443_ is false, it adds to the level the drone that
 * DroneEntity.toss builds from the player.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.ModItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Throws a hunter drone, which deploys where it lands. */
public class DroneItem extends ModItem {

    public DroneItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            level.m_7967_(DroneEntity.toss(level, player));
            // The stack shrinks by one unless the player's f_35937_ flag is set. That same stack
            // is returned in the result on both sides.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
