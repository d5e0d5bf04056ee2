package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.item.DebugToolItem;
import fr.talveno.deltatech.menu.DeltaMenu;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared player moves of the multiblock tests: build with the debug tool, open the controller's screen. */
abstract class MultiblockTest extends ModTest {

    static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("deltatech", id));
    }

    static ItemStack debugTool(DebugToolItem.Mode mode) {
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", mode.ordinal());
        return tool;
    }

    /** An operator uses the debug tool in this mode on the block; the player's rights go back to default. */
    static MutableComponent debug(ServerPlayer player, BlockPos pos, DebugToolItem.Mode mode) {
        player.setPermissionLevel(2);
        use(player, pos, Direction.UP, debugTool(mode));
        player.setPermissionLevel(0);
        return last(player);
    }

    /** Places the controller, builds the rest with the debug tool and charges it full. */
    static void build(ServerPlayer player, BlockPos pos, String controller, boolean charge) {
        place(player.m_9236_(), pos, block(controller));
        debug(player, pos, DebugToolItem.Mode.BUILD_MULTIBLOCK);
        if (charge) debug(player, pos, DebugToolItem.Mode.FILL_ENERGY);
    }

    /** Right-clicks the controller with an empty hand and returns the screen's server menu. */
    static DeltaMenu open(ServerPlayer player, BlockPos pos) {
        use(player, pos, Direction.NORTH, ItemStack.f_41583_);
        return (DeltaMenu) player.f_36096_;
    }

    /** What a pipe on the given face of the block at pos finds there, or null. */
    static <T> T cap(Level level, BlockPos pos, Direction face, Capability<T> capability) {
        BlockEntity be = level.m_7702_(pos);
        return be == null ? null : be.getCapability(capability, face).orElse(null);
    }

    static MutableComponent last(ServerPlayer player) {
        Component message = player.messages.get(player.messages.size() - 1);
        return (MutableComponent) message;
    }

    static boolean heard(ServerPlayer player, String key) {
        return player.messages.stream().anyMatch(m -> key.equals(((MutableComponent) m).getKey()));
    }
}
