/*
 * Enumerates the four seasonal themes. Each one holds an id, a background texture path, a music
 * event name and a video file name. getById turns a stored id into a theme and falls back to
 * WINTER. switchToTheme updates the shared UIState background, saves the id through ModConfig and
 * resets the last-track index.
 */
package com.norvetor.bossreng_ui_mod.client;

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;

import net.minecraft.resources.ResourceLocation;

public enum ThemeManager {
    WINTER(
            "winter",
            "textures/gui/background/bg_winter.png",
            "bossreng_ui_mod:music.winter",
            "winter.mp4"
    ),
    SUMMER(
            "summer",
            "textures/gui/background/bg_summer.png",
            "bossreng_ui_mod:music.summer",
            "summer.mp4"
    ),
    AUTUMN(
            "autumn",
            "textures/gui/background/bg_autumn.png",
            "bossreng_ui_mod:music.autumn",
            "autumn.mp4"
    ),
    SPRING(
            "spring",
            "textures/gui/background/bg_spring.png",
            "bossreng_ui_mod:music.spring",
            "spring.mp4"
    );

    public final String actionId;
    public final String musicEvent;
    public final String videoName;
    private final String bgPath;
    /**
     * Built on first use and then cached for each constant.
     */
    private ResourceLocation backgroundRL = null;

    /**
     * The parameters run id, background path, music event, video name, which is the order the
     * constants above use; the fields are declared in a different order.
     */
    ThemeManager(String actionId, String bgPath, String musicEvent, String videoName) {
        this.actionId = actionId;
        this.bgPath = bgPath;
        this.musicEvent = musicEvent;
        this.videoName = videoName;
    }

    /**
     * For WINTER this yields bossreng_ui_mod:textures/gui/background/bg_winter.png.
     */
    public ResourceLocation getBackground() {
        if (backgroundRL == null) {
            this.backgroundRL = ResourceLocation.fromNamespaceAndPath(BRGSCreateUiMod.MODID, bgPath);
        }
        return backgroundRL;
    }

    /**
     * An id that matches no theme changes nothing: no state is updated and nothing is saved.
     */
    public static void switchToTheme(String actionId) {
        for (ThemeManager theme : values()) {
            if (theme.actionId.equals(actionId)) {
                UIState.currentBackground = theme.getBackground();
                ModConfig.INSTANCE.currentThemeId = theme.actionId;
                ModConfig.save();
                // Clears the previous theme's track index so the next track choice is not limited
                // by it.
                UIState.lastTrackIndex = -1;
                System.out.println("[BRGS UI] 成功切换至主题: " + theme.actionId);
                return;
            }
        }
    }

    public static ThemeManager getById(String actionId) {
        // Matching is exact and case-sensitive, so "Spring", like null or a blank string, resolves
        // to WINTER.
        if (actionId == null || actionId.trim().isEmpty()) {
            return WINTER;
        }
        for (ThemeManager t : values()) {
            if (t.actionId.equals(actionId)) return t;
        }
        return WINTER;
    }
}
