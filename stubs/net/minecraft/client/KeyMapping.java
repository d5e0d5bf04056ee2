// Stand-in for Minecraft's KeyMapping: a named key binding that is held or let go, counting each press.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() {
        return down;
    }

    /** setDown: holds or lets go of the key; pressing a key that was up counts one click. */
    public void m_7249_(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    /** consumeClick: takes one press not yet handled. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** True when the key event is the bound key; scan codes are not modelled. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key && key != -1;
    }
}
