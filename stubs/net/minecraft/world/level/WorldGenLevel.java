// Stand-in for Minecraft's WorldGenLevel: the world as structure pieces see it while they place blocks.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
}
