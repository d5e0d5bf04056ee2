/*
 * Checks that a rift emitter, filled with the debug tool, beams its energy into the nearest
 * unstable rift in range, skips stable rifts, and turns to the next unstable rift on a later
 * search. The rifts come from RiftTest's helper, and debug modes are switched by setting the
 * tool's Mode tag before using it on a block.
 */
package fr.talveno.deltatech.voidrift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EmitterTest extends ModTest {

    /**
     * The tool needs permission level 2, so the player is raised to it before every use.
     */
    private static void debug(ServerPlayer player, BlockPos pos, int mode) {
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", mode);
        player.setPermissionLevel(2);
        use(player, pos, Direction.UP, tool);
    }

    private static RiftEmitterBlockEntity emitter(ServerPlayer player, BlockPos pos) {
        place(level(), pos, ModBlocks.EMITTER_BLOCKS.get(0).get());
        // Mode 3 fills the emitter to CAPACITY, as the test asserts right after placing it.
        debug(player, pos, 3);
        return blockEntity(level(), pos);
    }

    @Test
    void theEmitterBeamsItsEnergyIntoTheNearestUnstableRift() {
        BlockPos pos = area();
        // The player stands well away from the rifts, which hurt what is close.
        ServerPlayer player = player(level(), pos.m_7918_(0, 0, -20));
        RiftBlockEntity near = RiftTest.rift(pos);
        RiftBlockEntity far = RiftTest.rift(pos.m_7918_(25, 0, 0));
        RiftEmitterBlockEntity emitter = emitter(player, pos.m_7918_(10, 0, 0));
        assertEquals(RiftEmitterBlockEntity.CAPACITY, emitter.getEnergy().getEnergyStored());
        tick(1);
        // One tick moves 4 194 304 FE into the near rift, 10 blocks away against 15 for the far
        // one, so the emitter holds CAPACITY minus that amount.
        assertEquals(59_805_696, emitter.getEnergy().getEnergyStored());
        assertEquals(4_194_304L, near.absorbed());
        assertEquals(0L, far.absorbed(), "only the nearest rift is fed");

        // Mode 6 on the near rift's position makes it stable.
        debug(player, pos, 6);
        assertTrue(near.isStable());
        tick(1);
        assertEquals(59_805_696, emitter.getEnergy().getEnergyStored(), "a stable rift takes no beam");
        // Forty more ticks give the emitter time to search again and find the far rift.
        tick(40);
        assertTrue(far.absorbed() > 0, "the next search turns to the farther unstable rift");

        // This emitter is 40 blocks from the far rift and farther still from the near one.
        RiftEmitterBlockEntity outOfRange = emitter(player, pos.m_7918_(25, 0, 40));
        tick(1);
        assertEquals(RiftEmitterBlockEntity.CAPACITY, outOfRange.getEnergy().getEnergyStored(), "no rift within 32 blocks");
    }
}
