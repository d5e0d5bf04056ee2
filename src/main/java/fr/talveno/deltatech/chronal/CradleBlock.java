/*
 * A casing block that holds one unstable oscillating crystal, recorded only as the LOADED
 * block-state property. Using a crystal on an empty cradle loads it. Sneaking with an empty hand
 * takes the crystal back, unless engineActiveNear finds an active chronal engine in the layer
 * below, which locks it in.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.multiblock.CasingBlock;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CradleBlock extends CasingBlock {
    public static final BooleanProperty LOADED = BooleanProperty.m_61465_("loaded");
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 10, 15);

    public CradleBlock(Properties p) {
        super(p);
        // A new cradle starts unformed and empty.
        m_49959_(f_49792_.m_61090_().m_61124_(FORMED, false).m_61124_(LOADED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // super goes first so CasingBlock's properties stay in the definition; if LOADED were not
        // added here, every m_61124_ call on it would fail.
        super.m_7926_(b); b.m_61104_(LOADED);
    }

    @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }

    public static boolean engineActiveNear(Level level, BlockPos pos) {
        // Scans a 17 by 17 square (offsets -8 to 8) one block below the cradle, 289 positions in
        // all, and returns at the first active engine.
        for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
            BlockEntity be = level.m_7702_(pos.m_7918_(dx, -1, dz));
            if (be instanceof ChronalEngineBlockEntity bm && bm.isActive()) return true;
        }
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        boolean loaded = state.m_61143_(LOADED);
        if (!loaded && held.m_150930_(ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get())) {
            if (!level.f_46443_) {
                level.m_7731_(pos, state.m_61124_(LOADED, true), 3);
                // One crystal is taken from the held stack unless f_35937_ is set in the player's
                // abilities.
                if (!player.m_150110_().f_35937_) held.m_41774_(1);
                level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 1.5F, 0.7F);
                player.m_5661_(Component.m_237115_("message.deltatech.cradle.loaded").m_130940_(ChatFormatting.AQUA), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Removal needs a loaded cradle, an empty hand and m_6144_ true.
        if (loaded && held.m_41619_() && player.m_6144_()) {
            if (!level.f_46443_) {
                if (engineActiveNear(level, pos)) {
                    player.m_5661_(Component.m_237115_("message.deltatech.cradle.locked").m_130940_(ChatFormatting.RED), true);
                    // Returning here leaves LOADED true, so the crystal stays in while a nearby
                    // engine is active.
                    return InteractionResult.CONSUME;
                }
                level.m_7731_(pos, state.m_61124_(LOADED, false), 3);
                // A fresh crystal is handed back whether or not one was taken from the stack when
                // loading.
                player.m_150109_().m_150079_(new ItemStack(ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get()));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Other cases pass, so the held item's own use can still apply.
        return InteractionResult.PASS;
    }
}
