/*
 * Checks that a recipe machine keeps its stored state through a save and load, and that breaking
 * one drops its contents and withdraws its capabilities. Machines are placed with the CoreTest
 * helpers, filled directly through their handlers, and then the shared level is advanced with
 * tick(). The first test reads the saved tag, loads it into a second empty machine and lets that
 * copy finish the run.
 */
package fr.talveno.deltatech.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.common.DeltaBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler.FluidAction;

import org.junit.jupiter.api.Test;

class MachineStateTest extends CoreTest {

    @Test
    void energyItemsTankAndProgressSurviveASaveAndLoad() {
        BlockPos pos = area();
        // The last argument of placed is the starting energy: 20,000 FE here, and 0 for the copy
        // below.
        DeltaBlockEntity cleaner = placed(level(), pos, "hydraulic_cleaner", 20000);
        insert(cleaner, 0, stack("raw_tungsten", 3));
        cleaner.getTank().fill(new FluidStack(Fluids.f_76193_, 2500), FluidAction.EXECUTE);
        tick(7);
        CompoundTag saved = cleaner.m_187482_();
        // All five keys must be present in the tag written after seven ticks; each key is also the
        // failure message, so a miss names the key.
        for (String key : new String[]{"Energy", "Items", "Tank", "Progress", "MaxProgress"}) assertTrue(saved.m_128441_(key), key);

        // The copy stands three blocks east and starts empty, so everything it holds afterwards
        // can only come from loading the saved tag.
        DeltaBlockEntity copy = placed(level(), pos.m_7918_(3, 0, 0), "hydraulic_cleaner", 0);
        copy.m_142466_(saved);
        // Seven powered ticks at 20 FE each: 20,000 − 140 = 19,860 FE.
        assertEquals(20000 - 7 * 20, copy.getEnergy().getEnergyStored());
        assertEquals(3, count(copy, 0, "raw_tungsten"));
        assertEquals(2500, copy.getTank().getFluidAmount());
        // Progress and its maximum are read back from the copy's own fresh tag, so they must come
        // through loading and be written again.
        assertEquals(7, copy.m_187482_().m_128451_("Progress"));
        assertEquals(100, copy.m_187482_().m_128451_("MaxProgress"));
        // 7 + 93 = 100 ticks completes the run, turning one of the three raw pieces into two dust
        // in slot 1.
        tick(93);
        assertEquals(2, count(copy, 1, "tungsten_dust"), "the loaded machine finishes the run where it stopped");
    }

    @Test
    void breakingAMachineDropsItsSlotsAndItsCapabilitiesGo() {
        BlockPos pos = area();
        DeltaBlockEntity crusher = placed(level(), pos, "crusher", 0);
        crusher.getItems().setStackInSlot(1, stack("iron_dust", 5));
        // The crusher starts with no energy, so its east face takes at most 256 of the 1,000 FE
        // offered in one call and gives nothing back out.
        IEnergyStorage energy = crusher.getCapability(ForgeCapabilities.ENERGY, Direction.EAST).orElse(null);
        assertEquals(256, energy.receiveEnergy(1000, false));
        assertEquals(0, energy.extractEnergy(100, false));
        assertFalse(crusher.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.EAST).isPresent(), "a crusher has no tank");
        // The extract is simulated, so it only reports the 5 dust in output slot 1 and leaves them
        // in place to be dropped.
        assertEquals(5, crusher.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null).extractItem(1, 5, true).m_41613_());

        // Breaking with drops enabled must leave item entities within one block of pos: the 5 dust
        // and the crusher block itself.
        level().m_46961_(pos, true);
        List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1));
        assertTrue(drops.stream().anyMatch(e -> e.m_32055_().m_150930_(stack("iron_dust", 1).m_41720_()) && e.m_32055_().m_41613_() == 5));
        assertTrue(drops.stream().anyMatch(e -> e.m_32055_().m_150930_(block("crusher").m_5456_())));
        // The machine object held from before the break no longer offers its energy capability.
        assertFalse(crusher.getCapability(ForgeCapabilities.ENERGY, Direction.EAST).isPresent());
        drops.forEach(e -> e.m_146870_());
    }
}
