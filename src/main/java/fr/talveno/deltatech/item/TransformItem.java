/*
 * Turns a dropped item entity into its transform output after it has stayed long enough in the
 * medium named by its WorldTransforms recipe, keeping a tick counter in the entity's persistent
 * data under KEY. onEntityItemUpdate finds the recipe with findAny, tests the medium for that
 * mode, counts up, emits particles, and swaps in the output once the count reaches r.ticks().
 * m_6883_ may call m_20254_(2) on a Player carrying a hot variant, and the tooltip names the
 * output and the hot flag.
 */
package fr.talveno.deltatech.item;

import fr.talveno.deltatech.world.WorldTransforms;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Item that turns into its world-transform output while its item entity sits in the
 * matching medium (water, lava or blue ice): it charges with medium particles and, once
 * the recipe's tick count elapses, becomes its output. Lightning and chronal transforms
 * are not handled here. Hot items occasionally set their holder on fire unless the holder
 * is in creative, spectating or in water.
 */
public class TransformItem extends ModItem {
    /**
     * The per-entity charge count lives on the item entity under this key, not on the stack.
     */
    private static final String KEY = "deltatech_transform";
    private final boolean hot;

    public TransformItem(Item.Properties props, boolean hot) {
        super(props);
        this.hot = hot;
    }

    public boolean isHot() {
        return hot;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        Level level = entity.m_9236_();
        if (level.f_46443_) return false;

        // Items with no recipe, and LIGHTNING or CHRONAL recipes, return before the counter is
        // touched.
        WorldTransforms.Transform r = WorldTransforms.findAny(this);
        if (r == null || r.mode() == WorldTransforms.Mode.LIGHTNING
                || r.mode() == WorldTransforms.Mode.CHRONAL) return false;
        boolean inMedium = switch (r.mode()) {
            case QUENCH -> entity.m_20069_();
            case LAVA -> entity.m_20077_();
            case BLUE_ICE -> isOnBlueIce(entity);
            // Present only to make the switch exhaustive; these modes already returned above.
            case LIGHTNING, CHRONAL -> false;
        };

        CompoundTag tag = entity.getPersistentData();
        // Leaving the medium deletes the counter, so charging restarts from zero rather than
        // resuming.
        if (!inMedium) {
            if (tag.m_128441_(KEY)) tag.m_128473_(KEY);
            return false;
        }

        // The counter reaches 1 on the first tick in the medium; particles appear at counts 4, 8,
        // 12 and so on.
        int charge = tag.m_128451_(KEY) + 1;
        tag.m_128405_(KEY, charge);
        ServerLevel server = (ServerLevel) level;
        if (charge % 4 == 0) {
            ParticleOptions particle = switch (r.mode()) {
                case QUENCH -> ParticleTypes.f_123796_;
                case LAVA -> ParticleTypes.f_123744_;
                default -> ParticleTypes.f_175821_;
            };
            server.m_8767_(particle, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 3, 0.15, 0.1, 0.15, 0.02);
        }

        // With r.ticks() of 100, the 100th consecutive tick converts the stack; a ticks value of 0
        // or 1 converts on the first tick.
        if (charge >= r.ticks()) {
            // Cleared first because the same entity keeps its persistent data, so the new stack
            // starts uncharged.
            tag.m_128473_(KEY);
            // The output keeps the input's m_41613_() count, so a stack of 16 becomes 16 output
            // items.
            entity.m_32045_(new ItemStack(r.output().get(), stack.m_41613_()));
            SoundEvent sound = switch (r.mode()) {
                case QUENCH -> SoundEvents.f_11937_;
                case LAVA -> SoundEvents.f_12032_;
                default -> SoundEvents.f_11983_;
            };
            level.m_5594_(null, entity.m_20183_(), sound, SoundSource.NEUTRAL, 1.0f, 1.0f);
            ParticleOptions burst = r.mode() == WorldTransforms.Mode.QUENCH ? ParticleTypes.f_123755_ : ParticleTypes.f_123810_;
            server.m_8767_(burst, entity.m_20185_(), entity.m_20186_() + 0.4, entity.m_20189_(), 16, 0.2, 0.2, 0.2, 0.03);
        }
        // Every path returns false, so the default item-entity update still runs.
        return false;
    }

    private static boolean isOnBlueIce(ItemEntity entity) {
        // Samples the block 0.2 below the entity's y, so an item resting on a block's top reads
        // that block.
        BlockPos below = BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_() - 0.2, entity.m_20189_());
        return entity.m_9236_().m_8055_(below).m_60713_(Blocks.f_50568_);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Only hot items carried by a Player qualify, and only when level.f_46443_ is false.
        if (!hot || level.f_46443_ || !(entity instanceof Player player)) return;
        if (player.m_7500_() || player.m_5825_() || player.m_20069_()) return;
        // m_188503_(80) == 0 gives a 1 in 80 chance per call of m_20254_(2).
        if (level.f_46441_.m_188503_(80) == 0) player.m_20254_(2);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        WorldTransforms.Transform r = WorldTransforms.findAny(this);
        if (r != null) {
            // The key uses r.mode().id, so each mode needs its own
            // tooltip.deltatech.transform.<id> entry.
            tooltip.add(Component.m_237110_("tooltip.deltatech.transform." + r.mode().id,
                r.output().get().m_41466_()).m_130940_(ChatFormatting.AQUA));
        }
        if (hot) tooltip.add(Component.m_237115_("tooltip.deltatech.hot").m_130940_(ChatFormatting.RED));
    }
}
