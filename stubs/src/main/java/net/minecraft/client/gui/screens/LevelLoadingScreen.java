// Stand-in of Minecraft's LevelLoadingScreen: a plain screen with its title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() { super(Component.literal("Loading world")); }
}
