/*
 * init makes the input box; drawing fills a half-alpha box and then the input; removed resets the
 * chat's scroll.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;

/** Stand-in for Minecraft's ChatScreen: the chat input at the bottom of a 320 x 240 screen. */
public class ChatScreen {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    public EditBox input;

    public void init() {
        input = new EditBox(HEIGHT - 12);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(2, HEIGHT - 14, WIDTH - 2, HEIGHT - 2, 0x80000000);
        input.extractRenderState(graphics);
    }

    public void removed() {
        Minecraft.getInstance().chat.resetChatScroll();
    }
}
