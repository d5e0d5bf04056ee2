// Stand-in for Minecraft's StringSplitter: answers width questions about text using the Font's fixed 6 px characters.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class StringSplitter {
    /** The style of the character under the given x offset, or null outside the text. */
    public Style m_92338_(FormattedCharSequence text, int x) {
        if (x < 0) return null;
        int target = x / Font.CHAR_WIDTH;
        Style[] found = {null};
        int[] position = {0};
        text.accept((index, style, codePoint) -> {
            if (position[0]++ == target) {
                found[0] = style;
                return false;
            }
            return true;
        });
        return found[0];
    }
}
