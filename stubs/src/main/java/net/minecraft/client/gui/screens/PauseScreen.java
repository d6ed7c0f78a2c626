// Stand-in of Minecraft's PauseScreen: back to the game, or Disconnect (leaves the world for the title screen).
package net.minecraft.client.gui.screens;

public class PauseScreen extends PlainScreen {
    public PauseScreen() { super("Game Menu", null, "Back to Game"); }

    @Override
    protected void addOptions() {
        addButton("Disconnect", () -> {
            minecraft.disconnect();
            minecraft.setScreen(new TitleScreen());
        });
    }
}
