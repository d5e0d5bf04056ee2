// Stand-in for Minecraft's EditBox: a single-line text field with value, cursor, max length, focus and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int cursor;
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
        cursor = value.length();
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            change(value.substring(0, length));
            cursor = Math.min(cursor, value.length());
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /**
     * Empty here, so no cursor blink counter advances.
     */
    public void m_94120_() {
    }

    public boolean m_94204_() {
        return visible && m_93696_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;
        // Uses fixed 6 px columns after a 4 px inset, so a click at x+16 gives cursor 2, whereas
        // Minecraft measures the real glyphs.
        cursor = Math.min(value.length(), Math.max(0, (int) (mouseX - x - 4) / Font.CHAR_WIDTH));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (!m_94204_()) return false;
        // Only these six keys work, and modifiers are ignored, so there is no selection, word
        // jump, copy or paste as in Minecraft's EditBox.
        switch (key) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    cursor--;
                    change(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1));
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_94204_()) return false;
        if (c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) {
            change(value.substring(0, cursor) + c + value.substring(cursor));
            cursor++;
        }
        return true;
    }

    private void change(String next) {
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }
}
