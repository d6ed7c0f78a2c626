// Stand-in of Minecraft's Window: a GLFW window with an OpenGL 3.2 core context and the game's GUI scale.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.MemoryUtil;

public final class Window {
    private final long window;
    private int width;
    private int height;
    private int screenWidth;
    private int screenHeight;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private String title = "";

    public Window(int width, int height) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not be initialised");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(width, height, "", MemoryUtil.NULL, MemoryUtil.NULL);
        if (window == MemoryUtil.NULL) throw new IllegalStateException("GLFW window could not be created");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        // Vsync is always off in this stub; the game's window follows the vsync option.
        GLFW.glfwSwapInterval(0);
        refreshSize();
    }

    /** Reads the framebuffer size and recomputes the GUI scale; true when the size changed. */
    public boolean refreshSize() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(window, w, h);
        boolean changed = w[0] != width || h[0] != height;
        width = w[0];
        height = h[0];
        GLFW.glfwGetWindowSize(window, w, h);
        screenWidth = w[0];
        screenHeight = h[0];
        int scale = 1;
        while (scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / guiScale);
        guiScaledHeight = (int) Math.ceil(height / guiScale);
        return changed;
    }

    public long getWindow() { return window; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getScreenWidth() { return screenWidth; }

    public int getScreenHeight() { return screenHeight; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setTitle(String title) {
        this.title = title;
        GLFW.glfwSetWindowTitle(window, title);
    }

    /** The title last set (GLFW 3.3 cannot read it back). */
    public String getTitle() { return title; }

    public void close() {
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }
}
