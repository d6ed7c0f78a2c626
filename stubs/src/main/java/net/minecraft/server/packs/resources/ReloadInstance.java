// Stand-in of Minecraft's ReloadInstance: a resource reload that is done at some point.
package net.minecraft.server.packs.resources;

public interface ReloadInstance {
    boolean isDone();
}
