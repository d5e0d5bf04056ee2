// Stand-in for JEI's IJeiRuntime: JEI once it is running, handed to plugins at the end of loading.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
