/*
 * Covers how a multiblock controller matches its pattern: forming and unforming, reports of
 * missing or wrong parts, the client's hologram list, the debug tool's building for operators
 * only, rotation by facing, how often patterns are checked, clean-up when the controller breaks,
 * and ports that serve only while formed. The fusion reactor is the main example, a 3×3×3 cube
 * that lies behind its controller with the core in the centre cell. Structures are either placed
 * block by block or built with the debug tool, and time is advanced with tick() so the periodic
 * checks run.
 */
package fr.talveno.deltatech.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.item.DebugToolItem.Mode;
import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class StructureTest extends MultiblockTest {

    /** Hand-builds the fusion reactor's 3×3×3 cube behind a controller facing north, glass at one shell cell. */
    private static void handBuildFusion(ServerLevel level, BlockPos c) {
        place(level, c, block("fusion_reactor"));
        // Cells span x and y from −1 to 1 and z from 0 to 2, 27 in all; the skip leaves out the
        // controller at the origin and the core at (0, 0, 1), so 25 shell blocks are placed here.
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = 0; z <= 2; z++) {
            if (x == 0 && y == 0 && z <= 1) continue;
            place(level, c.m_7918_(x, y, z), block(x == 1 && y == 1 && z == 2 ? "reinforced_glass" : "fusion_casing"));
        }
        // With the core the cube holds 26 parts beside the controller, the count the missing-part
        // report below starts from.
        place(level, c.m_7918_(0, 0, 1), block("fusion_core"));
    }

    @Test
    void aControllerFormsWhenItsPatternStandsAndUnformsWhenAPartGoes() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        handBuildFusion(level, c);
        tick(1);
        MultiblockControllerBlockEntity be = blockEntity(level, c);
        assertTrue(be.isFormed());
        assertTrue(level.m_8055_(c.m_7918_(-1, -1, 2)).m_61143_(CasingBlock.FORMED));
        // Reinforced glass at a shell cell counts as a valid part and gets the FORMED property
        // like a casing.
        assertTrue(level.m_8055_(c.m_7918_(1, 1, 2)).m_61143_(CasingBlock.FORMED), "glass in a shell cell forms too");
        DeltaMenu menu = open(player, c);
        assertTrue(menu.formed());
        assertEquals("message.deltatech.multiblock.formed", last(player).getKey());

        level.m_46961_(c.m_7918_(-1, 1, 0), false);
        // The fusion pattern is checked every 20 ticks, so the break is seen within this window.
        tick(20);
        assertFalse(be.isFormed());
        assertFalse(menu.formed());
        assertFalse(level.m_8055_(c.m_7918_(-1, -1, 2)).m_61143_(CasingBlock.FORMED));
    }

    @Test
    void usingAControllerReportsHowManyPartsAreMissingOrWrong() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -1));
        place(level, c, block("fusion_reactor"));
        open(player, c);
        assertEquals("message.deltatech.multiblock.missing", last(player).getKey());
        // With only the controller placed, all 26 parts are missing.
        assertEquals(26, last(player).getArgs()[0]);

        place(level, c.m_7918_(0, 0, 1), block("fusion_core"));
        place(level, c.m_7918_(1, 0, 1), block("fusion_casing"));
        place(level, c.m_7918_(-1, 0, 1), block("heatproof_casing"));
        place(level, c.m_7918_(1, 1, 1), block("fusion_core"));
        open(player, c);
        // The core and one fusion casing count, while the heatproof casing and the core in a shell
        // cell are wrong, so 26 − 2 = 24 remain.
        assertEquals(24, last(player).getArgs()[0], "another casing or a core in a shell cell is still missing");
        assertTrue(player.f_36096_ instanceof DeltaMenu, "the screen opens after the report");
    }

    @Test
    void theClientCopyOfABareControllerListsEveryMissingEntryAndFollowsTheWorld() {
        ServerLevel level = level();
        BlockPos c = area();
        place(level, c, block("fusion_reactor"));
        tick(1);
        // The same controller as seen from the client's level, which must report itself as a
        // client level.
        MultiblockControllerBlockEntity client = blockEntity(standin.Host.client().f_91073_, c);
        assertTrue(client.m_58904_().f_46443_);
        assertEquals(26, client.clientMissing().size());
        // Nine entries lie at y 0 of the list, the layer one block below the controller, so the
        // list's y counts up from the bottom layer.
        assertEquals(9, client.clientMissing().stream().filter(e -> e.y() == 0).count());

        for (int x = -1; x <= 1; x++) for (int z = 0; z <= 2; z++) place(level, c.m_7918_(x, -1, z), block("fusion_casing"));
        tick(1);
        // One tick after the bottom layer is filled, the client still lists 26 entries.
        assertEquals(26, client.clientMissing().size(), "the list is kept for 10 ticks");
        tick(10);
        // After the list refreshes, the nine filled cells drop out: 26 − 9 = 17.
        assertEquals(17, client.clientMissing().size());
        assertTrue(client.clientMissing().stream().noneMatch(e -> e.y() == 0));
        debug(player(level, c.m_7918_(0, 0, -2)), c, Mode.BUILD_MULTIBLOCK);
        tick(2);
        assertTrue(client.isFormed(), "the client learns that the structure formed, which ends the hologram");
    }

    @Test
    void theDebugToolBuildsTheMissingPartsForAnOperatorOnly() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -1));
        place(level, c, block("fusion_reactor"));
        use(player, c, Direction.UP, debugTool(Mode.BUILD_MULTIBLOCK));
        assertEquals("message.deltatech.debug.denied", last(player).getKey());
        // A non-operator is refused and nothing is placed at the core cell.
        assertTrue(level.m_8055_(c.m_7918_(0, 0, 1)).m_60795_());

        place(level, c.m_7918_(1, 1, 2), block("fusion_casing"));
        // One shell casing is already present, so the tool places the other 25.
        assertEquals(25, debug(player, c, Mode.BUILD_MULTIBLOCK).getArgs()[0]);
        assertEquals(block("fusion_core"), level.m_8055_(c.m_7918_(0, 0, 1)).m_60734_());
        tick(1);
        assertTrue(((MultiblockControllerBlockEntity) blockEntity(level, c)).isFormed());
        // Using the tool on a casing instead of a controller is answered with a distinct message.
        assertEquals("message.deltatech.debug.not_controller", debug(player, c.m_7918_(1, 1, 2), Mode.BUILD_MULTIBLOCK).getKey());
    }

    @Test
    void aControllerReadsItsPatternBehindItsFacing() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -1));
        place(level, c, block("fusion_reactor").m_49966_().m_61124_(fr.talveno.deltatech.common.DeltaEntityBlock.FACING, Direction.EAST));
        // The controller faces east here, so the whole pattern turns and lies to the west of it.
        assertEquals(26, debug(player, c, Mode.BUILD_MULTIBLOCK).getArgs()[0]);
        assertEquals(block("fusion_core"), level.m_8055_(c.m_7918_(-1, 0, 0)).m_60734_(), "east-facing: the core is west, behind it");
        // The northern shell cell (x 1, z 2 when facing north) becomes (−2, 1, 1) when facing
        // east.
        assertTrue(level.m_8055_(c.m_7918_(-2, 1, 1)).m_60713_(block("fusion_casing")));
        tick(1);
        assertTrue(((MultiblockControllerBlockEntity) blockEntity(level, c)).isFormed());
    }

    @Test
    void bigPatternsAreCheckedEveryFortyTicksAndSmallOnesEveryTwenty() {
        ServerLevel level = level();
        BlockPos small = area(), big = small.m_7918_(20, 0, 0);
        ServerPlayer player = player(level, small.m_7918_(0, 0, -1));
        // Both structures are built on the same tick, so their periodic checks start from the same
        // point.
        build(player, small, "fusion_reactor", false);
        build(player, big, "ignis_magmatic_boiler", false);
        tick(1);
        MultiblockControllerBlockEntity fusion = blockEntity(level, small), boiler = blockEntity(level, big);
        assertTrue(fusion.isFormed() && boiler.isFormed());
        level.m_46961_(small.m_7918_(1, 1, 2), false);
        level.m_46961_(big.m_7918_(1, 0, 0), false);
        // 19 ticks after the breaks the fusion reactor is still formed; its check comes at tick 20
        // after the break.
        tick(19);
        assertTrue(fusion.isFormed());
        tick(1);
        assertFalse(fusion.isFormed());
        tick(19);
        // The larger boiler pattern is checked every 40 ticks, so it unforms only at tick 40 after
        // the break.
        assertTrue(boiler.isFormed());
        tick(1);
        assertFalse(boiler.isFormed());
    }

    @Test
    void breakingTheControllerClearsTheFormedStateOfItsParts() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -1));
        // The energy port stands at a shell cell and becomes a part of the structure when it
        // forms.
        place(level, c.m_7918_(1, 0, 1), block("energy_port"));
        build(player, c, "fusion_reactor", false);
        tick(1);
        assertTrue(level.m_8055_(c.m_7918_(1, 0, 1)).m_61143_(CasingBlock.FORMED));
        level.m_46961_(c, false);
        // Breaking the controller clears FORMED on its parts right away, with no tick in between.
        assertFalse(level.m_8055_(c.m_7918_(1, 0, 1)).m_61143_(CasingBlock.FORMED));
        assertFalse(level.m_8055_(c.m_7918_(-1, -1, 2)).m_61143_(CasingBlock.FORMED));
    }

    @Test
    void portsServeTheFormedStructureOnTheirOwnCapabilityAndPushEnergyOut() {
        ServerLevel level = level();
        BlockPos c = area(), energyPort = c.m_7918_(1, 0, 1), itemPort = c.m_7918_(-1, 0, 1), fluidPort = c.m_7918_(0, 1, 1);
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        place(level, energyPort, block("energy_port"));
        place(level, itemPort, block("item_port"));
        place(level, fluidPort, block("fluid_port"));
        place(level, c, block("fusion_reactor"));
        // Before forming, the item port offers no handler at all.
        assertNull(cap(level, itemPort, Direction.WEST, ForgeCapabilities.ITEM_HANDLER), "nothing is served before forming");
        debug(player, c, Mode.BUILD_MULTIBLOCK);
        // A battery placed just east of the energy port receives what the port pushes out.
        place(level, c.m_7918_(2, 0, 1), block("uv_battery"));
        tick(1);

        IItemHandler items = cap(level, itemPort, Direction.WEST, ForgeCapabilities.ITEM_HANDLER);
        assertTrue(items.insertItem(0, new ItemStack(ModItems.FUSION_PELLET.get()), false).m_41619_());
        assertTrue(items.insertItem(1, new ItemStack(ModItems.COOLANT_CELL.get()), false).m_41619_());
        assertNull(cap(level, energyPort, Direction.EAST, ForgeCapabilities.ITEM_HANDLER), "an energy port hands out no items");
        assertNull(cap(level, fluidPort, Direction.UP, ForgeCapabilities.FLUID_HANDLER), "the reactor has no fluids to serve");
        tick(1);
        DeltaMenu menu = open(player, c);
        // One tick of fusion makes 65,536 FE, which all goes out to the battery and leaves the
        // controller at 0.
        assertEquals(65_536, cap(level, c.m_7918_(2, 0, 1), Direction.WEST, ForgeCapabilities.ENERGY).getEnergyStored());
        assertEquals(0, menu.energy());
        IEnergyStorage port = cap(level, energyPort, Direction.EAST, ForgeCapabilities.ENERGY);
        // The reactor's energy port accepts nothing given to it.
        assertEquals(0, port.receiveEnergy(1000, false), "the reactor's port only gives");

        level.m_46961_(c.m_7918_(-1, -1, 0), false);
        // Losing one shell block unforms the reactor on its next check, after which neither port
        // serves its capability.
        tick(20);
        assertNull(cap(level, itemPort, Direction.WEST, ForgeCapabilities.ITEM_HANDLER));
        assertNull(cap(level, energyPort, Direction.EAST, ForgeCapabilities.ENERGY));
    }
}
