/*
 * Describes one recipe output as an item stack paired with a roll chance. It is read from recipe
 * JSON, or from a network buffer that toNetwork fills in the same order: stack first, then the
 * float.
 */
package fr.talveno.deltatech.recipe;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One possible output of a machine recipe.
 *
 * <p>{@code chance} is in {@code 0.0..1.0} and defaults to 1.0 when the JSON
 * omits it.
 */
public record ChanceOutput(ItemStack stack, float chance) {

    public static ChanceOutput fromJson(JsonObject json) {
        String raw = GsonHelper.m_13906_(json, "item");
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(raw));
        // A lookup that yields no item, or that placeholder item, stops the whole recipe with a
        // JSON syntax error.
        if (item == null || item == Items.f_41852_) {
            throw new com.google.gson.JsonSyntaxException("Unknown item " + raw);
        }
        // Both keys are optional: {"item": id} gives a stack of one with a chance of 1.0.
        int count = GsonHelper.m_13824_(json, "count", 1);
        float chance = GsonHelper.m_13820_(json, "chance", 1f);
        return new ChanceOutput(new ItemStack(item, count), chance);
    }

    public static ChanceOutput fromNetwork(FriendlyByteBuf buf) {
        return new ChanceOutput(buf.m_130267_(), buf.readFloat());
    }

    /**
     * The order must mirror fromNetwork: stack, then chance.
     */
    public void toNetwork(FriendlyByteBuf buf) {
        buf.m_130055_(stack);
        buf.writeFloat(chance);
    }
}
