// Stand-in of Minecraft's JoinMultiplayerScreen: no servers here, only Back.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;

public class JoinMultiplayerScreen extends PlainScreen {
    public JoinMultiplayerScreen(Screen parent) { super("Play Multiplayer", parent, "Back"); }
}
