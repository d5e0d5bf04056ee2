/*
 * Turret base block that keeps one gadget item in its TurretBlockEntity and ticks that entity only
 * on the server. Placement records the placer's UUID as owner. Use returns SUCCESS on the client
 * and does all work on the server: a held item whose Mode is not NONE replaces the loaded gadget
 * and returns the old one, a sneaking empty hand ejects it, and any other use prints gadget,
 * stored energy and mode cost. Replacing the block with a different block drops the loaded gadget.
 */
package fr.talveno.deltatech.weapon;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The turret base block. Hosts a gadget in its {@link TurretBlockEntity}: right-click with a gadget to
 * load it, sneak-right-click with an empty hand to eject it, otherwise right-click shows a status
 * readout. The placer becomes the turret's owner.
 */
public class TurretBlock extends BaseEntityBlock {

    // square base, 14 px tall
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 14, 16);

    public TurretBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TurretBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // No ticker on the client; on the server the helper binds to TURRET_BE and forwards to
        // TurretBlockEntity.serverTick.
        return level.f_46443_ ? null
                : m_152132_(type, ModWeapons.TURRET_BE.get(), (lvl, st, p, be) -> TurretBlockEntity.serverTick(lvl, st, p, (TurretBlockEntity) be));
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // A null placer leaves the owner unset.
        if (placer != null && level.m_7702_(pos) instanceof TurretBlockEntity turret) {
            turret.setOwner(placer.m_20148_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks and positions without a turret block entity pass, so the off hand can
        // still act.
        if (hand != InteractionHand.MAIN_HAND || !(level.m_7702_(pos) instanceof TurretBlockEntity turret)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // The client returns success before any change; loading, ejecting and messages happen on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // load a gadget
        if (!held.m_41619_() && TurretBlockEntity.Mode.of(held) != TurretBlockEntity.Mode.NONE) {
            // An existing gadget is given back before replacement so it is not lost; loading the
            // same kind again swaps one for one.
            if (!turret.gadget().m_41619_()) giveBack(player, turret.gadget());
            // Exactly one item is loaded whatever the held count; the hand loses one unless the
            // player has the creative build flag.
            ItemStack one = held.m_41777_();
            one.m_41764_(1);
            turret.setGadget(one);
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            level.m_5594_(null, pos, SoundEvents.f_11679_, SoundSource.BLOCKS, 1.0F, 1.0F);
            player.m_5661_(Component.m_237110_("message.deltatech.turret.loaded", one.m_41786_())
                    .m_130940_(ChatFormatting.GOLD), true);
            return InteractionResult.CONSUME;
        }
        // sneak with empty hand — eject the current gadget
        if (held.m_41619_() && player.m_6144_() && !turret.gadget().m_41619_()) {
            giveBack(player, turret.gadget());
            turret.setGadget(ItemStack.f_41583_);
            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0F, 0.8F);
            return InteractionResult.CONSUME;
        }
        // status
        Component gadget = turret.gadget().m_41619_() ? Component.m_237115_("message.deltatech.turret.empty") : turret.gadget().m_41786_();
        // Energy and cost use grouping separators, e.g. 12000 becomes 12,000 in an English default
        // locale.
        player.m_5661_(Component.m_237110_("message.deltatech.turret.status",
                gadget, String.format("%,d", turret.energy().getEnergyStored()), String.format("%,d", turret.mode().cost))
                .m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.CONSUME;
    }

    private static void giveBack(Player player, ItemStack stack) {
        // Falls back to dropping a copy at the player when the inventory add reports failure; both
        // paths use copies, so the turret's own stack is not handed out.
        if (!player.m_150109_().m_36054_(stack.m_41777_())) {
            player.m_36176_(stack.m_41777_(), false);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Drops only when the block changes to a different block, not on a state change of the
        // same block; the copy lands at the block's centre, 0.8 up.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof TurretBlockEntity turret && !turret.gadget().m_41619_()) {
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, turret.gadget().m_41777_());
        }
        // Super runs after the drop so the block entity is still readable above.
        super.m_6810_(state, level, pos, newState, moved);
    }
}
