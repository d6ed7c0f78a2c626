// Stand-in of Minecraft's Overlay: drawn over everything, in place of the screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
