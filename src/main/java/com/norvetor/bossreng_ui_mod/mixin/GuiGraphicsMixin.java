/*
 * Redirects the vanilla button, slider, slider handle and text field sprites to the liquid glass
 * capsule renderer while a screen is open and a background scene has been captured. For each
 * intercepted blit, the sprite path picks a glass style, a corner radius and the hover and focus
 * factors. The call then passes the GUI rectangle, the logical and physical sizes and the GUI
 * scale to renderCapsule. Any other sprite, or any call made while the renderer is unavailable or
 * has no captured scene, falls through to the vanilla blit.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.client.gui.GlassStyle;
import com.norvetor.bossreng_ui_mod.client.gui.LiquidGlassRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphics.class)
public class GuiGraphicsMixin {

    /**
     * These are compared only against ResourceLocation.getPath, so a matching path in any
     * namespace is intercepted.
     */
    private static final String BTN_NORMAL = "widget/button";
    private static final String BTN_HOVER = "widget/button_highlighted";
    private static final String BTN_DISABLED = "widget/button_disabled";
    private static final String SLIDER_NORMAL = "widget/slider";
    private static final String SLIDER_HOVER = "widget/slider_highlighted";
    private static final String HANDLE_NORMAL = "widget/slider_handle";
    private static final String HANDLE_HOVER = "widget/slider_handle_highlighted";
    private static final String EDITBOX_NORMAL = "widget/text_field";
    private static final String EDITBOX_FOCUSED = "widget/text_field_highlighted";

    @Inject(method = "blitSprite(Lnet/minecraft/resources/ResourceLocation;IIII)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void brgs$replaceWidgetSprite(ResourceLocation sprite,
                                           int x, int y, int w, int h,
                                           CallbackInfo ci) {
        var mc = Minecraft.getInstance();
        if (mc.screen == null) return;

        LiquidGlassRenderer renderer = LiquidGlassRenderer.INSTANCE;
        if (!renderer.isAvailable()) return;
        // Without a scene from captureScene, the vanilla sprite is kept.
        if (!renderer.getHasScene()) return;

        String path = sprite.getPath();
        
        boolean isButton = path.equals(BTN_NORMAL) || path.equals(BTN_HOVER) || path.equals(BTN_DISABLED);
        boolean isSlider = path.equals(SLIDER_NORMAL) || path.equals(SLIDER_HOVER);
        boolean isHandle = path.equals(HANDLE_NORMAL) || path.equals(HANDLE_HOVER);
        boolean isEditBox = path.equals(EDITBOX_NORMAL) || path.equals(EDITBOX_FOCUSED);
        
        if (!isButton && !isSlider && !isHandle && !isEditBox) return;

        // The blit is cancelled before the style is chosen; every path that reaches here is one of
        // the four kinds, so the capsule always replaces the sprite.
        ci.cancel();

        GlassStyle style;
        if (isEditBox) {
            style = path.equals(EDITBOX_FOCUSED)
                ? GlassStyle.editboxFocused()
                : GlassStyle.EDITBOX_NORMAL;
        } else if (isHandle) {
            style = path.equals(HANDLE_HOVER) 
                ? GlassStyle.submenuButtonHover()
                : GlassStyle.sliderKnob();
        } else if (path.equals(BTN_DISABLED)) {
            // A disabled button gets its own style and a hoverK of 0, since only the three
            // highlighted paths set hover.
            style = GlassStyle.submenuButtonDisabled();
        } else if (path.equals(BTN_HOVER) || path.equals(SLIDER_HOVER)) {
            style = GlassStyle.submenuButtonHover();
        } else {
            style = GlassStyle.SUBMENU_BUTTON;
        }

        Screen screen = mc.screen;
        // Use logical screen dimensions
        int guiW = screen != null ? screen.width : (int)(mc.getWindow().getWidth() / mc.getWindow().getGuiScale());
        int guiH = screen != null ? screen.height : (int)(mc.getWindow().getHeight() / mc.getWindow().getGuiScale());
        // Physical window dimensions for shader
        int screenW = mc.getWindow().getWidth();
        int screenH = mc.getWindow().getHeight();
        // With a 1920-pixel-wide window at GUI scale 2, guiW is typically the screen's width of
        // 960 while screenW stays 1920.
        double guiScale = mc.getWindow().getGuiScale();

        // corner radius: fully rounded for capsules, less round for edit box
        float cornerRadius;
        if (isHandle) {
            // A handle 8 wide gets radius 4, so its radius follows width rather than height.
            cornerRadius = w / 2f; // full circle
        } else if (isEditBox) {
            cornerRadius = 6f;
        } else {
            cornerRadius = h / 2f; // full rounded for buttons/sliders
        }

        // Hover is 1 only for the highlighted button, slider and handle paths, and text fields
        // always pass 0.
        float hoverK = isEditBox 
            ? 0f
            : ((path.equals(BTN_HOVER) || path.equals(SLIDER_HOVER) || path.equals(HANDLE_HOVER)) ? 1f : 0f);
        
        // Text fields take focus from their own sprite path. Other widgets use the value
        // AbstractWidgetMixin set at the start of the enclosing widget render, which that mixin
        // resets to 0 after each render.
        float focusK = isEditBox
            ? (path.equals(EDITBOX_FOCUSED) ? 1f : 0f)
            : renderer.getPendingFocusK();

        // Call the capsule renderer
        renderer.renderCapsule(
            new int[]{ x, y, x + w, y + h },
            guiW, guiH,
            screenW, screenH, guiScale,
            style, 1f, cornerRadius, hoverK, focusK
        );
    }
}
