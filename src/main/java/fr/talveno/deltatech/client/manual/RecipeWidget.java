/*
 * Draws a manual card for one recipe found by id, and picks a layout by recipe type. Machine
 * recipes get an input grid, an arrow, an output grid and an info column. Crafting recipes get a
 * 3×3 grid, and any other recipe gets one row of ingredient slots. The recipe is looked up on
 * first use and cached, so height and render agree. Both branch on the same types, and render
 * reuses height to size its background. Multi-item ingredients cycle their choices every 20 time
 * units, and the arrow fills over 40.
 */
package fr.talveno.deltatech.client.manual;

import fr.talveno.deltatech.client.GuiFx;
import fr.talveno.deltatech.recipe.ChanceOutput;
import fr.talveno.deltatech.recipe.CountedIngredient;
import fr.talveno.deltatech.recipe.MachineRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renders a recipe card from a real recipe in the level's RecipeManager.
 */
public class RecipeWidget {

    private final ResourceLocation id;
    private Recipe<?> recipe;
    private boolean looked;

    public RecipeWidget(String id) {
        String s = id.trim();
        // Ids without a namespace get the deltatech namespace: "foo" becomes deltatech:foo, while
        // "minecraft:foo" is kept as written.
        this.id = s.contains(":") ? new ResourceLocation(s) : new ResourceLocation("deltatech", s);
    }

