package net.minecraft.network.chat;

/** Stand-in for Minecraft's Style: a text colour, or none for the default. */
public class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb));
    }
}
