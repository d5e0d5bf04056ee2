// Stand-in for Minecraft's ItemDisplayContext: where an item model is being rendered.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    GROUND,
    FIXED
}
