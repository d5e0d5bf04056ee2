/*
 * Tests energy cables, fluid pipes and item pipes. Each test places a source, conduits and
 * machines in a server level, ticks, and reads the buffers, tanks or inventories at each end.
 * Conduit links are read from the ConduitBlock direction properties, and per-side behaviour is set
 * through ConduitBlockEntity.setMode or with a wrench. The rates that recur are 256 FE per tick
 * for an LV cable and 100 mB per tick for an LV fluid pipe.
 */
package fr.talveno.deltatech.conduit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.DeltaTech;
import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class ConduitTransportTest extends ModTest {

    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(DeltaTech.MODID, id));
    }

    private static int energy(ServerLevel level, BlockPos pos) {
        return ((DeltaBlockEntity) blockEntity(level, pos)).getEnergy().getEnergyStored();
    }

    /** An LV battery at pos holding 10000 FE, giving out through its east face. */
    private static void battery(ServerLevel level, BlockPos pos) {
        place(level, pos, block("lv_battery").m_49966_().m_61124_(DeltaEntityBlock.FACING, Direction.EAST));
        ((DeltaBlockEntity) blockEntity(level, pos)).getEnergy().setEnergy(10000);
    }

    @Test
    void aCablePlacedByAPlayerLinksABatteryToMachinesAtItsRate() {
        ServerLevel level = level();
        BlockPos pos = area();
        BlockPos cable = pos.m_7918_(1, 0, 0);
        battery(level, pos);
        ServerPlayer player = player(level, pos.m_7918_(0, 0, 3));
        player.m_20260_(true);
        // Using a cable stack on the battery's east face puts the cable at pos + 1 east, which is
        // the cable position.
        use(player, pos, Direction.EAST, new ItemStack(block("lv_cable")));
        // The compressors appear after the cable, so the asserted east link shows that links
        // update when a neighbour is placed.
        place(level, cable.m_7918_(1, 0, 0), block("basic_compressor"));
        place(level, cable.m_7494_(), block("basic_compressor"));
        assertTrue(level.m_8055_(cable).m_61143_(ConduitBlock.WEST), "linked to the battery");
        assertTrue(level.m_8055_(cable).m_61143_(ConduitBlock.EAST), "linked to the machine placed later");
        assertFalse(level.m_8055_(cable).m_61143_(ConduitBlock.NORTH));
        tick(1);
        assertEquals(256, energy(level, cable.m_7918_(1, 0, 0)) + energy(level, cable.m_7494_()),
                "the battery offers 512, an LV cable carries 256 per tick");
        // 10000 − 256 = 9744: the battery loses only what the cable carried, not all 512 it
        // offered.
        assertEquals(9744, energy(level, pos));
        tick(2);
        // 3 × 256 = 768 over the three ticks so far.
        assertEquals(768, energy(level, cable.m_7918_(1, 0, 0)) + energy(level, cable.m_7494_()));
        assertTrue(energy(level, cable.m_7918_(1, 0, 0)) > 0 && energy(level, cable.m_7494_()) > 0,
                "the rotating start reaches every machine");
    }

    @Test
    void fluidPipesCarryWhatAPumpPushesAndPullFromItOnAnExtractSide() {
        ServerLevel level = level();
        // The pump is raised two blocks so there is room for a pipe above and below it.
        BlockPos pump = area().m_6630_(2);
        place(level, pump, block("lv_pump"));
        ((DeltaBlockEntity) blockEntity(level, pump)).getTank()
                .fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE);
        for (BlockPos pipe : new BlockPos[] {pump.m_7494_(), pump.m_7495_()}) {
            place(level, pipe, block("lv_fluid_pipe"));
            place(level, pipe.m_7918_(1, 0, 0), block("hydraulic_cleaner"));
        }
        ((ConduitBlockEntity) blockEntity(level, pump.m_7495_())).setMode(Direction.UP, SideMode.EXTRACT);
        // The lower pipe's UP side was set to EXTRACT just above and faces the pump, so that pipe
        // pulls, while the upper pipe is fed by the pump's own push.
        tick(1);
        assertEquals(100, ((DeltaBlockEntity) blockEntity(level, pump.m_7918_(1, 1, 0))).getTank().getFluidAmount(),
                "pushed up by the pump at the LV pipe rate");
        assertEquals(100, ((DeltaBlockEntity) blockEntity(level, pump.m_7918_(1, -1, 0))).getTank().getFluidAmount(),
                "pulled down by the extracting pipe");
        // 1000 − 100 − 100 = 800 mB left in the pump.
        assertEquals(800, ((DeltaBlockEntity) blockEntity(level, pump)).getTank().getFluidAmount());
    }

    @Test
    void anExtractingPipeTakesOnlyWhatATankTouchingTwoPipesHasRoomFor() {
        ServerLevel level = level();
        BlockPos pump = area().m_6630_(2);
        BlockPos pipe = pump.m_7495_();
        BlockPos cleaner = pipe.m_7918_(1, 0, 0);
        place(level, pump, block("lv_pump"));
        // These three pipes form one network under the pump. The cleaner at pipe + 1 east touches
        // both the first pipe and the pipe at pipe + (1, 0, 1).
        for (BlockPos p : new BlockPos[] {pipe, pipe.m_7918_(0, 0, 1), pipe.m_7918_(1, 0, 1)}) {
            place(level, p, block("lv_fluid_pipe"));
        }
        place(level, cleaner, block("hydraulic_cleaner"));
        ((DeltaBlockEntity) blockEntity(level, pump)).getTank()
                .fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE);
        ((DeltaBlockEntity) blockEntity(level, cleaner)).getTank()
                .fill(new FluidStack(Fluids.f_76193_, 7940), IFluidHandler.FluidAction.EXECUTE);
        ((ConduitBlockEntity) blockEntity(level, pipe)).setMode(Direction.UP, SideMode.EXTRACT);
        // The cleaner starts at 7940 mB and ends at 8000 mB, so it had room for only 60 mB.
        tick(1);
        assertEquals(8000, ((DeltaBlockEntity) blockEntity(level, cleaner)).getTank().getFluidAmount());
        // 1000 − 60 = 940: the pump gave 60 mB, not the 120 mB that counting the cleaner twice
        // would take.
        assertEquals(940, ((DeltaBlockEntity) blockEntity(level, pump)).getTank().getFluidAmount(),
                "the room of a tank reached through two pipes is counted once");
    }

    @Test
    void anItemPipeSideWrenchedToExtractPullsOneItemPerInterval() {
        ServerLevel level = level();
        BlockPos crusher = area();
        BlockPos pipe = crusher.m_7918_(1, 0, 0);
        place(level, crusher, block("crusher"));
        place(level, pipe, block("lv_item_pipe"));
        place(level, pipe.m_7918_(1, 0, 0), block("arc_furnace"));
        DeltaBlockEntity source = blockEntity(level, crusher);
        source.getItems().setStackInSlot(1, new ItemStack(ModItems.IRON_DUST.get(), 5));
        ServerPlayer player = player(level, crusher.m_7918_(0, 0, 3));
        // The wrench hits the pipe's top face at a point 0.45 west of its centre, and the WEST
        // side is the one that changes mode. The side therefore follows the hit position, not the
        // face that was clicked.
        use(player, pipe, Direction.UP, new ItemStack(ModItems.WRENCH.get()), Vec3.m_82512_(pipe).m_82520_(-0.45, 0, 0));
        assertEquals(SideMode.EXTRACT, ((ConduitBlockEntity) blockEntity(level, pipe)).getMode(Direction.WEST));
        tick(20);
        // One dust left the crusher's slot 1 in the first 20 ticks: 5 → 4.
        assertEquals(4, source.getItems().getStackInSlot(1).m_41613_());
        assertEquals(1, count((DeltaBlockEntity) blockEntity(level, pipe.m_7918_(1, 0, 0))));
        tick(20);
        assertEquals(2, count((DeltaBlockEntity) blockEntity(level, pipe.m_7918_(1, 0, 0))));
    }

    /**
     * Sums iron dust over every slot, because the arc furnace's receiving slot is not fixed by the
     * test.
     */
    private static int count(DeltaBlockEntity be) {
        int n = 0;
        for (int i = 0; i < be.getItems().getSlots(); i++) {
            if (be.getItems().getStackInSlot(i).m_150930_(ModItems.IRON_DUST.get())) n += be.getItems().getStackInSlot(i).m_41613_();
        }
        return n;
    }

    @Test
    void sideModesDecideWhichNeighboursReceiveAndDisabledSplitsTheNetwork() {
        ServerLevel level = level();
        BlockPos pos = area();
        battery(level, pos);
        ConduitBlockEntity[] cables = new ConduitBlockEntity[3];
        for (int i = 0; i < 3; i++) {
            BlockPos cable = pos.m_7918_(i + 1, 0, 0);
            place(level, cable, block("lv_cable"));
            place(level, cable.m_7494_(), block("basic_compressor"));
            cables[i] = blockEntity(level, cable);
        }
        // The cable in the middle gets the EXTRACT side toward its compressor and also a DISABLED
        // east side, which cuts the third cable off.
        cables[0].setMode(Direction.UP, SideMode.INSERT);
        cables[1].setMode(Direction.UP, SideMode.EXTRACT);
        cables[1].setMode(Direction.EAST, SideMode.DISABLED);
        assertFalse(cables[0].getCapability(ForgeCapabilities.ENERGY, Direction.UP).isPresent(),
                "an INSERT side takes nothing from its neighbour");
        assertFalse(level.m_8055_(pos.m_7918_(3, 0, 0)).m_61143_(ConduitBlock.WEST), "the disabled link is cut");
        tick(1);
        // All 256 FE that the cable carried went to the first compressor, which is why the battery
        // still ends at 9744.
        assertEquals(256, energy(level, pos.m_7918_(1, 1, 0)), "an INSERT side delivers");
        assertEquals(0, energy(level, pos.m_7918_(2, 1, 0)), "an EXTRACT side does not");
        assertEquals(0, energy(level, pos.m_7918_(3, 1, 0)), "beyond the disabled link");
        assertEquals(9744, energy(level, pos));
    }
}
