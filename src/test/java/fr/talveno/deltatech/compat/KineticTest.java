/*
 * Checks the two Create compatibility blocks in a test level. Each test sets their kinetic state
 * directly through setSpeed, setNetworkStress and targetSpeed, ticks the level, and then reads
 * energy, speed and cost. The dynamo test follows rotation into produced energy and then out into
 * a neighbouring motor's buffer. The motor test follows received energy through a charged start
 * into rotation, speed clamping and load-based cost, and ends with a redstone stop.
 */
package fr.talveno.deltatech.compat;

import static org.junit.jupiter.api.Assertions.*;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.compat.create.CreateCompat;
import fr.talveno.deltatech.compat.create.KineticDynamoBlock;
import fr.talveno.deltatech.compat.create.KineticDynamoBlockEntity;
import fr.talveno.deltatech.compat.create.KineticMotorBlock;
import fr.talveno.deltatech.compat.create.KineticMotorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class KineticTest extends ModTest {

    /**
     * Places a motor with its FACING property set to facing and returns its block entity. Tests
     * can then read its buffer, speed and cost, and the dynamo test uses it as the energy sink on
     * its east side.
     */
    static KineticMotorBlockEntity motor(BlockPos pos, Direction facing) {
        place(level(), pos, CreateCompat.MOTOR.get().m_49966_().m_61124_(KineticMotorBlock.FACING, facing));
        return blockEntity(level(), pos);
    }

    @Test
    void aTurningDynamoMakesEnergyAndPushesItToANeighbour() {
        BlockPos pos = area();
        place(level(), pos, CreateCompat.DYNAMO.get().m_49966_().m_61124_(KineticDynamoBlock.FACING, Direction.NORTH));
        KineticDynamoBlockEntity dynamo = blockEntity(level(), pos);
        KineticMotorBlockEntity sink = motor(pos.m_121945_(Direction.EAST), Direction.EAST);
        assertFalse(dynamo.getCapability(ForgeCapabilities.ENERGY, Direction.NORTH).isPresent(), "the shaft face has no energy");
        // At 64 rpm the dynamo makes 128 FE. The whole tick's output leaves for the sink, so the
        // dynamo's own buffer reads 0 afterwards.
        dynamo.setSpeed(-64);
        tick(1);
        assertEquals(128, dynamo.getProduced());
        assertEquals(128, sink.getEnergy().getEnergyStored());
        assertEquals(0, dynamo.getEnergy().getEnergyStored());
        // The stress figure scales with speed: 512 / 64 = 8 per rpm.
        assertEquals(512f, dynamo.calculateStressApplied() * 64);

        // A stress of 600 against a capacity of 500 is over capacity, so the next tick produces
        // nothing.
        dynamo.setNetworkStress(600, 500);
        tick(1);
        assertEquals(0, dynamo.getProduced(), "an over-stressed network makes nothing");
        // Stress is back under capacity here, but a speed of 0 still yields 0 FE. Energy already
        // pushed stays in the sink at 128.
        dynamo.setNetworkStress(512, 1024);
        dynamo.setSpeed(0);
        tick(1);
        assertEquals(0, dynamo.getProduced());
        assertEquals(128, sink.getEnergy().getEnergyStored());
    }

    @Test
    void aPoweredMotorStartsTurnsAtItsSetSpeedAndStopsOnRedstone() {
        BlockPos pos = area();
        KineticMotorBlockEntity motor = motor(pos, Direction.NORTH);
        assertFalse(motor.getCapability(ForgeCapabilities.ENERGY, Direction.NORTH).isPresent());
        IEnergyStorage in = motor.getCapability(ForgeCapabilities.ENERGY, Direction.EAST).orElse(null);
        // All 1719 FE are accepted, which is one short of the 1720 = 20 × 86 that a start needs.
        assertEquals(1719, in.receiveEnergy(1719, false));
        tick(1);
        assertFalse(motor.isRunning(), "a start needs 20 ticks of full-load cost");
        in.receiveEnergy(1, false);
        tick(1);
        assertTrue(motor.isRunning());
        // 86 FE per tick is the full-load cost at the default 16 rpm.
        assertEquals(86, motor.getConsumed());
        assertEquals(-16f, motor.getSpeed(), "16 rpm, reversed for a north-facing shaft");
        tick(1);
        // 1634 = 1720 − 86, so one tick's cost has left the buffer since the start.
        assertEquals(1634, motor.getEnergy().getEnergyStored());

        // A negative target comes out as a positive speed, because the shaft direction flips the
        // sign.
        motor.targetSpeed.setValue(-32);
        assertEquals(32f, motor.getSpeed());
        motor.targetSpeed.setValue(1000);
        assertEquals(-256f, motor.getSpeed(), "the value box clamps to 256 rpm");
        motor.targetSpeed.setValue(16);
        motor.setNetworkStress(0, 256);
        // A tenth of the full-load 86 FE is 8.6, which cost reports as 9.
        assertEquals(9, motor.cost(), "a light load draws at the 0.1 floor");
        motor.setNetworkStress(512, 256);
        assertEquals(86, motor.cost());

        // Once this block sits on the motor's west side, the next tick stops it, and both speed
        // and consumed fall to 0.
        place(level(), pos.m_121945_(Direction.WEST), Blocks.f_50330_);
        tick(1);
        assertFalse(motor.isRunning());
        assertEquals(0f, motor.getSpeed());
        assertEquals(0, motor.getConsumed());
    }
}
