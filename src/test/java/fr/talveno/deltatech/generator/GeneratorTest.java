/*
 * Tests the generators through CoreTest helpers. placed sets a generator with a starting energy,
 * insert and stack fill slots, count reads a slot, and open gives the synced menu. Fuel is taken
 * on the first tick and progress then counts down from the burn length, so one tick in, progress
 * reads one below that length. The tests cover combustion, solar, fission, extraterrestrial matter
 * and steam.
 */
package fr.talveno.deltatech.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.machine.CoreTest;
import fr.talveno.deltatech.menu.DeltaMenu;
import fr.talveno.deltatech.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

import standin.Host;

class GeneratorTest extends CoreTest {

    @Test
    void aCombustionGeneratorBurnsFuelForTwiceItsBurnTimeOverItsTierMultiplier() {
        BlockPos pos = area();
        DeltaBlockEntity lv = placed(level(), pos, "lv_combustion_generator", 0);
        DeltaBlockEntity mv = placed(level(), pos.m_7918_(3, 0, 0), "mv_combustion_generator", 0);
        insert(lv, 0, stack("compacted_coal", 1));
        insert(mv, 0, stack("minecraft:lava_bucket", 1));
        // The menu opened on the LV generator exposes its synced energy and progress.
        DeltaMenu menu = open(level(), pos);
        tick(1);
        assertTrue(lv.getItems().getStackInSlot(0).m_41619_());
        assertEquals(20, menu.energy());
        // A 9600-tick burn with one tick spent.
        assertEquals(9599, menu.progress());
        assertEquals(9600, menu.maxProgress());
        // The MV generator makes 80 FE per tick against the LV's 20.
        assertEquals(80, mv.getEnergy().getEnergyStored());
        assertEquals(1, count(mv, 0, "minecraft:bucket"), "the bucket stays behind");
        // 19999 left means the lava bucket gives a 20000-tick burn.
        assertEquals(19999, mv.m_187482_().m_128451_("Progress"));
    }

    @Test
    void combustionRefusesNonFuelAndWaitsWhileFull() {
        BlockPos pos = area();
        DeltaBlockEntity gen = placed(level(), pos, "lv_combustion_generator", 9990);
        // insert returns what was refused, so the single iron dust is not accepted as fuel.
        assertEquals(1, insert(gen, 0, stack("iron_dust", 1)).m_41613_());
        insert(gen, 0, stack("minecraft:blaze_rod", 2));
        // Stored energy starts at 9990, close enough to full that no rod is taken.
        tick(2);
        assertEquals(2, count(gen, 0, "minecraft:blaze_rod"), "no fuel burns away into a full buffer");
        assertEquals(9990, gen.getEnergy().getEnergyStored());
    }

    @Test
    void solarPanelsMakeEnergyByDayUnderOpenSkyAndHalfInRain() {
        // The loop below ticks until m_46461_ holds, so the panels start in daytime as the test
        // name requires.
        ServerLevel level = level();
        while (!level.m_46461_()) tick(1);
        BlockPos pos = area();
        DeltaBlockEntity open = placed(level, pos, "lv_solar_panel", 0);
        DeltaBlockEntity roofed = placed(level, pos.m_7918_(3, 0, 0), "lv_solar_panel", 0);
        // A block five above the second panel takes away its open sky.
        place(level, pos.m_7918_(3, 5, 0), Blocks.f_50075_);
        // Host.nether() supplies the Nether level for the HV panel.
        DeltaBlockEntity nether = placed(Host.nether(), pos, "hv_solar_panel", 0);
        tick(1);
        assertEquals(4, open.getEnergy().getEnergyStored());
        assertEquals(0, roofed.getEnergy().getEnergyStored());
        assertEquals(0, nether.getEnergy().getEnergyStored(), "the Nether has no day");
        boolean raining = level.m_46471_();
        level.m_8606_(0, 1000, true, false);
        try {
            tick(1);
            // 4 + 2 = 6: the rain tick adds 2, half of the clear-sky 4.
            assertEquals(6, open.getEnergy().getEnergyStored());
        } finally {
            // The finally block resets the weather only when the test found it dry, and it does so
            // even if the assertion fails.
            if (!raining) level.m_8606_(1, 0, false, false);
        }
    }

