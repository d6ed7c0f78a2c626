/*
 * Registers the mod's sound events and client config: 40 seasonal music tracks (four seasons × 10)
 * and 6 click sounds all go through one deferred register. The static fields are initialised in
 * the order they are declared, so SOUND_EVENTS exists before the track and click lists call
 * register on it. The constructor then attaches that register to the mod event bus, registers the
 * client config spec and the config screen, and logs the counts. getTracksForTheme maps a theme id
 * to one of the four lists, falling back to winter.
 */
package com.norvetor.bossreng_ui_mod;

import com.norvetor.bossreng_ui_mod.client.BRGSModPackMixin;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// The value here should match an entry in the META-INF/neoforge.mods.toml file
@Mod(BRGSCreateUiMod.MODID)
public class BRGSCreateUiMod {
	public static final String MODID = "bossreng_ui_mod";
	public static final Logger LOGGER = LogUtils.getLogger();

	// ═══════════════════════════════════════════════════════════════
	// 游戏内音乐 — 4 季节 × 10 首 = 40 首
	// ═══════════════════════════════════════════════════════════════
	/** 注册表 ID 格式: music.{season}.{index}，对应 assets/sounds.json 条目 */
	public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);

    /**
     * These calls run during static initialisation and depend on SOUND_EVENTS having been declared
     * above them; if they were moved above it, registerTracks would call register on a null field.
     */
    public static final List<Supplier<SoundEvent>> SPRING_TRACKS = registerTracks("spring");
    public static final List<Supplier<SoundEvent>> SUMMER_TRACKS = registerTracks("summer");
    public static final List<Supplier<SoundEvent>> AUTUMN_TRACKS = registerTracks("autumn");
    public static final List<Supplier<SoundEvent>> WINTER_TRACKS = registerTracks("winter");

	// ═══════════════════════════════════════════════════════════════
	// 点击音效 — 6 首，鼠标点击随机播放
	// ═══════════════════════════════════════════════════════════════
	public static final List<Supplier<SoundEvent>> CLICK_SOUNDS = registerClickSounds();

	/**
	 * 注册指定季节的音乐轨道，返回不可变列表 (1-based 序号映射到 0-based 索引)
	 */
	private static List<Supplier<SoundEvent>> registerTracks(String season) {
		var tracks = new ArrayList<Supplier<SoundEvent>>();
		for (int i = 1; i <= 10; i++) {
			// For example, season "spring" with i = 3 gives "music.spring.3", which becomes
			// bossreng_ui_mod:music.spring.3 and sits at list index 2.
			String id = "music." + season + "." + i;
			// A new id variable is created on each pass, so each lambda captures its own name; the
			// SoundEvent itself is built only when the registry fires, not here.
			tracks.add(SOUND_EVENTS.register(id, () -> SoundEvent.createVariableRangeEvent(
					ResourceLocation.fromNamespaceAndPath(MODID, id))));
		}
		// The returned list is read-only, so callers cannot add or remove tracks after
		// registration.
		return Collections.unmodifiableList(tracks);
	}

	/**
	 * 注册 6 首点击音效 (ui.click.1 ~ ui.click.6)
	 */
	private static List<Supplier<SoundEvent>> registerClickSounds() {
		var sounds = new ArrayList<Supplier<SoundEvent>>();
		for (int i = 1; i <= 6; i++) {
			String id = "ui.click." + i;
			sounds.add(SOUND_EVENTS.register(id, () -> SoundEvent.createVariableRangeEvent(
					ResourceLocation.fromNamespaceAndPath(MODID, id))));
		}
		return Collections.unmodifiableList(sounds);
	}

	/**
	 * 根据主题 ID 返回对应季节的音乐轨道列表
	 */
    public static List<Supplier<SoundEvent>> getTracksForTheme(String themeId) {
        // A null id and any id not listed below both resolve to the winter tracks.
        if (themeId == null) return WINTER_TRACKS;
        return switch (themeId) {
            case "spring" -> SPRING_TRACKS;
            case "summer" -> SUMMER_TRACKS;
            case "autumn" -> AUTUMN_TRACKS;
            default -> WINTER_TRACKS;
        };
    }

    public BRGSCreateUiMod(IEventBus modEventBus, ModContainer modContainer) {
		BRGSModPackMixin.enforce();

		// 注册所有 SoundEvent 到 NeoForge 注册表
		SOUND_EVENTS.register(modEventBus);

		// Register our mod's ModConfigSpec so that FML can create and load the config file for us
		modContainer.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);

		// 注册mod选项界面
		modContainer.registerExtensionPoint(
				IConfigScreenFactory.class,
				() -> (container, parent) -> new ConfigurationScreen(container, parent)
		);

		// The totals are taken from the real list sizes, so with the loops as written this logs 40
		// tracks and 6 click sounds.
		LOGGER.info("BossReng's UI Mod initialized — 4 seasons × 10 tracks = {} total tracks, {} click sounds registered.",
				SPRING_TRACKS.size() + SUMMER_TRACKS.size()
				+ AUTUMN_TRACKS.size() + WINTER_TRACKS.size(), CLICK_SOUNDS.size());
	}
}
