// Stand-in for Minecraft's FormattedCharSequence: styled characters fed one at a time to a sink.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds each character; stops early when the sink returns false. Returns false if stopped. */
    boolean accept(FormattedCharSink sink);
}
