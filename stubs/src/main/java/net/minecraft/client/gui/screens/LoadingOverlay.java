// Stand-in of Minecraft's LoadingOverlay: covers the game until the reload is done, then fades out over a second,
// drawing the screen beneath, and clears itself a second later.
package net.minecraft.client.gui.screens;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.packs.resources.ReloadInstance;

public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private long fadeOutStart = -1L;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload) {
        this.minecraft = minecraft;
        this.reload = reload;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (fadeOutStart == -1L && reload.isDone()) fadeOutStart = Util.getMillis();
        float fade = fadeOutStart > -1L ? (Util.getMillis() - fadeOutStart) / 1000.0F : -1.0F;
        if (fade >= 0.0F && minecraft.screen != null) minecraft.screen.render(guiGraphics, mouseX, mouseY, partialTick);
        int alpha = fade < 0.0F ? 255 : (int) (255 * Math.max(0.0F, 1.0F - fade));
        guiGraphics.fill(0, 0, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), alpha << 24 | 0xEF323D);
        if (fade >= 2.0F) minecraft.setOverlay(null);
    }
}
