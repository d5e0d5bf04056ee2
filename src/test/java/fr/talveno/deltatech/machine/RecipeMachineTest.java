/*
 * Exercises the recipe loop of single-block machines: energy drawn each tick, progress toward a
 * fixed run time, outputs made at the end and inputs spent. The tests cover a powered run, power
 * running out, refused inputs, full outputs, a fluid input, chance and failure outputs, and a
 * catalyst slot that is never spent. Two recipes are added at run time from JSON through recipe(),
 * and progress() reads the "Progress" value from the machine's saved tag.
 */
package fr.talveno.deltatech.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class RecipeMachineTest extends CoreTest {

    @Test
    void aCrusherDrawsEnergyEachTickAndMakesItsOutputsAtTime() {
        BlockPos pos = area();
        DeltaBlockEntity crusher = placed(level(), pos, "crusher", 20000);
        // An empty remainder means the single raw tin was fully accepted into input slot 0.
        assertTrue(insert(crusher, 0, stack("raw_tin", 1)).m_41619_());
        DeltaMenu menu = open(level(), pos);
        tick(50);
        // After 50 of the 100 run ticks at 20 FE each, 20,000 − 50 × 20 = 19,000 FE remain.
        assertEquals(50, menu.progress());
        assertEquals(100, menu.maxProgress());
        assertEquals(20, menu.rate());
        assertEquals(19000, menu.energy());
        // While running, the machine's block state has its ACTIVE property set.
        assertTrue(level().m_8055_(pos).m_61143_(DeltaEntityBlock.ACTIVE));
        tick(50);
        // At tick 100 the run ends: one raw tin becomes two tin dust, 20,000 − 100 × 20 = 18,000
        // FE remain and progress is back at 0.
        assertEquals(2, count(crusher, 1, "tin_dust"));
        assertTrue(crusher.getItems().getStackInSlot(0).m_41619_());
        assertEquals(18000, menu.energy());
        assertEquals(0, menu.progress());
        tick(1);
        // One tick later, with no input left, both the rate and the maximum read 0.
        assertEquals(0, menu.rate());
        assertEquals(0, menu.maxProgress(), "with no recipe left the machine idles");
    }

    @Test
    void withoutEnergyNothingProgressesAndOnlyResetKindsLoseTheirProgress() {
        BlockPos pos = area();
        DeltaBlockEntity unpowered = placed(level(), pos, "crusher", 0);
        // 60 FE at 20 FE per tick powers exactly three ticks of the five run below.
        DeltaBlockEntity crusher = placed(level(), pos.m_7918_(3, 0, 0), "crusher", 60);
        DeltaBlockEntity breaker = placed(level(), pos.m_7918_(6, 0, 0), "space_time_breaker", 30000);
        insert(unpowered, 0, stack("raw_tin", 1));
        insert(crusher, 0, stack("raw_tin", 1));
        insert(breaker, 0, stack("temporal_crystal", 1));
        // In five ticks the unpowered crusher never starts and keeps its input, the second crusher
        // stops at 3 and keeps that, and the breaker uses up all 30,000 FE and falls back to 0.
        tick(5);
        assertEquals(0, progress(unpowered));
        assertEquals(1, count(unpowered, 0, "raw_tin"));
        assertEquals(3, progress(crusher), "a crusher keeps what three powered ticks made");
        assertEquals(0, crusher.getEnergy().getEnergyStored());
        assertEquals(0, progress(breaker), "a space-time breaker starts over once power fails");
        assertEquals(0, breaker.getEnergy().getEnergyStored());
        assertEquals(1, count(breaker, 0, "temporal_crystal"));
    }

    @Test
    void inputsNoRecipeUsesAreRefusedAndFullOutputsBlockTheRecipe() {
        BlockPos pos = area();
        DeltaBlockEntity crusher = placed(level(), pos, "crusher", 20000);
        // Iron dust matches no crusher recipe, so all 3 come back as the remainder and the slot
        // stays empty.
        assertEquals(3, insert(crusher, 0, stack("iron_dust", 3)).m_41613_());
        assertTrue(crusher.getItems().getStackInSlot(0).m_41619_());
        // 63 + 2 = 65 would overflow a 64-item stack, so the recipe cannot start; at 62 it fits
        // exactly.
        crusher.getItems().setStackInSlot(1, stack("tin_dust", 63));
        insert(crusher, 0, stack("raw_tin", 1));
        tick(3);
        assertEquals(0, progress(crusher));
        // While blocked, the crusher draws no energy at all.
        assertEquals(20000, crusher.getEnergy().getEnergyStored());
        crusher.getItems().setStackInSlot(1, stack("tin_dust", 62));
        tick(1);
        // With room for both outputs the run starts on the very next tick.
        assertEquals(1, progress(crusher));
    }

    @Test
    void aHydraulicCleanerWaitsForWaterAndSpendsIt() {
        BlockPos pos = area();
        DeltaBlockEntity cleaner = placed(level(), pos, "hydraulic_cleaner", 20000);
        insert(cleaner, 0, stack("raw_tungsten", 1));
        tick(2);
        assertEquals(0, progress(cleaner), "the recipe needs 1000 mB of water");
        IFluidHandler tank = cleaner.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.WEST).orElse(null);
        // The tank refuses a fluid the recipe does not use and takes the full 1,000 mB of the one
        // it does.
        assertEquals(0, tank.fill(new FluidStack(Fluids.f_76195_, 1000), FluidAction.EXECUTE));
        assertEquals(1000, tank.fill(new FluidStack(Fluids.f_76193_, 1000), FluidAction.EXECUTE));
        // Draining from the west face returns nothing, so the 1,000 mB stays for the recipe.
        assertTrue(tank.drain(1000, FluidAction.EXECUTE).isEmpty());
        tick(100);
        assertEquals(2, count(cleaner, 1, "tungsten_dust"));
        assertEquals(0, cleaner.getTank().getFluidAmount());
        // 100 ticks at 20 FE spend 2,000 FE, and the run uses up all 1,000 mB.
        assertEquals(18000, cleaner.getEnergy().getEnergyStored());
    }

    @Test
    void chanceOutputsRollAndAFailedRunLeavesItsFailureStack() {
        // A one-tick recipe with a sure first output and a second output whose chance is 0.
        recipe("t1a_sure", "{type:'deltatech:crusher',inputs:[{ingredient:{item:'minecraft:amethyst_shard'}}],"
                + "outputs:[{item:'deltatech:carbon'},{item:'deltatech:silicon',chance:0}],energy:20,time:1}");
        // With success_chance 0 every run fails and yields the failure stack of 3 coal dust
        // instead of the carbon.
        recipe("t1a_fail", "{type:'deltatech:crusher',inputs:[{ingredient:{item:'minecraft:echo_shard'}}],"
                + "outputs:[{item:'deltatech:carbon'}],energy:20,time:1,success_chance:0,"
                + "failure:{item:'deltatech:coal_dust',count:3}}");
        BlockPos pos = area();
        DeltaBlockEntity sure = placed(level(), pos, "crusher", 1000);
        DeltaBlockEntity failing = placed(level(), pos.m_7918_(3, 0, 0), "crusher", 1000);
        insert(sure, 0, stack("minecraft:amethyst_shard", 1));
        insert(failing, 0, stack("minecraft:echo_shard", 2));
        tick(1);
        assertEquals(1, count(sure, 1, "carbon"));
        assertTrue(sure.getItems().getStackInSlot(2).m_41619_(), "a chance of 0 never drops");
        assertTrue(failing.getItems().getStackInSlot(1).m_41619_());
        // The failing recipe has one output in slot 1, so its failure stack lands in slot 2.
        assertEquals(3, count(failing, 2, "coal_dust"), "the failure stack goes to the slot after the outputs");
        assertEquals(1, count(failing, 0, "minecraft:echo_shard"), "a failed run still spends its input");
        // 62 + 3 = 65 exceeds a full stack, so the second echo shard stays in slot 0.
        failing.getItems().setStackInSlot(2, stack("coal_dust", 62));
        tick(2);
        assertEquals(1, count(failing, 0, "minecraft:echo_shard"), "no room for the failure stack: the recipe waits");
    }

    @Test
    void aLaserKeepsItsLensAcrossRuns() {
        BlockPos pos = area();
        DeltaBlockEntity laser = placed(level(), pos, "laser", 200000);
        insert(laser, 0, stack("silicon_wafer", 2));
        insert(laser, 1, stack("laser_lens", 1));
        // Two wafers in 200 ticks: each run takes 100 ticks.
        tick(200);
        assertEquals(2, count(laser, 2, "etched_wafer"));
        // The lens in slot 1 acts only as a condition and is never used up.
        assertEquals(1, count(laser, 1, "laser_lens"));
        // 200,000 − 160,000 = 40,000 FE over 200 ticks is 200 FE per tick.
        assertEquals(160000, laser.getEnergy().getEnergyStored());
    }

    private static int progress(DeltaBlockEntity be) {
        // Reads progress from a freshly written tag, not from a field of the machine.
        return be.m_187482_().m_128451_("Progress");
    }

    private static void recipe(String id, String json) {
        // The recipe is loaded under the t1a namespace, which keeps these test recipes apart from
        // the mod's own "deltatech" ids.
        level().m_7465_().load(new ResourceLocation("t1a", id), JsonParser.parseString(json).getAsJsonObject());
    }
}
