// Stand-in for Minecraft's BiomeSource: answers which biome lies at a spot; the stand-in world is plains everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final Holder<Biome> plains = new Holder.Reference<>(Biomes.PLAINS, Biome::new);

    /** The biome at quart coordinates (block coordinates / 4). */
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return plains;
    }
}
