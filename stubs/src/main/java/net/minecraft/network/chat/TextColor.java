package net.minecraft.network.chat;

/** Stand-in for Minecraft's TextColor: an RGB text colour. */
public class TextColor {
    private final int value;

    TextColor(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
