package net.minecraft.util;

/** Stand-in for Minecraft's FormattedCharSequence: styled text that feeds a sink char by char. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);
}
