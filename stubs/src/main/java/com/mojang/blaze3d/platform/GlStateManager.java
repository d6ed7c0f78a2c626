// Stand-in of Minecraft's GlStateManager: only the call the mod makes, handed to OpenGL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
    public static void _texParameter(int target, int name, int value) {
        GL11.glTexParameteri(target, name, value);
    }
}
