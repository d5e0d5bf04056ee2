// Stand-in for Minecraft's KeyMapping: a named key binding whose held state is a plain value.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean m_90857_() {
        return down;
    }

    /** True when the key event is the bound key; scan codes are not modelled. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == key && key != -1;
    }
}
