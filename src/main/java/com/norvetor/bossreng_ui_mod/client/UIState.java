/*
 * Holds static client state shared across classes: the current menu music instance, last-picked
 * indices used to avoid repeats, and the current theme background. getSafeBackground resolves the
 * background lazily from the saved theme id.
 */
package com.norvetor.bossreng_ui_mod.client;

import net.minecraft.resources.ResourceLocation;

public class UIState {
    // 当前播放的自定义音乐实例（null 表示无音乐）
    public static BRGSMenuSoundInstance customMenuMusic = null;
    // 上一首播放的音乐索引，用于防止重复连放
    public static int lastTrackIndex = -1;
    // 上一次选择的祝福语索引，防止连续重复
    public static int lastBlessingIndex = -1;
    // 上一次使用的主题ID
    public static String lastThemeId = null;

    // ---Theme---
    public static String currentTheme = "winter";
    /**
     * Null means not yet resolved; getSafeBackground fills it in and clearBackgroundCache resets
     * it.
     */
    public static ResourceLocation currentBackground = null;

    public static ResourceLocation getSafeBackground() {
        if (currentBackground == null) {
            ModConfig.load(); // 兜底方案：背景为空时重新加载配置
            // Uses "winter" if the config instance or its stored theme id is null.
            String themeId = ModConfig.INSTANCE != null && ModConfig.INSTANCE.currentThemeId != null ? ModConfig.INSTANCE.currentThemeId : "winter";
            ThemeManager theme = ThemeManager.getById(themeId);
            currentBackground = (theme != null) ? theme.getBackground() : ThemeManager.WINTER.getBackground();
        }
        return currentBackground;
    }

    /**
     * The next getSafeBackground call reloads the config and works out the background again.
     */
    public static void clearBackgroundCache() {
        currentBackground = null;
    }
}
