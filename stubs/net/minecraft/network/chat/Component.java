// Stand-in for Minecraft's Component: chat/GUI text (literal or translatable) with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

public interface Component {
    /** literal. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with format arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** The whole text: this part, then each sibling. A translatable part reads as its en_us entry, or as its bare key. */
    String getString();

    /** getStyle. */
    Style m_7383_();

    /** getSiblings. */
    List<Component> m_7360_();

    /** copy: a new mutable component with the same content, style and siblings. */
    MutableComponent m_6881_();

    /** The translation key, or null for literal text. */
    String getKey();

    /** The translation arguments (empty for literal text). */
    Object[] getArgs();

    /** Feeds each piece of text with its effective style (inherited from parents), in reading order. */
    void visit(BiConsumer<Style, String> out);
}
