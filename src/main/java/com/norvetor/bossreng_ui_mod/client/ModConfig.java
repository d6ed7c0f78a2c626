/*
 * Keeps the menu's settings in one shared INSTANCE: load() replaces it from config/<modid>.json in
 * the game directory, and save() writes it back as indented JSON.
 */
package com.norvetor.bossreng_ui_mod.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * 主菜单的持久化状态（当前主题、首次音量初始化标记），
 * 以 JSON 保存在游戏 config 目录下。
 */
public class ModConfig {
    public static ModConfig INSTANCE = new ModConfig();

    // 当前主题 ID（spring / summer / autumn / winter）
    public String currentThemeId = "winter";
    // 是否已执行过首次音量调整
    public boolean musicVolumeInitialized = false;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve(BRGSCreateUiMod.MODID + ".json");
    }

    /** 读取配置；文件不存在或无法解析时使用默认值 */
    public static void load() {
        try (Reader reader = Files.newBufferedReader(file())) {
            // Gson builds the object with the no-argument constructor, so keys absent from the
            // file keep their field defaults.
            ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
            // An empty file gives null from Gson, so defaults are used then; a missing or
            // malformed file lands in the catch.
            INSTANCE = loaded != null ? loaded : new ModConfig();
        } catch (Exception e) {
            INSTANCE = new ModConfig();
        }
    }

    /** 写回配置文件 */
    public static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(INSTANCE));
        } catch (Exception e) {
            BRGSCreateUiMod.LOGGER.error("Failed to save {}", file(), e);
        }
    }
}
