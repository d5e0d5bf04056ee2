/*
 * Base item that adds a ".desc" tooltip line, plus optional glint and fuel values set after
 * construction.
 */
package fr.talveno.deltatech.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Items can get a foil glint and a furnace fuel time via fluent builders. */
public class ModItem extends Item {
    private boolean glint;
    private int burnTime;

    public ModItem(Item.Properties props) {
        super(props);
    }

    /**
     * Setters return this so they can be chained at registration, e.g. new
     * ModItem(props).glint().burnTime(200).
     */
    public ModItem glint() {
        this.glint = true;
        return this;
    }

    /**
     * A value of 0 or less leaves the inherited fuel value in effect, per getBurnTime below.
     */
    public ModItem burnTime(int ticks) {
        this.burnTime = ticks;
        return this;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return glint || super.m_5812_(stack);
    }

    @Override
    public int getBurnTime(ItemStack itemStack, @Nullable RecipeType<?> recipeType) {
        return burnTime > 0 ? burnTime : super.getBurnTime(itemStack, recipeType);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Subclasses that call super get this description line before their own lines.
        tooltip.add(Component.m_237115_(this.m_5524_() + ".desc").m_130940_(ChatFormatting.GRAY));
    }
}
