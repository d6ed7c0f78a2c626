// Stand-in of Minecraft's ProgressScreen: a plain screen with its title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    public ProgressScreen() { super(Component.literal("Working...")); }
}
