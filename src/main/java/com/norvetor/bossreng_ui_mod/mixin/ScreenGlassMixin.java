/*
 * Replaces screen backgrounds with the theme image and a dark wash, then captures the result for
 * the glass renderer. The image is drawn slightly enlarged and shifted against the mouse. In menus
 * without a world, the capture is taken in the head hook right after drawing, before widgets. In a
 * world the vanilla background is kept and is captured in the return hook instead. Screens whose
 * class names look like loading or saving screens get the themed image but no capture, and nothing
 * is changed while an overlay is shown.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.UIState;
import com.norvetor.bossreng_ui_mod.client.gui.LiquidGlassRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public class ScreenGlassMixin {

    @Shadow public int width;
    @Shadow public int height;

    @Inject(method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At("HEAD"), cancellable = true)
    private void brgs$replaceBackground(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        Screen thisScreen = (Screen)(Object) this;
        
        // Do not interfere with vanilla overlays (reload, loading bars)
        if (mc.getOverlay() != null) { 
            return; 
        }

        // These screens are themed even in a world, and whether or not the glass renderer is
        // available.
        boolean isTransition = brgs$isTransitionScreen(thisScreen);
        if (isTransition) {
            ci.cancel();
            brgs$drawThemedBackground(g, mx, my, true);
            return;
        }

        if (mc.level != null) {
            // in-game — keep the vanilla background
            return;
        }

        if (!LiquidGlassRenderer.INSTANCE.isAvailable()) return;

        ci.cancel();
        brgs$drawThemedBackground(g, mx, my, true);
        
        // capture the current scene to backbuffer before widgets are drawn
        g.flush();
        // Flushing first makes the batched background blits reach the framebuffer before it is
        // copied.
        LiquidGlassRenderer.INSTANCE.captureScene(mc.getWindow().getWidth(), mc.getWindow().getHeight());
    }

    @Unique
    private void brgs$drawThemedBackground(GuiGraphics g, int mx, int my, boolean withParallax) {
        ResourceLocation bg = UIState.getSafeBackground();
        if (bg != null) {
            PoseStack pose = g.pose();
            pose.pushPose();
            if (withParallax) {
                // The offset is a fiftieth of the mouse's distance from the centre. On a 500-wide
                // screen with the mouse at x 0, transX is 5, and the 30-unit margin on each side
                // keeps the image edge hidden for offsets up to 30.
                double transX = (width / 2.0 - mx) / 50.0;
                double transY = (height / 2.0 - my) / 50.0;
                int margin = 30;
                pose.translate(transX, transY, 0.0);
                int drawW = width + margin * 2;
                int drawH = height + margin * 2;
                g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                g.blit(bg, -margin, -margin, 0f, 0f, drawW, drawH, drawW, drawH);
            } else {
                g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                g.blit(bg, 0, 0, 0f, 0f, width, height, width, height);
            }
            pose.popPose();
        } else {
            // Without a theme image, the screen is filled with near-black instead.
            g.fillGradient(0, 0, width, height, 0xFF0D0D0D, 0xFF0D0D0D);
        }
        // dim background for glass readability
        g.fillGradient(0, 0, width, height, 0x99000000, 0x99000000);
    }

    /**
     * This runs after vanilla has drawn its background, so the capture includes whatever vanilla
     * drew there. When the head hook cancels, the method returns early and this hook does not run.
     */
    @Inject(method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At("RETURN"))
    private void brgs$captureInGameScene(GuiGraphics g, int mx, int my, float pt, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        if (!LiquidGlassRenderer.INSTANCE.isAvailable()) return;
        
        // skip capture while an overlay (loading screen) is active
        if (mc.getOverlay() != null) return;
        if (brgs$isTransitionScreen((Screen)(Object)this)) return;
        
        g.flush(); // flush pending geometry before capture
        LiquidGlassRenderer.INSTANCE.captureScene(mc.getWindow().getWidth(), mc.getWindow().getHeight());
    }

    @Unique
    private boolean brgs$isTransitionScreen(Screen screen) {
        if (screen == null) return false;
        // A name such as SelectWorldScreen does not match, but any name containing "level" or
        // "save" does.
        String name = screen.getClass().getSimpleName().toLowerCase();
        return name.contains("progress") ||
               name.contains("message") ||
               name.contains("loading") ||
               name.contains("receiving") ||
               name.contains("connect") ||
               name.contains("disconnect") ||
               name.contains("save") ||
               name.contains("level") ||
               name.contains("resource") ||
               name.contains("dirt");
    }
}
