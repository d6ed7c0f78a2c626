// Stand-in of Minecraft's NativeImage: a decoded PNG (pixels kept as ABGR, as the game's) uploaded with OpenGL.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.system.MemoryUtil;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] abgr;

    private NativeImage(int width, int height, int[] abgr) {
        this.width = width;
        this.height = height;
        this.abgr = abgr;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Not a PNG image");
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            pixels[i] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
        }
        return new NativeImage(w, h, pixels);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Indexes the array without checks, so an x past the row end reads the next row; the game's
     * NativeImage throws for points outside the image or after close.
     */
    public int getPixelRGBA(int x, int y) { return abgr[y * width + x]; }

    /** Uploads a region into the bound texture at the given level and offset. */
    public void upload(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width, int height,
                       boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        ByteBuffer buf = MemoryUtil.memAlloc(width * height * 4); // native (little-endian) order
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) buf.putInt(getPixelRGBA(unpackSkipPixels + x, unpackSkipRows + y)); // little-endian ABGR = R,G,B,A bytes
        }
        buf.flip();
        int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        // With blur and mipmap both set this still picks GL_NEAREST_MIPMAP_LINEAR, where the game
        // uses GL_LINEAR_MIPMAP_LINEAR.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        int wrap = clamp ? GL12.GL_CLAMP_TO_EDGE : GL11.GL_REPEAT;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, wrap);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, wrap);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, xOffset, yOffset, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        MemoryUtil.memFree(buf);
        if (autoClose) close();
    }

    @Override
    public void close() { abgr = null; }
}
