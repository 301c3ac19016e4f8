package dev.valronor.client.mixin;

import dev.valronor.client.ChatAnimator;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Animates the chat list so it feels buttery:
 * <ul>
 *   <li><b>New lines slide up</b> as they settle into place.</li>
 *   <li><b>New lines fade in.</b></li>
 *   <li><b>Wheel-scrolling glides</b> instead of jumping one line at a time.</li>
 * </ul>
 *
 * <p>When the user is scrolled up ({@code chatScrollbarPos != 0}), a new line fades in but does
 * NOT slide; when {@code chatScrollbarPos == 0}, the new line slides up.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {

    /**
     * Zero means the view sits at the newest line.
     */
    @Shadow private int chatScrollbarPos;

    @Unique
    private boolean valronor$realMessage = false;

    /** Only lines added while inside {@code addMessage} are animated. */
    @Inject(method = "addMessage", at = @At("HEAD"))
    private void valronor$beginRealMessage(CallbackInfo ci) {
        valronor$realMessage = true;
    }

    @Inject(method = "addMessage", at = @At("RETURN"))
    private void valronor$endRealMessage(CallbackInfo ci) {
        valronor$realMessage = false;
    }

    /**
     * Track every newly trimmed line and decide whether to slide it up. We only slide when the user
     * is sitting at the bottom ({@code chatScrollbarPos == 0}); otherwise the line only fades in.
     */
    @Redirect(method = "addMessageToDisplayQueue", at = @At(value = "INVOKE", target = "Ljava/util/List;addFirst(Ljava/lang/Object;)V"))
    private void valronor$trackNewLine(List<Object> trimmedMessages, Object element) {
        // The original insert must still happen; the tracked entry is added in the same
        // newest-first position.
        trimmedMessages.addFirst(element);
        if (valronor$realMessage) {
            boolean atBottom = chatScrollbarPos == 0;
            // Scrolled up: don't glide, snap the scroll animator instead.
            if (!atBottom) ChatAnimator.snapScroll();
            ChatAnimator.onLineAdded(atBottom);
        }
    }

    /**
     * Shift the chat render by the row offset from {@code renderOffsetRows}, which covers the slide-up
     * of new lines and the glide between wheel-scroll positions, and eases to 0 once both settle.
     *
     * <p>Hooks immediately after {@code pushMatrix()}, so everything drawn afterwards shifts together.
     */
    @Inject(
            method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;IIILnet/minecraft/client/gui/components/ChatComponent$DisplayMode;Z)V",
            at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;pushMatrix()Lorg/joml/Matrix3x2fStack;", shift = At.Shift.AFTER)
    )
    private void valronor$applySmoothOffset(GuiGraphicsExtractor graphics, Font font, int guiTicks,
                                              int screenX, int screenY, ChatComponent.DisplayMode mode,
                                              boolean includeSelectionHighlight, CallbackInfo ci) {
        // A zero offset means everything has settled, so the pose is left untouched.
        float offsetRows = ChatAnimator.renderOffsetRows(chatScrollbarPos);
        if (offsetRows == 0f) return;

        Minecraft minecraft = Minecraft.getInstance();
        float chatScale = minecraft.options.chatScale().get().floatValue();
        // One row is 9 px times (spacing + 1), truncated. For example, spacing 0 at scale 0.5
        // moves 4.5 px per row.
        int lineHeight = (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
        // Convert the row offset to pixels at the current chat scale and line spacing.
        graphics.pose().translate(0f, offsetRows * lineHeight * chatScale);
    }

    /**
     * Scale every rendered line's alpha by the fade factor so newly added lines ease in.
     *
     * <p>{@code chatScrollbarPos} offsets the local {@code row} into the global
     * tracked-line index so the fade only applies to genuinely fresh lines, not to lines that have
     * scrolled into view.
     */
    @ModifyArgs(
            method = "forEachLine",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/ChatComponent$LineConsumer;accept(Lnet/minecraft/client/multiplayer/chat/GuiMessage$Line;IF)V")
    )
    private void valronor$fadeInNewLines(Args args) {
        int row = args.get(1);
        // For example, when scrolled up 3 lines, visible row 0 maps to tracked index 3.
        float factor = ChatAnimator.lineAlpha(row + chatScrollbarPos);
        // Arguments are rewritten only while a line is still fading.
        if (factor < 1.0f) {
            float alpha = args.get(2);
            args.set(2, alpha * factor);
        }
    }

    /** Drop animation state when the trimmed list is rebuilt. */
    @Inject(method = "refreshTrimmedMessages", at = @At("HEAD"))
    private void valronor$onRefresh(CallbackInfo ci) {
        // A rebuild reorders the lines, so tracked indices would no longer match them.
        ChatAnimator.clear();
    }

    /** Drop animation state when chat is cleared. */
    @Inject(method = "clearMessages", at = @At("HEAD"))
    private void valronor$onClear(CallbackInfo ci) {
        ChatAnimator.clear();
    }

    /**
     * Hard-snap the scroll glide whenever the chat scroll is reset.
     */
    @Inject(method = "resetChatScroll", at = @At("TAIL"))
    private void valronor$onResetScroll(CallbackInfo ci) {
        ChatAnimator.snapScroll();
    }
}
