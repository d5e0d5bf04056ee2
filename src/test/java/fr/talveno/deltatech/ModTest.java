package fr.talveno.deltatech;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;

import standin.Host;

/**
 * Boots the mod once per run through the stand-in host, and plays the player's part: each test gets
 * a corner of the world of its own, and uses blocks and items as a player's clicks would.
 */
public abstract class ModTest {
    private static final AtomicInteger AREAS = new AtomicInteger();

    @BeforeAll
    static void bootMod() {
        Host.boot();
    }

    protected static ServerLevel level() {
        return Host.overworld();
    }

    /** A fresh spot at y 64, 1024 blocks away from every other test's. */
    protected static BlockPos area() {
        return new BlockPos(AREAS.incrementAndGet() * 1024, 64, 0);
    }

    /** The server player, standing at pos in pos's level with an empty inventory, no menu and default rights. */
    protected static ServerPlayer player(ServerLevel level, BlockPos pos) {
        ServerPlayer player = Host.player();
        // The one player never respawns: a test that lets it die breaks every later one.
        if (!player.m_6084_()) throw new IllegalStateException("an earlier test killed the player");
        player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        player.messages.clear();
        player.f_36096_ = null;
        player.m_150110_().f_35937_ = false;
        player.m_20260_(false);
        player.setPermissionLevel(0);
        return player;
    }

    protected static BlockState place(Level level, BlockPos pos, Block block) {
        return place(level, pos, block.m_49966_());
    }

    protected static BlockState place(Level level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 3);
        return level.m_8055_(pos);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends BlockEntity> T blockEntity(Level level, BlockPos pos) {
        return (T) level.m_7702_(pos);
    }

    /**
     * A right click on the face of the block at pos with held in the main hand: the block's own use
     * first (unless the player sneaks holding something), then the held item's use on the block.
     */
    protected static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face, ItemStack held) {
        return use(player, pos, face, held, Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5)));
    }

    protected static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face, ItemStack held, Vec3 hit) {
        Level level = player.m_9236_();
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        BlockHitResult result = new BlockHitResult(hit, face, pos, false);
        if (!player.m_6144_() || held.m_41619_()) {
            BlockState state = level.m_8055_(pos);
            InteractionResult blockResult = state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, result);
            if (blockResult == InteractionResult.SUCCESS || blockResult == InteractionResult.CONSUME) return blockResult;
        }
        if (held.m_41619_()) return InteractionResult.PASS;
        return held.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, result));
    }

    /** A right click in the air with held in the main hand. */
    protected static InteractionResultHolder<ItemStack> useItem(ServerPlayer player, ItemStack held) {
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
    }

    protected static void tick(int ticks) {
        Host.tick(ticks);
    }
}
