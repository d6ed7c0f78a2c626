// Stand-in of Minecraft's CreditsAndAttributionScreen: Done returns to the parent.
package net.minecraft.client.gui.screens;

public class CreditsAndAttributionScreen extends PlainScreen {
    public CreditsAndAttributionScreen(Screen parent) { super("Credits & Attribution", parent, "Done"); }
}
