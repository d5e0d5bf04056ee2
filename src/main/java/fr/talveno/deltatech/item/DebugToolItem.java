/*
 * Lets one item perform seven debug actions, chosen by a Mode whose ordinal is kept as an int
 * under the "Mode" key of the stack's tag. mode() reads that int and wraps it into the enum, so
 * both use handlers and the tooltip always agree on the current setting. m_7203_ either advances
 * the mode, when player.m_6144_() holds, or runs the actions that need no block: Helios reset or
 * completion and the void shower. m_6225_ runs the four block-targeted modes against the clicked
 * position. Both handlers return early when level.f_46443_ is set and refuse any player for whom
 * allowed() is false.
 */
package fr.talveno.deltatech.item;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.multiblock.HeliosData;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.voidrift.RiftBlockEntity;
import fr.talveno.deltatech.voidrift.RiftEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** Creative/op debug tool: right-click a block to build multiblocks, fill energy buffers,
 *  open or stabilize rifts; right-click in air to reset/complete Helios progress or start
 *  a void shower. Shift-right-click cycles the mode (shown in the tooltip). */
public class DebugToolItem extends ModItem {
    /**
     * Ordinals are what the stack stores, so reordering or inserting constants changes the mode of
     * existing stacks; each id completes translation keys of the form debug.deltatech.<id>.
     */
    public enum Mode {
        RESET_HELIOS("reset_helios"),
        COMPLETE_HELIOS("complete_helios"),
        BUILD_MULTIBLOCK("build_multiblock"),
        FILL_ENERGY("fill_energy"),
        VOID_SHOWER("void_shower"),
        OPEN_RIFT("open_rift"),
        STABILIZE_RIFT("stabilize_rift");

        public final String id;
        Mode(String id) { this.id = id; }
    }

    public DebugToolItem(Item.Properties props) {
        super(props);
    }

    /**
     * Math.floorMod keeps any stored int in range, so a hand-edited value cannot throw: with seven
     * modes, 8 maps to COMPLETE_HELIOS and -1 maps to STABILIZE_RIFT.
     */
    public static Mode mode(ItemStack stack) {
        int m = stack.m_41784_().m_128451_("Mode");
        return Mode.values()[Math.floorMod(m, Mode.values().length)];
    }

    /**
     * Passes if either player.m_7500_() or player.m_20310_(2) is true; both handlers check it only
     * after their level.f_46443_ early return.
     */
    private static boolean allowed(Player player) {
        return player.m_7500_() || player.m_20310_(2);
    }

    private static void say(Player player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!allowed(player)) {
            say(player, "message.deltatech.debug.denied");
            return InteractionResultHolder.m_19100_(stack);
        }

        // Cycling happens before any action, so nothing else runs while player.m_6144_() is true;
        // the modulo wraps the last mode to the first, e.g. STABILIZE_RIFT (6) + 1 = 7, 7 % 7 = 0,
        // RESET_HELIOS.
        if (player.m_6144_()) {
            Mode next = Mode.values()[(mode(stack).ordinal() + 1) % Mode.values().length];
            stack.m_41784_().m_128405_("Mode", next.ordinal());
            say(player, "message.deltatech.debug.mode",
                Component.m_237115_("debug.deltatech." + next.id));
            return InteractionResultHolder.m_19090_(stack);
        }

        if (level instanceof ServerLevel server) {
            // HeliosData is fetched before the switch, so it is looked up even for modes that do
            // not use it.
            HeliosData data = HeliosData.get(server.m_7654_());
            switch (mode(stack)) {
                case RESET_HELIOS -> { data.reset(); say(player, "message.deltatech.debug.helios_reset"); }
                case COMPLETE_HELIOS -> { data.completeAll(); say(player, "message.deltatech.debug.helios_complete"); }
                // The shower starts only when server.m_46472_() equals Level.f_46430_; otherwise
                // break leaves the switch after the need_end message. The start point is the
                // player's m_20182_() position raised by 25 on the y axis, with null as
                // RiftEvents.start's second argument.
                case VOID_SHOWER -> {
                    if (server.m_46472_() != Level.f_46430_) {
                        say(player, "message.deltatech.debug.need_end");
                        break;
                    }
                    RiftEvents.start(server, null, player.m_20182_().m_82520_(0, 25, 0));
                    say(player, "message.deltatech.debug.void_shower");
                }
                // The four block-targeted modes land here and only get a hint message; their work
                // is done in m_6225_.
                default -> say(player, "message.deltatech.debug.use_on_block");
            }
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        Level level = ctx.m_43725_();
        // Uses the same m_6144_() condition that m_7203_ uses for cycling, and returns PASS for
        // it.
        if (player == null || player.m_6144_()) return InteractionResult.PASS;
        Mode mode = mode(ctx.m_43722_());
        // Only the four block-targeted modes go on; the three modes handled by m_7203_ return PASS
        // here.
        if (mode != Mode.BUILD_MULTIBLOCK && mode != Mode.FILL_ENERGY
                && mode != Mode.OPEN_RIFT && mode != Mode.STABILIZE_RIFT) return InteractionResult.PASS;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!allowed(player)) {
            say(player, "message.deltatech.debug.denied");
            return InteractionResult.FAIL;
        }

        // The block entity is read before the mode branches, but OPEN_RIFT ignores it.
        BlockEntity be = level.m_7702_(ctx.m_8083_());
        if (mode == Mode.OPEN_RIFT) {
            // The rift goes two blocks out from the clicked position along the face from m_43719_,
            // e.g. clicking the upward face of a block at y=64 targets y=66; it gets VOID_RIFT's
            // default state with flag value 3.
            BlockPos pos = ctx.m_8083_().m_5484_(ctx.m_43719_(), 2);
            level.m_7731_(pos, ModBlocks.VOID_RIFT.get().m_49966_(), 3);
            say(player, "message.deltatech.debug.rift_opened");
            return InteractionResult.CONSUME;
        }
        if (mode == Mode.STABILIZE_RIFT) {
            if (be instanceof RiftBlockEntity rift) {
                rift.stabilize();
                say(player, "message.deltatech.debug.rift_stable");
            } else {
                say(player, "message.deltatech.debug.not_rift");
            }
            return InteractionResult.CONSUME;
        }
        if (mode == Mode.BUILD_MULTIBLOCK) {
            if (be instanceof MultiblockControllerBlockEntity controller) {
                // The value returned by controller.debugBuild() is passed as the message argument,
                // so it is shown to the player.
                say(player, "message.deltatech.debug.built", controller.debugBuild());
            } else {
                say(player, "message.deltatech.debug.not_controller");
            }
        } else {
            if (be instanceof DeltaBlockEntity delta) {
                // Sets stored energy to the buffer's own maximum, so the fill matches each block's
                // capacity.
                delta.getEnergy().setEnergy(delta.getEnergy().getMaxEnergyStored());
                say(player, "message.deltatech.debug.filled");
            }
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Returns true for every stack, ignoring the glint flag that ModItem would check.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Reuses the key pair from the cycle message, so tooltip and chat show the mode the same
        // way.
        tooltip.add(Component.m_237110_("message.deltatech.debug.mode",
            Component.m_237115_("debug.deltatech." + mode(stack).id)).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
