package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font, which the chat is handed while it renders. */
public class Font {
}
