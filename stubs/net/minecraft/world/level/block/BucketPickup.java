// Stand-in for Minecraft's BucketPickup: a block whose fluid can be taken out, as a bucket does.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public interface BucketPickup {
    /** Removes the fluid at pos and returns the filled bucket, or an empty stack if there was none. */
    ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state);
}
