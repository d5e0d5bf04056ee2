// Stand-in for JEI itself: finds the @JeiPlugin classes, runs their hooks in JEI's order and keeps what they registered.
package mezz.jei.standin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.loading.ModDiscoverer;
import standin.Host;

public final class JeiRuntimeHost implements IJeiRuntime, IIngredientManager, IJeiHelpers, IGuiHelper,
        IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IGuiHandlerRegistration {
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };
    private static JeiRuntimeHost instance;

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final List<IngredientInfo> ingredientInfo = new ArrayList<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<GuiHandler> guiHandlers = new ArrayList<>();
    private final List<Object> removedIngredients = new ArrayList<>();

    /** An info page added with addIngredientInfo. */
    public record IngredientInfo(Object ingredient, IIngredientType<?> type, List<Component> lines) {
    }

    /** A container-screen handler added with addGuiContainerHandler. */
    public record GuiHandler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
    }

    private JeiRuntimeHost() {
    }

    /**
     * JEI as it is once the player has joined: boots the game (Host), then loads every @JeiPlugin
     * once and runs its hooks: categories, recipes, catalysts, GUI handlers, then the runtime.
     */
    public static synchronized JeiRuntimeHost get() {
        if (instance == null) {
            Host.boot();
            JeiRuntimeHost jei = new JeiRuntimeHost();
            jei.load();
            instance = jei;
        }
        return instance;
    }

    private void load() {
        try {
            for (Class<?> type : findPlugins()) {
                plugins.add((IModPlugin) type.getDeclaredConstructor().newInstance());
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("JEI could not load its plugins", e);
        }
        for (IModPlugin plugin : plugins) plugin.registerCategories(this);
        for (IModPlugin plugin : plugins) plugin.registerRecipes(this);
        for (IModPlugin plugin : plugins) plugin.registerRecipeCatalysts(this);
        for (IModPlugin plugin : plugins) plugin.registerGuiHandlers(this);
        for (IModPlugin plugin : plugins) plugin.onRuntimeAvailable(this);
    }

    // What the plugins registered.

    public List<IModPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> categories() {
        return Collections.unmodifiableMap(categories);
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public List<IngredientInfo> ingredientInfo() {
        return Collections.unmodifiableList(ingredientInfo);
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(catalysts.getOrDefault(type, List.of()));
    }

    public List<GuiHandler> guiHandlers() {
        return Collections.unmodifiableList(guiHandlers);
    }

    public List<Object> removedIngredients() {
        return Collections.unmodifiableList(removedIngredients);
    }

    /** The clickable areas every handler registered for this screen's class reports. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<IGuiClickableArea> clickableAreas(AbstractContainerScreen<?> screen, double guiMouseX, double guiMouseY) {
        List<IGuiClickableArea> areas = new ArrayList<>();
        for (GuiHandler h : guiHandlers) {
            if (h.screenClass().isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler) h.handler()).getGuiClickableAreas(screen, guiMouseX, guiMouseY));
            }
        }
        return areas;
    }

    /** Lays out one recipe through the category of its type, as JEI does before showing it. */
    public <T> RecipeLayout layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = category(type);
        if (category == null) throw new IllegalArgumentException("No category for " + type);
        RecipeLayout layout = new RecipeLayout();
        // Lays out with an empty focus group, as if the player had looked nothing up, whereas JEI
        // passes the focus the player chose.
        category.setRecipe(layout, recipe, NO_FOCUS);
        return layout;
    }

    // IJeiRuntime, IIngredientManager, IJeiHelpers

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        // Only records the ingredients, whatever their type; JEI removes them from the ingredient
        // list it shows.
        removedIngredients.addAll(ingredients);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    // IGuiHelper: drawables have a size and draw nothing.

    @Override
    public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int width, int height) {
        return new Drawable(width, height);
    }

    @Override
    public IDrawableAnimated createAnimatedDrawable(IDrawableStatic drawable, int ticksPerCycle,
            IDrawableAnimated.StartDirection startDirection, boolean inverted) {
        // Keeps only the wrapped drawable's size and ignores the cycle, direction and inversion,
        // so the result never animates, unlike JEI's, which reveals the drawable over the cycle.
        return new Drawable(drawable.getWidth(), drawable.getHeight());
    }

    @Override
    public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
        return new Drawable(16, 16);
    }

    public record Drawable(int width, int height) implements IDrawableStatic, IDrawableAnimated {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void draw(GuiGraphics graphics, int xOffset, int yOffset) {
        }
    }

    // Registrations.

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            RecipeType<?> type = category.getRecipeType();
            for (RecipeType<?> known : categories.keySet()) {
                if (known.getUid().equals(type.getUid())) {
                    throw new IllegalArgumentException("A recipe category with uid " + type.getUid() + " is already registered");
                }
            }
            categories.put(type, category);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipeList) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(recipeList);
    }

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        ingredientInfo.add(new IngredientInfo(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
            IGuiContainerHandler<T> guiHandler) {
        guiHandlers.add(new GuiHandler(guiClass, guiHandler));
    }

    /** One recipe laid out by its category: the slots in the order the category added them. */
    public static final class RecipeLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        private final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        public List<Slot> slots() {
            return Collections.unmodifiableList(slots);
        }

        public List<Slot> slots(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role() == role).toList();
        }
    }

    /** A slot at (x, y) with its role and the ingredients it cycles through (ItemStacks, FluidStacks). */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<Object> ingredients = new ArrayList<>();

        private Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<Object> ingredients() {
            return Collections.unmodifiableList(ingredients);
        }

        public List<ItemStack> itemStacks() {
            return ingredients.stream().filter(ItemStack.class::isInstance).map(ItemStack.class::cast).toList();
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            // Truncates the long amount to an int for Forge's FluidStack, so an amount above
            // Integer.MAX_VALUE wraps; JEI keeps the long amount.
            ingredients.add(new FluidStack(fluid, (int) amount));
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Ignores the capacity, the flag and the size, and returns the slot unchanged; JEI
            // uses them to draw the fluid as a gauge.
            return this;
        }
    }

    /** The @JeiPlugin classes of the mod files and class path directories. */
    private static List<Class<?>> findPlugins() throws IOException, URISyntaxException, ClassNotFoundException {
        return ModDiscoverer.annotatedWith(JeiRuntimeHost.class.getClassLoader(), JeiPlugin.class).stream()
                .filter(IModPlugin.class::isAssignableFrom).toList();
    }
}
