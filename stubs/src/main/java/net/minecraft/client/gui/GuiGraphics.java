// Stand-in of Minecraft's GuiGraphics. It has no font and no sprite atlas, so it draws nothing itself: the pose stack
// is real, and the text and textures drawn in the current frame are kept, in order, for what a person would see.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** Text and texture ids drawn in the current frame; the client clears it when a frame begins. */
    public static final List<String> DRAWN = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    /**
     * These four do nothing here; in Minecraft they flush, tint and fill.
     */
    public void flush() {
    }

    public void setColor(float r, float g, float b, float a) {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        DRAWN.add(texture.toString());
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {
        DRAWN.add(texture.toString());
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        DRAWN.add(sprite.toString());
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        DRAWN.add(text);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text.getString()) / 2, y, color, true);
    }
}
