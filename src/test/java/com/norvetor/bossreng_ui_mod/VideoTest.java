/*
 * Tests the menu's video background by reading one pixel of the last frame after opening a fresh
 * menu. The winter and summer themes must each colour it near an expected value. The static
 * background setting must stop MenuVideoManager from drawing, and so must leaving the menu for the
 * options screen.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.ThemeManager;
import com.norvetor.bossreng_ui_mod.client.gui.MenuVideoManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import org.junit.jupiter.api.Test;

class VideoTest {
    private static void assertColour(int r, int g, int b) {
        int rgb = pixel(Minecraft.getInstance().screen.width / 2.0, 20);
        // Each channel may differ from the expected value by at most 23, and the pixel in hex is
        // the failure message. For example, 0x3c5ac8 gives (60, 90, 200) and passes for winter.
        assertTrue(Math.abs((rgb >> 16 & 0xFF) - r) < 24 && Math.abs((rgb >> 8 & 0xFF) - g) < 24 && Math.abs((rgb & 0xFF) - b) < 24, Integer.toHexString(rgb));
    }

    @Test
    void theMenuPlaysTheSeasonsVideo() throws Exception {
        start();
        try {
            ThemeManager.switchToTheme("winter");
            menu();
            assertColour(60, 90, 200);
            ThemeManager.switchToTheme("summer");
            menu();
            assertColour(230, 200, 40);
        } finally {
            // The theme is a global setting, so winter is restored even when an assertion fails,
            // leaving later tests on the theme they start with.
            ThemeManager.switchToTheme("winter");
        }
    }

    @Test
    void theStaticBackgroundSettingAndLeavingTheMenuReleaseTheVideo() throws Exception {
        Minecraft mc = start();
        Config.SHOW_STATIC_BACKGROUND.set(true);
        try {
            menu();
            assertColour(0, 0, 0);
            // With the static background on, the sample is black and tickAndRender reports false.
            assertFalse(MenuVideoManager.INSTANCE.tickAndRender(0, 0, 10, 10, 0, 0, 0));
        } finally {
            Config.SHOW_STATIC_BACKGROUND.set(false);
        }
        // A fresh menu starts the video again, and covering it with the options screen must make
        // tickAndRender report false once more.
        show(new OptionsScreen(menu(), mc.options));
        assertFalse(MenuVideoManager.INSTANCE.tickAndRender(0, 0, 10, 10, 0, 0, 0), "leaving the menu released the video");
    }
}
