// Stand-in of Minecraft's Font: measures text (6 px a Latin glyph with its spacing, 9 px a CJK one); it draws nothing.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePoints().map(c -> c < 0x2E80 ? 6 : 9).sum();
    }
}
