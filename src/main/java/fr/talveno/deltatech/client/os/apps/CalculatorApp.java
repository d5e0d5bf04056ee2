/*
 * A keypad calculator app. Clicks on a 5x4 button grid, typed characters and the Enter and
 * Backspace keys all edit the expr string, and only '=' evaluates it. Evaluation hands expr to the
 * nested Parser, a recursive-descent evaluator over doubles, and stores either the formatted value
 * or "Error" in result. render and mouseClicked each compute the same button geometry, so both
 * must be changed together.
 */
package fr.talveno.deltatech.client.os.apps;

import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.Ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Calculator with a tiny recursive-descent parser - no eval, no Lua needed. */
public class CalculatorApp extends OsApp {

    /**
     * Rows and columns map directly to the on-screen grid. press receives these labels as they
     * are, so any label other than C, ⌫ or = is appended to the expression as text.
     */
    private static final String[][] KEYS = {
            {"C", "(", ")", "/"},
            {"7", "8", "9", "*"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "\u232B" /* ⌫ */, "="}
    };

    private String expr = "";
    private String result = "0";

    @Override public String title() { return "Calculator"; }
    @Override public int icon() { return 7; }
    @Override public int preferredWidth() { return 130; }
    @Override public int preferredHeight() { return 150; }
    @Override public int minWidth() { return 110; }
    @Override public int minHeight() { return 130; }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        Font f = Ui.font();
        Ui.rect(g, x + 4, y + 4, w - 8, 28, t.field);
        String e = f.m_92834_(new StringBuilder(expr).reverse().toString(), w - 16);
        g.m_280056_(f, new StringBuilder(e).reverse().toString(), x + w - 8 - f.m_92895_(e), y + 7, t.subtext, false);
        g.m_280056_(f, result, x + w - 8 - f.m_92895_(result), y + 19, t.text, false);

        // Button size removes 8 px of outer margin and 9 px for three 3 px gaps from the width,
        // and 38 px of header plus 12 px for four gaps from the height. For example, w=130 and
        // h=150 give bw=28 and bh=20.
        int bw = (w - 8 - 9) / 4, bh = (h - 38 - 12) / 5;
        for (int r = 0; r < 5; r++) for (int c = 0; c < 4; c++) {
            String k = KEYS[r][c];
            int bx = x + 4 + c * (bw + 3), by = y + 36 + r * (bh + 3);
            // The last argument is true only for the = key.
            Ui.button(g, t, bx, by, bw, bh, k, mx, my, k.equals("="));
        }
    }

    private void press(String k) {
        switch (k) {
            case "C" -> { expr = ""; result = "0"; }
            case "\u232B" -> expr = expr.isEmpty() ? "" : expr.substring(0, expr.length() - 1);
            case "=" -> {
                // Any parse failure, such as an empty expression or an unparsable number, is
                // caught and shown as Error.
                try {
                    double v = new Parser(expr).parse();
                    // Whole values below 1e15 in magnitude print through a long cast, so 6.0 shows
                    // as "6". Fractions, larger values and NaN use Double's text, so 1/0 shows
                    // "Infinity".
                    result = (v == Math.floor(v) && Math.abs(v) < 1e15)
                            ? String.valueOf((long) v) : String.valueOf(v);
                } catch (Exception ex) { result = "Error"; }
            }
            // Digits, operators, parentheses and the dot are appended as they are; validity is
            // only checked when = is pressed.
            default -> expr += k;
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
        int bw = (w - 8 - 9) / 4, bh = (h - 38 - 12) / 5;
        for (int r = 0; r < 5; r++) for (int c = 0; c < 4; c++) {
            // Repeats the layout math in render. The first button containing the pointer plays the
            // click sound and is pressed.
            if (Ui.inside(mx, my, x + 4 + c * (bw + 3), y + 36 + r * (bh + 3), bw, bh)) {
                os.click();
                press(KEYS[r][c]);
                return true;
            }
        }
        // Clicks outside every button are still reported as consumed.
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // GLFW key codes: 257 and 335 are Enter and keypad Enter, and 259 is Backspace.
        if (key == 257 || key == 335) { press("="); return true; }
        if (key == 259) { press("\u232B"); return true; }
        return false;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters skip press and are appended directly, while typing = evaluates like the
        // = key. Letters and spaces are rejected.
        if ("0123456789.+-*/()".indexOf(c) >= 0) { expr += c; return true; }
        if (c == '=') { press("="); return true; }
        return false;
    }

    /** expr := term (('+'|'-') term)* ; term := factor (('*'|'/') factor)* ; factor := '-' factor | '(' expr ')' | num */
    private static final class Parser {
        private final String s;
        private int i;

        /**
         * Spaces are stripped before parsing. i is the read position into s and only moves
         * forward.
         */
        Parser(String s) { this.s = s.replace(" ", ""); }

        double parse() {
            double v = expr();
            // Leftover input after a complete expression is an error. For "2)3", parsing stops at
            // i=1, which is not equal to 3.
            if (i != s.length()) throw new IllegalStateException();
            return v;
        }

        private double expr() {
            double v = term();
            // Operators are applied left to right, so 8-3-2 evaluates as (8-3)-2 = 3.
            while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                v = s.charAt(i++) == '+' ? v + term() : v - term();
            }
            return v;
        }

        private double term() {
            double v = factor();
            // term binds tighter than expr, which makes 2+3*4 evaluate to 14.
            while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
                v = s.charAt(i++) == '*' ? v * factor() : v / factor();
            }
            return v;
        }

        private double factor() {
            // Unary minus recurses, so --5 is 5 and -2*3 parses as (-2)*3.
            if (s.charAt(i) == '-') { i++; return -factor(); }
            // After the inner expr, i moves past one character, which is the closing parenthesis
            // in well-formed input.
            if (s.charAt(i) == '(') { i++; double v = expr(); i++; return v; }
            int start = i;
            while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
            // Reads a run of digits and dots. An empty run or a run like "1.2.3" makes parseDouble
            // throw, which shows as Error.
            return Double.parseDouble(s.substring(start, i));
        }
    }
}
