/*
 * Opens the manual through ClientHooks.openManual when the item is used.
 */
package fr.talveno.deltatech.item;

import fr.talveno.deltatech.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class ManualItem extends ModItem {
    public ManualItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // DistExecutor.unsafeRunWhenOn runs the inner lambda only on the CLIENT distribution, and
        // the extra lambda layer defers the ClientHooks reference until then.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.openManual());
        }
        // level.f_46443_ is passed as m_19092_'s flag, so the two sides return different results
        // for the same use.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
