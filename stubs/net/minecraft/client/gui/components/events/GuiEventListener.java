// Stand-in for Minecraft's GuiEventListener: something on a screen that can take focus and input.
package net.minecraft.client.gui.components.events;

/**
 * Minecraft's interface also declares mouse-move, focus-path and screen-rectangle methods, but
 * this stub has none of them.
 */
public interface GuiEventListener {
    void m_93692_(boolean focused);

    boolean m_93696_();

    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_7933_(int key, int scan, int modifiers) {
        return false;
    }

    default boolean m_7920_(int key, int scan, int modifiers) {
        return false;
    }

    default boolean m_5534_(char c, int modifiers) {
        return false;
    }
}
