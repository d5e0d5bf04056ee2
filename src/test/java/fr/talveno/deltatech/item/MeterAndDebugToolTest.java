/*
 * Drives the energy meter and the debug tool through the test player's use helpers and reads their
 * replies from player.messages, which keys() reduces to translation keys. Replies build up across
 * uses within a test, so each list or index checked counts every earlier reply. The debug tool
 * acts only for a player at permission level 2, and its behaviour is picked by the Mode tag on the
 * stack.
 */
package fr.talveno.deltatech.item;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class MeterAndDebugToolTest extends ModTest {

    /**
     * Returns the translation keys of every message the player received, in arrival order.
     */
    private static List<String> keys(ServerPlayer player) {
        return player.messages.stream().map(Component::getKey).toList();
    }

    @Test
    void theMeterReportsEnergyAndEveryTankInChat() {
        ServerLevel level = level();
        BlockPos pos = area();
        place(level, pos, ModBlocks.MACHINES.get(MachineKind.HYDRAULIC_CLEANER).get());
        ((DeltaBlockEntity) blockEntity(level, pos)).getEnergy().setEnergy(1234);
        ServerPlayer player = player(level, pos.m_7918_(0, 0, 3));
        player.m_20260_(true);
        assertEquals(InteractionResult.CONSUME, use(player, pos, Direction.UP, new ItemStack(ModItems.ENERGY_METER.get())));
        assertEquals(List.of("message.deltatech.meter.energy", "message.deltatech.meter.fluid"), keys(player));
        // Figures are printed with grouping commas; the cleaner's capacities are 20,000 FE of
        // energy and 8,000 units of fluid.
        assertEquals("Energy: 1,234 / 20,000 FE", player.messages.get(0).getString());
        Object[] fluid = player.messages.get(1).getArgs();
        assertEquals("message.deltatech.meter.empty", ((Component) fluid[0]).getKey());
        // An empty tank is named by its own component, and the amount and capacity arrive as
        // preformatted strings.
        assertArrayEquals(new Object[] {"0", "8,000"}, new Object[] {fluid[1], fluid[2]});
    }

    @Test
    void theMeterShowsOnlyWhatABlockOffers() {
        ServerLevel level = level();
        BlockPos cable = area();
        place(level, cable, ModBlocks.CONDUIT_BLOCKS.get(0).get());
        place(level, cable.m_7918_(2, 0, 0), Blocks.f_50087_);
        place(level, cable.m_7918_(4, 0, 0), Blocks.f_50543_);
        ServerPlayer player = player(level, cable.m_7918_(0, 0, 3));
        player.m_20260_(true);
        ItemStack meter = new ItemStack(ModItems.ENERGY_METER.get());
        use(player, cable, Direction.UP, meter);
        // The cable reports 0 stored next to a 256 figure.
        assertArrayEquals(new Object[] {"0", "256"}, player.messages.get(0).getArgs(), "a cable stores nothing");
        use(player, cable.m_7918_(2, 0, 0), Direction.UP, meter);
        // The second block answers with the nothing message. The third returns PASS and sends
        // nothing, so only two keys are recorded.
        assertEquals(InteractionResult.PASS, use(player, cable.m_7918_(4, 0, 0), Direction.UP, meter));
        assertEquals(List.of("message.deltatech.meter.energy", "message.deltatech.meter.nothing"), keys(player));
    }

    @Test
    void theDebugToolFillsAMachineForAnOperatorOnly() {
        ServerLevel level = level();
        BlockPos pos = area();
        place(level, pos, ModBlocks.MACHINES.get(MachineKind.CRUSHER).get());
        DeltaBlockEntity crusher = blockEntity(level, pos);
        ServerPlayer player = player(level, pos.m_7918_(0, 0, 3));
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", DebugToolItem.Mode.FILL_ENERGY.ordinal());
        // Without permission level 2 the tool fails, leaves energy at 0 and sends only the denied
        // message.
        assertEquals(InteractionResult.FAIL, use(player, pos, Direction.UP, tool));
        assertEquals(0, crusher.getEnergy().getEnergyStored());
        assertEquals(List.of("message.deltatech.debug.denied"), keys(player));
        player.setPermissionLevel(2);
        assertEquals(InteractionResult.CONSUME, use(player, pos, Direction.UP, tool));
        // At level 2 the same use fills the crusher to 20000, and the filled reply is the second
        // message.
        assertEquals(20000, crusher.getEnergy().getEnergyStored());
        assertEquals("message.deltatech.debug.filled", keys(player).get(1));
    }

    @Test
    void sneakUseCyclesTheModeAndAirModesAnswerWhereTheyCannotAct() {
        ServerPlayer player = player(level(), area());
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        // f_35937_ is set on the player's abilities. The Mode tag is then written straight onto
        // the stack before each use.
        player.m_150110_().f_35937_ = true;
        tool.m_41784_().m_128405_("Mode", DebugToolItem.Mode.STABILIZE_RIFT.ordinal());
        player.m_20260_(true);
        useItem(player, tool);
        // A use with m_20260_ set moves STABILIZE_RIFT on to RESET_HELIOS.
        assertEquals(DebugToolItem.Mode.RESET_HELIOS, DebugToolItem.mode(tool), "wraps round");
        tool.m_41784_().m_128405_("Mode", DebugToolItem.Mode.VOID_SHOWER.ordinal());
        player.m_20260_(false);
        // Used in the air, VOID_SHOWER answers need_end and FILL_ENERGY answers use_on_block, so
        // three keys arrive in this order.
        useItem(player, tool);
        tool.m_41784_().m_128405_("Mode", DebugToolItem.Mode.FILL_ENERGY.ordinal());
        useItem(player, tool);
        assertEquals(List.of("message.deltatech.debug.mode", "message.deltatech.debug.need_end",
                "message.deltatech.debug.use_on_block"), keys(player));
    }
}
