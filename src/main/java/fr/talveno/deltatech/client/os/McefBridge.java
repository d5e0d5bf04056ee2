/*
 * Wraps a browser object from the MCEF mod entirely through reflection. create looks up the mod's
 * entry class by name, and each instance method then goes through call, which picks a public
 * browser method by name and argument count and converts numeric arguments first. Failures become
 * null, false, zero or empty results instead of exceptions, so callers must null-check what create
 * returns.
 */
package fr.talveno.deltatech.client.os;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

/**
 * Reflection adapter for the optional MCEF mod. Every browser call resolves by method name and
 * argument count, so the OS keeps building and running whether or not the mod is present.
 */
public final class McefBridge {
    private final Object browser;
    private final Object renderer;
    private int width;
    private int height;

    /**
     * Fetches the renderer once; it is null when no getRenderer method matches or the call throws.
     */
    private McefBridge(Object browser) throws Exception {
        this.browser = browser;
        this.renderer = call("getRenderer");
    }

    public static boolean installed() {
        return ModList.get().isLoaded("mcef");
    }

    public static boolean ready() {
        if (!installed()) return false;
        try {
            Class<?> mcef = Class.forName("com.cinemamod.mcef.MCEF");
            return (Boolean) mcef.getMethod("isInitialized").invoke(null);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static McefBridge create(String url) {
        try {
            Class<?> mcef = Class.forName("com.cinemamod.mcef.MCEF");
            Object browser = mcef.getMethod("createBrowser", String.class, boolean.class).invoke(null, url, false);
            // Returns null when the class is missing, the call throws or it yields no browser;
            // create does not consult ready itself.
            return browser == null ? null : new McefBridge(browser);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Finds a public method by name and arity on the concrete browser, with boxed conversion. */
    private Object call(String name, Object... args) {
        try {
            // The first public method with a matching name and count wins, so overloads of equal
            // arity are not told apart; no match, or any thrown error, gives null.
            for (Method m : browser.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                Class<?>[] types = m.getParameterTypes();
                Object[] converted = new Object[args.length];
                for (int i = 0; i < args.length; i++) converted[i] = convert(args[i], types[i]);
                return m.invoke(browser, converted);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Coerces a number to the parameter's primitive type, and passes anything else through. */
    private static Object convert(Object value, Class<?> type) {
        // Lets a boxed number meet a different primitive parameter, e.g. wheel's double amount
        // becomes a Float for a float parameter; any other target type, such as char, gets the
        // value unchanged.
        if (value instanceof Number n) {
            if (type == long.class) return n.longValue();
            if (type == double.class) return n.doubleValue();
            if (type == float.class) return n.floatValue();
            if (type == int.class) return n.intValue();
        }
        return value;
    }

    public int textureId() {
        // Any failure, including a null renderer, yields 0.
        try { return (Integer) renderer.getClass().getMethod("getTextureID").invoke(renderer); }
        catch (Throwable ignored) { return 0; }
    }

    public void resize(int w, int h) {
        // Skips repeated sizes; since both fields start at 0, a first call with 0 by 0 sends
        // nothing, while other sizes are sent clamped to at least 1.
        if (w == width && h == height) return;
        width = w;
        height = h;
        call("resize", Math.max(1, w), Math.max(1, h));
    }

    public void load(String url) { call("loadURL", url); }

    public String url() {
        Object u = call("getURL");
        return u == null ? "" : u.toString();
    }

    public boolean loading() {
        Object l = call("isLoading");
        return l instanceof Boolean b && b;
    }

    public void back() { call("goBack"); }
    public void forward() { call("goForward"); }
    public void reload() { call("reload"); }
    public void focus(boolean v) { call("setFocus", v); }

    public void mouseMove(int x, int y) { call("sendMouseMove", x, y); }
    public void mousePress(int x, int y, int button) { call("sendMousePress", x, y, button); focus(true); }
    public void mouseRelease(int x, int y, int button) { call("sendMouseRelease", x, y, button); }
    public void wheel(int x, int y, double amount) { call("sendMouseWheel", x, y, amount, 0); }

    public void keyPress(int key, int scan, int mods) { call("sendKeyPress", key, (long) scan, mods); }
    public void keyRelease(int key, int scan, int mods) { call("sendKeyRelease", key, (long) scan, mods); }
    public void keyTyped(char c, int mods) { call("sendKeyTyped", c, mods); }

    public void close() { call("close"); }
}
