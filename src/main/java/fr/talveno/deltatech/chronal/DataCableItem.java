/*
 * A cable item that links a computer to a chronal engine in two uses. Using it on a computer
 * stores that block's position in the stack's tag under "Computer", replacing any earlier start.
 * Using it on an engine then checks that the stored position still holds a computer within 48
 * blocks. If so, it links both sides, clears the tag and uses up one cable. The stored tag also
 * decides m_5812_ and the extra tooltip line.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.item.ModItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

public class DataCableItem extends ModItem {
    public DataCableItem(Properties p) { super(p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockPos pos = ctx.m_8083_();
        ItemStack stack = ctx.m_43722_();
        BlockEntity be = level.m_7702_(pos);
        // The player check comes after the block entity lookup, so a use without a player returns
        // PASS before any tag is read or written.
        if (player == null) return InteractionResult.PASS;
        if (be instanceof ComputerBlockEntity) {
            if (!level.f_46443_) {
                stack.m_41784_().m_128365_("Computer", NbtUtils.m_129224_(pos));
                player.m_5661_(Component.m_237115_("message.deltatech.cable.start").m_130940_(ChatFormatting.AQUA), true);
                level.m_5594_(null, pos, SoundEvents.f_12522_, SoundSource.BLOCKS, 1.0F, 1.2F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (be instanceof ChronalEngineBlockEntity cm) {
            if (!level.f_46443_) {
                CompoundTag tag = stack.m_41783_();
                // A missing start is only reported. Below, a start whose block is no longer a
                // computer is also removed, so the stack stops carrying it.
                if (tag == null || !tag.m_128441_("Computer")) {
                    player.m_5661_(Component.m_237115_("message.deltatech.cable.no_start").m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.CONSUME;
                }
                BlockPos pc = NbtUtils.m_129239_(tag.m_128469_("Computer"));
                if (!(level.m_7702_(pc) instanceof ComputerBlockEntity)) {
                    player.m_5661_(Component.m_237115_("message.deltatech.cable.no_start").m_130940_(ChatFormatting.RED), true);
                    tag.m_128473_("Computer"); return InteractionResult.CONSUME;
                }
                // 2304 is 48 squared, the 48 shown in the too_far message: a separation of 48
                // passes and 49 (2401) is refused. The start stays stored for another try.
                if (pc.m_123331_(pos) > 2304.0) {
                    player.m_5661_(Component.m_237110_("message.deltatech.cable.too_far", 48).m_130940_(ChatFormatting.RED), true);
                    return InteractionResult.CONSUME;
                }
                // Both ends record the link: the engine gets the computer's position and the
                // computer gets the engine's.
                cm.link(pc);
                if (level.m_7702_(pc) instanceof ComputerBlockEntity c2) c2.setChronalLink(pos);
                tag.m_128473_("Computer");
                // The cable is used up only once the link succeeds, and not when f_35937_ is set.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                player.m_5661_(Component.m_237115_("message.deltatech.cable.linked").m_130940_(ChatFormatting.GREEN), true);
                level.m_5594_(null, pos, SoundEvents.f_12524_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * m_41782_ is checked first because m_41783_ can return null, as the engine branch also allows
     * for.
     */
    @Override public boolean m_5812_(ItemStack stack) { return stack.m_41782_() && stack.m_41783_().m_128441_("Computer"); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Computer")) {
            BlockPos p = NbtUtils.m_129239_(stack.m_41783_().m_128469_("Computer"));
            tooltip.add(Component.m_237110_("tooltip.deltatech.cable.from", p.m_123341_(), p.m_123342_(), p.m_123343_())
                    .m_130940_(ChatFormatting.AQUA));
        }
    }
}
