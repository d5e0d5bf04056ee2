/*
 * Writes Lua scripts into the computer's /Apps folder, starts them from the terminal and checks
 * what the scripts can reach: files, redstone, require, input callbacks, and the guards that stop
 * runaway or misplaced calls. Each script reports back by writing files, which the test reads from
 * the server-side storage.
 */
package fr.talveno.deltatech.client.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.client.os.apps.LuaApp;
import fr.talveno.deltatech.client.os.lua.LuaRuntime;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.computer.ComputerStorage;

import java.util.List;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class LuaAppTest extends OsTest {

    /**
     * Reads the app's private runtime field by reflection to inspect its error state and globals.
     */
    private static LuaRuntime runtime(OsWindow w) {
        return get(w.app, "runtime");
    }

    @Test
    void aLuaAppUsesTheFilesystemRedstoneAndInputCallbacks() {
        OsScreen os = boot(100_000);
        // A module under /Apps/lib, which require("util") in the script below loads.
        os.state().write("/Apps/lib/util.lua", "return { v = 5 }");
        // Every input callback appends to the global k, and onClose saves it, so the order of
        // events can be read after the window is gone.
        os.state().write("/Apps/t.lua", """
                fs.write("o.txt", tostring(6 * 7)) redstone.setOutput("top", true)
                local u = require("util") k = "r" .. u.v
                function onKey(code, name) k = k .. name end
                function onChar(c) k = k .. c end
                function onMouse(x, y, b) k = k .. "m" .. b end
                function onClose() fs.write("k.txt", k) end""");
        // Row 2 of the start menu is the terminal.
        startApp(2);
        enter("run /Apps/t");
        OsWindow app = top();
        assertTrue(app.app instanceof LuaApp);
        ComputerStorage storage = ComputerStorage.get(level().m_7654_(), os.state().id);
        // The relative path "o.txt" resolves against /Apps, the script's own folder.
        assertEquals("42", storage.fs().read("/Apps/o.txt"));
        // setOutput("top", true) shows up on the UP face at full strength 15.
        assertEquals(15, ((ComputerBlockEntity) blockEntity(level(), pc)).redstoneOut(Direction.UP));
        key(65);
        type("z");
        click(app.cx() + 10, app.cy() + 10);
        click(app.x + app.w - 8, app.y + 5);
        // Trace: "r" .. 5 gives "r5", key 65 adds its name "a", typing adds "z", and the left
        // click reports button 1, giving "r5azm1".
        assertEquals("r5azm1", storage.fs().read("/Apps/k.txt"));
    }

    @Test
    void anEndlessLoopOrABadCallStopsTheApp() {
        OsScreen os = boot(100_000);
        os.state().write("/Apps/loop.lua", "while true do end");
        os.state().write("/Apps/co.lua", "coroutine.wrap(function() while true do end end)()");
        os.state().write("/Apps/draw.lua", "gfx.rect(0, 0, 1, 1)");
        startApp(2);
        // A bare name is found in /Apps without the .lua extension.
        enter("loop");
        LuaRuntime loop = runtime(top());
        assertTrue(loop.dead());
        assertEquals("Timeout: script took too long (infinite loop?)", loop.error());
        List<?> toasts = get(os, "toasts");
        // The crash also posts a toast titled with the app name.
        assertEquals("loop crashed", get(toasts.get(toasts.size() - 1), "title"));
        os.close(top());
        enter("co");
        // A loop inside a coroutine still hits the time limit of the script that started it.
        assertTrue(runtime(top()).error().contains("script took too long (infinite loop?)"), "coroutines share the deadline");
        os.close(top());
        enter("draw");
        assertTrue(runtime(top()).error().contains("gfx can only be used inside onDraw()"));
        assertTrue(runtime(top()).globals().get("debug").isnil(), "the debug library is removed");
    }
}
