// Stand-in for Minecraft's BaseFireBlock: fire and soul fire, and where fire can be lit.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BaseFireBlock extends Block {
    public BaseFireBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    /** Soul fire on soul sand or soul soil, ordinary fire elsewhere. */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_60713_(Blocks.f_50135_) || below.m_60713_(Blocks.f_50136_)
                ? Blocks.f_50084_.m_49966_() : Blocks.f_50083_.m_49966_();
    }

    /** Fire can be lit in an empty, dry position that rests on a solid block. */
    public static boolean m_49255_(Level level, BlockPos pos, Direction direction) {
        if (!level.m_8055_(pos).m_60795_()) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        return !below.m_60795_() && below.m_60819_().m_76178_() && !(below.m_60734_() instanceof BaseFireBlock);
    }
}
