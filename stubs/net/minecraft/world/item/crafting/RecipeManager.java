// Stand-in for Minecraft's RecipeManager: the loaded recipes, by id and by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /**
     * Host hook: reads one recipe JSON through the serializer its "type" names and stores it under
     * the id. Returns false (and keeps nothing) when the serializer is unknown or the JSON is bad.
     */
    public boolean load(ResourceLocation id, JsonObject json) {
        RecipeSerializer<?> serializer;
        try {
            serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(GsonHelper.m_13906_(json, "type")));
        } catch (RuntimeException e) {
            System.err.println("Parsing error loading recipe " + id + ": " + e.getMessage());
            return false;
        }
        if (serializer == null) return false;
        try {
            Recipe<?> recipe = serializer.m_6729_(id, json);
            byId.put(id, recipe);
            return true;
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            System.err.println("Parsing error loading recipe " + id + ": " + e.getMessage());
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) {
            if (r.m_6671_() == type) out.add((T) r);
        }
        return out;
    }

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<Recipe<?>> m_44051_() {
        return Collections.unmodifiableCollection(byId.values());
    }
}
