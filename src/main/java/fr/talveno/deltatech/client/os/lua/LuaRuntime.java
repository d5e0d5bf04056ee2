/*
 * Hosts one sandboxed LuaJ interpreter per Delta OS app: it builds a restricted Globals, installs
 * an instruction-count hook, and publishes gfx, app, fs, sys, sound, http and redstone tables that
 * forward to the OsScreen, its OsState and the Host window. Every entry into Lua (run, eval, call,
 * draw and queued callbacks) goes through guarded, which arms the shared wall-clock deadline the
 * hook checks and marks the VM dead on any error or overrun. HTTP completions arrive on client
 * threads and are queued in pending, so their Lua callbacks run only when tick drains that queue.
 * gfx drawing works only while draw has set the graphics surface.
 */
package fr.talveno.deltatech.client.os.lua;

import fr.talveno.deltatech.client.os.OsScreen;
import fr.talveno.deltatech.client.os.OsState;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.computer.VirtualFs;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.DebugLib;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseMathLib;

/**
 * Sandboxed Lua interpreter for Delta OS apps (pure Java, via LuaJ).
 *
 * Scripts only load code through the virtual filesystem, the debug library is
 * removed once its hook is installed, and an instruction-count hook plus a wall
 * clock budget abort rogue loops; the VM is killed on the first error.
 */
public class LuaRuntime {

    /**
     * Window-side callbacks that the app, sys and print APIs forward to; the runtime never manages
     * the window itself.
     */
    public interface Host {
        void print(String line);

        void setTitle(String title);

        void setSize(int w, int h);

        void close();
    }

    /** Thrown from the instruction hook when a script overruns its budget. */
    public static final class Timeout extends Error {
        public Timeout() {
            super("script took too long (infinite loop?)");
        }
    }

    /**
     * One client shared by every runtime: 8 second connect timeout, and redirects followed under
     * the NORMAL policy.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * The hook fires once every this many VM instructions, so the deadline is only checked at that
     * granularity and a slice can run slightly past its budget.
     */
    private static final int HOOK_COUNT = 20000;

    private final OsScreen os;
    private final Host host;
    private final String baseDir;
    private final Globals globals;
    /** The (stripped) debug.sethook, kept for applying to new coroutines. */
    private final LuaValue sethook;
    /**
     * The same hook function is attached to the main thread and to every coroutine, so all of them
     * read one deadline.
     */
    private final LuaValue hook;
    /**
     * Filled from HTTP client threads and drained by tick; every access synchronizes on the deque
     * itself.
     */
    private final Deque<Runnable> pending = new ArrayDeque<>();
    /**
     * Origin for sys.clock, which reports seconds elapsed since this runtime was built.
     */
    private final long startNanos = System.nanoTime();

    /**
     * Long.MAX_VALUE means no slice is running, so the hook never times out code outside guarded;
     * volatile because it is read from inside the hook.
     */
    private volatile long deadline = Long.MAX_VALUE;

    // graphics surface of the current onDraw (null outside rendering)
    private GuiGraphics g;
    /**
     * Size of the last onDraw surface; unlike g these are not cleared after drawing, so
     * gfx.width/height return the last frame's size (0 before the first draw).
     */
    private int gw, gh;

    /**
     * Once set, guarded refuses to run anything and tick stops draining callbacks; only eval
     * clears it again.
     */
    private boolean dead;
    private String error;

