package fr.talveno.deltatech.recipe;

import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * A Delta-Tech machine recipe, shared by every {@link MachineKind}.
 */
public class MachineRecipe implements Recipe<Container> {

    private final ResourceLocation id;
    private final MachineKind kind;
    private final List<CountedIngredient> inputs;
    private final List<ChanceOutput> outputs;
    private final int energy;
    /**
     * Never below 1 after construction, so energyPerTick never divides by zero.
     */
    private final int time;
    private final int water;
    /** Chance that a cycle yields its outputs rather than {@link #failure}. */
    private final float successChance;
    private final ItemStack failure;
    /** Matter items required per run; 0 for none. */
    private final int matter;

    public MachineRecipe(ResourceLocation id, MachineKind kind, List<CountedIngredient> inputs,
                         List<ChanceOutput> outputs, int energy, int time, int water,
                         float successChance, ItemStack failure, int matter) {
        this.id = id;
        this.kind = kind;
        // Unmodifiable copies, so later changes to the caller's lists never reach the recipe.
        this.inputs = List.copyOf(inputs);
        this.outputs = List.copyOf(outputs);
        this.energy = energy;
        // A time of 0 or less becomes one tick.
        this.time = Math.max(1, time);
        this.water = water;
        this.successChance = successChance;
        this.failure = failure;
        this.matter = matter;
    }

    public MachineKind kind() { return kind; }
    public List<CountedIngredient> inputs() { return inputs; }
    public List<ChanceOutput> outputs() { return outputs; }
    public int energy() { return energy; }
    public int time() { return time; }
    public int water() { return water; }
    /** Probability that the cycle yields its real outputs, in 0..1. */
    public float successChance() { return successChance; }
    /** What a failed roll leaves behind instead; may be empty. */
    public ItemStack failure() { return failure; }
    public int matter() { return matter; }

    /** FE drawn per tick over the whole cycle. */
    public int energyPerTick() {
        // Rounds up so the per-tick draw covers the full cost. For example, 2,000 over 300 ticks
        // gives 7 per tick, 2,100 in total.
        return (int) Math.ceil((double) energy / (double) time);
    }

    /**
     * Whether the given slots can supply every input, assuming the recipe runs
     * once. Greedy, slot by slot.
     */
    public boolean matches(IItemHandler inv, int[] inputSlots, int[] matterSlots) {
        return matches(inv, inputSlots, matterSlots, 1);
    }

    /**
     * Whether the given slots can supply {@code multiplier} runs of this
     * recipe. Only {@link CountedIngredient#consume consumed} lines scale with
     * the count: a non-consumed ingredient is reused, not spent.
     *
     * @param multiplier how many parallel runs to assume, at least one
     */
    public boolean matches(IItemHandler inv, int[] inputSlots, int[] matterSlots, int multiplier) {
        // Track what is left in each slot so one stack is not counted twice.
        int[] avail = new int[inputSlots.length];
        // Slot counts are snapshotted once, and ingredient lines claim from this copy in list
        // order. A stack taken by an earlier line is no longer available to a later one.
        for (int i = 0; i < inputSlots.length; i++) {
            avail[i] = inv.getStackInSlot(inputSlots[i]).m_41613_();
        }
        for (CountedIngredient ci : inputs) {
            // A non-consumed line needs its count once, whatever the multiplier: count 2 at
            // multiplier 4 needs 2, while a consumed line needs 8. It still claims those items, so
            // they cannot satisfy another line.
            int need = ci.consume() ? ci.count() * multiplier : ci.count();
            for (int i = 0; i < inputSlots.length && need > 0; i++) {
                ItemStack stack = inv.getStackInSlot(inputSlots[i]);
                if (avail[i] > 0 && ci.ingredient().test(stack)) {
                    int take = Math.min(need, avail[i]);
                    avail[i] -= take;
                    need -= take;
                }
            }
            if (need > 0) return false;
        }
        // Matter is pooled across all matter slots and never tested against an ingredient. Only
        // the total count matters.
        if (matter > 0) {
            int totalMatter = 0;
            for (int ms : matterSlots) {
                totalMatter += inv.getStackInSlot(ms).m_41613_();
            }
            return totalMatter >= matter * multiplier;
        }
        return true;
    }

    /** Consumes the inputs of one run. Caller must have checked {@link #matches}. */
    public void consume(IItemHandlerModifiable inv, int[] inputSlots, int[] matterSlots) {
        consume(inv, inputSlots, matterSlots, 1);
    }

    /**
     * Consumes the inputs of {@code multiplier} runs.
     *
     * @param multiplier how many parallel runs to take, at least one
     */
    public void consume(IItemHandlerModifiable inv, int[] inputSlots, int[] matterSlots, int multiplier) {
        // Precondition: matches passed with the same slots and multiplier. Nothing here reports a
        // shortfall.
        for (CountedIngredient ci : inputs) {
            if (!ci.consume()) continue; // never removed
            int need = ci.count() * multiplier;
            for (int i = 0; i < inputSlots.length && need > 0; i++) {
                ItemStack stack = inv.getStackInSlot(inputSlots[i]);
                if (stack.m_41619_() || !ci.ingredient().test(stack)) continue;
                int take = Math.min(need, stack.m_41613_());
                ItemStack copy = stack.m_41777_();
                copy.m_41774_(take);
                // Each slot is replaced through setStackInSlot with a reduced copy, so the handler
                // sees the change itself.
                inv.setStackInSlot(inputSlots[i], copy);
                need -= take;
            }
        }
        int remaining = matter * multiplier;
        // Matter slots are drained from the last one backwards.
        for (int i = matterSlots.length - 1; i >= 0 && remaining > 0; i--) {
            ItemStack stack = inv.getStackInSlot(matterSlots[i]);
            if (stack.m_41619_()) continue;
            int take = Math.min(remaining, stack.m_41613_());
            ItemStack copy = stack.m_41777_();
            copy.m_41774_(take);
            inv.setStackInSlot(matterSlots[i], copy);
            remaining -= take;
        }
    }

    /** Whether an item is an input of this recipe at all. */
    public boolean usesItem(ItemStack stack) {
        for (CountedIngredient ci : inputs) {
            if (ci.ingredient().test(stack)) return true;
        }
        return false;
    }

    // --- Recipe ------------------------------------------------------------

    @Override public boolean m_5818_(Container c, Level l) { return false; }
    /**
     * Hands out a copy, so callers cannot alter the stored first output.
     */
    @Override public ItemStack m_5874_(Container container, net.minecraft.core.RegistryAccess ra) { return m_8043_(ra).m_41777_(); }
    @Override public boolean m_8004_(int w, int h) { return true; }
    @Override public ItemStack m_8043_(net.minecraft.core.RegistryAccess ra) {
        // Only the first output is reported here. Chance values, other outputs and the failure
        // stack are left out.
        return outputs.isEmpty() ? ItemStack.f_41583_ : outputs.get(0).stack();
    }
    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Counts and consume flags are dropped; only the bare ingredients are listed.
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        for (CountedIngredient ci : inputs) list.add(ci.ingredient());
        return list;
    }
    @Override public boolean m_5598_() { return true; }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeSerializer<?> m_7707_() { return ModRecipes.serializer(kind); }
    @Override public RecipeType<?> m_6671_() { return ModRecipes.type(kind); }
}
