package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's EditBox: a one-line text input with a cursor at the end of what was
 * typed, drawing its text char by char in each char's style colour, else its text colour.
 */
public class EditBox {
    private final int y;
    private String value = "";
    private int cursorPos;
    private int textColor = 0xFFE0E0E0;
    private float alpha = 1f;

    public EditBox(int y) {
        this.y = y;
    }

    public void insertText(String text) {
        value = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        cursorPos += text.length();
        onValueChange(value);
    }

    /** Deletes up to {@code count} chars before the cursor. */
    public void deleteChars(int count) {
        int start = Math.max(0, cursorPos - count);
        value = value.substring(0, start) + value.substring(cursorPos);
        cursorPos = start;
        onValueChange(value);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    private void onValueChange(String newValue) {
    }

    private FormattedCharSequence applyFormat(String visibleText, int visibleFirstCharacterIndex) {
        return sink -> {
            for (int i = 0; i < visibleText.length(); i++) {
                if (!sink.accept(i, Style.EMPTY, visibleText.charAt(i))) return false;
            }
            return true;
        };
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int alphaBits = (int) (alpha * 255f) << 24;
        applyFormat(value, 0).accept((index, style, codePoint) -> {
            int rgb = style.getColor() != null ? style.getColor().getValue() : textColor & 0xFFFFFF;
            graphics.text(Character.toString(codePoint), y, alphaBits | rgb);
            return true;
        });
    }
}
