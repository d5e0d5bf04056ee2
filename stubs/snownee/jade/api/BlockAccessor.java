// Stand-in for Jade's BlockAccessor: the looked-at block, its block entity and the data the server sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockAccessor {
    Block getBlock();

    BlockEntity getBlockEntity();

    CompoundTag getServerData();
}
