/*
 * Checks the mod's energy buffer and its wrappers: external transfers are capped per call by
 * maxReceive and maxExtract, internal ones only by capacity, and every real change fires the
 * change callback. It also checks that energy views and the automation item handler only let
 * through the directions their flags or the machine layout allow.
 */
package fr.talveno.deltatech.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModItems;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class EnergyAndAutomationTest extends ModTest {

    @Test
    void automationTransfersAreBoundedByTheLimitsAndInternalOnesOnlyByTheBuffer() {
        AtomicInteger changes = new AtomicInteger();
        // Capacity 1000, maxReceive 100, maxExtract 50; the callback counts each change.
        ModEnergyStorage storage = new ModEnergyStorage(1000, 100, 50, changes::incrementAndGet);
        // 500 offered, only 100 accepted.
        assertEquals(100, storage.receiveEnergy(500, false));
        assertEquals(100, storage.receiveEnergy(500, true));
        assertEquals(100, storage.getEnergyStored(), "a simulated transfer changes nothing");
        // Only 50 of the 100 stored can leave in one call.
        assertEquals(50, storage.extractEnergy(500, false));
        // 50 stored, so only 950 of the 5000 fit before capacity.
        assertEquals(950, storage.addInternal(5000), "internal adds ignore maxReceive but stop at capacity");
        assertEquals(0, storage.getSpace());
        assertEquals(0, storage.receiveEnergy(10, false));
        // The three real changes are the first receive, the extract and the internal add; the
        // simulated call and the refused receive on a full buffer do not count.
        assertEquals(3, changes.get(), "every real change runs onChanged, and only those");
        // A negative level clamps to zero.
        storage.setEnergy(-5);
        assertEquals(0, storage.getEnergyStored());
    }

    @Test
    void consumeInternalTakesAllOrNothing() {
        // Zero transfer limits make the storage refuse both external directions.
        ModEnergyStorage storage = new ModEnergyStorage(1000, 0, 0, () -> {});
        storage.setEnergy(300);
        // Asking for one more than stored takes nothing.
        assertFalse(storage.consumeInternal(301));
        assertEquals(300, storage.getEnergyStored());
        assertTrue(storage.consumeInternal(300));
        assertEquals(0, storage.getEnergyStored());
        assertFalse(storage.canReceive());
        assertFalse(storage.canExtract());
    }

    @Test
    void anEnergyViewPassesOnlyTheDirectionsItsFlagsAllow() {
        ModEnergyStorage storage = new ModEnergyStorage(1000, 1000, 1000, () -> {});
        EnergyView input = new EnergyView(storage, true, false);
        EnergyView output = new EnergyView(storage, false, true);
        // Both views wrap the same storage, so the 400 received by one is what the other can
        // drain; after taking 150, 250 are left.
        assertEquals(400, input.receiveEnergy(400, false));
        assertEquals(0, input.extractEnergy(400, false));
        assertEquals(0, output.receiveEnergy(400, false));
        assertEquals(150, output.extractEnergy(150, false));
        assertEquals(250, output.getEnergyStored());
        assertTrue(input.canReceive() && !input.canExtract());
        assertTrue(output.canExtract() && !output.canReceive());
    }

    @Test
    void pipesInsertIntoInputSlotsAndExtractFromOutputSlotsOnly() {
        // The crusher: slot 0 is its input, slots 1 and 2 its outputs.
        Layout layout = MachineKind.CRUSHER.layout();
        // One backing slot per layout slot.
        ItemStackHandler items = new ItemStackHandler(layout.slots.size());
        AutomationItemHandler pipes = new AutomationItemHandler(items, layout);
        ItemStack dust = new ItemStack(ModItems.IRON_DUST.get(), 5);

        // The returned empty stack means all five were inserted.
        assertTrue(pipes.insertItem(0, dust.m_41777_(), false).m_41619_());
        assertEquals(5, items.getStackInSlot(0).m_41613_());
        // An output slot refuses the stack and returns all five.
        assertEquals(5, pipes.insertItem(1, dust.m_41777_(), false).m_41613_(), "an output slot refuses insertion");
        assertTrue(pipes.extractItem(0, 5, false).m_41619_(), "an input slot refuses extraction");

        items.setStackInSlot(1, dust.m_41777_());
        // Taking 3 of 5 from an output leaves 2.
        assertEquals(3, pipes.extractItem(1, 3, false).m_41613_());
        assertEquals(2, items.getStackInSlot(1).m_41613_());
        assertFalse(pipes.isItemValid(2, dust));
    }
}
