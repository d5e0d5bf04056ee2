/*
 * Defines assembly recipes: named parts, each an ingredient with a quantity, plus an ordered list
 * of steps. Each step names its inputs by part id or by the result name of an earlier step. The
 * JSON reader checks those names and limits, and the buffer read and write use the same field
 * order. canCraft checks that the parts can be covered without changing the inventory, and extract
 * then removes them. Normal recipe matching always fails, so only the table's own code uses these
 * recipes.
 */
package fr.talveno.deltatech.assembly;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Custom, non-shaped crafting: a list of uniquely-identified parts (each with its own
 * ingredient and quantity) and a linear list of steps performed one after the other.
 * A step produces ONE result from any mix of the recipe's parts AND of the
 * results of previous steps.
 */
public class AssemblyRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final List<Part> parts;
    private final List<Step> steps;
    private final ItemStack result;

    public AssemblyRecipe(ResourceLocation id, List<Part> parts, List<Step> steps, ItemStack result) {
        this.id = id;
        this.parts = parts;
        this.steps = steps;
        this.result = result;
    }

    public List<Part> parts() { return parts; }
    public List<Step> steps() { return steps; }
    public ItemStack result() { return result; }

    /**
     * Returns -1 for any name that is not a part id, including step result names.
     */
    public int partIndex(String name) {
        for (int i = 0; i < parts.size(); i++) if (parts.get(i).id().equals(name)) return i;
        return -1;
    }

    /** Can the inventory honor EVERY part quantity at once? */
    public boolean canCraft(IItemHandler inv, int slots) {
        // The check works on a copy of the counts, so an item claimed by one part cannot be
        // counted again for another. Parts claim items in list order, taking from the lowest slot
        // first. Example: parts A (3) and B (2) with a single slot of 4 items that match both: A
        // takes 3, leaving 1, and B needs one more from another slot. Only the first slots slots
        // are scanned.
        int[] left = new int[slots];
        for (int i = 0; i < slots; i++) left[i] = inv.getStackInSlot(i).m_41613_();
        for (Part part : parts) {
            int need = part.count();
            for (int i = 0; i < slots && need > 0; i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (left[i] <= 0 || !part.ingredient().test(s)) continue;
                int take = Math.min(need, left[i]);
                left[i] -= take;
                need -= take;
            }
            if (need > 0) return false;
        }
        return true;
    }

    /**
     * Removes the parts from the inventory, adding each removed piece to {@code taken}, and
     * returns one representative stack per part, at the part's full count.
     */
    public List<ItemStack> extract(IItemHandlerModifiable inv, int slots, List<ItemStack> taken) {
        // Availability is not rechecked here. A part with no matching stack adds the empty stack
        // to the result, and a part that is short removes whatever it found.
        List<ItemStack> display = new ArrayList<>();
        for (Part part : parts) {
            int need = part.count();
            ItemStack shown = ItemStack.f_41583_;
            for (int i = 0; i < slots && need > 0; i++) {
                ItemStack s = inv.getStackInSlot(i);
                if (s.m_41619_() || !part.ingredient().test(s)) continue;
                int take = Math.min(need, s.m_41613_());
                // Each piece carries exactly the amount taken from one slot, so taken holds
                // everything the caller may need to give back.
                ItemStack piece = s.m_41777_();
                piece.m_41764_(take);
                taken.add(piece);
                // The stack shown for a part is the first matching stack set to the part's full
                // count, even when the amount came from several slots.
                if (shown.m_41619_()) {
                    shown = s.m_41777_();
                    shown.m_41764_(part.count());
                }
                // A shrunken copy is written back through setStackInSlot rather than changing the
                // stack in place.
                ItemStack rest = s.m_41777_();
                rest.m_41774_(take);
                inv.setStackInSlot(i, rest);
                need -= take;
            }
            display.add(shown);
        }
        return display;
    }

    /** Never matched by regular recipe lookup; the assembly table drives crafting itself. */
    @Override public boolean m_5818_(Container container, Level level) { return false; }

    /**
     * Returns a copy, whereas m_8043_ below returns the stored result itself.
     */
    @Override public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    @Override public boolean m_8004_(int width, int height) { return true; }

    @Override public ItemStack m_8043_(RegistryAccess registryAccess) { return result; }

    @Override public ResourceLocation m_6423_() { return id; }

    @Override public RecipeSerializer<?> m_7707_() { return AssemblyRegistry.SERIALIZER.get(); }

    @Override public RecipeType<?> m_6671_() { return AssemblyRegistry.TYPE.get(); }

    @Override public boolean m_5598_() { return true; }

    public record Part(String id, Ingredient ingredient, int count) {

        /** Quantity-expanded preview stacks (all candidates of the ingredient). */
        public List<ItemStack> displayStacks() {
            // One stack per candidate of the ingredient, each set to the part's count: two
            // candidates with count 4 give two stacks of 4.
            return Arrays.stream(ingredient.m_43908_()).map(s -> {
                ItemStack c = s.m_41777_();
                c.m_41764_(count);
                return c;
            }).toList();
        }
    }

    /**
     * parts holds part ids or earlier step result names; result is the name later steps use for
     * what this step produces.
     */
    public record Step(ResourceLocation technique, List<String> parts, String result, int count) {}

    public static class Serializer implements RecipeSerializer<AssemblyRecipe> {

        @Override
        public AssemblyRecipe m_6729_(ResourceLocation id, JsonObject json) {
            List<Part> parts = new ArrayList<>();
            Set<String> names = new HashSet<>();
            for (JsonElement e : GsonHelper.m_13933_(json, "parts")) {
                JsonObject o = e.getAsJsonObject();
                String name = GsonHelper.m_13906_(o, "id");
                // A duplicate part id rejects the whole recipe. A part's count defaults to 1 and
                // is not clamped, unlike a step's count.
                if (!names.add(name)) throw new JsonParseException("Duplicate part id " + name + " in " + id);
                parts.add(new Part(name, Ingredient.m_43917_(o.get("ingredient")),
                        GsonHelper.m_13824_(o, "count", 1)));
            }
            // The part limit is checked only after every part has been read.
            if (parts.isEmpty() || parts.size() > 8)
                throw new JsonParseException("An assembly recipe needs 1 to 8 parts: " + id);

            List<Step> steps = new ArrayList<>();
            for (JsonElement e : GsonHelper.m_13933_(json, "steps")) {
                JsonObject o = e.getAsJsonObject();
                ResourceLocation technique = new ResourceLocation(GsonHelper.m_13906_(o, "technique"));
                List<String> refs = new ArrayList<>();
                for (JsonElement r : GsonHelper.m_13933_(o, "parts")) {
                    String ref = r.getAsString();
                    // A step can refer only to names known so far, meaning part ids or the results
                    // of earlier steps, never later ones.
                    if (!names.contains(ref))
                        throw new JsonParseException("Unknown part or assembly '" + ref + "' in " + id);
                    refs.add(ref);
                }
                if (refs.isEmpty()) throw new JsonParseException("A step needs at least one part: " + id);
                // With no result given, the step reuses the name of its first input. For inputs
                // ["frame", "bolt"] the result is "frame", so later steps get the assembled item
                // under that name. A name already present is added again without error.
                String result = GsonHelper.m_13851_(o, "result", refs.get(0));
                names.add(result);
                // The step count is raised to at least 1, so 0 or a negative value in JSON becomes
                // 1.
                steps.add(new Step(technique, refs, result, Math.max(1, GsonHelper.m_13824_(o, "count", 1))));
            }
            if (steps.isEmpty()) throw new JsonParseException("An assembly recipe needs at least one step: " + id);
            ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
            return new AssemblyRecipe(id, parts, steps, result);
        }

        @Override
        public AssemblyRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in the same order that m_6178_ writes: part count and parts, step count and
            // steps (technique, input count, inputs, result, count), then the final result. No
            // JSON limits are checked again here.
            int pc = buf.m_130242_();
            List<Part> parts = new ArrayList<>();
            for (int i = 0; i < pc; i++)
                parts.add(new Part(buf.m_130277_(), Ingredient.m_43940_(buf), buf.m_130242_()));
            int sc = buf.m_130242_();
            List<Step> steps = new ArrayList<>();
            for (int i = 0; i < sc; i++) {
                ResourceLocation technique = buf.m_130281_();
                int rc = buf.m_130242_();
                List<String> refs = new ArrayList<>();
                for (int r = 0; r < rc; r++) refs.add(buf.m_130277_());
                steps.add(new Step(technique, refs, buf.m_130277_(), buf.m_130242_()));
            }
            return new AssemblyRecipe(id, parts, steps, buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, AssemblyRecipe recipe) {
            buf.m_130130_(recipe.parts.size());
            for (Part p : recipe.parts) {
                buf.m_130070_(p.id());
                p.ingredient().m_43923_(buf);
                buf.m_130130_(p.count());
            }
            buf.m_130130_(recipe.steps.size());
            for (Step s : recipe.steps) {
                buf.m_130085_(s.technique());
                buf.m_130130_(s.parts().size());
                for (String r : s.parts()) buf.m_130070_(r);
                buf.m_130070_(s.result());
                buf.m_130130_(s.count());
            }
            buf.m_130055_(recipe.result);
        }
    }
}
