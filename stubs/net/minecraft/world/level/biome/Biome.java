// Stand-in for Minecraft's Biome: a region kind of the world (the stand-in world has a single plain one).
package net.minecraft.world.level.biome;

public class Biome {
}
