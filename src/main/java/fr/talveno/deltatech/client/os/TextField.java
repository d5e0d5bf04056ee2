/*
 * Keeps a one-line string and a cursor index, and draws them in a bordered box that scrolls
 * sideways so the cursor stays in view. render works out the scroll offset again on each frame
 * from the cursor. click reads that same offset to turn a mouse x into a character index, so
 * clicks line up with the last frame drawn. key handles deletion, cursor moves and clipboard
 * shortcuts. charTyped and paste both go through insert, which caps the text at 1024 characters.
 */
package fr.talveno.deltatech.client.os;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

/**
 * Single-line text input for the OS UI toolkit: cursor editing, selection-less
 * ctrl+v/ctrl+a/ctrl+c, optional placeholder.
 */
public class TextField {
    public String text;
    public int cursor;
    public boolean focused;
    public String hint = "";
    private int scroll;

    public TextField(String text) {
        this.text = text;
        this.cursor = text.length();
    }

    public void set(String value) {
        text = value;
        cursor = value.length();
    }

    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, float time) {
        Font f = Ui.font();
        Ui.round(g, x, y, w, h, focused ? t.accent : t.border);
        Ui.rect(g, x + 1, y + 1, w - 2, h - 2, t.field);

        // Usable text width is the box width minus 4px of padding on each side.
        int inner = w - 8;
        // Keep the cursor visible by scrolling the text window.
        if (cursor < scroll) scroll = cursor;
        while (f.m_92895_(text.substring(scroll, cursor)) > inner && scroll < cursor) scroll++;
        // If the slice from scroll to the cursor is wider than inner, scroll moves forward one
        // character at a time until it fits. The string drawn is the text from scroll onward, cut
        // to inner width.
        String visible = f.m_92834_(text.substring(scroll), inner);

        // Centres the 8px-tall text line in the box, so a height of 16 gives ty = y + 4.
        int ty = y + (h - 8) / 2;
        g.m_280588_(x + 1, y + 1, x + w - 1, y + h - 1);
        // The hint shows only when the field is empty and unfocused. visible is then empty, so the
        // draw call below adds nothing on top of it.
        if (text.isEmpty() && !focused) {
            g.m_280056_(f, hint, x + 4, ty, t.subtext, false);
        }
        g.m_280056_(f, visible, x + 4, ty, t.text, false);
        // The caret blinks on the time value: it is drawn while time/10 is even, for example from
        // 0 to 9.99, and hidden from 10 to 19.99.
        if (focused && (int) (time / 10) % 2 == 0) {
            int cx = x + 4 + f.m_92895_(text.substring(scroll, cursor));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, t.text);
        }
        g.m_280618_();
    }

    public void click(double mx, int x) {
        Font f = Ui.font();
        int rel = (int) mx - x - 4;
        // Starts at the first drawn character and moves forward while the width of the prefix up
        // to i+1 still fits before the click. The cursor lands after the last character that lies
        // wholly left of the click.
        int i = scroll;
        while (i < text.length() && f.m_92895_(text.substring(scroll, i + 1)) <= rel) i++;
        cursor = i;
    }

    public boolean key(int key, int mods) {
        if (!focused) return false;
        boolean ctrl = Screen.m_96637_();
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    // Ctrl+Backspace deletes back to the start of the word; see wordStart.
                    int start = ctrl ? wordStart(cursor) : cursor - 1;
                    text = text.substring(0, start) + text.substring(cursor);
                    cursor = start;
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> { cursor = Math.max(0, cursor - 1); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { cursor = Math.min(text.length(), cursor + 1); return true; }
            case GLFW.GLFW_KEY_HOME -> { cursor = 0; return true; }
            case GLFW.GLFW_KEY_END -> { cursor = text.length(); return true; }
        }
        // Pasted newlines become spaces and carriage returns are dropped, so the text stays on one
        // line.
        if (ctrl && key == GLFW.GLFW_KEY_V) {
            insert(Minecraft.m_91087_().f_91068_.m_90876_().replace("\n", " ").replace("\r", ""));
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_C) {
            Minecraft.m_91087_().f_91068_.m_90911_(text);
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_A) {
            // There is no selection, so Ctrl+A only moves the cursor to the end.
            cursor = text.length();
            return true;
        }
        return false;
    }

    private int wordStart(int from) {
        // Scans back until the character before i is a space. For "ab cd" with the cursor at 5 it
        // returns 3, so "cd" is removed. For "ab " with the cursor at 3 it returns 0, so the
        // trailing space goes too.
        int i = from - 1;
        while (i > 0 && text.charAt(i - 1) != ' ') i--;
        return Math.max(0, i);
    }

    public boolean charTyped(char c) {
        // Rejects control characters below 32 and DEL (127).
        if (!focused || c < 32 || c == 127) return false;
        insert(String.valueOf(c));
        return true;
    }

    public void insert(String s) {
        // Input that would push the length past 1024 is dropped whole, not cut short, so a long
        // paste inserts nothing.
        if (text.length() + s.length() > 1024) return;
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
    }
}
