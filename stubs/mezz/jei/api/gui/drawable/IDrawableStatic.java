// Stand-in for JEI's IDrawableStatic: a drawable that looks the same every frame (e.g. a texture region).
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
