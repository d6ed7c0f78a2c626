/*
 * Hooks widget rendering so the glass renderer knows whether the widget being drawn has focus, and
 * swaps the widget press sound for a random one. The head hook sets a pending focus factor that
 * GuiGraphicsMixin reads when the widget blits its sprite during render. The return hook resets
 * that factor to zero, so sprites drawn after the widget see no focus.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.ClickSoundPlayer;
import com.norvetor.bossreng_ui_mod.client.gui.LiquidGlassRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractWidget.class)
public class AbstractWidgetMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = false, require = 0)
    private void brgs$pushFocusState(GuiGraphics guiGraphics,
                                     int mouseX, int mouseY,
                                     float partialTick, CallbackInfo ci) {
        var mc = Minecraft.getInstance();
        // Outside any screen the shared focus value is left untouched.
        if (mc.screen == null) return;
        AbstractWidget self = (AbstractWidget)(Object) this;
        LiquidGlassRenderer.INSTANCE.setPendingFocusK(self.isFocused() ? 1f : 0f);
    }

    @Inject(method = "render", at = @At("RETURN"), cancellable = false, require = 0)
    private void brgs$popFocusState(GuiGraphics guiGraphics,
                                    int mouseX, int mouseY,
                                    float partialTick, CallbackInfo ci) {
        var mc = Minecraft.getInstance();
        if (mc.screen == null) return;
        // The value is reset even when the widget had no focus, so a focused widget's value does
        // not carry over to sprites drawn afterwards.
        LiquidGlassRenderer.INSTANCE.setPendingFocusK(0f); 
    }

    // -----------------------------------------------------------------------
    // Sound override: replaces default widget click with a random click sound
    // -----------------------------------------------------------------------
    @Inject(method = "playDownSound", at = @At("HEAD"), cancellable = true, require = 0)
    private void brgs$replaceClickSound(SoundManager handler, CallbackInfo ci) {
        ClickSoundPlayer.playRandom();
        // Cancelling skips the vanilla handler, so the default click is not played as well as the
        // random one.
        ci.cancel();
    }
}
