// Stand-in of Minecraft's SelectWorldScreen: a search box, Play (enters the stand-in world) and Back.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PlainScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends PlainScreen {
    public SelectWorldScreen(Screen parent) { super("Select World", parent, "Back"); }

    @Override
    protected void addOptions() {
        addRenderableWidget(new EditBox(font, width / 2 - 100, nextRow(), 200, 20, Component.literal("Search")));
        // Enters a new empty level at once; the game loads the world chosen in its list.
        addButton("Play Selected World", () -> {
            minecraft.setScreen(new LevelLoadingScreen());
            minecraft.setLevel(new ClientLevel());
            minecraft.setScreen(null);
        });
    }
}
