// Stand-in of Minecraft's AbstractTexture: an OpenGL texture.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public class AbstractTexture {
    private final int id;

    public AbstractTexture(int id) { this.id = id; }

    public int getId() { return id; }

    public void bind() { GL11.glBindTexture(GL11.GL_TEXTURE_2D, id); }
}