    @Test
    void fissionBurnsARodAndPushesEnergyToNeighbours() {
        BlockPos pos = area();
        DeltaBlockEntity fission = placed(level(), pos, "fission_generator", 0);
        DeltaBlockEntity crusher = placed(level(), pos.m_121945_(Direction.EAST), "crusher", 0);
        insert(fission, 0, stack("uranium_fuel_rod", 1));
        tick(1);
        // A uranium rod burns for 12000 ticks.
        assertEquals(11999, fission.m_187482_().m_128451_("Progress"));
        assertEquals(256, crusher.getEnergy().getEnergyStored());
        // The tick made 4096 FE and pushed 256 of it east into the crusher.
        assertEquals(4096 - 256, fission.getEnergy().getEnergyStored());
        assertTrue(fission.getItems().getStackInSlot(0).m_41619_());

        DeltaBlockEntity ending = placed(level(), pos.m_7918_(0, 0, 3), "fission_generator", 0);
        CompoundTag lastTick = new CompoundTag();
        lastTick.m_128405_("Progress", 1);
        lastTick.m_128379_("PendingWaste", true);
        // Loading this tag puts the generator on the last tick of a burn with waste pending.
        ending.m_142466_(lastTick);
        insert(ending, 0, stack("uranium_fuel_rod", 1));
        tick(1);
        // The new rod waits while the old one finishes.
        assertEquals(1, count(ending, 0, "uranium_fuel_rod"), "the last tick of a rod");
        tick(1);
        assertEquals(1, count(ending, 1, "depleted_fuel_rod"));
        // The depleted rod lands in slot 1, and the new rod starts a fresh 12000-tick burn.
        assertEquals(11999, ending.m_187482_().m_128451_("Progress"));
    }

    @Test
    void theExtraterrestrialGeneratorBurnsMatterAndGivesBackTheEmptyCell() {
        BlockPos pos = area();
        DeltaBlockEntity gen = placed(level(), pos, "extraterrestrial_generator", 0);
        DeltaBlockEntity full = placed(level(), pos.m_7918_(3, 0, 0), "extraterrestrial_generator", 0);
        insert(gen, 0, stack("dark_matter_cell", 1));
        insert(full, 0, stack("dark_matter_cell", 1));
        // 64 empty cells fill the output slot, leaving no room for another.
        full.getItems().setStackInSlot(1, stack("empty_cell", 64));
        tick(1);
        assertEquals(1, count(gen, 1, "empty_cell"));
        // One cell gives 131072 FE at once and starts a 6000-tick burn.
        assertEquals(131072, gen.getEnergy().getEnergyStored());
        assertEquals(5999, gen.m_187482_().m_128451_("Progress"));
        assertEquals(1, count(full, 0, "dark_matter_cell"), "no room for the empty cell: nothing burns");
        assertEquals(0, full.getEnergy().getEnergyStored());
    }

    @Test
    void theSteamTurbineTurnsSteamIntoEnergy() {
        BlockPos pos = area();
        DeltaBlockEntity turbine = placed(level(), pos, "steam_turbine", 0);
        IFluidHandler tank = turbine.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.DOWN).orElse(null);
        // The bottom face's tank takes only steam, and draining through it returns nothing.
        assertEquals(0, tank.fill(new FluidStack(Fluids.f_76193_, 1000), FluidAction.EXECUTE));
        assertEquals(1000, tank.fill(new FluidStack(ModFluids.STEAM.get(), 1000), FluidAction.EXECUTE));
        assertTrue(tank.drain(1000, FluidAction.EXECUTE).isEmpty());
        tick(1);
        assertEquals(0, turbine.getTank().getFluidAmount());
        // 8000 FE from 1000 mB is 8 FE per mB, and all of it is used in one tick.
        assertEquals(8000, turbine.getEnergy().getEnergyStored());
    }
}
