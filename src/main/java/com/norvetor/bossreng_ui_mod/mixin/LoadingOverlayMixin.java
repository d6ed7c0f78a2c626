/*
 * Ties the loading overlay's render to TransitionManager. At the start of each frame it starts the
 * overlay clear once the reload is done but fade-out has not begun. At the end of the frame it
 * draws the transition once fade-out has started.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.TransitionManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.server.packs.resources.ReloadInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public class LoadingOverlayMixin {
    @Shadow private ReloadInstance reload;
    
    @Shadow private long fadeOutStart;

    @Inject(method = "render", at = @At("HEAD"))
    private void brgs$interceptRedScreenEnd(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // A fadeOutStart of -1 means fade-out has not begun, so this call repeats on every frame
        // while it stays -1.
        if (this.reload.isDone() && this.fadeOutStart == -1L) {
            TransitionManager.startOverlayClear();
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void brgs$renderTransitionOverRedScreen(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Because this runs at RETURN, the transition is drawn after the overlay and so appears on
        // top of it.
        if (this.fadeOutStart != -1L) {
            TransitionManager.render(guiGraphics);
        }
    }
}
