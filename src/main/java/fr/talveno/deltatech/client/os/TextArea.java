package fr.talveno.deltatech.client.os;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

/**
 * Multi-line editor widget (code editor + plain text): cursor, selection, scrolling, lua
 * syntax highlighting, line numbers, undo, clipboard, auto-indent.
 */
public class TextArea {
    private static final int LINE = 10;

    private static final Set<String> KEYWORDS = Set.of("and", "break", "do", "else", "elseif", "end",
            "false", "for", "function", "goto", "if", "in", "local", "nil", "not", "or", "repeat",
            "return", "then", "true", "until", "while");
    private static final Set<String> BUILTINS = Set.of("gfx", "fs", "sys", "sound", "http", "redstone",
            "app", "print", "math", "string", "table", "pairs", "ipairs", "tostring", "tonumber",
            "type", "pcall", "error", "rgb", "require", "select", "next", "setmetatable", "getmetatable");

    public final List<String> lines = new ArrayList<>();
    public int line;
    public int col;
    private int anchorLine = -1, anchorCol;
    public float scrollY, scrollX;
    public boolean code;
    public boolean focused = true;
    public boolean modified;
    private final Deque<String> undo = new ArrayDeque<>();
    private boolean dragging;
    private int lastW = 100, lastH = 100;

    public TextArea(String text, boolean code) {
        this.code = code;
        setText(text);
    }

    public void setText(String text) {
        lines.clear();
        for (String l : text.replace("\r", "").split("\n", -1))
            lines.add(l.replace("\t", "  "));
        if (lines.isEmpty()) lines.add("");
        line = 0; col = 0; anchorLine = -1; modified = false;
    }

    public String text() {
        return String.join("\n", lines);
    }

    private void snapshot() {
        undo.push(text() + "\u0000" + line + "," + col);
        while (undo.size() > 100) undo.removeLast();
        modified = true;
    }

    private void restore() {
        if (undo.isEmpty()) return;
        String s = undo.pop();
        int split = s.lastIndexOf('\u0000');
        String[] pos = s.substring(split + 1).split(",");
        setText(s.substring(0, split));
        line = Math.min(lines.size() - 1, Integer.parseInt(pos[0]));
        col = Math.min(lines.get(line).length(), Integer.parseInt(pos[1]));
        modified = true;
    }

    // ---------- geometry ----------

    private int gutter() {
        return code ? Ui.font().m_92895_(String.valueOf(lines.size())) + 8 : 2;
    }

    private boolean hasSelection() {
        return anchorLine >= 0 && (anchorLine != line || anchorCol != col);
    }

    /** Normalized selection: startLine, startCol, endLine, endCol. */
    private int[] selection() {
        boolean before = anchorLine < line || anchorLine == line && anchorCol < col;
        return before ? new int[]{anchorLine, anchorCol, line, col}
                : new int[]{line, col, anchorLine, anchorCol};
    }

    public String selectedText() {
        if (!hasSelection()) return "";
        int[] s = selection();
        if (s[0] == s[2]) return lines.get(s[0]).substring(s[1], s[3]);
        StringBuilder b = new StringBuilder(lines.get(s[0]).substring(s[1]));
        for (int i = s[0] + 1; i < s[2]; i++) b.append('\n').append(lines.get(i));
        b.append('\n').append(lines.get(s[2]), 0, s[3]);
        return b.toString();
    }

    private void deleteSelection() {
        int[] s = selection();
        String head = lines.get(s[0]).substring(0, s[1]);
        String tail = lines.get(s[2]).substring(s[3]);
        for (int i = s[2]; i > s[0]; i--) lines.remove(i);
        lines.set(s[0], head + tail);
        line = s[0]; col = s[1];
        anchorLine = -1;
    }

    // ---------- editing ----------

    public void insert(String s) {
        snapshot();
        if (hasSelection()) deleteSelection();
        anchorLine = -1;
        String[] parts = s.replace("\r", "").replace("\t", "  ").split("\n", -1);
        String cur = lines.get(line);
        String head = cur.substring(0, col);
        String tail = cur.substring(col);
        if (parts.length == 1) {
            lines.set(line, head + parts[0] + tail);
            col += parts[0].length();
        } else {
            lines.set(line, head + parts[0]);
            for (int i = 1; i < parts.length; i++) {
                line++;
                lines.add(line, parts[i] + (i == parts.length - 1 ? tail : ""));
            }
            col = parts[parts.length - 1].length();
        }
    }

    private void newline() {
        String cur = lines.get(line);
        int indent = 0;
        while (indent < cur.length() && cur.charAt(indent) == ' ') indent++;
        String trimmed = cur.substring(0, col).trim();
        String extra = "";
        if (code && (trimmed.endsWith("then") || trimmed.endsWith("do")
                || (trimmed.endsWith(")") && trimmed.startsWith("function")) || trimmed.matches(".*function\\s*\\(.*\\)\\s*$")
                || trimmed.endsWith("else") || trimmed.endsWith("{")))
            extra = "  ";
        insert("\n" + " ".repeat(indent) + extra);
    }

