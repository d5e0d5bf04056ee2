// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public int getValue() {
        return value;
    }

    /** parseColor: "#RRGGBB" or a colour name such as "red"; null when neither. */
    public static TextColor m_131268_(String text) {
        if (text.startsWith("#")) {
            try {
                return new TextColor(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            // Upper-casing lets this stub accept names such as "RED" or "Dark_Red"; Minecraft
            // looks the name up exactly as given, so only lower-case names such as "red" parse
            // there.
            Integer c = ChatFormatting.valueOf(text.toUpperCase(Locale.ROOT)).m_126665_();
            return c == null ? null : new TextColor(c);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "#%06X", value);
    }
}
