/*
 * Runs each multiblock machine's working cycle once its structure is formed: batch smelting,
 * fusion power, rocket launches, heat buildup and steam, and the dimension-bound void cage.
 * Structures are built with the debug tool through build(), contents are placed straight into the
 * controller's item handler and results are read from the controller or from the DeltaMenu the
 * player opens. HeliosData is shared, server-wide state, so tests that touch it run inside
 * withHelios, which starts from zero deliveries and puts the earlier counts back afterwards.
 * Several tests build the same machine in the nether or the end through Host and then again in the
 * overworld to show the dimension rule.
 */
package fr.talveno.deltatech.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.menu.DeltaMenu;
import fr.talveno.deltatech.multiblock.HeliosData.Module;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

import standin.Host;

class MachinesTest extends MultiblockTest {

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    private static ItemStackHandler slots(ServerLevel level, BlockPos pos) {
        // Assumes a controller block entity at pos; any other block entity fails the cast.
        return ((MultiblockControllerBlockEntity) blockEntity(level, pos)).getItems();
    }

    private static int energy(ServerLevel level, BlockPos pos) {
        return ((MultiblockControllerBlockEntity) blockEntity(level, pos)).getEnergy().getEnergyStored();
    }

    private static void pour(ServerLevel level, BlockPos port, int water) {
        // Fluid goes in through the port's north face, and every mB offered must be accepted.
        IFluidHandler pipe = cap(level, port, Direction.NORTH, ForgeCapabilities.FLUID_HANDLER);
        assertEquals(water, pipe.fill(new FluidStack(Fluids.f_76193_, water), IFluidHandler.FluidAction.EXECUTE));
    }

    /** Runs the body with HeliosData emptied, then puts the deliveries back as they were. */
    private static void withHelios(ServerLevel level, java.util.function.Consumer<HeliosData> body) {
        HeliosData data = HeliosData.get(level.m_7654_());
        // One saved count per Module, indexed by ordinal.
        int[] before = new int[Module.values().length];
        for (Module m : Module.values()) before[m.ordinal()] = data.delivered(m);
        data.reset();
        try {
            body.accept(data);
        } finally {
            // The finally block restores state even when an assertion in the body fails: reset,
            // then one deliver() per earlier delivery brings each count back.
            data.reset();
            for (Module m : Module.values()) for (int i = 0; i < before[m.ordinal()]; i++) data.deliver(m);
        }
    }

