// Stand-in for Minecraft's RecipeType: a registered kind of recipe (its toString is its id).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");

    private static <T extends Recipe<?>> RecipeType<T> register(String id) {
        RecipeType<T> type = simple(new ResourceLocation("minecraft", id));
        ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** A plain type whose toString is the id. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
