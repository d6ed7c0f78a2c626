// Stand-in of Minecraft's RenderTarget: an OpenGL framebuffer with a colour texture and a depth buffer.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public int width;
    public int height;
    public int frameBufferId = -1;
    private int colorTextureId;
    private int depthBufferId;

    public RenderTarget(int width, int height) { resize(width, height); }

    /**
     * This stub always attaches a depth-stencil renderbuffer. Minecraft's RenderTarget takes a
     * useDepth flag and attaches a depth texture only when that flag is set.
     */
    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        frameBufferId = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        depthBufferId = GL30.glGenRenderbuffers();
        GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthBufferId);
        GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL30.GL_DEPTH24_STENCIL8, width, height);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL30.GL_RENDERBUFFER, depthBufferId);
    }

    public void bindWrite() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBufferId);
        GL11.glViewport(0, 0, width, height);
    }

    /** Copies the frame to the window's own framebuffer. */
    public void blitToScreen(int windowWidth, int windowHeight) {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, frameBufferId);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        // This stub copies with glBlitFramebuffer, whereas Minecraft draws the colour texture
        // through its blit shader.
        GL30.glBlitFramebuffer(0, 0, width, height, 0, 0, windowWidth, windowHeight, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
    }

    private void destroyBuffers() {
        if (frameBufferId < 0) return;
        GL30.glDeleteFramebuffers(frameBufferId);
        GL11.glDeleteTextures(colorTextureId);
        GL30.glDeleteRenderbuffers(depthBufferId);
    }
}
