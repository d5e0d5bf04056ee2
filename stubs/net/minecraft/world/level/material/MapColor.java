// Stand-in for Minecraft's MapColor: the colour a block shows on maps (maps draw nothing here).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283743_ = new MapColor();
    public static final MapColor f_283750_ = new MapColor();
    public static final MapColor f_283757_ = new MapColor();
    public static final MapColor f_283761_ = new MapColor();
    public static final MapColor f_283772_ = new MapColor();
    public static final MapColor f_283779_ = new MapColor();
    public static final MapColor f_283808_ = new MapColor();
    public static final MapColor f_283816_ = new MapColor();
    public static final MapColor f_283818_ = new MapColor();
    public static final MapColor f_283820_ = new MapColor();
    public static final MapColor f_283821_ = new MapColor();
    public static final MapColor f_283832_ = new MapColor();
    public static final MapColor f_283869_ = new MapColor();
    public static final MapColor f_283875_ = new MapColor();
    public static final MapColor f_283889_ = new MapColor();
    public static final MapColor f_283906_ = new MapColor();
    public static final MapColor f_283913_ = new MapColor();
    public static final MapColor f_283916_ = new MapColor();
    public static final MapColor f_283927_ = new MapColor();
    public static final MapColor f_283931_ = new MapColor();
    public static final MapColor f_283947_ = new MapColor();

    /**
     * Each constant here is an empty instance with no id or colour value, unlike Minecraft's
     * MapColor, which holds both.
     */
    private MapColor() {
    }
}
