/*
 * Exercises pump block entities in a live server level. Each test places source blocks and a pump
 * through the pump helper, runs game ticks, then checks the world, the pump's energy and tank, and
 * the Rate figure that rate reads back from the entity's Jade data. The tests cover an ordinary
 * pump that draws fluid and pushes it to a neighbour, and the order and spacing of draws across
 * several sources. They also cover the cases that leave a source untouched, and the temporal pump
 * that copies fluid without removing the source.
 */
package fr.talveno.deltatech.pump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.machine.MachineBlockEntity;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class PumpTest extends ModTest {

    /** A pump (index into ModBlocks.PUMP_BLOCKS: 0 is LV, 5 the temporal pump) at pos holding energy. */
    private static PumpBlockEntity pump(ServerLevel level, BlockPos pos, int index, int energy) {
        place(level, pos, ModBlocks.PUMP_BLOCKS.get(index).get());
        PumpBlockEntity pump = blockEntity(level, pos);
        pump.getEnergy().setEnergy(energy);
        return pump;
    }

    /**
     * Reads the pump's current rate the way a tooltip would: writeJadeData fills a fresh tag and
     * the Rate entry is taken from it.
     */
    private static int rate(DeltaBlockEntity be) {
        CompoundTag tag = new CompoundTag();
        be.writeJadeData(tag);
        return tag.m_128451_("Rate");
    }

    private static boolean isWater(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(Blocks.f_49990_);
    }

    @Test
    void anLvPumpTakesTheSourceBelowForItsEnergyAndPushesItToANeighbour() {
        ServerLevel level = level();
        BlockPos pos = area();
        place(level, pos.m_7495_(), Blocks.f_49990_);
        // 10000 energy is far more than one draw needs; the assertions below show a single draw
        // costs 100 (10000 down to 9900).
        PumpBlockEntity pump = pump(level, pos, 0, 10000);
        place(level, pos.m_7918_(1, 0, 0), ModBlocks.MACHINES.get(MachineKind.HYDRAULIC_CLEANER).get());
        MachineBlockEntity cleaner = blockEntity(level, pos.m_7918_(1, 0, 0));
        tick(1);
        assertTrue(level.m_8055_(pos.m_7495_()).m_60795_());
        assertEquals(9900, pump.getEnergy().getEnergyStored());
        // One draw costs 100 FE and the rate spreads it over the 40-tick interval: 100 / 40 is
        // 2.5, which the test expects as 2.
        assertEquals(2, rate(pump), "100 FE spread over the 40-tick interval");
        // The 1000 drawn splits into 100 pushed to the cleaner one block over and 900 kept in the
        // pump's own tank.
        assertEquals(100, cleaner.getTank().getFluidAmount(), "pushed at the LV fluid rate");
        assertEquals(900, pump.getTank().getFluidAmount());
        assertTrue(pump.getTank().getFluid().getFluid().m_6212_(Fluids.f_76193_));
    }

    @Test
    void theFarthestSourceInRangeGoesFirstAndTheNextOnlyAfterTheInterval() {
        ServerLevel level = level();
        BlockPos pos = area().m_6630_(1);
        // Five sources in a row under the pump, at x offsets 0 to 4.
        for (int dx = 0; dx <= 4; dx++) place(level, pos.m_7495_().m_7918_(dx, 0, 0), Blocks.f_49990_);
        pump(level, pos, 0, 10000);
        tick(1);
        // With range 3, offset 3 is the first taken, while offsets 0, 1, 2 and 4 all survive the
        // first tick.
        assertTrue(level.m_8055_(pos.m_7495_().m_7918_(3, 0, 0)).m_60795_(), "the farthest source within range 3");
        for (int dx : new int[] {0, 1, 2, 4}) assertTrue(isWater(level, pos.m_7495_().m_7918_(dx, 0, 0)), "dx " + dx);
        // The first draw came on tick 1; offset 2 is still there 41 ticks in, and the 42nd tick
        // takes it.
        tick(40);
        assertTrue(isWater(level, pos.m_7495_().m_7918_(2, 0, 0)), "still cooling down");
        tick(1);
        assertTrue(level.m_8055_(pos.m_7495_().m_7918_(2, 0, 0)).m_60795_());
        // Even 200 more ticks, room for several further draws, leave offset 4 untouched.
        tick(200);
        assertTrue(isWater(level, pos.m_7495_().m_7918_(4, 0, 0)), "out of range");
    }

    @Test
    void aPumpShortOfEnergyOrHoldingAnotherFluidLeavesTheSourceAlone() {
        ServerLevel level = level();
        BlockPos starved = area();
        place(level, starved.m_7495_(), Blocks.f_49990_);
        // 99 energy is one short of the 100 a draw costs in the first test.
        PumpBlockEntity poor = pump(level, starved, 0, 99);
        // Four blocks apart, so with range 3 neither pump reaches the other's source.
        BlockPos other = starved.m_7918_(4, 0, 0);
        place(level, other.m_7495_(), Blocks.f_49991_);
        PumpBlockEntity full = pump(level, other, 0, 10000);
        // The tank is filled before the first tick with 1000 of the fluid the first test's pump
        // ends up holding, while the block under this pump is a different one.
        full.getTank().fill(new FluidStack(Fluids.f_76193_, 1000), IFluidHandler.FluidAction.EXECUTE);
        tick(1);
        assertTrue(isWater(level, starved.m_7495_()));
        // Neither pump spends energy or changes its tank, and the starved one reports a rate of 0.
        assertEquals(99, poor.getEnergy().getEnergyStored());
        assertEquals(0, rate(poor));
        assertTrue(level.m_8055_(other.m_7495_()).m_60713_(Blocks.f_49991_));
        assertEquals(10000, full.getEnergy().getEnergyStored());
        assertEquals(1000, full.getTank().getFluidAmount());
    }

    @Test
    void theTemporalPumpCopiesEightBucketsWithoutTakingTheSource() {
        ServerLevel level = level();
        BlockPos pos = area();
        place(level, pos.m_7495_(), Blocks.f_49990_);
        // Index 5 is the temporal pump; 32000 is exactly the energy one copy uses here.
        PumpBlockEntity pump = pump(level, pos, 5, 32000);
        assertTrue(pump.isTemporal());
        tick(1);
        // One tick turns all 32000 energy into 8000 fluid, eight buckets, and the rate reports the
        // whole 32000 at once instead of spreading it.
        assertEquals(8000, pump.getTank().getFluidAmount());
        assertEquals(0, pump.getEnergy().getEnergyStored());
        assertEquals(32000, rate(pump));
        assertTrue(isWater(level, pos.m_7495_()));
        // With the energy spent, a second tick copies nothing and the rate falls to 0.
        tick(1);
        assertEquals(8000, pump.getTank().getFluidAmount(), "no energy, no copy");
        assertEquals(0, rate(pump));
    }
}
