/*
 * Copies a wireless frequency onto the item stack and applies it to other wireless block entities.
 * frequency() reads the int under "Frequency" and gives 0 for a stack without a tag; m_5812_,
 * m_6225_ and the tooltip all take 0 as "nothing stored". Using the card on a WirelessBlockEntity
 * whose isTransmitter() is true writes its frequency and an "Origin" text. Using it on any other
 * WirelessBlockEntity needs a nonzero stored value and passes it to setFrequency.
 */
package fr.talveno.deltatech.item;

import fr.talveno.deltatech.wireless.WirelessBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** Wireless Link Card: right-click a transmitter to copy its frequency onto the card;
 *  right-click any other wireless block to set it to the stored frequency.
 *  Glints once it carries a frequency. */
public class LinkCardItem extends ModItem {
    public LinkCardItem(Item.Properties props) {
        super(props);
    }

    public static int frequency(ItemStack stack) {
        // m_41782_ is checked first, so a stack without a tag returns 0 without reading
        // m_41783_().
        return stack.m_41782_() ? stack.m_41783_().m_128451_("Frequency") : 0;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return frequency(stack) != 0;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockPos pos = ctx.m_8083_();
        BlockEntity be = level.m_7702_(pos);
        // Only a wireless block entity used by a non-null player continues; everything else
        // returns PASS.
        if (!(be instanceof WirelessBlockEntity wireless) || player == null) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();

        if (wireless.isTransmitter()) {
            // The card stores whatever the transmitter reports, so copying from a transmitter on
            // frequency 0 leaves a card that still counts as empty.
            stack.m_41784_().m_128405_("Frequency", wireless.frequency());
            // Origin is display text only, read back just by the tooltip: a transmitter at x=10,
            // y=64, z=-5 gives "10, 64, -5 (" followed by the m_135815_() text and ")".
            stack.m_41784_().m_128359_("Origin", pos.m_123341_() + ", " + pos.m_123342_() + ", "
                + pos.m_123343_() + " (" + level.m_46472_().m_135782_().m_135815_() + ")");
            player.m_5661_(Component.m_237110_("message.deltatech.link.copied", wireless.frequency())
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.2f);
        } else {
            int frequency = frequency(stack);
            // A card holding 0 is refused with FAIL, so the card never sets a block to frequency
            // 0.
            if (frequency == 0) {
                player.m_5661_(Component.m_237115_("message.deltatech.link.empty")
                    .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            wireless.setFrequency(frequency);
            player.m_5661_(Component.m_237110_("message.deltatech.link.linked", frequency)
                .m_130940_(ChatFormatting.AQUA), true);
            level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.0f, 1.4f);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        int frequency = frequency(stack);
        if (frequency == 0) {
            tooltip.add(Component.m_237115_("tooltip.deltatech.link.empty").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("tooltip.deltatech.link.frequency", frequency)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
            // Reached only with a nonzero frequency, which requires a tag, so m_41783_() is read
            // directly; it shows the Origin of the last transmitter copied.
            tooltip.add(Component.m_237113_(stack.m_41783_().m_128461_("Origin")).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
