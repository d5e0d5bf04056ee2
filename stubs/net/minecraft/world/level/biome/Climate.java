// Stand-in for Minecraft's Climate: the noise sampler biome look-ups take (world generation does nothing here).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    public static class Sampler {
    }
}
