// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The text of this part alone: the literal text, or the key with any %s / %n$s filled from the arguments. */
    private String ownText() {
        if (key == null) return text;
        if (args.length == 0 || !key.contains("%")) return key;
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '%' && i + 1 < key.length()) {
                int j = i + 1;
                while (j < key.length() && Character.isDigit(key.charAt(j))) j++;
                if (key.charAt(i + 1) == '%') {
                    sb.append('%');
                    i++;
                    continue;
                }
                int idx = next;
                if (j > i + 1 && j + 1 < key.length() && key.charAt(j) == '$' && key.charAt(j + 1) == 's') {
                    idx = Integer.parseInt(key.substring(i + 1, j)) - 1;
                    i = j + 1;
                } else if (key.charAt(i + 1) == 's') {
                    next++;
                    i++;
                } else {
                    sb.append(c);
                    continue;
                }
                sb.append(idx >= 0 && idx < args.length ? argText(args[idx]) : "");
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String argText(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        visit((s, t) -> sb.append(t));
        return sb.toString();
    }

    @Override
    public void visit(BiConsumer<Style, String> out) {
        visit(out, Style.f_131099_);
    }

    private void visit(BiConsumer<Style, String> out, Style parent) {
        Style effective = style.applyTo(parent);
        String own = ownText();
        if (!own.isEmpty()) out.accept(effective, own);
        for (Component c : siblings) {
            if (c instanceof MutableComponent m) m.visit(out, effective);
            else c.visit((s, t) -> out.accept(s.applyTo(effective), t));
        }
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object[] getArgs() {
        return args;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** setStyle. */
    public MutableComponent m_6270_(Style s) {
        this.style = s;
        return this;
    }

    /** withStyle(Style): the given style's set parts over the current style. */
    public MutableComponent m_130948_(Style s) {
        return m_6270_(s.applyTo(style));
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        return m_6270_(op.apply(style));
    }

    public MutableComponent m_130940_(ChatFormatting f) {
        return m_6270_(style.m_131140_(f));
    }

    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) m_130940_(f);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String literal) {
        return m_7220_(Component.m_237113_(literal));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && Objects.equals(m.text, text) && Objects.equals(m.key, key)
                && Arrays.equals(m.args, args) && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + "[style=" + style + ", siblings=" + siblings + "]";
    }
}
