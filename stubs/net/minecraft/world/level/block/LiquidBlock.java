// Stand-in for Minecraft's LiquidBlock: the block form of a fluid source (water, lava).
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Unlike Minecraft, there is no level property, so every liquid block reports a still source and
 * always hands back a filled bucket when picked up.
 */
public class LiquidBlock extends Block implements BucketPickup {
    private final Supplier<FlowingFluid> fluid;
    private final Supplier<Item> bucket;

    public LiquidBlock(Supplier<FlowingFluid> fluid, Supplier<Item> bucket, Properties properties) {
        super(properties);
        this.fluid = fluid;
        this.bucket = bucket;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return fluid.get().m_76068_(false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        return new ItemStack(bucket.get());
    }
}
