package fr.talveno.deltatech.recipe;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * One input line of a machine recipe: how many of which ingredient.
 *
 * <p>When {@code consume} is false the ingredient must be present but is
 * never used up.
 */
public record CountedIngredient(Ingredient ingredient, int count, boolean consume) {

    public static CountedIngredient fromJson(JsonObject json) {
        // count and consume default to 1 and true, so a bare ingredient line means one item that
        // is used up.
        Ingredient ing = Ingredient.m_43917_(json.get("ingredient"));
        int count = GsonHelper.m_13824_(json, "count", 1);
        boolean consume = GsonHelper.m_13855_(json, "consume", true);
        return new CountedIngredient(ing, count, consume);
    }

    public static CountedIngredient fromNetwork(FriendlyByteBuf buf) {
        // Arguments evaluate left to right, so the order is ingredient, count, consume, matching
        // toNetwork.
        return new CountedIngredient(Ingredient.m_43940_(buf), buf.m_130242_(), buf.readBoolean());
    }

    public void toNetwork(FriendlyByteBuf buf) {
        ingredient.m_43923_(buf);
        buf.m_130130_(count);
        buf.writeBoolean(consume);
    }

    /** Every stack the ingredient accepts, resized to the required count, for recipe-viewer display. */
    public List<ItemStack> displayStacks() {
        return java.util.Arrays.stream(ingredient.m_43908_())
                .map(s -> {
                    ItemStack c = s.m_41777_();
                    c.m_41764_(count);
                    return c;
                })
                .toList();
    }
}
