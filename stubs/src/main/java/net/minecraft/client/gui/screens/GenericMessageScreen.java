// Stand-in of Minecraft's GenericMessageScreen: a plain screen with its title.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class GenericMessageScreen extends Screen {
    public GenericMessageScreen() { super(Component.literal("Please wait...")); }
}
