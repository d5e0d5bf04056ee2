/*
 * Reports a block entity's Forge energy and fluid capabilities to the player as chat lines.
 * m_6225_ queries energy first, then the fluid handler, and sends a "nothing" line only when
 * neither capability is found.
 */
package fr.talveno.deltatech.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** Right-click a block entity to read its energy buffer and fluid tanks in chat. */
public class EnergyMeterItem extends ModItem {
    public EnergyMeterItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        BlockEntity be = level.m_7702_(ctx.m_8083_());
        // PASS when there is no block entity or no player; the f_46443_ check that follows returns
        // SUCCESS without reading any capability.
        if (be == null || player == null) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;

        boolean shown = false;
        IEnergyStorage energy = be.getCapability(ForgeCapabilities.ENERGY, ctx.m_43719_()).orElse(null);
        // If the clicked side exposes no energy, the null-side query is tried, so blocks that
        // expose energy only without a side are still read.
        if (energy == null) energy = be.getCapability(ForgeCapabilities.ENERGY, null).orElse(null);
        if (energy != null) {
            // The %,d pattern groups digits using the default locale, e.g. 1234567 becomes
            // 1,234,567 under an English locale.
            player.m_213846_(Component.m_237110_("message.deltatech.meter.energy",
                String.format("%,d", energy.getEnergyStored()), String.format("%,d", energy.getMaxEnergyStored()))
                .m_130940_(ChatFormatting.YELLOW));
            shown = true;
        }
        // Unlike energy, fluids are read only from the clicked side, with no null-side fallback.
        IFluidHandler fluids = be.getCapability(ForgeCapabilities.FLUID_HANDLER, ctx.m_43719_()).orElse(null);
        if (fluids != null) {
            for (int i = 0; i < fluids.getTanks(); i++) {
                FluidStack stack = fluids.getFluidInTank(i);
                // Empty tanks get a fixed "empty" name instead of a fluid name, but still list
                // their amount and capacity.
                var name = stack.isEmpty() ? Component.m_237115_("message.deltatech.meter.empty") : stack.getDisplayName();
                player.m_213846_(Component.m_237110_("message.deltatech.meter.fluid", name,
                    String.format("%,d", stack.getAmount()), String.format("%,d", fluids.getTankCapacity(i)))
                    .m_130940_(ChatFormatting.AQUA));
            }
            // Set even when the handler reports zero tanks, so the nothing message is suppressed
            // although no fluid line was sent.
            shown = true;
        }
        if (!shown) {
            player.m_213846_(Component.m_237115_("message.deltatech.meter.nothing").m_130940_(ChatFormatting.GRAY));
        }
        return InteractionResult.CONSUME;
    }
}