    private void moveCursor(int newLine, int newCol, boolean select) {
        if (select) {
            if (anchorLine < 0) { anchorLine = line; anchorCol = col; }
        } else anchorLine = -1;
        line = Math.max(0, Math.min(lines.size() - 1, newLine));
        col = Math.max(0, Math.min(lines.get(line).length(), newCol));
        ensureVisible();
    }

    private void ensureVisible() {
        int visible = Math.max(1, lastH / LINE);
        if (line < scrollY) scrollY = line;
        else if (line >= scrollY + visible) scrollY = line - visible + 1;
        Font f = Ui.font();
        int cx = f.m_92895_(lines.get(line).substring(0, col));
        int inner = lastW - gutter() - 6;
        if (cx - scrollX > inner) scrollX = cx - inner + 20;
        else if (cx < scrollX) scrollX = Math.max(0, cx - 20);
    }

    public boolean key(int key, int mods) {
        if (!focused) return false;
        boolean ctrl = Screen.m_96637_();
        boolean shift = Screen.m_96638_();
        String cur = lines.get(line);
        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { newline(); ensureVisible(); return true; }
            case GLFW.GLFW_KEY_TAB -> { insert("  "); ensureVisible(); return true; }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (hasSelection()) { snapshot(); deleteSelection(); }
                else if (col > 0) {
                    snapshot();
                    int n = cur.substring(0, col).endsWith("  ") && cur.substring(0, col).isBlank() ? 2 : 1;
                    lines.set(line, cur.substring(0, col - n) + cur.substring(col));
                    col -= n;
                } else if (line > 0) {
                    snapshot();
                    int prevLen = lines.get(line - 1).length();
                    lines.set(line - 1, lines.get(line - 1) + cur);
                    lines.remove(line);
                    line--;
                    col = prevLen;
                }
                anchorLine = -1;
                ensureVisible(); return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (hasSelection()) { snapshot(); deleteSelection(); }
                else if (col < cur.length()) {
                    snapshot();
                    lines.set(line, cur.substring(0, col) + cur.substring(col + 1));
                } else if (line < lines.size() - 1) {
                    snapshot();
                    lines.set(line, cur + lines.get(line + 1));
                    lines.remove(line + 1);
                }
                anchorLine = -1;
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                if (col > 0) moveCursor(line, col - 1, shift);
                else if (line > 0) moveCursor(line - 1, lines.get(line - 1).length(), shift);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                if (col < cur.length()) moveCursor(line, col + 1, shift);
                else if (line < lines.size() - 1) moveCursor(line + 1, 0, shift);
                return true;
            }
            case GLFW.GLFW_KEY_UP -> { moveCursor(line - 1, col, shift); return true; }
            case GLFW.GLFW_KEY_DOWN -> { moveCursor(line + 1, col, shift); return true; }
            case GLFW.GLFW_KEY_PAGE_UP -> { moveCursor(line - lastH / LINE, col, shift); return true; }
            case GLFW.GLFW_KEY_PAGE_DOWN -> { moveCursor(line + lastH / LINE, col, shift); return true; }
            case GLFW.GLFW_KEY_HOME -> { moveCursor(ctrl ? 0 : line, 0, shift); return true; }
            case GLFW.GLFW_KEY_END -> {
                int l = ctrl ? lines.size() - 1 : line;
                moveCursor(l, lines.get(l).length(), shift); return true;
            }
        }
        if (ctrl) switch (key) {
            case GLFW.GLFW_KEY_A -> {
                anchorLine = 0; anchorCol = 0;
                line = lines.size() - 1; col = lines.get(line).length(); return true;
            }
            case GLFW.GLFW_KEY_C -> {
                Minecraft.m_91087_().f_91068_.m_90911_(hasSelection() ? selectedText() : cur);
                return true;
            }
            case GLFW.GLFW_KEY_X -> {
                if (hasSelection()) {
                    Minecraft.m_91087_().f_91068_.m_90911_(selectedText());
                    snapshot(); deleteSelection();
                }
                return true;
            }
            case GLFW.GLFW_KEY_V -> { insert(Minecraft.m_91087_().f_91068_.m_90876_()); ensureVisible(); return true; }
            case GLFW.GLFW_KEY_D -> { snapshot(); lines.add(line + 1, cur); line++; return true; }
            case GLFW.GLFW_KEY_Z -> { restore(); return true; }
        }
        return false;
    }

    public boolean charTyped(char c) {
        if (!focused || c < 32 || c == 127) return false;
        insert(String.valueOf(c));
        ensureVisible();
        return true;
    }

    private int[] posAt(double mx, double my, int x, int y) {
        int l = (int) Math.floor((my - y - 2) / LINE + scrollY);
        l = Math.max(0, Math.min(lines.size() - 1, l));
        Font f = Ui.font();
        String s = lines.get(l);
        int rel = (int) (mx - x - gutter() - 3 + scrollX);
        int c = 0;
        while (c < s.length() && f.m_92895_(s.substring(0, c + 1)) - f.m_92895_(String.valueOf(s.charAt(c))) / 2 <= rel) c++;
        return new int[]{l, c};
    }

    public boolean click(double mx, double my, int button, int x, int y, int w, int h) {
        if (!Ui.inside(mx, my, x, y, w, h)) return false;
        focused = true;
        int[] p = posAt(mx, my, x, y);
        moveCursor(p[0], p[1], Screen.m_96638_());
        if (!Screen.m_96638_()) { anchorLine = line; anchorCol = col; }
        dragging = true;
        return true;
    }

    public void drag(double mx, double my, int x, int y) {
        if (!dragging) return;
        int[] p = posAt(mx, my, x, y);
        line = p[0]; col = p[1];
        ensureVisible();
    }

    public void release() {
        dragging = false;
        if (anchorLine == line && anchorCol == col) anchorLine = -1;
    }

    public void scroll(double delta) {
        scrollY = (float) Math.max(0, Math.min(Math.max(0, lines.size() - 3), scrollY - delta * 3));
    }

    // ---------- rendering ----------

    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, float time) {
        lastW = w; lastH = h - 4;
        Font f = Ui.font();
        Ui.rect(g, x, y, w, h, t.field);
        int gutter = gutter();
        if (code) Ui.rect(g, x, y, gutter, h, t.dark ? 0xFF15181E : 0xFFECEFF3);
        g.m_280588_(x, y, x + w, y + h);

        int first = (int) scrollY;
        int visible = h / LINE + 1;
        int[] sel = hasSelection() ? selection() : null;
        for (int i = first; i < Math.min(lines.size(), first + visible); i++) {
            int ly = y + 2 + (i - first) * LINE;
            if (i == line && focused)
                Ui.rect(g, x + gutter, ly - 1, w - gutter, LINE, t.dark ? 0x10FFFFFF : 0x0A000000);
            if (code) {
                String num = String.valueOf(i + 1);
                g.m_280056_(f, num, x + gutter - 4 - f.m_92895_(num), ly,
                        i == line ? t.text : t.subtext, false);
            }
            String s = lines.get(i);
            int tx = x + gutter + 3 - (int) scrollX;
            if (sel != null && i >= sel[0] && i <= sel[2]) {
                int from = i == sel[0] ? sel[1] : 0;
                int to = i == sel[2] ? sel[3] : s.length();
                int sx = tx + f.m_92895_(s.substring(0, Math.min(from, s.length())));
                int ex = tx + f.m_92895_(s.substring(0, Math.min(to, s.length()))) + (i != sel[2] ? 3 : 0);
                g.m_280509_(sx, ly - 1, ex, ly + LINE - 1, t.selection);
            }
            g.m_280588_(x + gutter, y, x + w, y + h);
            if (code) drawHighlighted(g, t, s, tx, ly);
            else g.m_280056_(f, s, tx, ly, t.text, false);
            g.m_280618_();
            if (i == line && focused && (int) (time / 10) % 2 == 0) {
                int cx = tx + f.m_92895_(s.substring(0, Math.min(col, s.length())));
                g.m_280509_(cx, ly - 1, cx + 1, ly + LINE - 1, t.accent);
            }
        }
        g.m_280618_();
        // Thin scrollbar.
        int total = lines.size();
        if (total > visible - 1) {
            int barH = Math.max(12, h * (visible - 1) / total);
            int barY = y + (int) ((h - barH) * (scrollY / Math.max(1, total - visible + 1)));
            g.m_280509_(x + w - 3, barY, x + w - 1, Math.min(y + h, barY + barH), 0x80808080);
        }
    }

    private void drawHighlighted(GuiGraphics g, OsTheme t, String s, int x, int y) {
        Font f = Ui.font();
        int cx = x;
        int i = 0;
        int kw = t.dark ? 0xFFC792EA : 0xFF7A3EAF;
        int str = t.dark ? 0xFFC3E88D : 0xFF3A8A2A;
        int num = t.dark ? 0xFFF78C6C : 0xFFC0501A;
        int com = t.dark ? 0xFF697098 : 0xFF8A93A0;
        int bi = t.dark ? 0xFF82AAFF : 0xFF2A62C8;
        while (i < s.length()) {
            char c = s.charAt(i);
            int start = i;
            int color = t.text;
            if (c == '-' && i + 1 < s.length() && s.charAt(i + 1) == '-') {
                i = s.length();
                color = com;
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < s.length() && s.charAt(i) != c) {
                    if (s.charAt(i) == '\\') i++;
                    i++;
                }
                i = Math.min(s.length(), i + 1);
                color = str;
            } else if (Character.isDigit(c)) {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                color = num;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
                String word = s.substring(start, i);
                if (KEYWORDS.contains(word)) color = kw;
                else if (BUILTINS.contains(word)) color = bi;
                else if (i < s.length() && s.charAt(i) == '(') color = t.dark ? 0xFFFFCB6B : 0xFF9A6A00;
            } else {
                i++;
                color = "=+-*/<>~#%^(){}[],.;:".indexOf(c) >= 0 ? (t.dark ? 0xFF89DDFF : 0xFF3A6A8A) : t.text;
            }
            String part = s.substring(start, i);
            g.m_280056_(f, part, cx, y, color, false);
            cx += f.m_92895_(part);
        }
    }
}
