/*
 * Exercises the assembly table end to end: placing and opening it, shift-click moves in its menu,
 * the client screen driving a session through real mouse clicks, server handling of start and step
 * packets, automated starts, breaking, saving and loading, and the item handler that pipes see.
 * The table has 18 storage slots and one output slot, numbered 0 to 17 and 18 in the menu and that
 * handler. A session moves a recipe's parts out of storage into a display list when it starts,
 * hands them back on cancel, and puts the result in the output after its last step. Screen clicks
 * go through the client, and their effects are checked on the server block entity after ticks and
 * rendered frames.
 */
package fr.talveno.deltatech.assembly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;
import java.util.List;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.assembly.client.AssemblyScreen;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

import standin.Host;

class AssemblyTableTest extends ModTest {
    /**
     * Recipe ids used by several tests; the motor's first two steps are wire then screw, and the
     * circuit's first is solder.
     */
    static final ResourceLocation MOTOR = new ResourceLocation("deltatech", "assembly_electric_motor");
    static final ResourceLocation CIRCUIT = new ResourceLocation("deltatech", "assembly_basic_circuit");

    /** A table at pos, opened by the player's right click; returns the server block entity. */
    static AssemblyTableBlockEntity openTable(ServerPlayer player, BlockPos pos) {
        place(level(), pos, AssemblyRegistry.TABLE.get());
        // Right click on the top face with an empty hand.
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        return blockEntity(level(), pos);
    }

    /**
     * The library comparison of both stacks, plus a match on count.
     */
    static boolean same(ItemStack a, ItemStack b) {
        return ItemStack.m_150942_(a, b) && a.m_41613_() == b.m_41613_();
    }

    /**
     * Renders n client frames, so the screen updates between the simulated clicks.
     */
    static void frames(int n) {
        for (int i = 0; i < n; i++) Minecraft.m_91087_().render(0f);
    }

