/*
 * Describes a JEI recipe category for WorldTransforms.Transform recipes, with one instance per
 * WorldTransforms.Mode. The constructor builds all drawables once, from the DeltaScreen.WIDGETS
 * texture and the given icon stack. setRecipe places the input item on the left and the output
 * item on the right. draw then paints the slot frames, the icon between them, a progress arrow,
 * and a wrapped description below. The mode's id selects both translation keys, and the recipe's
 * ticks fill in the duration shown in the description.
 */
package fr.talveno.deltatech.compat.jei;

import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.world.WorldTransforms;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class TransformCategory implements IRecipeCategory<WorldTransforms.Transform> {
    private final WorldTransforms.Mode mode;
    private final RecipeType<WorldTransforms.Transform> type;
    private final IDrawable icon;
    private final IDrawable environment;
    private final IDrawableStatic slot;
    private final IDrawableStatic arrowBack;
    private final IDrawableAnimated arrow;

    public TransformCategory(IGuiHelper helper, WorldTransforms.Mode mode,
                             RecipeType<WorldTransforms.Transform> type, ItemStack iconStack) {
        this.mode = mode;
        this.type = type;
        this.icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, iconStack);
        // environment is a second drawable of the same icon stack; icon is returned as the
        // category's tab icon, while environment is painted in the middle of the layout by draw.
        this.environment = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK, iconStack);
        this.slot = helper.createDrawable(DeltaScreen.WIDGETS, 0, 0, 18, 18);
        this.arrowBack = helper.createDrawable(DeltaScreen.WIDGETS, 64, 32, 24, 17);
        // The filled arrow sprite is revealed from the left over 40 ticks. draw paints it at the
        // same spot as arrowBack, so it fills in the empty arrow.
        this.arrow = helper.createAnimatedDrawable(helper.createDrawable(DeltaScreen.WIDGETS, 88, 32, 24, 17), 40,
                IDrawableAnimated.StartDirection.LEFT, false);
    }

    @Override
    public RecipeType<WorldTransforms.Transform> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.deltatech.world." + mode.id);
    }

    @Override
    public int getWidth() {
        return 160;
    }

    @Override
    public int getHeight() {
        return 56;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, WorldTransforms.Transform recipe, IFocusGroup focuses) {
        // Both slots sit one pixel inside the 18-pixel frames that draw paints at (24,5) and
        // (118,5).
        builder.addSlot(RecipeIngredientRole.INPUT, 25, 6)
                .addItemStack(new ItemStack((ItemLike) recipe.input().get()));
        builder.addSlot(RecipeIngredientRole.OUTPUT, 119, 6)
                .addItemStack(new ItemStack((ItemLike) recipe.output().get()));
    }

    @Override
    public void draw(WorldTransforms.Transform recipe, IRecipeSlotsView recipeSlotsView,
                     GuiGraphics graphics, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        slot.draw(graphics, 24, 5);
        slot.draw(graphics, 118, 5);
        environment.draw(graphics, 72, 1);
        arrowBack.draw(graphics, 68, 18);
        arrow.draw(graphics, 68, 18);

        // The duration is recipe.ticks() / 20.0 with one decimal, so 30 ticks gives "1.5". The
        // text is wrapped to 156 pixels, leaving 2 pixels on each side of the 160-wide layout.
        List<FormattedCharSequence> lines = font.m_92923_(Component.m_237110_(
                        "jei.deltatech.world." + mode.id + ".desc",
                        String.format("%.1f", recipe.ticks() / 20.0)),
                156);
        // Lines start at y 36 and step down 9 pixels each, so a third line would start at 54, two
        // pixels above the 56-pixel height.
        int y = 36;
        for (var line : lines) {
            graphics.m_280649_(font, line, 2, y, 0x404040, false);
            y += 9;
        }
    }
}