    @Test
    void theArcFurnaceSmeltsUpToFourRecipesPerCycleInHalfTheTime() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        build(player, c, "industrial_arc_furnace", true);
        ItemStackHandler items = slots(level, c);
        // Five of each input allow a batch of four, leaving one of each behind.
        items.insertItem(0, stack(ModItems.IRON_DUST.get(), 5), false);
        items.insertItem(1, stack(ModItems.CARBON.get(), 5), false);
        tick(1);
        DeltaMenu menu = open(player, c);
        // Four recipes at 4,000 FE each over 100 ticks: 16,000 / 100 = 160 FE per tick.
        assertEquals(160, menu.rate(), "4 × 4,000 FE over 100 ticks");
        assertEquals(100, menu.maxProgress());
        tick(99);
        assertEquals(1, items.getStackInSlot(0).m_41613_());
        assertEquals(1, items.getStackInSlot(1).m_41613_());
        assertEquals(4, items.getStackInSlot(3).m_41613_());
        assertTrue(items.getStackInSlot(3).m_150930_(ModItems.HOT_STEEL_INGOT.get()));
        // The full charge minus the 16,000 FE spent on the batch leaves 484,000 FE.
        assertEquals(484_000, energy(level, c));
        // The single leftover pair starts its own batch of one; after ten ticks three more of each
        // are added.
        tick(10);
        items.insertItem(0, stack(ModItems.IRON_DUST.get(), 3), false);
        items.insertItem(1, stack(ModItems.CARBON.get(), 3), false);
        tick(1);
        // Progress 1 shows that growing the batch to four restarted the cycle instead of carrying
        // on.
        assertEquals(1, menu.progress(), "a larger batch starts its cycle over");
    }

    @Test
    void theArcFurnaceBatchShrinksToTheOutputRoomAndWaitsForEnergy() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        build(player, c, "industrial_arc_furnace", false);
        ItemStackHandler items = slots(level, c);
        // 62 ingots leave room for only two more, so the batch of eight inputs shrinks to two.
        items.setStackInSlot(3, stack(ModItems.HOT_STEEL_INGOT.get(), 62));
        items.insertItem(0, stack(ModItems.IRON_DUST.get(), 8), false);
        items.insertItem(1, stack(ModItems.CARBON.get(), 8), false);
        ((MultiblockControllerBlockEntity) blockEntity(level, c)).getEnergy().setEnergy(100);
        tick(1);
        DeltaMenu menu = open(player, c);
        assertEquals(80, menu.rate(), "two fit beside 62 ingots: 2 × 4,000 FE over 100 ticks");
        // 100 − 80 = 20 FE remain after the first tick.
        assertEquals(20, menu.energy());
        tick(1);
        assertEquals(0, menu.rate());
        // With 20 FE left, below the 80 FE a tick needs, the rate shows 0 and progress holds at 1.
        assertEquals(1, menu.progress(), "without energy the progress waits");
        // Inputs are still 8, so the batch has not yet taken its inputs.
        assertEquals(8, items.getStackInSlot(0).m_41613_());
    }

    @Test
    void theFusionReactorTurnsAPelletAndACoolantCellIntoEnergyAndAnEmptyCell() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        build(player, c, "fusion_reactor", false);
        ItemStackHandler items = slots(level, c);
        items.insertItem(0, stack(ModItems.FUSION_PELLET.get(), 1), false);
        items.insertItem(1, stack(ModItems.COOLANT_CELL.get(), 1), false);
        tick(1);
        DeltaMenu menu = open(player, c);
        // Pellet and coolant cell are taken at the start of the run and the empty cell appears at
        // once.
        assertTrue(items.getStackInSlot(2).m_150930_(ModItems.EMPTY_CELL.get()));
        assertTrue(items.getStackInSlot(0).m_41619_() && items.getStackInSlot(1).m_41619_());
        // One tick yields 65,536 FE, and progress reads 5,999 after the first of its ticks.
        assertEquals(65_536, menu.energy());
        assertEquals(5_999, menu.progress());
        assertEquals(65_536, menu.rate());
    }

    @Test
    void theFusionReactorNeedsRoomForTheCellAndTheEnergyToStartOrGoOn() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        build(player, c, "fusion_reactor", false);
        ItemStackHandler items = slots(level, c);
        items.insertItem(0, stack(ModItems.FUSION_PELLET.get(), 2), false);
        items.insertItem(1, stack(ModItems.COOLANT_CELL.get(), 2), false);
        // A coolant cell in output slot 2 blocks the empty cell, so nothing starts.
        items.setStackInSlot(2, stack(ModItems.COOLANT_CELL.get(), 1));
        tick(2);
        assertEquals(2, items.getStackInSlot(0).m_41613_(), "the output slot holds something else");
        items.setStackInSlot(2, ItemStack.f_41583_);
        ((MultiblockControllerBlockEntity) blockEntity(level, c)).getEnergy().setEnergy(50_000_000 - 65_535);
        tick(1);
        assertEquals(2, items.getStackInSlot(0).m_41613_(), "less than a tick's worth of room");
        ((MultiblockControllerBlockEntity) blockEntity(level, c)).getEnergy().setEnergy(50_000_000 - 2 * 65_536 + 1);
        tick(2);
        DeltaMenu menu = open(player, c);
        assertEquals(1, items.getStackInSlot(0).m_41613_());
        assertEquals(5_999, menu.progress(), "the second tick pauses the run");
        assertEquals(0, menu.rate());
    }

    @Test
    void theLaunchComplexCountsDownLaunchesAndDeliversItsModule() {
        ServerLevel level = level();
        BlockPos c = area();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        withHelios(level, data -> {
            // Built charged, which starts the rocket, fuel and payload on their countdown.
            build(player, c, "helios_launch_complex", true);
            ItemStackHandler items = slots(level, c);
            items.insertItem(0, stack(ModItems.HEAVY_ROCKET.get(), 1), false);
            items.insertItem(1, stack(ModItems.ROCKET_FUEL.get(), 4), false);
            items.insertItem(2, stack(ModItems.SOLAR_MIRROR_SEGMENT.get(), 1), false);
            // The module is still not delivered after 400 ticks and arrives on tick 401.
            tick(400);
            assertEquals(0, data.delivered(Module.MIRROR));
            tick(1);
            for (int i = 0; i < 3; i++) assertTrue(items.getStackInSlot(i).m_41619_());
            assertEquals(1, data.delivered(Module.MIRROR));
            // Ten million FE are left after the launch.
            assertEquals(10_000_000, energy(level, c));
            assertTrue(heard(player, "message.deltatech.launch.countdown"));
            assertEquals("message.deltatech.launch.delivered", last(player).getKey());
            // The menu's extra slot 1 reads 1 once the mirror is delivered.
            assertEquals(1, open(player, c).extra(1));
        });
    }

    @Test
    void aLaunchAbortsWhenItsFuelGoesAndNeverStartsForADoneModuleOrOutsideTheOverworld() {
        BlockPos c = area();
        ServerLevel nether = Host.nether();
        ServerPlayer there = player(nether, c.m_7918_(0, 0, -2));
        // The complex forms in the nether, but with full stock it never starts: progress stays 0
        // and the 60,000,000 FE charge is untouched.
        build(there, c, "helios_launch_complex", true);
        ItemStackHandler load = slots(nether, c);
        load.insertItem(0, stack(ModItems.HEAVY_ROCKET.get(), 1), false);
        load.insertItem(1, stack(ModItems.ROCKET_FUEL.get(), 4), false);
        load.insertItem(2, stack(ModItems.ORBITAL_FOCUSING_LENS.get(), 1), false);
        tick(5);
        DeltaMenu menu = open(there, c);
        assertTrue(menu.formed());
        // In the nether the menu's extra slot 6 reads 1.
        assertEquals(1, menu.extra(6));
        assertEquals(0, menu.progress());
        assertEquals(60_000_000, menu.energy());

        ServerLevel level = level();
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        withHelios(level, data -> {
            build(player, c, "helios_launch_complex", true);
            ItemStackHandler items = slots(level, c);
            items.insertItem(0, stack(ModItems.HEAVY_ROCKET.get(), 1), false);
            items.insertItem(1, stack(ModItems.ROCKET_FUEL.get(), 4), false);
            items.insertItem(2, stack(ModItems.STATION_HABITAT_CORE.get(), 1), false);
            tick(50);
            // Removing one of the four fuel makes the launch abort on the next tick.
            items.extractItem(1, 1, false);
            tick(1);
            assertEquals("message.deltatech.launch.abort", last(player).getKey());
            // 49 ticks at 125,000 FE were drawn before the abort: 60,000,000 − 6,125,000 =
            // 53,875,000 FE.
            assertEquals(60_000_000 - 49 * 125_000, energy(level, c));
            assertEquals(3, items.getStackInSlot(1).m_41613_());
            // The abort hands back the rocket, the payload and the fuel that is left; it consumes
            // nothing.
            assertTrue(items.getStackInSlot(0).m_41613_() == 1 && items.getStackInSlot(2).m_41613_() == 1);

            items.insertItem(1, stack(ModItems.ROCKET_FUEL.get(), 1), false);
            // With full fuel again but the core module already counted as delivered, nothing may
            // start or send any message.
            data.deliver(Module.CORE);
            player.messages.clear();
            tick(5);
            assertTrue(player.messages.isEmpty(), "the core is already delivered");
            assertEquals(0, open(player, c).progress());
        });
    }

    @Test
    void theHeatConcentratorHeatsUnderOpenSkyOnceHeliosIsCompleteAndBoilsWater() {
        ServerLevel level = level();
        BlockPos c = area(), port = c.m_7918_(-1, 0, 0);
        ServerPlayer player = player(level, c.m_7918_(0, 0, -2));
        withHelios(level, data -> {
            // The fluid port is placed before building so that it stands in the structure when it
            // forms.
            place(level, port, block("fluid_port"));
            build(player, c, "intergalactic_heat_concentrator", false);
            tick(40);
            DeltaMenu menu = open(player, c);
            assertTrue(menu.formed());
            // Formed, but before Helios is complete the heat in extra slot 1 stays at 20.
            assertEquals(20, menu.extra(1), "no heat before the station is complete");
            assertEquals(0, menu.extra(2));
            // Completing every module lets the heat climb to 6,000 over the following 1,220 ticks.
            data.completeAll();
            tick(1220);
            assertEquals(6000, menu.extra(1));
            assertEquals(1, menu.extra(7));
            // 8,000 mB of water becomes 80,000 mB of steam in a single tick, ten times its volume,
            // and the whole amount is also the menu's rate.
            pour(level, port, 8000);
            tick(1);
            assertEquals(0, menu.extraInt(5));
            assertEquals(80_000, menu.extraInt(3));
            assertEquals(80_000, menu.rate());
            // Draining more than is there returns exactly the 80,000 mB, so the port hands out all
            // the steam.
            assertEquals(80_000, cap(level, port, Direction.NORTH, ForgeCapabilities.FLUID_HANDLER)
                    .drain(100_000, IFluidHandler.FluidAction.EXECUTE).getAmount(), "steam leaves through the port");

            // A block twelve above and three behind the controller covers the receiver, so extra
            // slot 7 drops to 0 and the heat falls.
            place(level, c.m_7918_(0, 12, 3), block("thermal_casing"));
            tick(40);
            assertEquals(0, menu.extra(7));
            assertTrue(menu.extra(1) < 6000, "a roof over the receiver cools the core");
        });
    }

    @Test
    void theQuantumCageResonatesInTheEndAroundItsStableRift() {
        ServerLevel end = Host.end();
        BlockPos c = area();
        ServerPlayer player = player(end, c.m_7918_(0, 0, -2));
        build(player, c, "quantum_singularity_cage", false);
        // Building in the end leaves the rift block three above and three behind the controller in
        // its STABLE state.
        assertTrue(end.m_8055_(c.m_7918_(0, 3, 3)).m_61143_(fr.talveno.deltatech.voidrift.RiftBlock.STABLE));
        tick(200);
        DeltaMenu menu = open(player, c);
        assertEquals(65_536, menu.rate());
        tick(200);
        // After 400 ticks the rate has grown fourfold from 65,536 to 262,144 FE, and extra slot 3
        // reads 1.
        assertEquals(262_144, menu.rate());
        assertEquals(1, menu.extra(3));
        tick(2398);
        assertTrue(slots(end, c).getStackInSlot(0).m_41619_());
        // The first essence appears in slot 0 on tick 2,799 after building, and not on tick 2,798.
        tick(1);
        assertTrue(slots(end, c).getStackInSlot(0).m_150930_(ModItems.QUANTUM_VOID_ESSENCE.get()));

        ServerLevel level = level();
        ServerPlayer here = player(level, c.m_7918_(0, 0, -2));
        build(here, c, "quantum_singularity_cage", false);
        tick(20);
        DeltaMenu overworld = open(here, c);
        assertTrue(overworld.formed());
        // In the overworld the same cage forms but extra slot 3 stays 0 and it makes no energy.
        assertEquals(0, overworld.extra(3));
        assertEquals(0, overworld.energy());
    }

    @Test
    void theIgnisBoilerHeatsInTheNetherAndBoilsWaterIntoSteamForItsPorts() {
        ServerLevel nether = Host.nether();
        BlockPos c = area(), port = c.m_7918_(-1, 0, 0);
        ServerPlayer player = player(nether, c.m_7918_(0, 0, -3));
        // A steam turbine beside the port takes the steam the boiler pushes out.
        place(nether, c.m_7918_(-1, 0, -1), block("steam_turbine"));
        place(nether, port, block("fluid_port"));
        build(player, c, "ignis_magmatic_boiler", false);
        tick(1);
        pour(nether, port, 1000);
        tick(116);
        DeltaMenu menu = open(player, c);
        // 116 ticks after the water goes in, the heat is 371 and none of the water has boiled yet.
        assertEquals(371, menu.extra(1));
        assertEquals(1000, menu.extraInt(5));
        tick(1);
        // One tick later at least 1 mB boils: 1,000 becomes 999.
        assertEquals(999, menu.extraInt(5), "just past boiling at least 1 mB boils");
        tick(700);
        assertEquals(2400, menu.extra(1));
        // After 700 more ticks the heat reads 2,400 and extra slot 2 reads 1.
        assertEquals(1, menu.extra(2));
        pour(nether, port, 1000);
        tick(1);
        // 1,000 mB of water becomes 10,000 mB of steam in one tick.
        assertEquals(10_000, menu.rate());
        assertEquals(0, menu.extraInt(5));
        assertEquals(0, menu.extraInt(3), "all steam went out of the port");
        // All 10,000 mB went through the port into the turbine's tank.
        assertEquals(10_000, ((fr.talveno.deltatech.common.DeltaBlockEntity) blockEntity(nether, c.m_7918_(-1, 0, -1))).getTank().getFluidAmount());

        ServerLevel level = level();
        ServerPlayer here = player(level, c.m_7918_(0, 0, -3));
        place(level, port, block("fluid_port"));
        build(here, c, "ignis_magmatic_boiler", false);
        tick(1);
        pour(level, port, 1000);
        tick(200);
        DeltaMenu overworld = open(here, c);
        // In the overworld extra slot 2 reads 2, the heat stays at 20 and the 1,000 mB of water is
        // untouched after 200 ticks.
        assertEquals(2, overworld.extra(2));
        assertEquals(20, overworld.extra(1));
        assertEquals(1000, overworld.extraInt(5));
    }
}