    @Test
    void usingTheTableOpensItsMenuAndScreenAndItemsMoveByTheMenuRules() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos.m_7494_());
        AssemblyTableBlockEntity table = openTable(player, pos);
        AssemblyMenu menu = assertInstanceOf(AssemblyMenu.class, player.f_36096_);
        assertSame(table, menu.table);
        AssemblyScreen screen = assertInstanceOf(AssemblyScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(pos, screen.m_6262_().table.m_58899_());
        assertNotSame(table, screen.m_6262_().table, "the client menu finds the client's copy of the table");
        // 19 table slots (18 storage, 1 output) plus the player's 36 inventory slots.
        assertEquals(19 + 36, menu.f_38839_.size());

        table.storage().setStackInSlot(0, new ItemStack(Items.f_42416_, 10));
        // Shift-clicking storage slot 0 moves all 10 iron to the player.
        assertEquals(10, menu.m_7648_(player, 0).m_41613_());
        assertEquals(Items.f_42416_, player.m_150109_().m_8020_(8).m_41720_(), "table to player fills from the last slot");
        assertEquals(10, player.m_150109_().m_8020_(8).m_41613_());
        assertTrue(table.storage().getStackInSlot(0).m_41619_());

        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42415_, 5));
        // Inventory slot 9 is shift-clicked through menu slot 19, just past the table's 19 slots.
        menu.m_7648_(player, 19);
        assertEquals(5, table.storage().getStackInSlot(0).m_41613_(), "player to storage");
        assertTrue(table.output().getStackInSlot(0).m_41619_());
        assertFalse(menu.f_38839_.get(18).m_5857_(new ItemStack(Items.f_42415_)), "the output takes nothing");
        // Two iron in the output, then shift-clicked out.
        table.output().setStackInSlot(0, new ItemStack(Items.f_42416_, 2));
        menu.m_7648_(player, 18);
        assertTrue(table.output().getStackInSlot(0).m_41619_(), "the output empties into the player");
    }

    @Test
    void theScreenStartsPlaysAStepByItsGameAndCancels() throws InterruptedException {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos.m_7494_());
        AssemblyTableBlockEntity table = openTable(player, pos);
        Minecraft mc = Minecraft.m_91087_();
        // Origin of a 320x238 panel centred in the window.
        int left = (mc.m_91268_().m_85445_() - 320) / 2, top = (mc.m_91268_().m_85446_() - 238) / 2;
        // The list as the screen sorts it: by result name.
        List<AssemblyRecipe> sorted = mc.f_91073_.m_7465_().m_44013_(AssemblyRegistry.TYPE.get()).stream()
                .sorted(Comparator.comparing(r -> r.result().m_41786_().getString())).toList();
        // Cell index of the motor recipe; the grid is 3 cells wide with 18-pixel cells starting at
        // (254, 16) in the panel, and +8 hits a cell's middle, so cell 4 is clicked at (254 + 18 +
        // 8, 16 + 18 + 8).
        int cell = sorted.indexOf(sorted.stream().filter(r -> r.m_6423_().equals(MOTOR)).findFirst().orElseThrow());
        frames(1);
        mc.clickMouse(left + 254 + cell % 3 * 18 + 8, top + 16 + cell / 3 * 18 + 8, 0);
        frames(5);
        // The point 90 and 105 into the board area, which itself starts at (68, 16) in the panel,
        // is what starts a session.
        mc.clickMouse(left + 68 + 90, top + 16 + 105, 0);
        mc.releaseMouse(left + 68 + 90, top + 16 + 105, 0);
        assertFalse(table.active(), "start is refused while the parts are missing");

        // Motor parts: one copper coil, two steel plates and two copper wires.
        ItemStack[] parts = {new ItemStack(ModItems.COPPER_COIL.get()), new ItemStack(ModItems.STEEL_PLATE.get(), 2),
                new ItemStack(ModItems.COPPER_WIRE.get(), 2)};
        // Each part goes into inventory slot 9 + i and is shift-clicked through menu slot 19 + i
        // into storage slot i.
        for (int i = 0; i < parts.length; i++) {
            player.m_150109_().m_6836_(9 + i, parts[i].m_41777_());
            player.f_36096_.m_7648_(player, 19 + i);
        }
        // The tick and frames come before the retry, so the second click is handled after the
        // parts have moved.
        tick(1);
        frames(5);
        mc.clickMouse(left + 68 + 90, top + 16 + 105, 0);
        mc.releaseMouse(left + 68 + 90, top + 16 + 105, 0);
        assertTrue(table.active());
        assertEquals(MOTOR, table.recipeId());
        assertEquals(0, table.step());
        // One display stack per part, three in all.
        assertEquals(3, table.display().size());
        for (int i = 0; i < 3; i++) assertTrue(table.storage().getStackInSlot(i).m_41619_(), "parts leave storage at start");

        // Step 0 is the wire game: drag the coil's pin onto the wire's pin.
        tick(1);
        frames(1);
        // The pin row is 59 + 8 below the board top; the press 27 left of the board's middle grabs
        // the left pin, and the drag ends 22 right of the middle on the other pin.
        int cy = top + 16 + 59 + 8;
        mc.clickMouse(left + 68 + 90 - 36 + 9, cy, 0);
        mc.dragMouse(left + 68 + 90 + 36 - 14, cy, 0);
        mc.releaseMouse(left + 68 + 90 + 36 - 14, cy, 0);
        // The server only sees the finish once the client reports it, so this polls with 15 ms
        // sleeps and a frame each, up to 100 times, until the step moves on.
        for (int i = 0; i < 100 && table.step() == 0; i++) {
            Thread.sleep(15);
            frames(1);
        }
        assertEquals(1, table.step(), "the finished game completes step 0 on the server");
        assertEquals(AssemblyApi.SCREW, table.currentTechnique());

        tick(1);
        frames(1);
        // A click 7 in from the board's top right corner cancels the session.
        mc.clickMouse(left + 68 + 180 - 7, top + 16 + 6, 0);
        assertFalse(table.active());
        // Each part returns to storage slots 0 to 2 with its count unchanged.
        for (int i = 0; i < 3; i++) assertTrue(same(parts[i], table.storage().getStackInSlot(i)), "cancel refunds " + parts[i]);
        assertEquals(MOTOR, table.lastRecipe());
    }

    @Test
    void stepsCompleteInOrderIntoTheOutputAndRefusalsSayWhy() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos.m_7494_());
        AssemblyTableBlockEntity table = openTable(player, pos);
        // A start for the circuit at this table, with empty storage, is refused with the missing
        // message.
        AssemblyNetwork.send(pos, AssemblyNetwork.START, 0, CIRCUIT);
        assertFalse(table.active());
        assertEquals("message.deltatech.assembly.missing", ((Component) player.messages.get(0)).getKey());

        // The parts are present, but the output already holds 63 circuits and the recipe yields
        // two, so 65 would overflow; the start is refused and storage stays untouched.
        table.storage().setStackInSlot(3, new ItemStack(ModItems.ETCHED_WAFER.get(), 2));
        table.storage().setStackInSlot(5, new ItemStack(ModItems.GOLD_WIRE.get()));
        table.output().setStackInSlot(0, new ItemStack(ModItems.BASIC_CIRCUIT.get(), 63));
        AssemblyNetwork.send(pos, AssemblyNetwork.START, 0, CIRCUIT);
        assertFalse(table.active());
        assertEquals("message.deltatech.assembly.output_full", ((Component) player.messages.get(1)).getKey());
        assertEquals(2, table.storage().getStackInSlot(3).m_41613_());

        // 62 + 2 = 64 now fits.
        table.output().setStackInSlot(0, new ItemStack(ModItems.BASIC_CIRCUIT.get(), 62));
        AssemblyNetwork.send(pos.m_7494_(), AssemblyNetwork.START, 0, CIRCUIT);
        assertFalse(table.active(), "a packet about another position does nothing");
        AssemblyNetwork.send(pos, AssemblyNetwork.START, 0, new ResourceLocation("deltatech", "no_such_recipe"));
        assertFalse(table.active());
        assertEquals(2, player.messages.size(), "an unknown recipe is refused silently");
        // The start takes one of the two wafers and the single gold wire.
        AssemblyNetwork.send(pos, AssemblyNetwork.START, 0, CIRCUIT);
        assertTrue(table.active());
        assertEquals(1, table.storage().getStackInSlot(3).m_41613_());
        assertTrue(table.storage().getStackInSlot(5).m_41619_());
        assertFalse(table.startAutomated(CIRCUIT), "a running session is not restarted");
        // Step 1 sent before step 0.
        AssemblyNetwork.send(pos, AssemblyNetwork.STEP, 1, CIRCUIT);
        assertEquals(0, table.step(), "a step out of order is ignored");
        // The circuit has three steps, sent as 0, 1 and 2; after the last one the session ends.
        for (int step = 0; step < 3; step++) {
            assertTrue(table.active());
            AssemblyNetwork.send(pos, AssemblyNetwork.STEP, step, CIRCUIT);
        }
        assertFalse(table.active());
        assertEquals(64, table.output().getStackInSlot(0).m_41613_(), "the result x2 stacks onto the output");
        assertTrue(table.display().isEmpty());
        assertEquals(CIRCUIT, table.lastRecipe());
    }

    @Test
    void automatedStartIsSilentAndBreakingDropsEverything() {
        BlockPos pos = area();
        ServerPlayer player = player(level(), pos.m_7494_());
        place(level(), pos, AssemblyRegistry.TABLE.get());
        AssemblyTableBlockEntity table = blockEntity(level(), pos);
        // Empty storage: the automated start fails and, unlike a start from a player, sends no
        // message.
        assertFalse(table.startAutomated(CIRCUIT));
        assertTrue(player.messages.isEmpty());
        table.storage().setStackInSlot(0, new ItemStack(ModItems.ETCHED_WAFER.get()));
        table.storage().setStackInSlot(1, new ItemStack(ModItems.GOLD_WIRE.get()));
        // The iron is not a circuit part, so it stays in storage.
        table.storage().setStackInSlot(2, new ItemStack(Items.f_42416_, 3));
        assertTrue(table.startAutomated(CIRCUIT));
        assertTrue(table.automated());
        assertEquals(AssemblyApi.SOLDER, table.currentTechnique());
        table.output().setStackInSlot(0, new ItemStack(Items.f_42415_));

        // Breaking with drops spills storage, output and the session's display parts; the table's
        // own item is filtered out below.
        level().m_46961_(pos, true);
        List<ItemEntity> all = level().m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1));
        List<ItemEntity> drops = all.stream().filter(e -> !e.m_32055_().m_150930_(AssemblyRegistry.TABLE_ITEM.get())).toList();
        assertEquals(4, drops.size(), "storage iron, output diamond and the two session parts");
        assertEquals(3, drops.stream().filter(e -> e.m_32055_().m_150930_(Items.f_42416_)).findFirst().orElseThrow().m_32055_().m_41613_());
        assertTrue(drops.stream().anyMatch(e -> e.m_32055_().m_150930_(ModItems.GOLD_WIRE.get())));
        // The drops are removed so later tests that use the same level do not find them.
        all.forEach(e -> e.m_146870_());
    }

    @Test
    void theSessionSurvivesSaveAndLoadAndTheClientTagLeavesStorageAlone() {
        BlockPos pos = area();
        place(level(), pos, AssemblyRegistry.TABLE.get());
        AssemblyTableBlockEntity table = blockEntity(level(), pos);
        table.storage().setStackInSlot(0, new ItemStack(ModItems.ETCHED_WAFER.get()));
        table.storage().setStackInSlot(1, new ItemStack(ModItems.GOLD_WIRE.get()));
        assertTrue(table.startAutomated(CIRCUIT));
        // Advances the session to step 1 before its state is saved.
        table.completeStep(0);
        CompoundTag saved = table.m_187482_();

        // A second table three blocks along x receives the saved tag.
        BlockPos other = pos.m_7918_(3, 0, 0);
        place(level(), other, AssemblyRegistry.TABLE.get());
        AssemblyTableBlockEntity loaded = blockEntity(level(), other);
        loaded.m_142466_(saved);
        assertEquals(CIRCUIT, loaded.recipeId());
        assertEquals(1, loaded.step());
        assertTrue(loaded.automated());
        // Two display parts, with the gold wire second.
        assertEquals(2, loaded.display().size());
        assertTrue(same(new ItemStack(ModItems.GOLD_WIRE.get()), loaded.display().get(1)));

        loaded.storage().setStackInSlot(7, new ItemStack(Items.f_42416_));
        // The first table's update tag is applied on top of the loaded state.
        loaded.handleUpdateTag(table.m_5995_());
        assertEquals(1, loaded.storage().getStackInSlot(7).m_41613_(), "the client tag carries no storage");
        // Cancelling the loaded copy returns its display parts to storage slots 0 and 1.
        loaded.cancel();
        assertTrue(same(new ItemStack(ModItems.ETCHED_WAFER.get()), loaded.storage().getStackInSlot(0)),
                "the loaded session refunds the parts it had taken");
        assertEquals(1, loaded.storage().getStackInSlot(1).m_41613_());
    }

    @Test
    void pipesFillTheStorageAndOnlyEmptyTheOutput() {
        BlockPos pos = area();
        place(level(), pos, AssemblyRegistry.TABLE.get());
        AssemblyTableBlockEntity table = blockEntity(level(), pos);
        // The handler seen from below has 19 slots: 0 to 17 for storage and 18 for the output.
        IItemHandler pipe = table.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.DOWN).orElse(null);
        assertEquals(19, pipe.getSlots());
        assertTrue(pipe.insertItem(4, new ItemStack(Items.f_42416_, 7), false).m_41619_());
        assertEquals(7, table.storage().getStackInSlot(4).m_41613_());
        ItemStack diamond = new ItemStack(Items.f_42415_, 3);
        // Inserting into the output is refused, so all 3 diamonds come back.
        assertEquals(3, pipe.insertItem(18, diamond, false).m_41613_());
        assertTrue(table.output().getStackInSlot(0).m_41619_());
        table.output().setStackInSlot(0, diamond.m_41777_());
        // Extracting from slot 18 draws from the output.
        assertEquals(3, pipe.extractItem(18, 64, false).m_41613_());
        assertTrue(table.output().getStackInSlot(0).m_41619_());
    }
}