    public LuaRuntime(OsScreen os, Host host, String baseDir) {
        this.os = os;
        this.host = host;
        this.baseDir = baseDir;
        // Only the listed libraries are loaded, so os and io are never registered in the globals.
        globals = new Globals();
        globals.load(new BaseLib());
        globals.load(new PackageLib());
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        LoadState.install(globals);
        LuaC.install(globals);
        globals.load(new DebugLib()); // temporary: we grab sethook, then strip it

        // The sethook reference must be captured before the debug table is dropped; both the
        // global and the package.loaded entry are cleared so neither route still exposes the
        // library to scripts.
        sethook = globals.get("debug").get("sethook");
        globals.set("debug", LuaValue.NIL);
        globals.get("package").get("loaded").set("debug", LuaValue.NIL);

        // sandbox the loader: script files are only read from the virtual
        // filesystem, resolved relative to the app's directory
        globals.finder = name -> {
            String path = VirtualFs.normalize(baseDir, name);
            // A null return means the file does not exist; otherwise the text is handed to LuaJ as
            // UTF-8 bytes.
            String content = state().fs.read(path);
            return content == null ? null
                    : new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        };
        // Index 3 of searchers is left empty after this, so require consults only the earlier
        // searchers.
        LuaValue searchers = globals.get("package").get("searchers");
        searchers.set(3, LuaValue.NIL); // no loading of Java classes through require
        // Each candidate name built from this path is passed through the finder above, so it is
        // resolved against baseDir: require "x" tries x.lua, then /Apps/x.lua, then
        // /Apps/lib/x.lua.
        globals.get("package").set("path", LuaValue.valueOf("?.lua;/Apps/?.lua;/Apps/lib/?.lua"));

        hook = new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // Runs every HOOK_COUNT instructions; throwing here unwinds the whole Lua call
                // stack back to guarded.
                if (System.nanoTime() > deadline) {
                    throw new Timeout();
                }
                return NONE;
            }
        };
        // Empty mask plus a count means the hook fires on instruction count only, never on calls,
        // returns or lines; without a thread argument it applies to the main thread.
        sethook.invoke(LuaValue.varargsOf(hook, LuaValue.EMPTYSTRING, LuaValue.valueOf(HOOK_COUNT)));

        // Must follow the sethook call above, because the coroutine guard reuses sethook and hook,
        // and both must be assigned first.
        installCoroutineGuard();
        installApis();
    }

    private OsState state() {
        return os.state();
    }

    public boolean dead() {
        return dead;
    }

    public String error() {
        return error;
    }

    public Globals globals() {
        return globals;
    }

    /** Coroutines must carry the sandbox hook and the shared wall-clock
        deadline, or code wrapped in one escapes the timeout budget. */
    private void installCoroutineGuard() {
        // The original create and resume are captured before the table entries are replaced, so
        // the wrappers still call the library versions.
        LuaTable co = globals.get("coroutine").checktable();
        LuaValue create = co.get("create");
        LuaValue resume = co.get("resume");
        LuaValue guardedCreate = new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue f) {
                // Debug hooks are per thread, so a new coroutine gets its own copy of the hook
                // right after creation, before any of its code runs.
                LuaValue thread = create.call(f);
                sethook.invoke(LuaValue.varargsOf(new LuaValue[] {
                        thread, hook, LuaValue.EMPTYSTRING, LuaValue.valueOf(HOOK_COUNT) }));
                return thread;
            }
        };
        co.set("create", guardedCreate);
        // wrap is rebuilt on top of guardedCreate so wrapped coroutines carry the hook too.
        co.set("wrap", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue f) {
                LuaValue thread = guardedCreate.call(f);
                return new VarArgFunction() {
                    @Override
                    public Varargs invoke(Varargs args) {
                        // resume returns (true, values...) on success or (false, message) on
                        // error.
                        Varargs r = resume.invoke(LuaValue.varargsOf(thread, args));
                        // A failed resume is rethrown as a LuaError with the coroutine's message,
                        // matching how wrap propagates errors.
                        if (!r.arg1().toboolean()) {
                            throw new LuaError(r.arg(2).tojstring());
                        }
                        // Drops the status flag: a resume result (true, 1, 2) comes back from the
                        // wrapped function as 1, 2.
                        return r.subargs(2);
                    }
                };
            }
        });
    }

    /** Lua colors are 32-bit ARGB (like rgb()); a bare 0xRRGGBB gets opaque
        alpha, uint32 0xAARRGGBB is used directly. */
    private static int color(LuaValue v, int def) {
        // nil or a missing argument yields the caller's default; any non-number still raises
        // through checkdouble.
        if (v.isnil()) {
            return def;
        }
        // Going through long first keeps values above Integer.MAX_VALUE intact, so the int cast
        // keeps their low 32 bits; rgb(255,0,0) = 4294901760 becomes 0xFFFF0000.
        long c = (long) v.checkdouble();
        int col = (int) c; // accepts 0xAARRGGBB as uint32
        // Example: 0x00FF00 has a zero top byte and becomes 0xFF00FF00, while 0x80FF0000 keeps its
        // alpha of 0x80.
        return col >>> 24 == 0 ? col | 0xFF000000 : col;
    }

    private GuiGraphics gfx() {
        if (g == null) {
            throw new LuaError("gfx can only be used inside onDraw()");
        }
        return g;
    }

    /** Lambda helper for a Lua function; a null result means no values. */
    private static LuaValue fn(Function<Varargs, Varargs> body) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                Varargs r = body.apply(args);
                return r == null ? NONE : r;
            }
        };
    }

    /**
     * Every fs and sys path argument goes through here, so relative names resolve against the
     * app's directory.
     */
    private String path(Varargs args, int index) {
        return VirtualFs.normalize(baseDir, args.checkjstring(index));
    }

    private void installApis() {
        // Like standard Lua print, arguments are joined with tabs, but the line goes to the Host
        // instead of stdout.
        globals.set("print", fn(args -> {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i <= args.narg(); i++) {
                if (i > 1) {
                    b.append('\t');
                }
                b.append(args.arg(i).tojstring());
            }
            host.print(b.toString());
            return null;
        }));
        // Alpha defaults to 255 and each channel is masked to 8 bits (256 becomes 0); the final
        // long mask keeps the result positive, e.g. rgb(255,128,0) returns 4294934528
        // (0xFFFF8000).
        globals.set("rgb", fn(args -> LuaValue.valueOf(
                ((args.optint(4, 255) & 0xFF) << 24 | (args.checkint(1) & 0xFF) << 16
                        | (args.checkint(2) & 0xFF) << 8 | (args.checkint(3) & 0xFF)) & 0xFFFFFFFFL)));

        // gfx: graphics surface, only valid during onDraw
        LuaTable gfx = new LuaTable();
        // width and height read the stored size and do not go through gfx(), so they work outside
        // onDraw.
        gfx.set("width", fn(args -> LuaValue.valueOf(gw)));
        gfx.set("height", fn(args -> LuaValue.valueOf(gh)));
        gfx.set("clear", fn(args -> {
            // Covers the whole surface from (0,0) to (gw,gh); with no color argument it uses
            // opaque black.
            gfx().m_280509_(0, 0, gw, gh, color(args.arg(1), 0xFF000000));
            return null;
        }));
        gfx.set("rect", fn(args -> {
            int x = args.checkint(1), y = args.checkint(2);
            // Width and height are turned into the opposite corner: rect(10,20,30,5) passes
            // corners (10,20) and (40,25).
            gfx().m_280509_(x, y, x + args.checkint(3), y + args.checkint(4), color(args.arg(5), 0xFFFFFFFF));
            return null;
        }));
        gfx.set("round", fn(args -> {
            Ui.round(gfx(), args.checkint(1), args.checkint(2), args.checkint(3), args.checkint(4),
                    color(args.arg(5), 0xFFFFFFFF));
            return null;
        }));
        gfx.set("frame", fn(args -> {
            Ui.frame(gfx(), args.checkint(1), args.checkint(2), args.checkint(3), args.checkint(4),
                    color(args.arg(5), 0xFFFFFFFF));
            return null;
        }));
        gfx.set("gradient", fn(args -> {
            int x = args.checkint(1), y = args.checkint(2);
            gfx().m_280024_(x, y, x + args.checkint(3), y + args.checkint(4),
                    color(args.arg(5), 0xFFFFFFFF), color(args.arg(6), 0xFF000000));
            return null;
        }));
        gfx.set("pixel", fn(args -> {
            int x = args.checkint(1), y = args.checkint(2);
            gfx().m_280509_(x, y, x + 1, y + 1, color(args.arg(3), 0xFFFFFFFF));
            return null;
        }));
        gfx.set("line", fn(args -> {
            // Bresenham, one pixel per step; the step count is capped so a bad
            // coordinate can't wander forever (the wall-clock deadline backs this up)
            int x0 = args.checkint(1), y0 = args.checkint(2), x1 = args.checkint(3), y1 = args.checkint(4);
            int c = color(args.arg(5), 0xFFFFFFFF);
            // dy is kept negative so one error term serves every octant; sx and sy choose the step
            // direction.
            int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
            int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
            // Trace for (0,0) to (3,1): dx=3, dy=-1, err=2; the pixels visited are (0,0), (1,0),
            // (2,1), (3,1), and the loop stops at the end point.
            for (int i = 0; i < 4096; i++) {
                gfx().m_280509_(x0, y0, x0 + 1, y0 + 1, c);
                if (x0 == x1 && y0 == y1) {
                    break;
                }
                // Stepping x when e2 >= dy and y when e2 <= dx lets one iteration move diagonally
                // when both hold.
                int e2 = 2 * err;
                if (e2 >= dy) { err += dy; x0 += sx; }
                if (e2 <= dx) { err += dx; y0 += sy; }
            }
            return null;
        }));
        gfx.set("circle", fn(args -> {
            int cx = args.checkint(1), cy = args.checkint(2);
            // The radius is capped at 512; a negative radius makes the row loop run zero times.
            int r = Math.min(512, args.checkint(3));
            int c = color(args.arg(4), 0xFFFFFFFF);
            boolean filled = args.optboolean(5, true);
            for (int y = -r; y <= r; y++) {
                // Half width of the row at offset y: for r=2, rows -2..2 get half widths 0, 2, 2,
                // 2, 0.
                int half = (int) Math.round(Math.sqrt((double) r * r - (double) y * y));
                if (filled) {
                    // Filled mode spans cx-half to cx+half inclusive, hence the +1 on the right
                    // edge.
                    gfx().m_280509_(cx - half, cy + y, cx + half + 1, cy + y + 1, c);
                } else {
                    // Outline mode plots only the two end pixels of each row.
                    gfx().m_280509_(cx - half, cy + y, cx - half + 1, cy + y + 1, c);
                    gfx().m_280509_(cx + half, cy + y, cx + half + 1, cy + y + 1, c);
                }
            }
            return null;
        }));
        gfx.set("text", fn(args -> {
            String s = args.checkjstring(1);
            gfx().m_280056_(Ui.font(), s, args.checkint(2), args.checkint(3),
                    color(args.arg(4), 0xFFFFFFFF), args.optboolean(5, false));
            // Returns the same width textWidth gives for the string, so callers can lay out text
            // they just drew.
            return LuaValue.valueOf(Ui.font().m_92895_(s));
        }));
        gfx.set("textWidth", fn(args -> LuaValue.valueOf(Ui.font().m_92895_(args.checkjstring(1)))));
        gfx.set("icon", fn(args -> {
            // The icon index is clamped to 0..15 and the size defaults to 16.
            Ui.icon(gfx(), Math.max(0, Math.min(15, args.checkint(1))),
                    args.checkint(2), args.checkint(3), args.optint(4, 16));
            return null;
        }));
        globals.set("gfx", gfx);

        // app
        LuaTable app = new LuaTable();
        app.set("setTitle", fn(args -> {
            host.setTitle(args.checkjstring(1));
            return null;
        }));
        app.set("setSize", fn(args -> {
            host.setSize(args.checkint(1), args.checkint(2));
            return null;
        }));
        app.set("close", fn(args -> {
            host.close();
            return null;
        }));
        // accent and dark read the live settings on every call, so apps see changes without
        // restarting.
        app.set("accent", fn(args -> LuaValue.valueOf(state().settings.accent())));
        app.set("dark", fn(args -> LuaValue.valueOf(state().settings.dark())));
        globals.set("app", app);

        // fs: virtual filesystem, paths resolved relative to the app's directory
        LuaTable fs = new LuaTable();
        // A null read (file missing) becomes nil for the script.
        fs.set("read", fn(args -> {
            String s = state().fs.read(path(args, 1));
            return s == null ? LuaValue.NIL : LuaValue.valueOf(s);
        }));
        // The mutating calls go through OsState methods, while the plain queries read state().fs
        // directly; each result is returned to Lua as is.
        fs.set("write", fn(args -> LuaValue.valueOf(state().write(path(args, 1), args.checkjstring(2)))));
        fs.set("append", fn(args -> LuaValue.valueOf(state().append(path(args, 1), args.checkjstring(2)))));
        fs.set("exists", fn(args -> LuaValue.valueOf(state().fs.exists(path(args, 1)))));
        fs.set("isDir", fn(args -> LuaValue.valueOf(state().fs.isDir(path(args, 1)))));
        fs.set("mkdir", fn(args -> LuaValue.valueOf(state().mkdir(path(args, 1)))));
        fs.set("delete", fn(args -> LuaValue.valueOf(state().delete(path(args, 1)))));
        fs.set("move", fn(args -> LuaValue.valueOf(state().move(path(args, 1), path(args, 2)))));
        fs.set("copy", fn(args -> LuaValue.valueOf(state().copy(path(args, 1), path(args, 2)))));
        fs.set("size", fn(args -> LuaValue.valueOf(state().fs.fileSize(path(args, 1)))));
        fs.set("list", fn(args -> {
            LuaTable t = new LuaTable();
            // With no argument the listing is of the app's own directory; names become a 1-based
            // Lua array in the order the filesystem returns them.
            List<String> names = state().fs.list(args.isnoneornil(1) ? baseDir : path(args, 1));
            for (int i = 0; i < names.size(); i++) {
                t.set(i + 1, LuaValue.valueOf(names.get(i)));
            }
            return t;
        }));
        globals.set("fs", fs);

        // sys
        LuaTable sys = new LuaTable();
        // The optional argument is a DateTimeFormatter pattern; an invalid one throws
        // IllegalArgumentException, which guarded turns into a dead VM.
        sys.set("time", fn(args -> LuaValue.valueOf(
                LocalTime.now().format(DateTimeFormatter.ofPattern(args.optjstring(1, "HH:mm:ss"))))));
        sys.set("millis", fn(args -> LuaValue.valueOf(System.currentTimeMillis())));
        // Seconds as a fraction since the runtime was created, e.g. 1.5 after 1.5 s.
        sys.set("clock", fn(args -> LuaValue.valueOf((System.nanoTime() - startNanos) / 1e9)));
        // Both game-time calls return 0 when f_91073_ is null; dayTime is reduced modulo 24000.
        sys.set("gameTime", fn(args -> LuaValue.valueOf(
                Minecraft.m_91087_().f_91073_ == null ? 0.0 : Minecraft.m_91087_().f_91073_.m_46467_())));
        sys.set("dayTime", fn(args -> LuaValue.valueOf(
                Minecraft.m_91087_().f_91073_ == null ? 0.0 : Minecraft.m_91087_().f_91073_.m_46468_() % 24000L)));
        sys.set("notify", fn(args -> {
            // The body text is optional and defaults to an empty string.
            os.notify(args.checkjstring(1), args.optjstring(2, ""), 0x09);
            return null;
        }));
        sys.set("open", fn(args -> {
            String path = path(args, 1);
            // Returns false without calling openPath when the resolved path does not exist.
            if (state().fs.exists(path)) {
                os.openPath(path);
                return LuaValue.TRUE;
            }
            return LuaValue.FALSE;
        }));
        sys.set("username", fn(args -> LuaValue.valueOf(state().settings.username())));
        sys.set("pcName", fn(args -> LuaValue.valueOf(state().settings.pcName())));
        sys.set("online", fn(args -> LuaValue.valueOf(state().online())));
        sys.set("signal", fn(args -> LuaValue.valueOf(state().signal)));
        sys.set("energy", fn(args -> LuaValue.valueOf(state().energy)));
        sys.set("exit", fn(args -> {
            host.close();
            return null;
        }));
        globals.set("sys", sys);

        // sound: play one-shot client sounds by registry id. Honors the
        // sounds setting and clamps volume and pitch.
        LuaTable sound = new LuaTable();
        sound.set("play", fn(args -> {
            // A null ResourceLocation or an id missing from the sound registry makes play return
            // false.
            ResourceLocation id = ResourceLocation.m_135820_(args.checkjstring(1));
            SoundEvent event = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
            // The sounds setting is checked on each call, so play returns false whenever sounds
            // are turned off.
            if (event == null || !state().settings.sounds()) {
                return LuaValue.FALSE;
            }
            // Volume is clamped to 0..1 and pitch to 0.5..2, both defaulting to 1.0.
            float volume = (float) Math.max(0.0, Math.min(1.0, args.optdouble(2, 1.0)));
            float pitch = (float) Math.max(0.5, Math.min(2.0, args.optdouble(3, 1.0)));
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(event, pitch, volume));
            return LuaValue.TRUE;
        }));
        globals.set("sound", sound);

        // http: both are asynchronous — the callback is queued and runs from
        // tick() (never on the network thread), receiving (body, code); the
        // request can never stall the screen. Body is nil on transport errors.
        LuaTable http = new LuaTable();
        // Only the request is started here; the call returns nothing at once and the callback
        // comes later through tick.
        http.set("get", fn(args -> {
            request(args.checkjstring(1), null, args.checkfunction(2));
            return null;
        }));
        http.set("post", fn(args -> {
            request(args.checkjstring(1), args.checkjstring(2), args.checkfunction(3));
            return null;
        }));
        globals.set("http", http);

        // redstone — I/O of the block the app runs on, strength 0-15.
        // Sides: front back left right top bottom; get* read inputs and
        // outputs, setOutput drives an output (booleans accepted as on/off).
        LuaTable red = new LuaTable();
        red.set("getInput", fn(args -> {
            // side throws a LuaError for unknown names; the Direction's ordinal indexes the redIn
            // and redOut arrays.
            Direction d = side(args.checkjstring(1));
            return LuaValue.valueOf(state().redIn[d.ordinal()]);
        }));
        red.set("getOutput", fn(args -> {
            Direction d = side(args.checkjstring(1));
            return LuaValue.valueOf(state().redOut[d.ordinal()]);
        }));
        red.set("setOutput", fn(args -> {
            Direction d = side(args.checkjstring(1));
            LuaValue v = args.arg(2);
            // true maps to 15 and false to 0; any other value must be an integer and goes to
            // setRedstone unchanged.
            state().setRedstone(d, v.isboolean() ? (v.toboolean() ? 15 : 0) : v.checkint());
            return null;
        }));
        // A fresh table is built on every call, so scripts may modify the result freely.
        red.set("sides", fn(args -> LuaValue.listOf(new LuaValue[] {
                LuaValue.valueOf("front"), LuaValue.valueOf("back"),
                LuaValue.valueOf("left"), LuaValue.valueOf("right"),
                LuaValue.valueOf("top"), LuaValue.valueOf("bottom") })));
        globals.set("redstone", red);
    }

    /**
     * The name-to-Direction mapping lives in OsState; this only turns a null result into a Lua
     * error listing the valid names.
     */
    private Direction side(String name) {
        Direction d = state().side(name);
        if (d == null) {
            throw new LuaError("unknown side '" + name + "' (front, back, left, right, top, bottom)");
        }
        return d;
    }

    private void request(String url, String body, LuaValue callback) {
        // Even the offline answer is queued rather than called directly, so the callback always
        // runs later from tick, never inside http.get itself.
        if (!state().online()) {
            synchronized (pending) {
                pending.add(() -> invoke(callback, LuaValue.NIL,
                        LuaValue.valueOf("no internet: place a powered Wi-Fi Router nearby")));
            }
            return;
        }
        HttpRequest request;
        try {
            // URI.create rejects malformed syntax and newBuilder rejects schemes other than http
            // and https; both land in the catch below.
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "DeltaOS/1.0");
            // A null body selects GET; post always sends its string body, even an empty one.
            request = body == null ? b.GET().build()
                    : b.POST(HttpRequest.BodyPublishers.ofString(body)).build();
        } catch (Exception e) {
            synchronized (pending) {
                pending.add(() -> invoke(callback, LuaValue.NIL, LuaValue.valueOf("bad url")));
            }
            return;
        }
        // whenComplete runs on an HttpClient thread, so it only builds a Runnable and queues it;
        // no Lua code runs on that thread.
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, err) -> {
            Runnable r;
            if (err != null) {
                // Some exceptions carry no message, so the class name is sent to the callback
                // instead.
                String msg = err.getMessage() == null ? err.getClass().getSimpleName() : err.getMessage();
                r = () -> invoke(callback, LuaValue.NIL, LuaValue.valueOf(msg));
            } else {
                String text = response.body();
                // Bodies longer than 262144 characters are cut to that length before reaching Lua.
                if (text.length() > 262144) {
                    text = text.substring(0, 262144);
                }
                String result = text;
                int code = response.statusCode();
                r = () -> invoke(callback, LuaValue.valueOf(result), LuaValue.valueOf(code));
            }
            // The lock pairs with the one in tick, since this add can race the game thread's poll.
            synchronized (pending) {
                pending.add(r);
            }
        });
    }

    /**
     * Callbacks get a 50 ms slice; an error in one kills the VM like any other slice.
     */
    private void invoke(LuaValue f, LuaValue... args) {
        guarded(50, () -> f.invoke(LuaValue.varargsOf(args)));
    }

    /** Runs queued callbacks (e.g. HTTP results); stops once the VM is dead. */
    public void tick() {
        Runnable r;
        while (true) {
            // Only the poll holds the lock; the callback runs outside it, so a callback that
            // queues new work cannot deadlock, and that work is drained in the same loop.
            synchronized (pending) {
                r = pending.poll();
            }
            // On death the remaining entries stay queued and are never run.
            if (r == null || dead) {
                return;
            }
            r.run();
        }
    }

    /** Run one slice of a script under a wall-clock budget; any error or
        overrun kills the VM. */
    private boolean guarded(long millis, Runnable body) {
        // A dead VM runs nothing; callers see false.
        if (dead) {
            return false;
        }
        // Deadline in System.nanoTime units: 50 ms becomes 50,000,000 ns past now.
        deadline = System.nanoTime() + millis * 1_000_000L;
        try {
            body.run();
            return true;
        } catch (Timeout e) {
            fail("Timeout: " + e.getMessage());
            return false;
        } catch (LuaError e) {
            fail(e.getMessage());
            return false;
        } catch (StackOverflowError e) {
            fail("stack overflow");
            return false;
        } catch (Exception e) {
            fail(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        } finally {
            // Resetting in finally disarms the hook whether the slice succeeded or failed.
            deadline = Long.MAX_VALUE;
        }
    }

    /**
     * Only the first message that reaches here matters to callers, because guarded stops running
     * code once dead is set.
     */
    private void fail(String message) {
        dead = true;
        error = message == null ? "unknown error" : message;
        // §c is Minecraft's formatting code for red text.
        host.print("§c" + error);
    }

    /** Load and run a script body (one slice of time). */
    public boolean run(String code, String chunk) {
        // The "@" prefix makes Lua treat the chunk name as a file name in error messages; the
        // script body gets 500 ms.
        return guarded(500, () -> globals.load(code, "@" + chunk).call());
    }

    /** The Terminal's REPL: evaluates an expression and returns its values, so
        typing `2+2` echoes 4. Falls back to plain statement execution (for
        `if ... end`, assignments, ...). */
    public Varargs eval(String code) {
        Varargs[] out = new Varargs[1];
        guarded(500, () -> {
            LuaValue f;
            // Only compilation is retried: a statement such as x = 1 fails to compile as "return x
            // = 1" and is loaded as written, while runtime errors are not retried.
            try {
                f = globals.load("return " + code, "=repl");
            } catch (LuaError ex) {
                // "=" makes the chunk name appear verbatim as "repl" in error messages.
                f = globals.load(code, "=repl");
            }
            out[0] = f.invoke();
        });
        // out[0] stays null when guarded fails, so the error is rethrown instead of returning it.
        if (dead) { // keep the VM alive and hand the error to the caller
            dead = false;
            String e = error;
            error = null;
            throw new LuaError(e);
        }
        return out[0];
    }

    /**
     * Lets callers skip an event when the script never defined a global function of that name.
     */
    public boolean has(String callback) {
        return globals.get(callback).isfunction();
    }

    /**
     * A missing or non-function global is ignored silently; otherwise the callback gets a 50 ms
     * slice.
     */
    public void call(String callback, LuaValue... args) {
        LuaValue f = globals.get(callback);
        if (f.isfunction()) {
            guarded(50, () -> f.invoke(LuaValue.varargsOf(args)));
        }
    }

    /** Run onDraw under the gfx surface; called every frame. */
    public void draw(GuiGraphics graphics, int w, int h) {
        LuaValue f = globals.get("onDraw");
        if (!f.isfunction() || dead) {
            return;
        }
        // g is non-null only for the duration of this call, which is what makes gfx() reject
        // drawing from other callbacks.
        g = graphics;
        gw = w;
        gh = h;
        try {
            guarded(40, () -> f.call());
        } finally {
            // Cleared in finally so an Error that guarded does not catch still leaves no stale
            // surface behind.
            g = null;
        }
    }

    /** GLFW keycode -> the names apps see: lowercase letters, digits, f1-f12,
        the arrows, enter/tab/backspace/delete/escape, space, shift and ctrl. */
    public static String keyName(int key) {
        // Keys without a name fall through to "key" plus the raw code.
        return switch (key) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> "escape";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER,
                    org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> "enter";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_TAB -> "tab";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE -> "backspace";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE -> "delete";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE -> "space";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> "left";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> "right";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> "up";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> "down";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_SHIFT,
                    org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_SHIFT -> "shift";
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT_CONTROL,
                    org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT_CONTROL -> "ctrl";
            // Letter, digit and function-key ranges are mapped by offset from their first code: F3
            // is two past F1 and becomes "f3".
            default -> key >= org.lwjgl.glfw.GLFW.GLFW_KEY_A && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_Z
                    ? String.valueOf((char) ('a' + (key - org.lwjgl.glfw.GLFW.GLFW_KEY_A))) // GLFW letters are A-Z; key names are lowercase
                    : key >= org.lwjgl.glfw.GLFW.GLFW_KEY_0 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_9
                            ? String.valueOf((char) ('0' + (key - org.lwjgl.glfw.GLFW.GLFW_KEY_0)))
                            : key >= org.lwjgl.glfw.GLFW.GLFW_KEY_F1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_F12
                                    ? "f" + (key - org.lwjgl.glfw.GLFW.GLFW_KEY_F1 + 1)
                                    : "key" + key;
        };
    }

    /** Palette slot for a theme: 0 when dark, 1 when light. */
    public int theme(boolean dark) {
        // Independent of the runtime's state; it only maps the flag to a slot index.
        return dark ? 0 : 1;
    }

    /**
     * Delegates to the OS screen's current theme.
     */
    public OsTheme osTheme() {
        return os.theme();
    }
}
