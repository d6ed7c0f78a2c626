/*
 * Draws text edit boxes as liquid-glass capsules when the glass renderer can draw them, and
 * otherwise draws the usual sprite. The redirect sends each blitSprite call in renderWidget to
 * brgs$drawGlass. That helper checks the screen and renderer state, draws the capsule and reports
 * whether it drew.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.gui.GlassStyle;
import com.norvetor.bossreng_ui_mod.client.gui.LiquidGlassRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Because require = 0 is set on the redirect, a missing blitSprite call does not stop the mixin
 * from loading; the box then keeps its vanilla look.
 */
@Mixin(EditBox.class)
public class EditBoxMixin {

    /**
     * Redirect blitSprite(EDITBOX_*) inside renderWidget().
     * Target: GuiGraphics.blitSprite(ResourceLocation, int x, int y, int w, int h)
     */
    @Redirect(
        method = "renderWidget",
        at = @At(
            value  = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite"
                   + "(Lnet/minecraft/resources/ResourceLocation;IIII)V"
        ),
        require = 0
    )
    private void brgs$replaceEditBoxBackground(GuiGraphics g,
                                                ResourceLocation sprite,
                                                int x, int y, int w, int h) {
        if (!brgs$drawGlass(g, sprite, x, y, w, h)) {
            // Fallback to original behavior if glass is not available
            g.blitSprite(sprite, x, y, w, h);
        }
    }

    // Draws the edit box as a glass capsule; returns false if it could not be drawn
    private boolean brgs$drawGlass(GuiGraphics g,
                                    ResourceLocation sprite,
                                    int x, int y, int w, int h) {
        var mc = Minecraft.getInstance();
        // The capsule needs the screen's GUI size, so with no open screen the sprite is drawn
        // instead.
        if (mc.screen == null) return false;

        LiquidGlassRenderer renderer = LiquidGlassRenderer.INSTANCE;
        if (!renderer.isAvailable()) return false;
        if (!renderer.getHasScene()) return false; // no capture yet

        // Focus is read from the sprite path: a path containing "highlighted" picks the focused
        // style and passes 1 as the last renderer argument.
        boolean isFocused = sprite.getPath().contains("highlighted");
        GlassStyle style = isFocused ? GlassStyle.editboxFocused() : GlassStyle.EDITBOX_NORMAL;

        Screen screen = mc.screen;
        // The window size is in pixels, while screen.width is GUI-scaled; a 1920-pixel window at
        // scale 2 gives a screen 960 wide.
        int screenW = mc.getWindow().getWidth();
        int screenH = mc.getWindow().getHeight();
        double guiScale = mc.getWindow().getGuiScale();

        // The bounds are passed as left, top, right, bottom.
        renderer.renderCapsule(
            new int[]{ x, y, x + w, y + h },
            screen.width, screen.height,
            screenW, screenH, guiScale,
            style, 1.0f, 6f, 0f, isFocused ? 1f : 0f
        );
        // True tells the redirect not to draw the sprite as well.
        return true;
    }
}
