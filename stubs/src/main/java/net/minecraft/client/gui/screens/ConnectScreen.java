// Stand-in of Minecraft's ConnectScreen: a plain screen with its title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    public ConnectScreen() { super(Component.literal("Connecting to the server...")); }
}
