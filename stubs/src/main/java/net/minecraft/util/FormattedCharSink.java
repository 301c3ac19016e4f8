package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Stand-in for Minecraft's FormattedCharSink: takes text one char at a time; false stops it. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
