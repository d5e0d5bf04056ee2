// Stand-in for JEI's RecipeIngredientRole: whether a recipe slot holds something the recipe takes or makes.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
