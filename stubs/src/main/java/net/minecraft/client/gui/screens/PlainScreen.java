// Stand-in helper, not a game class: the plain base of the stand-in's own screens - a title, a column of
// buttons, and a last button (Done or Back) that returns to the parent, as the game's screens do.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class PlainScreen extends Screen {
    protected final Screen parent;
    private final String closeLabel;
    private int nextY;

    protected PlainScreen(String title, Screen parent, String closeLabel) {
        super(Component.literal(title));
        this.parent = parent;
        this.closeLabel = closeLabel;
    }

    @Override
    protected final void init() {
        nextY = 40;
        addOptions();
        addButton(closeLabel, this::onClose);
    }

    /** Adds the screen's own widgets, above the closing button. */
    protected void addOptions() {
    }

    protected Button addButton(String label, Runnable action) {
        Button button = new Button(width / 2 - 100, nextY, 200, 20, Component.literal(label), b -> action.run(), Button.DEFAULT_NARRATION);
        nextY += 24;
        return addRenderableWidget(button);
    }

    protected int nextRow() {
        nextY += 24;
        return nextY - 24;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
