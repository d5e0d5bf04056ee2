/*
 * Tests how a data cable links a computer to a chronal engine, and how the console relay answers
 * once the link exists. The first test walks the cable's failure messages (a run started at the
 * engine, an engine too far away) before a real link, then checks that the control module installs
 * only once. The second test sends request and control packets and reads the status for each
 * setup: no module, no link, a working link, and an engine relinked to another computer, which
 * leaves the first with NO_ENGINE. It ends with the reach limit. It uses the build, link and
 * packet helpers that it inherits.
 */
package fr.talveno.deltatech.chronal;

import static fr.talveno.deltatech.chronal.ChronalEngineBlockEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.os.apps.ChronalApp;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class LinkTest extends Engine {

    /**
     * Returns the translation key of the newest chat message; an empty message list makes get(-1)
     * throw.
     */
    private static String lastMessage(ServerPlayer player) {
        return ((Component) player.messages.get(player.messages.size() - 1)).getKey();
    }

    @Test
    void aDataCableLinksAComputerAndAnEngineAndTheModuleInstallsOnce() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos);
        ChronalEngineBlockEntity engine = build(player, pos);
        // Ten blocks west of the engine's controller.
        BlockPos pc = pos.m_7918_(-10, 0, 0);
        place(level(), pc, ModBlocks.COMPUTER.get());
        // 49 blocks south of the computer; a second engine block here must be refused as too far.
        BlockPos far = pc.m_7918_(0, 0, 49);
        place(level(), far, engine.m_58900_().m_60734_());
        ComputerBlockEntity computer = blockEntity(level(), pc);
        // The cable and module clicks below are made while sneaking, as in linkComputer.
        player.m_20260_(true);

        ItemStack cable = new ItemStack(ChronalRegistry.DATA_CABLE.get(), 16);
        // A run cannot start at an engine; it must start at a computer.
        use(player, pos, Direction.NORTH, cable);
        assertEquals("message.deltatech.cable.no_start", lastMessage(player));
        use(player, pc, Direction.UP, cable);
        use(player, far, Direction.NORTH, cable);
        assertEquals("message.deltatech.cable.too_far", lastMessage(player));
        // The refused attempt leaves the far engine unlinked.
        assertNull(((ChronalEngineBlockEntity) blockEntity(level(), far)).linkedComputer());
        use(player, pos, Direction.NORTH, cable);
        assertEquals(pc, engine.linkedComputer());
        assertEquals(pos, computer.chronalLink());
        // The stack started at 16. The no_start and too_far attempts consumed nothing, and the
        // successful link consumed one.
        assertEquals(15, cable.m_41613_());
        // Either the cable has no tag or it has no Computer key: the pending start of the run is
        // cleared.
        assertFalse(cable.m_41782_() && cable.m_41783_().m_128441_("Computer"), "a link ends the cable run");

        ItemStack module = new ItemStack(ChronalRegistry.CONTROL_MODULE.get());
        use(player, pc, Direction.UP, module);
        assertTrue(computer.hasChronalModule());
        // Installing uses up the single module in the stack.
        assertTrue(module.m_41619_());
        ItemStack second = new ItemStack(ChronalRegistry.CONTROL_MODULE.get());
        use(player, pc, Direction.UP, second);
        assertEquals("message.deltatech.module.already", lastMessage(player));
        // The refused second module stays in the player's hand.
        assertEquals(1, second.m_41613_());
    }

    @Test
    void theRelayAnswersWithTheLinkStatusAndAppliesControlsOnlyToItsEngine() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos);
        ChronalEngineBlockEntity engine = build(player, pos);
        BlockPos pc = pcOf(pos);
        place(level(), pc, ModBlocks.COMPUTER.get());
        // With no module installed, the reply carries this computer's position, NO_MODULE and an
        // empty panel tag.
        Reply reply = request(pc);
        assertEquals(pc, reply.pc());
        assertEquals(ChronalNetwork.NO_MODULE, reply.status());
        assertTrue(reply.panel().m_128456_());

        player.m_20260_(true);
        use(player, pc, Direction.UP, new ItemStack(ChronalRegistry.CONTROL_MODULE.get()));
        // A module without a cable link reports NO_LINK.
        assertEquals(ChronalNetwork.NO_LINK, request(pc).status());
        linkComputer(player, pc, engine);
        reply = request(pc);
        assertEquals(ChronalNetwork.OK, reply.status());
        assertTrue(reply.panel().m_128471_("Formed"));

        BlockPos other = pc.m_7918_(0, 0, -2);
        // Relinks the same engine to a second computer two blocks north; the first computer then
        // gets NO_ENGINE.
        linkComputer(player, other, engine);
        assertEquals(ChronalNetwork.NO_ENGINE, request(pc).status(), "the engine now answers the other computer only");
        // Clears the client's last state, so reply() can tell whether any answer arrived at all.
        ChronalApp.receive(null, -1, null);
        send(pc, A_LEVER, LEVER_DOWN);
        assertNull(reply().pc(), "a control without an engine gets no answer");
        // The control sent from the unlinked computer did not move the engine's lever.
        assertEquals(LEVER_UP, request(other).panel().m_128451_("Lever"));
        send(other, A_LEVER, LEVER_DOWN);
        // The control from the linked computer changes the lever and is answered with the new
        // panel.
        assertEquals(LEVER_DOWN, reply().panel().m_128451_("Lever"));

        // With a player placed 65 blocks from the computer, the relay reports NO_LINK; the limit
        // is more than 64 blocks.
        player(level(), other.m_7918_(0, 0, -65));
        assertEquals(ChronalNetwork.NO_LINK, request(other).status(), "beyond 64 blocks the computer is out of reach");
    }
}
