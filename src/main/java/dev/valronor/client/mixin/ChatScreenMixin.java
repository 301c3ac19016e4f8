package dev.valronor.client.mixin;

import dev.valronor.client.ChatAnimator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Slides the chat input up by {@link ChatAnimator#OPEN_SLIDE_PX} and fades it in as chat opens, and
 * registers it as the box whose typed characters fade in (see {@code EditBoxMixin}).
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin {

    @Shadow protected EditBox input;

    /** Every opening of the chat creates and initialises a fresh screen, so this starts the transition. */
    @Inject(method = "init", at = @At("TAIL"))
    private void valronor$onOpen(CallbackInfo ci) {
        ChatAnimator.markChatInput(input);
        ChatAnimator.onChatOpened();
    }

    /** Draws the input box and its text lower by the remaining slide and at the open transition's opacity. */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void valronor$beginInputTransition(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(0f, ChatAnimator.inputOffsetPx());
        input.setAlpha(ChatAnimator.inputAlpha());
    }

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void valronor$endInputTransition(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /** Scales the alpha byte of the input's background box. */
    @ModifyArg(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"), index = 4)
    private int valronor$fadeInputBox(int argb) {
        int alpha = (int) ((argb >>> 24) * ChatAnimator.inputAlpha());
        return alpha << 24 | (argb & 0x00FFFFFF);
    }
}
