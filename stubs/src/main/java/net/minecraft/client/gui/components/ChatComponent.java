/*
 * Keeps messages and display lines newest first and draws up to ten of them above y = 200, one
 * line height per row, shifted by the scroll position and scaled by the chat scale.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;

/**
 * Stand-in for Minecraft's ChatComponent: the chat's messages, one line each, newest first, of
 * which the ten rows above the bottom edge show, moved up by the scroll position.
 */
public class ChatComponent {
    private static final int VISIBLE_ROWS = 10;
    /** The chat's bottom edge on a 240 px high screen. */
    private static final int BOTTOM = 200;

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public void addMessage(String text) {
        GuiMessage message = new GuiMessage(text);
        allMessages.addFirst(message);
        addMessageToDisplayQueue(message);
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        // While scrolled up, the view stays on the lines it shows.
        if (chatScrollbarPos > 0) chatScrollbarPos++;
        trimmedMessages.addFirst(new GuiMessage.Line(message.text()));
    }

    public void refreshTrimmedMessages() {
        trimmedMessages.clear();
        allMessages.reversed().forEach(this::addMessageToDisplayQueue);
    }

    public void clearMessages() {
        allMessages.clear();
        trimmedMessages.clear();
        chatScrollbarPos = 0;
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    public void scrollChat(int lines) {
        chatScrollbarPos = Math.clamp(chatScrollbarPos + lines, 0, Math.max(0, trimmedMessages.size() - VISIBLE_ROWS));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, int guiTicks, int mouseX, int mouseY,
                                   DisplayMode mode, boolean includeSelectionHighlight) {
        Minecraft minecraft = Minecraft.getInstance();
        int lineHeight = (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
        graphics.pose().pushMatrix();
        graphics.pose().translate(0f, BOTTOM);
        graphics.pose().scale(minecraft.options.chatScale().get().floatValue());
        forEachLine((line, row, alpha) -> graphics.text(line.text(), -(row + 1) * lineHeight, (int) (alpha * 255f) << 24 | 0xFFFFFF));
        graphics.pose().popMatrix();
    }

    private void forEachLine(LineConsumer consumer) {
        for (int row = 0; row < VISIBLE_ROWS && row + chatScrollbarPos < trimmedMessages.size(); row++) {
            consumer.accept(trimmedMessages.get(row + chatScrollbarPos), row, 1f);
        }
    }

    public enum DisplayMode {
        FOREGROUND
    }

    @FunctionalInterface
    public interface LineConsumer {
        void accept(GuiMessage.Line line, int row, float alpha);
    }
}
