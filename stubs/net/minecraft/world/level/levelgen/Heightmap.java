// Stand-in for Minecraft's Heightmap: the kinds of "highest block" a column can be asked for (the stand-in counts every non-air block).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
