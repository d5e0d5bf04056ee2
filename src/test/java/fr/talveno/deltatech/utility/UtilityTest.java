/*
 * Drives the utility machines (the assembly arm, the weather controller and the growth
 * accelerator) after filling each with energy through its energy capability. Each test ticks the
 * world and checks what the machine did and how much energy it spent. Redstone is applied by
 * placing a block next to the machine, and each test checks that the machine stops or fires once
 * under that signal. The weather test saves the level's rain and thunder at the start and restores
 * them at the end, because the level is shared with the other tests.
 */
package fr.talveno.deltatech.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.assembly.AssemblyNetwork;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.assembly.AssemblyTableBlockEntity;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class UtilityTest extends ModTest {

    /** Places the machine and pushes fe into it through its energy capability, as a cable would. */
    private static <T extends UtilityBlockEntity> T machine(BlockPos pos, Block block, int fe) {
        place(level(), pos, block);
        T be = blockEntity(level(), pos);
        IEnergyStorage storage = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        while (fe > 0) fe -= storage.receiveEnergy(fe, false);
        return be;
    }

    private static String lastMessage(ServerPlayer player) {
        return ((Component) player.messages.get(player.messages.size() - 1)).getKey();
    }

    @Test
    void theArmRerunsTheTablesLastRecipeStepByStepAndStopsOnRedstone() {
        BlockPos pos = area();
        ResourceLocation heatSink = new ResourceLocation("deltatech", "assembly_heat_sink");
        place(level(), pos, AssemblyRegistry.TABLE.get());
        AssemblyTableBlockEntity table = blockEntity(level(), pos);
        // The table's top-face item handler is the hopper input: four copper plates in slot 0 and
        // two tin ingots in slot 1.
        IItemHandler hopper = table.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null);
        hopper.insertItem(0, new ItemStack(ModItems.COPPER_PLATE.get(), 4), false);
        hopper.insertItem(1, new ItemStack(ModItems.TIN_INGOT.get(), 2), false);
        ServerPlayer player = player(level(), pos.m_7494_());
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        // Starting and then cancelling the heat sink recipe leaves it as the table's last recipe
        // while the table is idle, which is what the arm reruns.
        AssemblyNetwork.send(pos, AssemblyNetwork.START, 0, heatSink);
        AssemblyNetwork.send(pos, AssemblyNetwork.CANCEL, 0, heatSink);
        player(level(), pos.m_7494_());
        assertFalse(table.active());

        // The arm sits beside the table with 200 000 FE.
        ArmBlockEntity arm = machine(pos.m_7918_(1, 0, 0), UtilityRegistry.ASSEMBLY_ARM.get(), 200_000);
        int ticks = 0;
        while (table.output().getStackInSlot(0).m_41619_() && ticks++ < 200) tick(1);
        assertTrue(ticks > 100 && ticks <= 125, "four idle checks, then two steps of 50 ticks: " + ticks);
        assertEquals(ModItems.HEAT_SINK.get(), table.output().getStackInSlot(0).m_41720_());
        // One full run costs the arm 8 000 FE.
        assertEquals(192_000, arm.energyStored());

        // This block next to the arm powers it; 150 ticks would be enough for another 100-tick
        // run, so an unchanged output count shows it stayed idle.
        place(level(), pos.m_7918_(2, 0, 0), Blocks.f_50330_);
        tick(150);
        assertEquals(1, table.output().getStackInSlot(0).m_41613_(), "a powered arm does not work");
        assertEquals(192_000, arm.energyStored());
        assertFalse(arm.working());
    }

    @Test
    void theWeatherControllerCyclesItsModeAndSpendsEnergyToSetTheWeather() {
        ServerLevel level = level();
        // Saved so the final line can restore the shared level's weather.
        boolean rain = level.m_46471_(), thunder = level.m_46470_();
        BlockPos pos = area();
        WeatherBlockEntity controller = machine(pos, UtilityRegistry.WEATHER_CONTROLLER.get(), 5_000_000);
        ServerPlayer player = player(level, pos.m_7494_());
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        assertEquals(1, controller.mode());
        // With this flag set, use applies the current mode rather than cycling it: mode 1 sets
        // rain without thunder for 2 000 000 FE, leaving 3 000 000, and starts an 80-tick beam.
        player.m_20260_(true);
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        assertTrue(level.m_46471_());
        assertFalse(level.m_46470_());
        assertEquals(3_000_000, controller.energyStored());
        assertEquals(80, controller.beam());

        player.m_20260_(false);
        // With the flag cleared, use cycles the mode again; the storm that the redstone edge then
        // triggers shows which mode was selected.
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        place(level, pos.m_7918_(1, 0, 0), Blocks.f_50330_);
        assertTrue(level.m_46470_(), "a rising redstone edge sets the storm");
        assertEquals(1_000_000, controller.energyStored());
        // Exactly one lightning bolt lands within two blocks of the controller.
        assertEquals(1, level.m_45976_(LightningBolt.class, new AABB(pos).m_82400_(2)).size());
        // A second powering block keeps the signal high without a new rising edge.
        place(level, pos.m_7918_(0, 0, 1), Blocks.f_50330_);
        assertEquals(1_000_000, controller.energyStored(), "a held signal fires once");

        player.m_20260_(true);
        // The 1 000 000 FE left is below the 2 000 000 that was charged for each change, so it
        // refuses with a message.
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        assertEquals("message.deltatech.weather.no_energy", lastMessage(player));
        level.m_8606_(0, 0, rain, thunder);
    }

    @Test
    void theGrowthAcceleratorSpendsEnergyToGrowPlantsUntilPowered() {
        BlockPos pos = area();
        GrowthBlockEntity growth = machine(pos, UtilityRegistry.GROWTH_ACCELERATOR.get(), 50_000);
        // Fills the 9 by 9 square around the accelerator with canes, skipping its own block.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
            if (dx != 0 || dz != 0) place(level(), pos.m_7918_(dx, 0, dz), Blocks.f_50130_);
        }
        tick(10);
        // Ten ticks cost 400 FE, 40 FE per tick; after 40 ticks that makes 1 600, hence 48 400
        // later.
        assertEquals(49_600, growth.energyStored());
        tick(30);
        int grown = ages(pos);
        assertTrue(grown > 0, "random ticks age the canes around it");

        // Powers the accelerator from below.
        place(level(), pos.m_7495_(), Blocks.f_50330_);
        tick(40);
        assertEquals(grown, ages(pos));
        assertEquals(48_400, growth.energyStored(), "a powered accelerator draws nothing");
        // This second machine sits beside the block powering the first, so it is powered from the
        // moment it is placed.
        GrowthBlockEntity besidePower = machine(pos.m_7918_(1, -1, 0), UtilityRegistry.GROWTH_ACCELERATOR.get(), 50_000);
        tick(10);
        assertEquals(50_000, besidePower.energyStored(), "one placed beside a signal draws nothing either");
    }

    private static int ages(BlockPos pos) {
        int sum = 0;
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-4, 0, -4), pos.m_7918_(4, 1, 4))) {
            var state = level().m_8055_(p);
            // Sums cane age over the square and the layer above; each cane block that grew on top
            // adds 16, more than the highest age of 15, so new height always raises the total.
            if (state.m_60713_(Blocks.f_50130_)) sum += state.m_61143_(SugarCaneBlock.AGE) + (p.m_123342_() > pos.m_123342_() ? 16 : 0);
        }
        return sum;
    }
}
