/*
 * Draws a machine's recipes in the recipe viewer using the same Layout as the machine's own GUI.
 * The constructor measures the layout once to find a horizontal offset ox, a fixed vertical offset
 * oy and the category width. setRecipe and draw subtract those offsets from every layout
 * coordinate, so slots, tank and arrow stay aligned. setRecipe fills the input and output slots in
 * layout order and adds the failure stack and water; draw paints the backgrounds, chance and
 * failure labels, and two lines of text.
 */
package fr.talveno.deltatech.compat.jei;

import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.recipe.MachineRecipe;
import fr.talveno.deltatech.registry.ModBlocks;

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
import net.minecraft.world.item.ItemStack;

/** JEI view of a machine's data-driven {@link MachineRecipe}s, in its own GUI layout. */
public class MachineCategory implements IRecipeCategory<MachineRecipe> {

    private final MachineKind kind;
    private final RecipeType<MachineRecipe> type;
    private final fr.talveno.deltatech.common.Layout layout;
    private final IDrawable icon;
    private final IDrawableStatic slot;
    private final IDrawableStatic outputSlot;
    private final IDrawableStatic matterSlot;
    private final IDrawableStatic arrowBack;
    private final IDrawableAnimated arrow;
    private final IDrawableStatic tankBack;
    private final IDrawableStatic tankGauge;

    private final int ox; // left-most slot minus margin
    private final int oy;
    private final int width;
    private final int height;

