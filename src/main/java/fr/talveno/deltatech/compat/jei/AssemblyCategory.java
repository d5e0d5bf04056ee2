/*
 * Shows assembly recipes in the recipe viewer. setRecipe places every part in a four-column grid
 * with the result on the right. draw paints the slot backgrounds, an arrow and one box per
 * technique step along the bottom. getTooltipStrings hit-tests those same step boxes to describe
 * the step under the mouse, so any change to the box x, y or size in draw needs the same change
 * there.
 */
package fr.talveno.deltatech.compat.jei;

import fr.talveno.deltatech.assembly.AssemblyRecipe;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.client.DeltaScreen;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Assembly recipes: a 4-column grid of parts + one crafted result. */
public class AssemblyCategory implements IRecipeCategory<AssemblyRecipe> {

    /**
     * Supplied by DeltaJeiPlugin, which passes this same instance when it registers the assembly
     * recipes and the table catalyst.
     */
    private final RecipeType<AssemblyRecipe> type;
    private final IDrawable icon;
    private final IDrawableStatic slot;
    private final IDrawableStatic arrow;

    public AssemblyCategory(IGuiHelper helper, RecipeType<AssemblyRecipe> type) {
        this.type = type;
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(AssemblyRegistry.TABLE_ITEM.get()));
        // The slot sprite is 18 by 18, so backgrounds are drawn one pixel up and left of the item
        // positions used in setRecipe.
        slot = helper.createDrawable(DeltaScreen.WIDGETS, 0, 0, 18, 18);
        arrow = helper.createDrawable(DeltaScreen.WIDGETS, 88, 32, 24, 17);
    }

    @Override
    public RecipeType<AssemblyRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.deltatech.assembly");
    }

    @Override
    public int getWidth() {
        return 160;
    }

    @Override
    public int getHeight() {
        return 58;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, AssemblyRecipe recipe, IFocusGroup focuses) {
        List<AssemblyRecipe.Part> parts = recipe.parts();
        for (int i = 0; i < parts.size(); i++) {
            // Part i goes in column i % 4 and row i / 4, 18 pixels apart; part 5 lands in column
            // 1, row 1, at (20, 20).
            b.addSlot(RecipeIngredientRole.INPUT, 2 + (i % 4) * 18, 2 + (i / 4) * 18)
                    .addItemStacks(parts.get(i).displayStacks());
        }
        // Placed right of the arrow drawn at x 88; its background is drawn one pixel up and left,
        // at (123, 10).
        b.addSlot(RecipeIngredientRole.OUTPUT, 124, 11).addItemStack(recipe.result());
    }

    @Override
    public void draw(AssemblyRecipe recipe, IRecipeSlotsView slots, GuiGraphics g,
                     double mouseX, double mouseY) {
        for (int i = 0; i < recipe.parts().size(); i++) {
            slot.draw(g, 1 + (i % 4) * 18, 1 + (i / 4) * 18);
        }
        slot.draw(g, 123, 10);
        arrow.draw(g, 88, 11);
        // Technique sequence: one box per step with a bar in the technique's colour.
        int steps = recipe.steps().size();
        for (int i = 0; i < steps; i++) {
            var t = fr.talveno.deltatech.api.assembly.AssemblyApi
                    .technique(recipe.steps().get(i).technique());
            // Step i starts 15 pixels after step i - 1 on a fixed row, so step 2 is at x 32; each
            // box is 14 wide, which leaves a one-pixel gap between boxes.
            int x = 2 + i * 15, y = 42;
            g.m_280509_(x, y, x + 14, y + 14, 0xFF4A4038);
            g.m_280509_(x, y + 13, x + 14, y + 14, t.color());
            // The icon is inset one pixel and is 12 pixels wide, so it sits inside the 14-pixel
            // box.
            fr.talveno.deltatech.assembly.client.AssemblyScreen.drawTechniqueIcon(g, t, x + 1, y + 1, 12);
        }
    }

    @Override
    public List<Component> getTooltipStrings(AssemblyRecipe recipe, IRecipeSlotsView slots,
                                             double mouseX, double mouseY) {
        int steps = recipe.steps().size();
        for (int i = 0; i < steps; i++) {
            int x = 2 + i * 15;
            // This is the same 14 by 14 area as the box drawn for step i; the boxes never overlap,
            // so the first hit is the only one.
            if (mouseX < x || mouseX >= x + 14 || mouseY < 42 || mouseY >= 56) {
                continue;
            }
            var step = recipe.steps().get(i);
            var t = fr.talveno.deltatech.api.assembly.AssemblyApi.technique(step.technique());
            java.util.List<Component> tip = new java.util.ArrayList<>();
            // Steps are numbered from 1. With parts plate and rod and a count of 3, the second
            // line reads "plate + rod (x3)"; a count of 1 drops the suffix.
            tip.add(Component.m_237113_((i + 1) + ". ").m_7220_(t.displayName()));
            tip.add(Component.m_237113_(String.join(" + ", step.parts())
                    + (step.count() > 1 ? " (x" + step.count() + ")" : ""))
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
            return tip;
        }
        // When no step box is under the mouse, the result is an empty list.
        return java.util.List.of();
    }
}
