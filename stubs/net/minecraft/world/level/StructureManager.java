// Stand-in for Minecraft's StructureManager: structure bookkeeping during world generation (unused here).
package net.minecraft.world.level;

public class StructureManager {
}
