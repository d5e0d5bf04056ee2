/*
 * Adds a tier line, for blocks that are a DeltaEntityBlock or ConduitBlock, and a description line
 * to a block item's tooltip.
 */
package fr.talveno.deltatech.item;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.conduit.ConduitBlock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/** BlockItem for tiered Delta blocks (tier-colored tooltip line + description). */
public class DeltaBlockItem extends BlockItem {
    public DeltaBlockItem(Block block, Item.Properties props) {
        super(block, props);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        Tier tier = null;
        // The tier comes from whichever of the two block types matches; any other block leaves it
        // null and skips the tier line.
        if (this.m_40614_() instanceof DeltaEntityBlock e) tier = e.tier;
        else if (this.m_40614_() instanceof ConduitBlock c) tier = c.tier;
        if (tier != null) {
            // The label carries the tier's own color inside an otherwise DARK_GRAY line.
            tooltip.add(Component.m_237110_("tooltip.deltatech.tier",
                Component.m_237113_(tier.label).m_130940_(tier.color)).m_130940_(ChatFormatting.DARK_GRAY));
        }
        // The key is always m_5524_() plus ".desc", so every block using this item needs that key,
        // tiered or not.
        tooltip.add(Component.m_237115_(this.m_5524_() + ".desc").m_130940_(ChatFormatting.GRAY));
    }
}
