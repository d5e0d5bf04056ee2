/*
 * Reads the Jade tooltip lines the mod adds for its blocks, as seen by a player standing just
 * above, and checks machine progress and draw, battery flow rate, conduit side modes and void rift
 * size, fill and collapse time. The lines helper picks lines by translation key and turns their
 * arguments into text for comparison.
 */
package fr.talveno.deltatech.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.voidrift.RiftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.junit.jupiter.api.Test;

import snownee.jade.standin.JadeHost;

class JadeTest extends ModTest {

    /** The looked-at block's lines with this key, as their arguments' text. */
    static List<List<String>> lines(BlockPos pos, String key) {
        // The player stands on the block above the one being inspected.
        ServerPlayer player = player(level(), pos.m_7494_());
        // Keeps only the lines with the given key and renders each argument, Component or not, as
        // a string.
        return JadeHost.get().tooltip(level(), pos, player).lines().stream().filter(c -> key.equals(c.getKey()))
                .map(c -> Arrays.stream(c.getArgs()).map(a -> a instanceof Component t ? t.getString() : String.valueOf(a)).toList())
                .toList();
    }

    @Test
    void aWorkingMachineShowsItsProgressAndDraw() {
        Locale before = Locale.getDefault(Locale.Category.FORMAT);
        // Forces the US number format so the draw renders as "5,000"; the finally block restores
        // the previous locale.
        Locale.setDefault(Locale.Category.FORMAT, Locale.US);
        try {
            BlockPos pos = area();
            place(level(), pos, ModBlocks.MACHINES.get(MachineKind.TESLA_CHARGER).get());
            var be = level().m_7702_(pos);
            assertTrue(be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null)
                    .insertItem(0, new ItemStack(ModItems.STABLE_OSCILLATING_CRYSTAL.get()), false).m_41619_());
            var energy = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
            // Offers 10 × 16,384 FE through the energy capability.
            for (int i = 0; i < 10; i++) energy.receiveEnergy(16384, false);
            assertEquals(List.of(), lines(pos, "jade.deltatech.progress"), "an idle machine shows no progress");
            tick(30);
            // After 30 ticks of work the progress line carries 15.
            assertEquals(List.of(List.of("15")), lines(pos, "jade.deltatech.progress"));
            assertEquals(List.of(List.of("5,000")), lines(pos, "jade.deltatech.consuming"));
        } finally {
            Locale.setDefault(Locale.Category.FORMAT, before);
        }
    }

    @Test
    void aBatteryShowsItsSignedRate() {
        BlockPos pos = area();
        place(level(), pos, ModBlocks.BATTERY_BLOCKS.get(0).get());
        // Energy goes in through the face opposite FACING, the battery's output side.
        Direction out = level().m_8055_(pos).m_61143_(fr.talveno.deltatech.common.DeltaEntityBlock.FACING);
        level().m_7702_(pos).getCapability(ForgeCapabilities.ENERGY, out.m_122424_()).orElse(null).receiveEnergy(500, false);
        tick(1);
        ServerPlayer player = player(level(), pos.m_7494_());
        // One tick after 500 FE arrived the rate reads as a positive input.
        assertEquals("+500 FE/t", JadeHost.get().tooltip(level(), pos, player).lines().get(0).getString());
        // A second battery on the output face draws the energy away, turning the rate negative.
        place(level(), pos.m_121945_(out), ModBlocks.BATTERY_BLOCKS.get(0).get());
        tick(1);
        assertEquals("-500 FE/t", JadeHost.get().tooltip(level(), pos, player).lines().get(0).getString());
    }

    @Test
    void aConduitListsOnlyItsSidesThatAreNotNormal() {
        BlockPos pos = area();
        place(level(), pos, ModBlocks.CONDUIT_BLOCKS.get(0).get());
        assertEquals(List.of(), lines(pos, "message.deltatech.side"));
        // The wrench hits half a block east of the centre, on the east face, which changes that
        // side's mode.
        use(player(level(), pos.m_7494_()), pos, Direction.EAST, new ItemStack(ModItems.WRENCH.get()), Vec3.m_82512_(pos).m_82520_(0.5, 0, 0));
        List<List<String>> sides = lines(pos, "message.deltatech.side");
        assertEquals(1, sides.size());
        // The second argument of a side line is its mode name.
        assertEquals("Extract", sides.get(0).get(1));
    }

    @Test
    void aRiftShowsItsSizeFillAndTimeToCollapse() {
        BlockPos pos = area();
        place(level(), pos, ModBlocks.VOID_RIFT.get());
        try {
            assertEquals(List.of(List.of("55")), lines(pos, "jade.deltatech.rift.size"));
            assertEquals(List.of(List.of("5", "30")), lines(pos, "jade.deltatech.rift.collapse"));
            RiftBlockEntity rift = blockEntity(level(), pos);
            // Feeding 250,000,000 raises the size from 55 to 100 and shortens the collapse time
            // from (5, 30) to (7, 16).
            rift.feed(250_000_000L);
            assertEquals(List.of(List.of("100")), lines(pos, "jade.deltatech.rift.size"));
            assertEquals("25.0", lines(pos, "jade.deltatech.rift.progress").get(0).get(2));
            assertEquals(List.of(List.of("7", "16")), lines(pos, "jade.deltatech.rift.collapse"));
        } finally {
            // Removes the rift from the shared level even when an assertion fails.
            place(level(), pos, Blocks.f_50016_);
        }
    }
}
