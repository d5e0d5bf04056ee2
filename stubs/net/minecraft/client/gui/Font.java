// Stand-in for Minecraft's Font: deterministic metrics — every character is 6 px wide (plain count, formatting ignored), lines are 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;

public class Font {
    public static final int CHAR_WIDTH = 6;

    private final StringSplitter splitter = new StringSplitter();

    public int m_92895_(String text) {
        // Each code point counts a flat 6 px, and § codes are counted too; Minecraft's Font sums
        // each glyph's own width.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest prefix of text that fits in width. */
    public String m_92834_(String text, int width) {
        // The width is cut in whole 6 px steps, so 20 px keeps 3 characters, where Minecraft's
        // Font measures each glyph.
        int chars = Math.max(0, width / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps the text into lines at most width px wide; explicit newlines always break. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<Line.Part> chars = new ArrayList<>();
        text.visit((style, s) -> s.codePoints().forEach(cp -> chars.add(new Line.Part(style, Character.toString(cp)))));
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start <= chars.size()) {
            int end = start;
            int lastSpace = -1;
            while (end < chars.size() && end - start < max && !chars.get(end).text().equals("\n")) {
                if (chars.get(end).text().equals(" ")) lastSpace = end;
                end++;
            }
            int next;
            if (end >= chars.size()) {
                next = chars.size() + 1;
            } else if (chars.get(end).text().equals("\n")) {
                next = end + 1;
            } else if (chars.get(end).text().equals(" ")) {
                next = end + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else {
                next = end;
            }
            lines.add(new Line(List.copyOf(chars.subList(start, end))));
            start = next;
        }
        return lines;
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    /** One wrapped line: its characters (one code point per part), each with the style it came with. */
    public record Line(List<Part> parts) implements FormattedCharSequence {
        public record Part(Style style, String text) {}

        @Override
        public boolean accept(FormattedCharSink sink) {
            for (int i = 0; i < parts.size(); i++) {
                if (!sink.accept(i, parts.get(i).style(), parts.get(i).text().codePointAt(0))) return false;
            }
            return true;
        }
    }
}
