// Stand-in for Minecraft's BonemealableBlock: marks a block that bone meal can grow.
package net.minecraft.world.level.block;

public interface BonemealableBlock {
}
