/*
 * Exercises the computer block end to end. OsTest helpers such as boot place a computer at pc,
 * charge it and use it as player, which opens an OsScreen whose state mirrors the server's
 * ComputerBlockEntity and its ComputerStorage drive. The tests cover the 400 FE start threshold
 * and the per-tick drain, per-side redstone driven by terminal commands, and router signal by
 * distance. They also cover client file edits reaching the server drive and surviving a save and
 * reload, and settings flowing back into the block's appearance. A last test checks VirtualFs
 * path, quota and move rules without any level.
 */
package fr.talveno.deltatech.computer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.os.OsScreen;
import fr.talveno.deltatech.client.os.OsTest;
import fr.talveno.deltatech.client.os.apps.TerminalApp;
import fr.talveno.deltatech.menu.DeltaMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ComputerTest extends OsTest {

    @Test
    void usingAPoweredComputerTurnsItOnAndOpensItsDrive() {
        OsScreen os = boot(100_000);
        ComputerBlockEntity be = blockEntity(level(), pc);
        assertTrue(be.isOn());
        assertNotNull(os, "OsScreen opened on the client");
        assertEquals(be.id(), os.state().id);
        assertEquals(pc, os.state().pos);
        assertEquals(List.of("Apps", "Desktop", "Documents", "Pictures"), os.state().fs.list("/"));
        // The default drive holds 8 entries spread over the four top folders.
        assertEquals(8, os.state().fs.list("/Apps").size() + os.state().fs.list("/Desktop").size()
                + os.state().fs.list("/Documents").size() + os.state().fs.list("/Pictures").size());
        assertEquals(0xD8DCE2, be.appearance().m_128451_("Case"));
        assertEquals(0x40FF80, be.appearance().m_128451_("Led"));
        assertTrue(be.appearance().m_128471_("InUse"));
        // The saved counter's Next value sits one past the id just handed to this computer.
        assertEquals(be.id() + 1, ComputerStorage.Counter.get(level().m_7654_()).m_7176_(new CompoundTag()).m_128451_("Next"));
        // Right after boot, the client's file tree equals the files stored on the server for this
        // id.
        assertEquals(os.state().fs.tag(), ComputerStorage.get(level().m_7654_(), be.id()).files());
        // Status goes out every 10 game ticks, so the screen shows the stored energy of that last push.
        int percent = os.state().energy;
        assertTrue(percent == 98 || percent == 99, "100000 FE less 20 FE a tick, as a percentage: " + percent);
    }

    @Test
    void withoutFourHundredFeTheComputerRefusesToStart() {
        pc = area();
        place(level(), pc, block("computer"));
        // 399 FE is one below the 400 FE needed to start.
        charge(level().m_7702_(pc), 399);
        player = player(level(), pc.m_121945_(Direction.NORTH));
        use(player, pc, Direction.NORTH, ItemStack.f_41583_);
        ComputerBlockEntity be = blockEntity(level(), pc);
        assertFalse(be.isOn());
        // An id of 0 means no drive was allocated.
        assertEquals(0, be.id(), "no drive is allocated");
        assertNull(screen());
        // The refusal reaches the player as a chat message carrying this translation key.
        assertEquals("message.deltatech.computer.no_power", ((MutableComponent) player.messages.get(0)).getKey());
    }

    @Test
    void runningOutOfEnergyTurnsTheComputerOffAndTheOsSaysSo() {
        pc = area();
        place(level(), pc, block("computer"));
        // Exactly 400 FE, the smallest charge that still starts the computer.
        charge(level().m_7702_(pc), 400);
        player = player(level(), pc.m_121945_(Direction.NORTH));
        use(player, pc, Direction.NORTH, ItemStack.f_41583_);
        ComputerBlockEntity be = blockEntity(level(), pc);
        OsScreen os = screen();
        tick(20);
        assertTrue(be.isOn(), "20 ticks of 20 FE use up the 400 FE");
        // The buffer is empty after 20 ticks, yet the computer only shuts down on the 21st tick,
        // when the draw can no longer be met.
        tick(1);
        assertFalse(be.isOn());
        assertFalse(os.state().on);
        List<?> toasts = get(os, "toasts");
        assertEquals("The computer ran out of energy", get(toasts.get(toasts.size() - 1), "message"));
        // Counting the shutdown tick, 1 + 28 ticks keep the screen open and the next tick closes
        // it.
        tick(28);
        assertTrue(screen() == os);
        tick(1);
        assertNull(screen(), "the countdown of 30 starts on the tick the status arrives");
        // Closing the screen also clears InUse in the appearance tag.
        assertFalse(be.appearance().m_128471_("InUse"));
    }

    @Test
    void redstoneInputsAreReadAndOutputsSetPerSide() {
        OsScreen os = boot(100_000);
        ComputerBlockEntity be = blockEntity(level(), pc);
        // The block sits at the front of a north-facing computer. The ten ticks that follow let a
        // status push carry the input.
        place(level(), pc.m_121945_(Direction.NORTH), Blocks.f_50330_);
        tick(10);
        os.openBuiltin("terminal");
        enter("redstone front");
        // A requested level of 20 is clamped to the redstone maximum of 15.
        enter("redstone top 20");
        enter("redstone left 4");
        List<String> out = lines(top().app);
        assertTrue(out.contains("in: 15  out: 0"), out.toString());
        assertEquals(15, be.redstoneOut(Direction.UP));
        assertEquals(15, level().m_277185_(pc, Direction.DOWN), "a block above sees the top output");
        // Outputs are per side: the bottom side stays at 0 while the top side is lit.
        assertEquals(0, level().m_277185_(pc, Direction.UP));
        assertEquals(4, be.redstoneOut(Direction.EAST), "left of a north-facing computer is east");
        // A negative level is clamped up to 0.
        be.setRedstone(Direction.EAST.ordinal(), -3);
        assertEquals(0, be.redstoneOut(Direction.EAST));
        be.setPower(false);
        assertEquals(0, be.redstoneOut(Direction.UP), "power off clears the outputs");
        // The terminal still runs the command, but the server applies no redstone change while the
        // computer is off.
        enter("redstone top 9");
        assertEquals(0, be.redstoneOut(Direction.UP), "an off computer ignores redstone actions");
    }

    @Test
    void aPoweredRouterGivesSignalByDistanceAndCountsItsClients() {
        BlockPos origin = area();
        router(level(), origin);
        // The offsets straddle the router's reach: 48 still gets signal 1 and 49 gets 0.
        int[] offsets = {11, 30, 48, 49};
        for (int dx : offsets) place(level(), origin.m_7918_(dx, 0, 0), block("computer"));
        // This second router is never charged, so the computer beside it gets no signal.
        BlockPos unpowered = origin.m_7918_(0, 0, 400);
        place(level(), unpowered, block("wifi_router"));
        place(level(), unpowered.m_7918_(5, 0, 0), block("computer"));
        pc = origin.m_7918_(11, 0, 0);
        // Only pc is charged and started. The expected signals still apply to all four computers,
        // so signal depends on distance and not on whether a computer is on.
        charge(level().m_7702_(pc), 10_000);
        player = player(level(), pc.m_121945_(Direction.NORTH));
        use(player, pc, Direction.NORTH, ItemStack.f_41583_);
        tick(40);
        int[] expected = {4, 2, 1, 0};
        for (int i = 0; i < offsets.length; i++) {
            ComputerBlockEntity be = blockEntity(level(), origin.m_7918_(offsets[i], 0, 0));
            assertEquals(expected[i], be.signal(), "signal at +" + offsets[i]);
        }
        assertEquals(0, ((ComputerBlockEntity) blockEntity(level(), unpowered.m_7918_(5, 0, 0))).signal());
        assertEquals(4, screen().state().signal);
        // Using the router opens its menu on the client. The tick lets the synced values arrive
        // before they are read.
        use(player, origin, Direction.UP, ItemStack.f_41583_);
        DeltaMenu menu = (DeltaMenu) mc().f_91074_.f_36096_;
        tick(1);
        assertEquals(1, menu.extra(0));
        assertEquals(1, menu.extra(1), "the one powered computer in range");
        // 48 matches the farthest offset that still received a signal.
        assertEquals(48, menu.extra(2));
    }

    @Test
    void fileChangesMadeInTheOsReachTheServerDriveAndSurviveAReload() {
        OsScreen os = boot(100_000);
        ComputerStorage storage = ComputerStorage.get(level().m_7654_(), os.state().id);
        os.openBuiltin("terminal");
        // Usage is read from the server's copy of the drive, not the screen's.
        int before = storage.fs().usage();
        enter("echo hi > /Documents/a.txt");
        assertEquals(before + 72, storage.fs().usage(), "entry 32+5, file 32+3");
        for (String c : List.of("echo yo >> /Documents/a.txt", "mkdir /Documents/x", "cp /Documents/a.txt /Documents/x",
                "mv /Documents/a.txt /Documents/b.txt", "rm /Desktop/YouTube.url")) enter(c);
        os.state().write("/Documents/big.txt", "0123456789".repeat(2000));
        // Round-trips the drive through its saved tag and load, so every check below reads
        // reloaded data.
        VirtualFs reloaded = ComputerStorage.load(storage.m_7176_(new CompoundTag())).fs();
        // Both copies carry the appended line: cp placed a.txt inside the folder under its own
        // name, and mv renamed the original.
        assertEquals("hi\nyo\n", reloaded.read("/Documents/x/a.txt"));
        assertEquals("hi\nyo\n", reloaded.read("/Documents/b.txt"));
        assertFalse(reloaded.exists("/Documents/a.txt"));
        assertFalse(reloaded.exists("/Desktop/YouTube.url"));
        assertEquals(20_000, reloaded.fileSize("/Documents/big.txt"), "sent as one write and two appends");
        // The edit below still lands in the screen's local file tree, but the server drive rejects
        // it.
        player(level(), pc.m_7918_(11, 0, 0));
        enter("echo far > /far.txt");
        assertTrue(os.state().fs.exists("/far.txt"));
        assertFalse(storage.fs().exists("/far.txt"), "a player 11 blocks away changes nothing");
    }

    @Test
    void settingsReachTheServerAndColourTheCase() {
        OsScreen os = boot(100_000);
        ComputerBlockEntity be = blockEntity(level(), pc);
        // Settings change on the client first. The 40 ticks give the periodic push time to reach
        // the server.
        os.state().settings.set("caseColor", 0xFF0000);
        os.state().settings.set("taskbarTop", true);
        tick(40);
        assertEquals(0xFF0000, be.appearance().m_128451_("Case"));
        assertTrue(be.appearance().m_128471_("Top"));
        assertEquals(0xFF0000, ComputerStorage.get(level().m_7654_(), be.id()).settings().m_128451_("caseColor"));
        // The client block colour handler tints index 0 with the case colour from the appearance.
        assertEquals(0xFF0000, mc().getBlockColors().getColor(mc().f_91073_.m_8055_(pc), mc().f_91073_, pc, 0));
        os.state().settings.set("ledColor", 0x123456);
        // Closing the screen sends the pending LED colour at once, without waiting for the
        // periodic push, and releases InUse.
        mc().m_91152_(null);
        assertEquals(0x123456, be.appearance().m_128451_("Led"), "closing the screen flushes the settings");
        assertFalse(be.appearance().m_128471_("InUse"));
    }

    @Test
    void virtualFsPathsQuotaAndMoves() {
        // normalize resolves "." and ".." against the base path, and ".." at the root stays at the
        // root. An empty relative path returns the base unchanged.
        assertEquals("/a/c/d", VirtualFs.normalize("/a/b", "../c/./d"));
        assertEquals("/x", VirtualFs.normalize("/", "/../x"));
        assertEquals("/a/b", VirtualFs.normalize("/a/b", ""));
        assertEquals("/", VirtualFs.parent("/a"));
        // The root has an empty name.
        assertEquals("", VirtualFs.name("/"));
        VirtualFs fs = VirtualFs.createDefault();
        assertEquals("9.3 KB", fr.talveno.deltatech.client.os.Ui.size(fs.usage()));
        int used = fs.usage();
        assertTrue(fs.write("/Documents/a.txt", "hi", false));
        // 71 = 32 + 5 for the entry named a.txt plus 32 + 2 for the two-byte content. The
        // terminal's echo cost 72 because it adds a newline.
        assertEquals(used + 71, fs.usage());
        assertFalse(fs.write("/Documents", "x", false), "a folder is not a file");
        assertFalse(fs.write("/Documents/" + "n".repeat(65), "x", false), "names stop at 64 characters");
        assertFalse(fs.mkdir("/Documents/a.txt/sub"), "no folder through a file");
        // The default files already use about 9.3 KB, so MAX_BYTES more exceeds the quota, and the
        // whole write is refused, including its parent folder.
        assertFalse(fs.write("/Q/huge.txt", "x".repeat(VirtualFs.MAX_BYTES), false));
        assertFalse(fs.exists("/Q"), "a refused write creates no folders");
        assertTrue(fs.mkdir("/a/x"));
        assertFalse(fs.move("/a", "/a/x/y"), "a folder cannot move into itself");
        assertFalse(fs.move("/a", "/Documents"), "the target must not exist");
        assertTrue(fs.move("/a", "/ab"));
        assertTrue(fs.isDir("/ab/x"));
        assertFalse(fs.delete("/"));
        // uniqueName returns the bare name while it is free, then adds a " (2)" suffix once it is
        // taken.
        assertEquals("Note.txt", fs.uniqueName("/Desktop", "Note", ".txt"));
        fs.write("/Desktop/Note.txt", "", false);
        assertEquals("Note (2).txt", fs.uniqueName("/Desktop", "Note", ".txt"));
        // Fills the drive to within 200 bytes of the quota, less the new file's own entry. A
        // second big.txt then cannot fit, but a copy of the small a.txt still does.
        fs.write("/big.txt", "x".repeat(VirtualFs.MAX_BYTES - fs.usage() - 200), false);
        assertFalse(fs.copy("/big.txt", "/big2.txt"), "a copy is charged against the quota");
        assertTrue(fs.copy("/Documents/a.txt", "/ab/a.txt"));
        // Folders are listed before files, so x comes ahead of a.txt.
        assertEquals(List.of("x", "a.txt"), fs.list("/ab"), "folders first");
    }
}
