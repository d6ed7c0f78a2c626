// Stand-in of Minecraft's TextureManager: loads a PNG resource into a GL texture on first use.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final ResourceManager resourceManager;
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public TextureManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        AbstractTexture texture = new AbstractTexture(GL11.glGenTextures());
        texture.bind();
        try (InputStream in = resourceManager.open(location); NativeImage image = NativeImage.read(in)) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, image.getWidth(), image.getHeight(), 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 0L);
            image.upload(0, 0, 0, 0, 0, image.getWidth(), image.getHeight(), false, false, false, false);
        } catch (Exception e) {
            // A failed load leaves an empty texture; Minecraft substitutes its missing-texture
            // image.
            LogUtils.getLogger().warn("Failed to load texture: {}", location, e);
        }
        return texture;
    }
}
