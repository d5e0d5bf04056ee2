package fr.talveno.deltatech.chronal;

import static fr.talveno.deltatech.chronal.ChronalEngineBlockEntity.*;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.client.os.apps.ChronalApp;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.registries.ForgeRegistries;

/** A chronal rift engine as a player sets it up: debug-built, crystal loaded, a computer linked, and its console's packets. */
abstract class Engine extends ModTest {

    static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("deltatech", id));
    }

    /** The energy port that build() sets in the floor's west edge. */
    static BlockPos portOf(BlockPos engine) {
        return engine.m_7918_(-7, 0, 7);
    }

    /**
     * Controller at pos (facing north) with an energy port in the floor, the rest built with the debug tool;
     * formed after one tick.
     */
    static ChronalEngineBlockEntity build(ServerPlayer player, BlockPos pos) {
        place(player.m_9236_(), portOf(pos), block("energy_port"));
        place(player.m_9236_(), pos, block("chronal_rift_engine"));
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", 2);
        player.setPermissionLevel(2);
        use(player, pos, Direction.NORTH, tool);
        player.setPermissionLevel(0);
        tick(1);
        return blockEntity(player.m_9236_(), pos);
    }

    /** The computer of an engine set up by ready(). */
    static BlockPos pcOf(BlockPos engine) {
        return engine.m_7918_(-3, 0, -2);
    }

    /** Built, crystal loaded, computer linked at pcOf(pos), fe fed in: the panel unlocks from 10M FE. */
    static ChronalEngineBlockEntity ready(ServerPlayer player, BlockPos pos, int fe) {
        ChronalEngineBlockEntity engine = build(player, pos);
        loadCrystal(player, engine);
        linkComputer(player, pcOf(pos), engine);
        charge(pos, fe);
        return engine;
    }

    /** Feeds fe into the engine through its energy port, as a cable would. */
    static void charge(BlockPos engine, int fe) {
        IEnergyStorage port = level().m_7702_(portOf(engine)).getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElse(null);
        while (fe > 0) {
            int in = port.receiveEnergy(fe, false);
            if (in <= 0) throw new AssertionError("the port refused " + fe + " FE");
            fe -= in;
        }
    }

    static void loadCrystal(ServerPlayer player, ChronalEngineBlockEntity engine) {
        use(player, engine.cradlePos(), Direction.UP, new ItemStack(ModItems.UNSTABLE_OSCILLATING_CRYSTAL.get()));
    }

    /** A computer at pc with the control module installed and a data cable run to the engine (sneaking clicks). */
    static void linkComputer(ServerPlayer player, BlockPos pc, ChronalEngineBlockEntity engine) {
        place(player.m_9236_(), pc, ModBlocks.COMPUTER.get());
        player.m_20260_(true);
        use(player, pc, Direction.UP, new ItemStack(ChronalRegistry.CONTROL_MODULE.get()));
        ItemStack cable = new ItemStack(ChronalRegistry.DATA_CABLE.get());
        use(player, pc, Direction.UP, cable);
        use(player, engine.m_58899_(), Direction.NORTH, cable);
        player.m_20260_(false);
    }

    record Reply(BlockPos pc, int status, CompoundTag panel) {}

    /** The console's panel request; returns what the client received in answer. */
    static Reply request(BlockPos pc) {
        ChronalApp.receive(null, -1, null);
        ChronalNetwork.CHANNEL.sendToServer(new ChronalNetwork.RequestPacket(pc));
        return reply();
    }

    /** The last state packet the client's chronal console received. */
    static Reply reply() {
        try {
            Field pc = ChronalApp.class.getDeclaredField("lastPc"), status = ChronalApp.class.getDeclaredField("lastStatus"),
                    panel = ChronalApp.class.getDeclaredField("lastPanel");
            for (Field f : new Field[]{pc, status, panel}) f.setAccessible(true);
            return new Reply((BlockPos) pc.get(null), status.getInt(null), (CompoundTag) panel.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A panel control as the computer's chronal console sends it. */
    static void send(BlockPos pc, int action, int value) {
        ChronalNetwork.CHANNEL.sendToServer(new ChronalNetwork.ControlPacket(pc, action, value));
    }

    /** Walks the ignition steps on the console up to the button press. */
    static void ignite(BlockPos pc) {
        CompoundTag panel = request(pc).panel();
        send(pc, A_LEVER, LEVER_DOWN);
        for (int bit = 0; bit < 9; bit++) if ((panel.m_128451_("IgnitionMask") & 1 << bit) != 0) send(pc, A_MODULE, bit);
        for (int bank = 0; bank < 4; bank++) send(pc, A_SLIDER, bank * 1000 + 50);
        send(pc, A_FREQ, panel.m_128451_("TargetFreq") - panel.m_128451_("Freq"));
        while (request(pc).panel().m_128457_("Charge") < 85) {
            send(pc, A_CHARGE, 1);
            tick(1);
        }
        send(pc, A_CHARGE, 0);
        pressButton(pc);
    }

    /** Walks the shutdown steps of a running engine up to the button press. */
    static void shutDown(BlockPos pc) {
        CompoundTag panel = request(pc).panel();
        send(pc, A_ROUTE, ROUTE_BYPASS);
        for (int bank = 0; bank < 4; bank++) send(pc, A_SLIDER, bank * 1000);
        int toggle = panel.m_128451_("Modules") ^ panel.m_128451_("ShutdownMask");
        for (int bit = 0; bit < 9; bit++) if ((toggle & 1 << bit) != 0) send(pc, A_MODULE, bit);
        send(pc, A_LEVER, LEVER_UP);
        pressButton(pc);
    }

    private static void pressButton(BlockPos pc) {
        send(pc, A_COVER, 0);
        send(pc, A_ARM, 0);
        for (int i = 0; i < 3; i++) send(pc, A_GLASS, 0);
        send(pc, A_BUTTON, 0);
    }
}