    private Recipe<?> recipe() {
        // looked stays false until a level exists, so lookups made before then are retried. Once
        // it is set, a missing recipe is cached as null and never looked up again.
        if (!looked) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                recipe = mc.f_91073_.m_7465_().m_44043_(id).orElse(null);
                looked = true;
            }
        }
        return recipe;
    }

    public int height(Markdown.Context ctx, int width) {
        Recipe<?> r = recipe();
        if (r instanceof MachineRecipe mr) {
            // Rows are the larger of the input rows (three per row, rounded up) and the output
            // rows (two per row, rounded up). For 4 inputs and 3 outputs that is max(2, 2) = 2
            // rows, or 40 px, raised to the 42 px minimum, plus 24 for the header: 66.
            int rows = Math.max((mr.inputs().size() + 2) / 3, (mr.outputs().size() + 1) / 2);
            return Math.max(Math.max(1, rows) * 20, 42) + 24;
        }
        if (r instanceof CraftingRecipe) return 70;
        // An unresolved id takes 14 px for the one-line error, and any other recipe type gets a 34
        // px single slot row.
        return r == null ? 14 : 34;
    }

    /**
     * The index advances once per 20 time units and wraps by list size. For example, time 65 with
     * 3 stacks gives (int)3.25 = 3, and 3 % 3 = 0. An empty list yields the empty stack.
     */
    private static ItemStack cycle(List<ItemStack> stacks, float time) {
        if (stacks.isEmpty()) return ItemStack.f_41583_;
        return stacks.get((int) (time / 20f) % stacks.size());
    }

    /**
     * Same cycling as the list version, over the stacks the ingredient offers.
     */
    private static ItemStack cycle(Ingredient ingredient, float time) {
        ItemStack[] items = ingredient.m_43908_();
        return items.length == 0 ? ItemStack.f_41583_ : items[(int) (time / 20f) % items.length];
    }

    /**
     * The border and background are drawn even for an empty stack, so the layout keeps its slots.
     * Only a non-empty stack gets the item, its count overlay, the hover highlight and a hover
     * report to the context.
     */
    private static void slot(Markdown.Context ctx, GuiGraphics g, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        g.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF0A1018);
        g.m_280509_(x, y, x + 16, y + 16, 0xFF1E2A3C);
        if (!stack.m_41619_()) {
            g.m_280480_(stack, x, y);
            g.m_280370_(ctx.font(), stack, x, y);
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                g.m_280509_(x, y, x + 16, y + 16, 0x40FFFFFF);
                ctx.hoverItem(stack);
            }
        }
    }

    private static void arrow(GuiGraphics g, int x, int y, float time, int accent) {
        g.m_280509_(x, y + 6, x + 22, y + 10, 0xFF24324A);
        // The shaft fill grows linearly over a 40-unit cycle: at time 30, fill = 30/40*22 = 16 px.
        int fill = (int) ((time % 40f) / 40f * 22f);
        g.m_280509_(x, y + 6, x + fill, y + 10, accent);
        // The six head columns narrow by one pixel on each side per step. They take the accent
        // colour only once fill reaches 21, in the last stretch of each cycle.
        for (int i = 0; i < 6; i++) {
            g.m_280509_(x + 22 + i, y + 2 + i, x + 23 + i, y + 14 - i, fill >= 21 ? accent : 0xFF24324A);
        }
    }

    public void render(Markdown.Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
        Recipe<?> r = recipe();
        if (r == null) {
            g.m_280614_(ctx.font(), Component.m_237113_("Unknown recipe: " + id).m_130940_(ChatFormatting.RED), x, y + 2, 0xFFFF5555, false);
            return;
        }
        // The background uses the same height this widget reported, so it covers exactly the
        // reserved area.
        int h = height(ctx, width);
        g.m_280509_(x, y, x + width, y + h, 0xFF0A1018);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + h - 1, 0xFF131C2A);
        float t = ctx.time();

        if (r instanceof MachineRecipe mr) {
            renderMachine(ctx, g, mr, x, y, width, h, mouseX, mouseY, t);
        } else if (r instanceof CraftingRecipe cr) {
            renderCrafting(ctx, g, cr, x, y, width, mouseX, mouseY, t);
        } else {
            // Other recipe types lay ingredients left to right, 20 px apart, then the arrow and
            // the output after the last one.
            int sx = x + 8;
            for (var ing : r.m_7527_()) {
                slot(ctx, g, cycle(ing, t), sx, y + 9, mouseX, mouseY);
                sx += 20;
            }
            arrow(g, sx + 4, y + 9, t, 0xFFFF9A3A);
            ItemStack out = r.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_());
            slot(ctx, g, out, sx + 38, y + 9, mouseX, mouseY);
            // Cooking recipes get one extra fixed item slot to the right of the output.
            if (r instanceof AbstractCookingRecipe) {
                slot(ctx, g, new ItemStack(Items.f_41962_), sx + 60, y + 9, mouseX, mouseY);
            }
        }
    }

    private void renderCrafting(Markdown.Context ctx, GuiGraphics g, CraftingRecipe cr, int x, int y, int width, int mouseX, int mouseY, float t) {
        // Shaped recipes read the grid width from the recipe, and shapeless ones count as 3 wide.
        int w = cr instanceof ShapedRecipe sr ? sr.m_44220_() : 3;
        var list = cr.m_7527_();
        int gx = x + 10, gy = y + 8;
        for (int i = 0; i < 9; i++) {
            int col = i % 3, row = i / 3;
            ItemStack stack = ItemStack.f_41583_;
            // Shaped recipes map slot (row, col) to index row*w+col only for columns below w. For
            // w = 2, (1, 1) maps to 3 and column 2 stays empty. Shapeless recipes fill the nine
            // slots in list order, and indices past the list end stay empty.
            int index = cr instanceof ShapedRecipe ? (col < w ? row * w + col : -1) : i;
            if (index >= 0 && index < list.size()) stack = cycle(list.get(index), t);
            slot(ctx, g, stack, gx + col * 18, gy + row * 18, mouseX, mouseY);
        }
        arrow(g, gx + 62, gy + 18, t, 0xFF3FB6C8);
        slot(ctx, g, cr.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_()), gx + 98, gy + 18, mouseX, mouseY);
        // An extra fixed item slot sits below the arrow.
        slot(ctx, g, new ItemStack(Items.f_41960_), gx + 66, gy + 38, mouseX, mouseY);
        String label = cr instanceof ShapedRecipe ? "Shaped" : "Shapeless";
        // The label is right-aligned 6 px from the card edge by measuring its width.
        g.m_280056_(ctx.font(), label, x + width - 6 - ctx.font().m_92895_(label), y + 5, 0xFF5F7890, false);
    }

    private void renderMachine(Markdown.Context ctx, GuiGraphics g, MachineRecipe mr, int x, int y, int width, int h, int mouseX, int mouseY, float t) {
        int accent = GuiFx.accentFor(mr.kind().id);
        // The header shows the name of the item registered under deltatech with the kind's id, and
        // falls back to the raw id when there is none.
        Item machine = ForgeRegistries.ITEMS.getValue(new ResourceLocation("deltatech", mr.kind().id));
        ItemStack machineStack = machine == null ? ItemStack.f_41583_ : new ItemStack(machine);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + 13, 0xFF1C2838);
        g.m_280509_(x + 1, y + 13, x + width - 1, y + 14, accent);
        g.m_280614_(ctx.font(), machineStack.m_41619_() ? Component.m_237113_(mr.kind().id) : machineStack.m_41786_(), x + 5, y + 3, 0xFFE8F8FF, false);

        int ix = x + 8, iy = y + 20;
        // Inputs wrap three per row at 20 px spacing, matching the row count used by height.
        // Inputs that are not consumed get an infinity mark.
        for (int i = 0; i < mr.inputs().size(); i++) {
            CountedIngredient ci = mr.inputs().get(i);
            ItemStack s = cycle(ci.displayStacks(), t);
            slot(ctx, g, s, ix + (i % 3) * 20, iy + (i / 3) * 20, mouseX, mouseY);
            if (!ci.consume()) {
                g.m_280056_(ctx.font(), "∞", ix + (i % 3) * 20 + 10, iy + (i / 3) * 20, 0xFF6FE8FF, true);
            }
        }
        // The arrow starts 64 px after the input column, just past three 20 px slots.
        int ax = ix + 64;
        arrow(g, ax, iy, t, accent);
        // Machine icon below arrow.
        if (!machineStack.m_41619_()) {
            // The icon is drawn at 75% scale inside a pushed pose, so the scale does not leak into
            // later drawing.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(ax + 5, iy + 17, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            g.m_280480_(machineStack, 0, 0);
            g.m_280168_().m_85849_();
        }

        int ox = ax + 36;
        var outs = mr.outputs();
        for (int i = 0; i < outs.size(); i++) {
            ChanceOutput co = outs.get(i);
            // Outputs wrap two per row, again matching height.
            int sx = ox + (i % 2) * 20, sy = iy + (i / 2) * 20;
            slot(ctx, g, co.stack(), sx, sy, mouseX, mouseY);
            if (co.chance() < 1f) {
                g.m_280168_().m_85836_();
                // The percentage is pushed forward 250 on z so it draws over the item just
                // rendered in the slot. Chance 0.255 rounds to 26%.
                g.m_280168_().m_252880_(0, 0, 250);
                String pct = Math.round(co.chance() * 100f) + "%";
                g.m_280056_(ctx.font(), pct, sx, sy - 1, 0xFFFFD84A, true);
                g.m_280168_().m_85849_();
            }
        }

        // Info column.
        List<String> info = new ArrayList<>();
        info.add(String.format("%,d FE", mr.energy()));
        // Time is divided by 20 and shown to one decimal, so 90 shows as 4.5s. Energy and water
        // use grouping separators.
        info.add(String.format("%.1fs", mr.time() / 20f));
        if (mr.water() > 0) info.add(String.format("%,d mB water", mr.water()));
        if (mr.successChance() < 1f) info.add(Math.round(mr.successChance() * 100f) + "% success");
        int tx = ox + 46, ty = iy;
        for (String line : info) {
            // Output stops at the first line that would cross 4 px inside the card's right edge.
            // Later lines are dropped even if they are shorter.
            if (tx + ctx.font().m_92895_(line) > x + width - 4) break;
            g.m_280056_(ctx.font(), line, tx, ty, 0xFFB0C8E0, false);
            ty += 10;
        }
    }
}
