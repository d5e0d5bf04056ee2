/*
 * Checks the low-voltage battery's energy flow: it accepts energy on every face but its north
 * front, gives energy only through that front, takes at most 512 per receive call, and reports its
 * net change per tick through its menu on both server and client.
 */
package fr.talveno.deltatech.battery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.machine.CoreTest;
import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

import standin.Host;

class BatteryTest extends CoreTest {

    @Test
    void aBatteryGivesEnergyThroughItsFrontAndReportsTheNetChange() {
        BlockPos pos = area();
        DeltaBlockEntity battery = placed(level(), pos, "lv_battery", 0);
        CompoundTag saved = new CompoundTag();
        // Seeds 10000 through the load method, the same path a saved world takes.
        saved.m_128405_("Energy", 10000);
        battery.m_142466_(saved);
        // A compressor directly in front of the battery.
        DeltaBlockEntity compressor = placed(level(), pos.m_121945_(Direction.NORTH), "basic_compressor", 0);
        DeltaMenu menu = open(level(), pos);
        // One tick moves 256 into the compressor, leaving 10000 - 256 = 9744 and a rate of -256.
        tick(1);
        assertEquals(256, compressor.getEnergy().getEnergyStored());
        assertEquals(9744, battery.getEnergy().getEnergyStored());
        assertEquals(-256, menu.rate());
        // The client player's open menu, cast to read the rate there.
        assertEquals(-256, ((DeltaMenu) Host.client().f_91074_.f_36096_).rate(), "a negative rate survives the 16-bit halves");
    }

    @Test
    void itTakesEnergyOnEverySideButItsFrontAndGivesOnlyThroughTheFront() {
        BlockPos pos = area();
        DeltaBlockEntity battery = placed(level(), pos, "lv_battery", 0);
        IEnergyStorage front = battery.getCapability(ForgeCapabilities.ENERGY, Direction.NORTH).orElse(null);
        IEnergyStorage back = battery.getCapability(ForgeCapabilities.ENERGY, Direction.SOUTH).orElse(null);
        IEnergyStorage top = battery.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        assertEquals(0, front.receiveEnergy(500, false));
        // 5000 offered at the back, of which only 512 is taken.
        assertEquals(512, back.receiveEnergy(5000, false), "at most the LV transfer rate per call");
        assertEquals(300, top.receiveEnergy(300, false));
        assertEquals(0, back.extractEnergy(100, false));
        assertEquals(100, front.extractEnergy(100, false));
        assertTrue(front.canExtract() && !front.canReceive());
        assertFalse(back.canExtract());
        // 512 + 300 - 100 = 712 stored.
        assertEquals(712, battery.getEnergy().getEnergyStored());
        // With no block in front, a tick leaves the 712 untouched.
        tick(1);
        assertEquals(712, battery.getEnergy().getEnergyStored(), "nothing in front takes energy");
    }
}
