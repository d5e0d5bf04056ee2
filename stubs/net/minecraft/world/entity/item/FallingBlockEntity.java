// Stand-in for Minecraft's FallingBlockEntity: a block state falling under gravity that lands as a block (or drops as an item).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50016_.m_49966_();
    /** Ticks spent falling. */
    public int f_31942_;
    /** Whether the block drops as an item when it cannot be placed. */
    public boolean f_31943_ = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** fall: turns the block at pos into a falling entity (the block becomes air) and adds it to the level. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * tick: falls with gravity; on landing it is placed where it stands if that spot is free (air or
     * fluid), otherwise dropped as an item; it gives up after 600 ticks.
     */
    @Override
    public void m_8119_() {
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        f_31942_++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        move(m_20184_());
        Level level = m_9236_();
        if (!level.f_46443_) {
            BlockPos pos = m_20183_();
            if (m_20096_()) {
                BlockState there = level.m_8055_(pos);
                m_146870_();
                if (there.m_60795_() || !there.m_60819_().m_76178_()) level.m_7731_(pos, blockState, 3);
                else drop();
                return;
            }
            if (f_31942_ > 600 || pos.m_123342_() < level.m_141937_() - 64) {
                m_146870_();
                drop();
                return;
            }
        }
        m_20256_(m_20184_().m_82490_(0.98));
    }

    private void drop() {
        if (!f_31943_) return;
        ItemStack stack = new ItemStack(blockState.m_60734_());
        if (!stack.m_41619_()) m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", f_31943_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        f_31942_ = tag.m_128451_("Time");
        f_31943_ = tag.m_128471_("DropItem");
    }
}
