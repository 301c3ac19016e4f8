package dev.valronor.client.mixin;

import dev.valronor.client.ChatAnimator;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes newly typed <i>characters</i> in the chat input fade in so typing feels alive.
 * Per-character timestamps are tracked by diffing the old value against the new on every change,
 * then applied by fading each character's color in the output of {@code applyFormat}.
 */
@Mixin(EditBox.class)
public abstract class EditBoxMixin {

    @Shadow private int textColor;

    @Unique private String valronor$prevValue = "";
    /**
     * Holds one timestamp per character of valronor$prevValue, with equal lengths.
     */
    @Unique private long[] valronor$charTimes = new long[0];

    /**
     * Diff old vs new value (common-prefix + common-suffix) so only the inserted characters get a
     * fresh timestamp.
     */
    @Inject(method = "onValueChange", at = @At("HEAD"))
    private void valronor$trackTyping(String newValue, CallbackInfo ci) {
        String oldValue = valronor$prevValue;
        long[] oldTimes = valronor$charTimes;
        // On a length mismatch the timestamps restart at zero, which charAlpha treats as settled.
        if (oldTimes.length != oldValue.length()) {
            oldTimes = new long[oldValue.length()];
        }

        int oldLen = oldValue.length();
        int newLen = newValue.length();
        int minLen = Math.min(oldLen, newLen);
        int prefix = 0;
        while (prefix < minLen && oldValue.charAt(prefix) == newValue.charAt(prefix)) prefix++;
        int suffix = 0;
        // Bounding by minLen - prefix keeps prefix and suffix from overlapping. For example, "abc"
        // → "abXc" gives prefix 2 and suffix 1, so only index 2 is new.
        while (suffix < minLen - prefix
                && oldValue.charAt(oldLen - 1 - suffix) == newValue.charAt(newLen - 1 - suffix)) {
            suffix++;
        }

        long[] newTimes = new long[newLen];
        // Unchanged chars keep their original timestamps so settled chars stay settled.
        System.arraycopy(oldTimes, 0, newTimes, 0, prefix);
        for (int i = 0; i < suffix; i++) {
            newTimes[newLen - 1 - i] = oldTimes[oldLen - 1 - i];
        }
        long now = System.currentTimeMillis();
        // Replaced characters also restart. For a pure deletion this range is empty.
        for (int i = prefix; i < newLen - suffix; i++) {
            newTimes[i] = now;
        }

        valronor$prevValue = newValue;
        valronor$charTimes = newTimes;
    }

    /**
     * Wrap the styled output so each char's brightness reflects its arrival time. If no visible char
     * is still animating, the output is left untouched. Animating chars get their RGB scaled toward
     * black; the base color is the style's color if set, otherwise {@code EditBox.textColor}.
     */
    @Inject(method = "applyFormat", at = @At("RETURN"), cancellable = true)
    private void valronor$animateTyping(String visibleText, int visibleFirstCharacterIndex, CallbackInfoReturnable<FormattedCharSequence> cir) {
        // Only the box registered through markChatInput is animated.
        if (!ChatAnimator.isChatInput(this)) return;
        long[] times = valronor$charTimes;
        if (times.length == 0) return;

        long now = System.currentTimeMillis();
        // This cheap scan avoids wrapping the sequence when no visible character is still fading.
        long animCutoff = now - (long) ChatAnimator.TYPE_DURATION_MS;
        boolean anyAnimating = false;
        int visibleLen = visibleText.length();
        for (int i = 0; i < visibleLen; i++) {
            int absIndex = visibleFirstCharacterIndex + i;
            if (absIndex >= 0 && absIndex < times.length && times[absIndex] > animCutoff) {
                anyAnimating = true;
                break;
            }
        }
        if (!anyAnimating) return;

        FormattedCharSequence original = cir.getReturnValue();
        int defaultColor = textColor;
        // The lambda captures this times array. Edits install a new array rather than mutating it,
        // so the capture stays consistent.
        cir.setReturnValue(sink -> original.accept((charIndex, style, codePoint) -> {
            int absIndex = visibleFirstCharacterIndex + charIndex;
            float factor = (absIndex >= 0 && absIndex < times.length) ? ChatAnimator.charAlpha(times[absIndex]) : 1f;
            if (factor >= 1f) {
                return sink.accept(charIndex, style, codePoint);
            }
            // The mask drops textColor's alpha byte. For example, white at factor 0.5 becomes
            // 0x7F7F7F.
            int baseColor = style.getColor() != null ? style.getColor().getValue() : (defaultColor & 0x00FFFFFF);
            int r = (int) (((baseColor >> 16) & 0xFF) * factor);
            int g = (int) (((baseColor >>  8) & 0xFF) * factor);
            int b = (int) ((baseColor & 0xFF) * factor);
            Style faded = style.withColor(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
            return sink.accept(charIndex, faded, codePoint);
        }));
    }
}
