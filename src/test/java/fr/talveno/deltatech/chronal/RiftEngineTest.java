/*
 * Drives the chronal rift engine through its console from start to finish. One test runs ignition,
 * energy routing and a shutdown that returns a stabilised crystal. Another checks that panel
 * stages advance only while their conditions hold, and checks the alerts for early glass, overload
 * and intact glass. A third shows that breaking the structure while the engine starts collapses it
 * into a singularity. The last covers loading and removing the cradle's crystal. Each test builds
 * a fresh engine at area(), acts through control packets and ticks, and reads results back from
 * the block entity or from request(...).panel().
 */
package fr.talveno.deltatech.chronal;

import static fr.talveno.deltatech.chronal.ChronalEngineBlockEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class RiftEngineTest extends Engine {

    @Test
    void theConsoleIgnitesTheEngineAndShutsItDown() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos);
        // Exactly IGNITION_COST is fed in, so ignition leaves the store at 0.
        ChronalEngineBlockEntity engine = ready(player, pos, IGNITION_COST);
        BlockPos pc = pcOf(pos);
        // A computer one block west of the energy port receives what the port pushes out; its
        // energy store shows the amount.
        place(level(), portOf(pos).m_7918_(-1, 0, 0), ModBlocks.COMPUTER.get());
        ComputerBlockEntity grid = blockEntity(level(), portOf(pos).m_7918_(-1, 0, 0));
        tick(5);
        ignite(pc);
        assertEquals(STARTING, engine.state());
        assertEquals(0, engine.getEnergy().getEnergyStored(), "ignition takes its cost");
        tick(STARTUP_TICKS);
        assertEquals(RUNNING, engine.state());
        tick(1);
        // One running tick produces OUTPUT, and 2048 of it goes to the computer: the engine holds
        // OUTPUT - 2048 and the computer holds 2048.
        assertEquals(OUTPUT - 2048, engine.getEnergy().getEnergyStored(), "grid routing pushes out through the port");
        assertEquals(2048, grid.energy().getEnergyStored());
        send(pc, A_ROUTE, ROUTE_BYPASS);
        tick(1);
        // Under bypass a further tick leaves the engine's store unchanged.
        assertEquals(OUTPUT - 2048, engine.getEnergy().getEnergyStored(), "bypass stores nothing");

        // The puzzle is read before shutdown so it can be compared with the one rolled afterwards.
        CompoundTag puzzle = request(pc).panel();
        shutDown(pc);
        assertEquals(STOPPING, engine.state());
        tick(SHUTDOWN_TICKS + 1);
        assertEquals(OFFLINE, engine.state());
        assertFalse(engine.crystalLoaded());
        // The crystal comes out as a single stable crystal item within 3 blocks of the cradle.
        List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new AABB(engine.cradlePos()).m_82400_(3));
        assertEquals(1, drops.size());
        assertEquals(ModItems.STABLE_OSCILLATING_CRYSTAL.get(), drops.get(0).m_32055_().m_41720_());
        CompoundTag fresh = request(pc).panel();
        // At least one of the two masks or the target frequency must differ after the shutdown.
        assertNotEquals(List.of(puzzle.m_128451_("IgnitionMask"), puzzle.m_128451_("ShutdownMask"), puzzle.m_128451_("TargetFreq")),
                List.of(fresh.m_128451_("IgnitionMask"), fresh.m_128451_("ShutdownMask"), fresh.m_128451_("TargetFreq")),
                "a completed shutdown rolls a new puzzle");
    }

    @Test
    void thePanelOnlyAdvancesThroughStepsThatHold() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos);
        // Built and linked but with no crystal, so the panel stays locked.
        ChronalEngineBlockEntity engine = build(player, pos);
        BlockPos pc = pcOf(pos);
        linkComputer(player, pc, engine);
        charge(pos, IGNITION_COST);
        // The lever and the charge are set while the panel is locked, to show neither takes
        // effect.
        send(pc, A_LEVER, LEVER_DOWN);
        send(pc, A_CHARGE, 1);
        tick(5);
        CompoundTag panel = request(pc).panel();
        assertFalse(panel.m_128471_("Unlocked"), "no crystal: locked");
        assertEquals(0, panel.m_128451_("Stage"));
        assertEquals(0f, panel.m_128457_("Charge"), "a locked panel does not charge");

        loadCrystal(player, engine);
        tick(5);
        // The masks and the target frequency used below come from the panel read while it was
        // locked; they still hold once the crystal is loaded.
        assertEquals(1, engine.stage(), "the panel catches up with a lever already down");
        int mask = panel.m_128451_("IgnitionMask");
        // The lowest module bit not in the mask. For example, a mask of 0b1011 gives ~mask ending
        // in ...0100, so extra is 2.
        int extra = Integer.numberOfTrailingZeros(~mask);
        for (int bit = 0; bit < 9; bit++) if ((mask & 1 << bit) != 0) send(pc, A_MODULE, bit);
        // Toggling one module beyond the mask keeps the stage at 1; toggling it again below
        // removes it.
        send(pc, A_MODULE, extra);
        assertEquals(1, engine.stage(), "an extra module fails the step");
        send(pc, A_MODULE, extra);
        // Slider values put the bank number in the thousands, as in ignite; here the remainder is
        // 52 instead of 50, and the step still passes.
        for (int bank = 0; bank < 4; bank++) send(pc, A_SLIDER, bank * 1000 + 52);
        send(pc, A_FREQ, panel.m_128451_("TargetFreq") - panel.m_128451_("Freq"));
        assertEquals(4, engine.stage());
        send(pc, A_LEVER, LEVER_UP);
        // Raising the lever drops the stage from 4 back to 0; lowering it again restores stage 4
        // at once.
        assertEquals(0, engine.stage(), "an undone step sends the panel back to it");
        send(pc, A_LEVER, LEVER_DOWN);
        assertEquals(4, engine.stage());

        // Glass sent before the sequence is complete is refused: the panel raises an alert and
        // Glass stays 0.
        send(pc, A_GLASS, 0);
        assertEquals("sequence_incomplete", request(pc).panel().m_128461_("Alert"));
        assertEquals(0, request(pc).panel().m_128451_("Glass"));
        // 130 ticks of held charge overload the capacitors, where ignite stops charging once
        // Charge reaches 85.
        for (int t = 0; t < 130; t++) {
            send(pc, A_CHARGE, 1);
            tick(1);
        }
        assertEquals("overload", request(pc).panel().m_128461_("Alert"));
        assertTrue(request(pc).panel().m_128457_("Charge") < 85, "an overload empties the capacitors");
        // The button with the glass intact is refused; the engine stays offline and its
        // IGNITION_COST is untouched.
        send(pc, A_BUTTON, 0);
        assertEquals("glass_intact", request(pc).panel().m_128461_("Alert"));
        assertEquals(OFFLINE, engine.state());
        assertEquals(IGNITION_COST, engine.getEnergy().getEnergyStored());
    }

    @Test
    void aBrokenStructureCollapsesTheActiveEngineIntoASingularity() {
        // First pass breaks a block of the third pylon; second pass replaces the controller
        // itself.
        for (boolean controller : new boolean[]{false, true}) {
            BlockPos pos = area();
            ServerPlayer player = player(level(), pos);
            // 5,000,000 FE above the ignition cost, so the collapse has a store to empty.
            ChronalEngineBlockEntity engine = ready(player, pos, IGNITION_COST + 5_000_000);
            ignite(pcOf(pos));
            assertEquals(STARTING, engine.state());
            assertEquals(5_000_000, engine.getEnergy().getEnergyStored());
            place(level(), controller ? pos : engine.pylonTops()[2].m_7495_(), Blocks.f_50016_);
            // Losing the controller collapses the engine with no tick; a broken pylon is allowed
            // up to 10 ticks.
            tick(controller ? 0 : 10);
            assertEquals(OFFLINE, engine.state());
            assertEquals(0, engine.getEnergy().getEnergyStored());
            List<ChronalSingularityEntity> singularities = level().m_45976_(ChronalSingularityEntity.class,
                    new AABB(pos).m_82400_(40));
            assertEquals(1, singularities.size());
            // The singularity appears at the rift centre, within 1e-6.
            assertTrue(singularities.get(0).center().m_82554_(engine.riftCenter()) < 1e-6);
            // Removed, so it is not left in the level during the second pass's count.
            singularities.get(0).m_146870_();
        }
    }

    @Test
    void theCradleTakesACrystalAndKeepsItWhileTheEngineIsActive() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos);
        ChronalEngineBlockEntity engine = build(player, pos);
        ItemStack crystals = new ItemStack(ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get(), 2);
        // From a stack of two, the cradle takes one.
        use(player, engine.cradlePos(), Direction.UP, crystals);
        assertTrue(engine.crystalLoaded());
        assertEquals(1, crystals.m_41613_());
        use(player, engine.cradlePos(), Direction.UP, crystals);
        assertEquals(1, crystals.m_41613_(), "a loaded cradle takes no second crystal");
        // An empty hand without sneaking leaves the crystal in place.
        use(player, engine.cradlePos(), Direction.UP, ItemStack.f_41583_);
        assertTrue(engine.crystalLoaded(), "only a sneaking player takes the crystal out");
        player.m_20260_(true);
        use(player, engine.cradlePos(), Direction.UP, ItemStack.f_41583_);
        assertFalse(engine.crystalLoaded());
        int held = 0;
        // Counts the crystals in every inventory slot, wherever the returned one landed.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get())) held += stack.m_41613_();
        }
        assertEquals(1, held, "the crystal goes back to the player");

        player.m_20260_(false);
        loadCrystal(player, engine);
        linkComputer(player, pcOf(pos), engine);
        charge(pos, IGNITION_COST);
        ignite(pcOf(pos));
        // Cleared, so message 0 is the cradle's reply.
        player.messages.clear();
        player.m_20260_(true);
        use(player, engine.cradlePos(), Direction.UP, ItemStack.f_41583_);
        assertTrue(engine.crystalLoaded());
        assertEquals("message.deltatech.cradle.locked", ((Component) player.messages.get(0)).getKey());
        // The refused removal does not disturb the start-up.
        tick(10);
        assertEquals(STARTING, engine.state());
    }
}