    public MachineCategory(IGuiHelper helper, MachineKind kind, RecipeType<MachineRecipe> type) {
        this.kind = kind;
        this.type = type;
        this.layout = kind.layout();
        icon = helper.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                new ItemStack(ModBlocks.MACHINES.get(kind).get()));
        slot = helper.createDrawable(DeltaScreen.WIDGETS, 0, 0, 18, 18);
        outputSlot = helper.createDrawable(DeltaScreen.WIDGETS, 18, 0, 18, 18);
        matterSlot = helper.createDrawable(DeltaScreen.WIDGETS, 54, 0, 18, 18);
        arrowBack = helper.createDrawable(DeltaScreen.WIDGETS, 64, 32, 24, 17);
        arrow = helper.createAnimatedDrawable(
                helper.createDrawable(DeltaScreen.WIDGETS, 88, 32, 24, 17), 60,
                IDrawableAnimated.StartDirection.LEFT, false);
        tankBack = helper.createDrawable(DeltaScreen.WIDGETS, 28, 32, 18, 54);
        tankGauge = helper.createDrawable(DeltaScreen.WIDGETS, 46, 32, 18, 54);
        // Bound the layout (slots + tank) so slots left of the usual GUI box
        // still render on screen.
        int minX = Integer.MAX_VALUE;
        int maxX = 0;
        // minX tracks the left edge of each slot background, one pixel left of the slot, and maxX
        // tracks its right edge at x + 17; slots at x 8 and 116 give 7 and 133.
        for (var s : layout.slots) {
            minX = Math.min(minX, s.x() - 1);
            maxX = Math.max(maxX, s.x() + 17);
        }
        if (layout.tank != null) {
            minX = Math.min(minX, layout.tank.x());
        }
        // Adds two more pixels of margin. With minX at 7, ox is 5 and every element is drawn 5
        // pixels left of its GUI position; a slot at x -20 gives ox -23, which shifts everything
        // right instead.
        ox = minX - 2;
        // Fixed, so every layout y moves up by 14 whatever the layout.
        oy = 14;
        // The extra 30 leaves room for the chance labels drawn at slot x + 19; the example gives
        // 133 - 5 + 30 = 158, so the 176 floor applies.
        width = Math.max(176, maxX - ox + 30);
        // Fixed; the two text lines in draw sit at height - 20 and height - 10.
        height = 78;
    }

    @Override
    public RecipeType<MachineRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        // Uses the same translation key as the machine block, so the title matches the block's
        // name.
        return Component.m_237115_("block.deltatech." + kind.id);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, MachineRecipe r, IFocusGroup focuses) {
        int[] in = layout.indicesOf(SlotRole.INPUT);
        int[] out = layout.indicesOf(SlotRole.OUTPUT);
        List<fr.talveno.deltatech.recipe.CountedIngredient> ins = r.inputs();
        // Inputs pair with INPUT-role slots in layout order; inputs beyond the slot count are
        // dropped, and slots beyond the input count stay empty.
        for (int i = 0; i < ins.size() && i < in.length; i++) {
            var s = layout.slots.get(in[i]);
            b.addSlot(RecipeIngredientRole.INPUT, s.x() - ox, s.y() - oy)
                    .addItemStacks(ins.get(i).displayStacks());
        }
        List<fr.talveno.deltatech.recipe.ChanceOutput> results = r.outputs();
        for (int i = 0; i < results.size() && i < out.length; i++) {
            var s = layout.slots.get(out[i]);
            b.addSlot(RecipeIngredientRole.OUTPUT, s.x() - ox, s.y() - oy)
                    .addItemStack(results.get(i).stack());
        }
        if (!r.failure().m_41619_() && out.length > 0) {
            // The failure stack takes the output slot just after the last result, clamped to the
            // last slot. One result with three output slots gives out[1], while three results with
            // three slots give out[2], shared with the third result. The stack is skipped when
            // r.failure().m_41619_() is true or there is no output slot.
            var s = layout.slots.get(out[Math.min(results.size(), out.length - 1)]);
            b.addSlot(RecipeIngredientRole.OUTPUT, s.x() - ox, s.y() - oy)
                    .addItemStack(r.failure());
        }
        if (r.water() > 0 && layout.tank != null) {
            // The fluid slot is inset one pixel inside the 18 by 54 tank background so the 16 by
            // 52 renderer fits. Capacity is the kind's waterCapacity, so the fill shows the
            // recipe's water as a share of that capacity.
            b.addSlot(RecipeIngredientRole.INPUT, layout.tank.x() + 1 - ox, layout.tank.y() + 1 - oy)
                    .addFluidStack(net.minecraft.world.level.material.Fluids.f_76193_, r.water())
                    .setFluidRenderer(kind.waterCapacity(), false, 16, 52);
        }
    }

    @Override
    public void draw(MachineRecipe r, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        if (layout.tank != null) {
            // Drawing order is tank background, then slot frames by role, then the gauge over the
            // tank, then the arrow, so later sprites cover earlier ones where they overlap.
            tankBack.draw(g, layout.tank.x() - ox, layout.tank.y() - oy);
        }
        for (var s : layout.slots) {
            var bg = switch (s.role()) {
                case OUTPUT -> outputSlot;
                case MATTER -> matterSlot;
                default -> slot;
            };
            bg.draw(g, s.x() - 1 - ox, s.y() - 1 - oy);
        }
        if (layout.tank != null) {
            tankGauge.draw(g, layout.tank.x() - ox, layout.tank.y() - oy);
        }
        if (layout.arrow != null) {
            arrowBack.draw(g, layout.arrow.x() - ox, layout.arrow.y() - oy);
            // The animated fill goes over the static arrow background and restarts from the left
            // every 60 ticks.
            arrow.draw(g, layout.arrow.x() - ox, layout.arrow.y() - oy);
        }

        // Chance badges visible without hovering.
        int[] out = layout.indicesOf(SlotRole.OUTPUT);
        List<fr.talveno.deltatech.recipe.ChanceOutput> results = r.outputs();
        for (int i = 0; i < results.size() && i < out.length; i++) {
            float c = results.get(i).chance();
            // Only chances below 1 get a label; a chance of 0.25 shows as 25% beside its slot.
            if (c < 1.0f) {
                var s = layout.slots.get(out[i]);
                g.m_280056_(font, Math.round(c * 100) + "%", s.x() + 19 - ox, s.y() + 5 - oy,
                        0x606060, false);
            }
        }
        if (!r.failure().m_41619_() && out.length > 0) {
            // The slot is chosen the same way as in setRecipe, so the label sits beside the
            // failure stack.
            var s = layout.slots.get(out[Math.min(results.size(), out.length - 1)]);
            g.m_280614_(font, Component.m_237115_("jei.deltatech.fail"),
                    s.x() + 19 - ox, s.y() + 5 - oy, 0xA03030, false);
        }

        int y = height - 20;
        // Time is in ticks divided by 20, so 200 shows as 10.0s.
        String line = DeltaScreen.format(r.energy()) + " FE  "
                + String.format("%.1f", r.time() / 20.0) + "s  "
                + DeltaScreen.format(r.energyPerTick()) + " FE/t";
        g.m_280056_(font, line, 2, y, 0x404040, false);
        y += 10;
        // Only the first matching case is shown: a success chance below 1 (0.755 shows 76), then
        // matter, then any input that is not consumed, then the kind's resetOnPowerLoss flag. If
        // none match, the second line stays blank.
        if (r.successChance() < 1.0f) {
            g.m_280614_(font,
                    Component.m_237110_("jei.deltatech.success",
                            Math.round(r.successChance() * 100)),
                    2, y, 0x2F6F2F, false);
        } else if (r.matter() > 0) {
            g.m_280614_(font,
                    Component.m_237110_("jei.deltatech.matter", r.matter()),
                    2, y, 0x6A2F8F, false);
        } else if (r.inputs().stream().anyMatch(i -> !i.consume())) {
            g.m_280614_(font, Component.m_237115_("jei.deltatech.catalyst"),
                    2, y, 0x2F4F8F, false);
        } else if (kind.resetOnPowerLoss) {
            g.m_280614_(font, Component.m_237115_("jei.deltatech.reset"),
                    2, y, 0x8F2F2F, false);
        }
    }
}
