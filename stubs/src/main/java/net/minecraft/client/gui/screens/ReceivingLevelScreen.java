// Stand-in of Minecraft's ReceivingLevelScreen: a plain screen with its title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() { super(Component.literal("Loading terrain...")); }
}
