// Stand-in for Minecraft's ShapedRecipe: a crafting recipe with a fixed pattern of ingredients.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width;
    private final int height;
    /** Row-major, width * height entries; f_43901_ marks an empty cell. */
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int m_44220_() { return width; }

    /** Reads {"item": id, "count": n}; an unknown item is an error. */
    public static ItemStack m_151274_(JsonObject json) {
        String id = GsonHelper.m_13906_(json, "item");
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(item, count);
    }

    /** The container is read as a square grid; the pattern may sit anywhere in it, mirrored or not. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        // Only square containers can match, the side taken from the slot count; Minecraft reads
        // the crafting grid's own width and height.
        int side = (int) Math.round(Math.sqrt(container.m_6643_()));
        if (side * side != container.m_6643_()) return false;
        for (int x = 0; x + width <= side; x++) {
            for (int y = 0; y + height <= side; y++) {
                if (matchesAt(container, side, x, y, false) || matchesAt(container, side, x, y, true)) return true;
            }
        }
        return false;
    }

    private boolean matchesAt(Container container, int side, int ox, int oy, boolean mirrored) {
        for (int gx = 0; gx < side; gx++) {
            for (int gy = 0; gy < side; gy++) {
                int rx = gx - ox, ry = gy - oy;
                Ingredient ing = Ingredient.f_43901_;
                if (rx >= 0 && ry >= 0 && rx < width && ry < height) {
                    ing = ingredients.get(ry * width + (mirrored ? width - 1 - rx : rx));
                }
                if (!ing.test(container.m_8020_(gy * side + gx))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) { return result.m_41777_(); }

    @Override
    public boolean m_8004_(int w, int h) { return w >= width && h >= height; }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) { return result; }

    @Override
    public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPED_RECIPE; }

    /** "pattern" rows of key characters (space = empty), "key" char -> ingredient, "result". */
    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : GsonHelper.m_13930_(json, "key").entrySet()) {
                if (e.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "' is not a single character");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Invalid key entry: ' ' is reserved");
                key.put(e.getKey(), Ingredient.m_43917_(e.getValue()));
            }
            JsonArray pattern = GsonHelper.m_13933_(json, "pattern");
            if (pattern.isEmpty()) throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
            // Minecraft trims empty outer rows and columns, caps the pattern's size and rejects
            // key symbols the pattern never uses; none of that happens here, so blank borders stay
            // part of the shape.
            int height = pattern.size();
            int width = pattern.get(0).getAsString().length();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (JsonElement row : pattern) {
                String line = row.getAsString();
                if (line.length() != width) throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
                for (int i = 0; i < width; i++) {
                    String c = line.substring(i, i + 1);
                    Ingredient ing = " ".equals(c) ? Ingredient.f_43901_ : key.get(c);
                    if (ing == null) throw new JsonSyntaxException("Pattern references symbol '" + c + "' but it's not defined in the key");
                    ingredients.add(ing);
                }
            }
            return new ShapedRecipe(id, width, height, ingredients, m_151274_(GsonHelper.m_13930_(json, "result")));
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Minecraft's packet also carries the group, category and notification flag, which
            // this stub neither reads nor writes.
            int width = buf.m_130242_();
            int height = buf.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < width * height; i++) ingredients.add(Ingredient.m_43940_(buf));
            return new ShapedRecipe(id, width, height, ingredients, buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            for (Ingredient ing : recipe.ingredients) ing.m_43923_(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
