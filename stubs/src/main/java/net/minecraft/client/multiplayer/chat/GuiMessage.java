package net.minecraft.client.multiplayer.chat;

/** Stand-in for Minecraft's GuiMessage: a chat message, and a line of it as the chat shows it. */
public record GuiMessage(String text) {
    public record Line(String text) {}
}
