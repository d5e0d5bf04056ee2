package fr.talveno.deltatech.client.os;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Base class for a DeltaOS application shown in a window. The window supplies the title bar and
 * decorations; subclasses render their content inside client-space {@code (x,y,w,h)}.
 */
public abstract class OsApp {
    /**
     * Both fields stay null until attach() is called.
     */
    protected OsScreen os;
    protected OsWindow window;

    public void attach(OsScreen os, OsWindow window) {
        this.os = os;
        this.window = window;
    }

    public abstract String title();

    public abstract int icon();

    /**
     * Preferred sizes are defaults for a new window. The min sizes are the floor for resizing.
     */
    public int preferredWidth() { return 260; }

    public int preferredHeight() { return 170; }

    public int minWidth() { return 120; }

    public int minHeight() { return 70; }

    /** Called once after the window opens. */
    public void init() {}

    /** Called when the application is asked to close; return false to cancel. */
    public boolean canClose() { return true; }

    /** Called when the window is actually removed. */
    public void onClose() {}

    /** Called every game tick. */
    public void tick() {}

    /** Draws the content inside the content rectangle. */
    public abstract void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float partial);

    /**
     * These hooks receive the content rectangle (x, y, w, h). The defaults return false, meaning
     * the event was not handled.
     */
    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) { return false; }

    public boolean mouseReleased(double mx, double my, int button, int x, int y, int w, int h) { return false; }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy, int x, int y, int w, int h) { return false; }

    public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) { return false; }

    public void mouseMoved(double mx, double my, int x, int y, int w, int h) {}

    public boolean keyPressed(int key, int scan, int mods) { return false; }

    public boolean keyReleased(int key, int scan, int mods) { return false; }

    public boolean charTyped(char c, int mods) { return false; }
}
