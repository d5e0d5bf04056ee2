package fr.talveno.deltatech.client.os;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

import fr.talveno.deltatech.ModTest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;

import standin.Host;

/** The player's side of a DeltaOS session: blocks by id, energy from a cable, keys, chars and clicks on the client. */
public abstract class OsTest extends ModTest {
    /** The computer of the current test, placed facing north in a fresh area with the player beside it. */
    protected BlockPos pc;
    protected ServerPlayer player;

    /** Places a computer holding fe, right-clicks it and lets the 50-tick boot run; returns the desktop. */
    protected OsScreen boot(int fe) {
        pc = area();
        level().m_7731_(pc, block("computer").m_49966_(), 3);
        charge(level().m_7702_(pc), fe);
        player = player(level(), pc.m_121945_(Direction.NORTH));
        use(player, pc, Direction.NORTH, ItemStack.f_41583_);
        tick(51);
        return screen();
    }

    private HttpServer http;

    /** Serves body at path from a local HTTP server of this test (other paths answer 404); returns its URL. */
    protected String serve(String path, byte[] body) {
        try {
            if (http == null) {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                http.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** Opens the start menu with its taskbar button and clicks the app on the given row. */
    protected static void startApp(int row) {
        click(10, 230);
        click(50, 2 + 39 + 13 * row + 6);
    }

    @AfterEach
    void closeScreen() {
        if (http != null) http.stop(0);
        if (mc().f_91080_ instanceof OsScreen) mc().m_91152_(null);
        net.minecraft.client.gui.screens.Screen.setModifierKeys(false, false, false);
    }

    public static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("deltatech", id));
    }

    /** Pushes fe into the block entity as a cable would, through its energy capability. */
    public static void charge(BlockEntity be, int fe) {
        var storage = be.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        for (int left = fe; left > 0; ) {
            int in = storage.receiveEnergy(left, false);
            if (in <= 0) throw new IllegalStateException("energy refused with " + left + " FE left");
            left -= in;
        }
    }

    /** A powered router at pos. */
    public static void router(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, block("wifi_router").m_49966_(), 3);
        charge(level.m_7702_(pos), 40_000);
    }

    public static Minecraft mc() {
        return Host.client();
    }

    public static OsScreen screen() {
        return mc().f_91080_ instanceof OsScreen s ? s : null;
    }

    /** Ticks until the condition holds (network answers arrive on other threads), failing after ~8 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Host.tick(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static void click(double x, double y) {
        click(x, y, 0);
    }

    public static void click(double x, double y, int button) {
        mc().clickMouse(x, y, button);
        mc().releaseMouse(x, y, button);
    }

    public static void key(int key) {
        mc().pressKey(key, 0, 0);
    }

    public static void ctrl(int key) {
        net.minecraft.client.gui.screens.Screen.setModifierKeys(false, true, false);
        try {
            key(key);
        } finally {
            net.minecraft.client.gui.screens.Screen.setModifierKeys(false, false, false);
        }
    }

    public static void type(String text) {
        for (char c : text.toCharArray()) mc().typeChar(c, 0);
    }

    /** Types a line and presses Enter. */
    public static void enter(String text) {
        type(text);
        key(257);
    }

    public static OsWindow top() {
        return screen().focused();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The text lines an app keeps (terminal lines or editor console entries). */
    public static List<String> lines(OsApp app) {
        List<?> raw = get(app, app instanceof fr.talveno.deltatech.client.os.apps.TerminalApp ? "lines" : "console");
        return raw.stream().map(l -> l instanceof String[] a ? a[0] : (String) get(l, "text")).toList();
    }
}
