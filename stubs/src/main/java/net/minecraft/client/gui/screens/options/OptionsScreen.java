// Stand-in of Minecraft's OptionsScreen: Done returns to the parent.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;

public class OptionsScreen extends PlainScreen {
    public OptionsScreen(Screen parent, Options options) { super("Options", parent, "Done"); }
}
