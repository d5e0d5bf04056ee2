// Stand-in for Minecraft's Ingredient: a recipe input that accepts any of a set of items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack s : stacks) if (!s.m_41619_()) list.add(s);
        return list.isEmpty() ? f_43901_ : new Ingredient(list.toArray(new ItemStack[0]));
    }

    /** Every stack this ingredient accepts (one of each item). */
    public ItemStack[] m_43908_() {
        return items;
    }

    public boolean m_43947_() {
        return items.length == 0;
    }

    /** Whether the stack's item is one of the accepted items; an empty ingredient accepts only the empty stack. */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack s : items) {
            if (stack.m_150930_(s.m_41720_())) return true;
        }
        return false;
    }

    public void m_43923_(FriendlyByteBuf buf) {
        buf.m_130130_(items.length);
        for (ItemStack s : items) buf.m_130055_(s);
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        ItemStack[] stacks = new ItemStack[n];
        for (int i = 0; i < n; i++) stacks[i] = buf.m_130267_();
        return m_43927_(stacks);
    }

    /**
     * {"item": id}, {"tag": id} or an array of those. An unknown item id is an error. Item tags
     * are not loaded here, so a tag value accepts no items.
     */
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<ItemStack> stacks = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement e : array) readValue(object(e), stacks);
        } else {
            readValue(object(json), stacks);
        }
        return m_43927_(stacks.toArray(new ItemStack[0]));
    }

    private static JsonObject object(JsonElement e) {
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected item to be an object, was " + e);
        return e.getAsJsonObject();
    }

    private static void readValue(JsonObject json, List<ItemStack> out) {
        if (json.has("item") && json.has("tag")) throw new JsonSyntaxException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            String id = GsonHelper.m_13906_(json, "item");
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
            out.add(new ItemStack(item));
        } else if (!json.has("tag")) {
            throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
        }
    }
}
