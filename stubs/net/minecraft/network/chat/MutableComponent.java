// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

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

    /** The language: the entries of every assets/<namespace>/lang/en_us.json on the classpath, loaded on first use. */
    private static final class Language {
        static final Map<String, String> ENTRIES = new HashMap<>();

        static {
            for (Resource file : new ClasspathResourceManager("assets")
                    .m_214159_("lang", loc -> loc.m_135815_().equals("lang/en_us.json")).values()) {
                try (Reader in = file.m_215508_()) {
                    JsonParser.parseReader(in).getAsJsonObject().entrySet()
                            .forEach(e -> ENTRIES.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /**
     * The text of this part alone: the literal text, or the key's language entry (the bare key when it has none)
     * with any %s / %n$s filled from the arguments.
     */
    private String ownText() {
        if (key == null) return text;
        // Text comes only from the en_us entries loaded above, whatever language Minecraft itself
        // would select.
        String value = Language.ENTRIES.getOrDefault(key, key);
        // With no arguments the entry is returned unparsed, so "%%" stays doubled here, where
        // Minecraft's translatable text still turns it into a single "%".
        if (args.length == 0 || !value.contains("%")) return value;
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' && i + 1 < value.length()) {
                int j = i + 1;
                while (j < value.length() && Character.isDigit(value.charAt(j))) j++;
                if (value.charAt(i + 1) == '%') {
                    sb.append('%');
                    i++;
                    continue;
                }
                int idx = next;
                if (j > i + 1 && j + 1 < value.length() && value.charAt(j) == '$' && value.charAt(j + 1) == 's') {
                    idx = Integer.parseInt(value.substring(i + 1, j)) - 1;
                    i = j + 1;
                } else if (value.charAt(i + 1) == 's') {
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
        // A component argument is flattened to its plain text, so visit reports it in the
        // surrounding part's style, where Minecraft keeps the argument's own style and siblings.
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
