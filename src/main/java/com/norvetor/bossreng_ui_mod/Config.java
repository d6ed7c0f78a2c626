/*
 * Defines the client config spec with two boolean options, both false by default, and exposes the
 * built SPEC that the mod constructor registers as a CLIENT config.
 */
package com.norvetor.bossreng_ui_mod;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

// Config class
@EventBusSubscriber(modid = BRGSCreateUiMod.MODID)
public class Config {
    /**
     * Every option must be defined on this builder before build() is called, or it will not be
     * part of SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // 配置选项
    public static final ModConfigSpec.BooleanValue SHOW_STATIC_BACKGROUND = BUILDER
            .comment("When true, uses a static image as the main menu background instead of the WaterMedia video. Enable this if the main menu appears black.")
            .translation("bossreng_ui_mod.config.option.static_bg")
            .define("showStaticBackground", false);

    /**
     * Defaults to false, so the custom title keeps running inside worlds unless a player turns
     * this on.
     */
    public static final ModConfigSpec.BooleanValue PAUSE_TITLE_IN_GAME = BUILDER
            .comment("When true, the custom title bar is paused while the player is in a world. The session timer stops and vanilla title is restored during gameplay.")
            .translation("bossreng_ui_mod.config.option.title_hijack")
            .define("pauseTitleInGame", false);

    /**
     * Declared after both options so the built spec includes them; static fields initialise in
     * order.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
    }
}
