// Stand-in for Minecraft's UseAnim: the arm animation shown while an item is being used.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    SPYGLASS
}
