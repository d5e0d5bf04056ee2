/*
 * Checks the tick-driven transforms of dropped items: an item entity in its medium counts ticks in
 * its persistent data under KEY, and on the last tick its stack becomes another item. The drop
 * helper builds each scene, then the tests advance time with tick and read the stack and the
 * counter. The counts are 40 ticks for hot steel and 100 for the blend and the stellar alloy
 * ingot; leaving the medium resets the count, and the wrong medium changes nothing.
 */
package fr.talveno.deltatech.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WorldTransformTest extends ModTest {
    /**
     * Tick counter key in the entity's persistent data; it is removed once the item transforms or
     * leaves its medium.
     */
    private static final String KEY = "deltatech_transform";

    /** A still item entity of count items resting at the bottom of a two-block pool of medium on an iron floor. */
    private static ItemEntity drop(ServerLevel level, BlockPos floor, Block medium, Item item, int count) {
        place(level, floor, Blocks.f_50543_);
        // A null medium skips the pool, leaving only the floor, which a caller may then replace.
        if (medium != null) {
            place(level, floor.m_7494_(), medium);
            place(level, floor.m_6630_(2), medium);
        }
        // The three zeros are the starting motion, so the entity starts still.
        ItemEntity entity = new ItemEntity(level, floor.m_123341_() + 0.5, floor.m_123342_() + 1.0, floor.m_123343_() + 0.5,
                new ItemStack(item, count), 0, 0, 0);
        level.m_7967_(entity);
        return entity;
    }

    @Test
    void hotIngotsQuenchInWaterBlendForgesInLavaAndAWaterCellFreezesOnBlueIce() {
        ServerLevel level = level();
        BlockPos pos = area();
        ItemEntity ingots = drop(level, pos, Blocks.f_49990_, ModItems.HOT_STEEL_INGOT.get(), 3);
        ItemEntity blend = drop(level, pos.m_7918_(3, 0, 0), Blocks.f_49991_, ModItems.DELTA_ALLOY_BLEND.get(), 2);
        ItemEntity cell = drop(level, pos.m_7918_(6, 0, 0), null, ModItems.WATER_CELL.get(), 1);
        // Replaces the floor that drop has just placed under the cell.
        place(level, pos.m_7918_(6, 0, 0), Blocks.f_50568_);
        tick(39);
        assertEquals(ModItems.HOT_STEEL_INGOT.get(), ingots.m_32055_().m_41720_());
        assertEquals(39, ingots.getPersistentData().m_128451_(KEY));
        // The 40th tick changes all three ingots and clears the counter; comparing toString checks
        // item and count together.
        tick(1);
        assertEquals(new ItemStack(ModItems.STEEL_INGOT.get(), 3).toString(), ingots.m_32055_().toString());
        assertFalse(ingots.getPersistentData().m_128441_(KEY));
        // The blend has been counting since the start, so it is at 99 ticks here and changes on
        // the 100th; the cell has changed by then, on a tick not checked.
        tick(59);
        assertEquals(ModItems.DELTA_ALLOY_BLEND.get(), blend.m_32055_().m_41720_());
        tick(1);
        assertEquals(ModItems.HOT_DELTA_ALLOY_INGOT.get(), blend.m_32055_().m_41720_());
        assertEquals(2, blend.m_32055_().m_41613_());
        assertEquals(ModItems.COOLANT_CELL.get(), cell.m_32055_().m_41720_());
    }

    @Test
    void aLongQuenchEndsInAPoolOneBlockDeepWhereTheIngotFloats() {
        ServerLevel level = level();
        BlockPos pos = area();
        ItemEntity ingot = drop(level, pos, Blocks.f_49990_, ModItems.HOT_STELLAR_ALLOY_INGOT.get(), 1);
        // Removing the upper medium block leaves a pool one block deep, in which the ingot floats.
        place(level, pos.m_6630_(2), Blocks.f_50016_);
        tick(99);
        assertEquals(99, ingot.getPersistentData().m_128451_(KEY), "the floating ingot never left the water");
        // The stellar alloy ingot needs 100 ticks, where hot steel needs 40.
        tick(1);
        assertEquals(ModItems.STELLAR_ALLOY_INGOT.get(), ingot.m_32055_().m_41720_());
    }

    @Test
    void leavingTheMediumResetsTheChargeAndTheWrongMediumDoesNothing() {
        ServerLevel level = level();
        BlockPos pos = area();
        ItemEntity ingot = drop(level, pos, Blocks.f_49990_, ModItems.HOT_STEEL_INGOT.get(), 1);
        ItemEntity blend = drop(level, pos.m_7918_(3, 0, 0), Blocks.f_49990_, ModItems.DELTA_ALLOY_BLEND.get(), 1);
        place(level, pos.m_7918_(0, 0, 3), Blocks.f_50543_);
        tick(30);
        ingot.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 3.5);
        // One tick out of the medium after 30 counted clears the counter rather than pausing it.
        tick(1);
        assertFalse(ingot.getPersistentData().m_128441_(KEY), "out of the water the charge is gone");
        ingot.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
        // Back in the medium, the 30 earlier ticks are lost and a full 40 are needed again.
        tick(39);
        assertEquals(ModItems.HOT_STEEL_INGOT.get(), ingot.m_32055_().m_41720_(), "counting starts again");
        tick(1);
        assertEquals(ModItems.STEEL_INGOT.get(), ingot.m_32055_().m_41720_());
        // After 70 ticks in the medium that quenches steel, the blend is unchanged.
        assertTrue(blend.m_6084_());
        assertEquals(ModItems.DELTA_ALLOY_BLEND.get(), blend.m_32055_().m_41720_(), "a blend does not quench");
    }
}
