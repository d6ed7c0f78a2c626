/*
 * Tests the menu music and click sounds in a running client: fading seasonal tracks in and out,
 * choosing a new theme, leaving the menu for a world, the one-time music volume default, and the
 * click-sound randomiser. UIState.customMenuMusic holds the track being played. The playing helper
 * ticks once so the music manager can start that track before the assertions run.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.BRGSMenuSoundInstance;
import com.norvetor.bossreng_ui_mod.client.ClickSoundPlayer;
import com.norvetor.bossreng_ui_mod.client.ModConfig;
import com.norvetor.bossreng_ui_mod.client.ThemeManager;
import com.norvetor.bossreng_ui_mod.client.UIState;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import org.junit.jupiter.api.Test;

class MusicTest {
    private static String track(SoundInstance sound) { return sound.getLocation().toString(); }

    /** The custom menu music playing now, after the music manager's next tick. */
    private static BRGSMenuSoundInstance playing(Minecraft mc) {
        mc.tick();
        BRGSMenuSoundInstance music = UIState.customMenuMusic;
        assertNotNull(music);
        assertTrue(mc.getSoundManager().isActive(music));
        return music;
    }

    @Test
    void seasonalMusicFadesInAndNextTrackNeverRepeats() throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        BRGSMenuSoundInstance music = playing(mc);
        assertTrue(track(music).startsWith("bossreng_ui_mod:music." + ModConfig.INSTANCE.currentThemeId + "."));
        float before = music.getVolume();
        // 70 ticks are expected to bring the fade-in to full volume.
        for (int i = 0; i < 70; i++) mc.tick();
        assertTrue(before < 1f);
        assertEquals(1f, music.getVolume());

        // This side button makes the current track fade out, and the next track follows once it
        // has stopped.
        clickSide(menu, false, 1);
        run(300);
        assertTrue(music.isFadingOut());
        while (!music.isStopped()) mc.tick();
        BRGSMenuSoundInstance next = playing(mc);
        assertNotEquals(track(music), track(next));
        // Thirty more rounds, each giving the fade-out 40 ticks, and every new track must differ
        // from the one just ended.
        for (int i = 0; i < 30; i++) {
            String last = track(UIState.customMenuMusic);
            UIState.customMenuMusic.fadeOut();
            for (int t = 0; t < 40; t++) mc.tick();
            assertNotEquals(last, track(playing(mc)));
        }
    }

    @Test
    void choosingSummerSwitchesAndSavesTheTheme() throws Exception {
        Minecraft mc = start();
        ThemeManager.switchToTheme("winter");
        BRGSTitleScreen menu = menu();
        BRGSMenuSoundInstance winterTrack = playing(mc);
        clickSide(menu, false, 0);
        run(300);
        assertTrue((boolean) field(menu, "showTheme"));
        // Index 3 is winter, the theme already active, so clicking it starts no fade and
        // themeFadeStart stays -1.
        clickSide(menu, false, 3); // winter, the current theme, is locked
        run(300);
        assertEquals(-1L, (long) field(menu, "themeFadeStart"));

        clickSide(menu, false, 1);
        run(300);
        assertTrue((long) field(menu, "themeFadeStart") >= 0, "choosing summer fades to black first");
        runUntil("summer applied", () -> "summer".equals(ModConfig.INSTANCE.currentThemeId));
        assertTrue(winterTrack.isFadingOut());
        assertFalse((boolean) field(menu, "introDone"), "the intro replays");
        assertTrue(UIState.getSafeBackground().getPath().endsWith("bg_summer.png"));
        assertTrue(track(playing(mc)).startsWith("bossreng_ui_mod:music.summer."));
        // Re-reading the config from disk shows the choice was saved, not only held in memory.
        ModConfig.load();
        assertEquals("summer", ModConfig.INSTANCE.currentThemeId, "the next start reads summer");
        // Winter is restored, so later code starts from the same theme.
        ThemeManager.switchToTheme("winter");
    }

    @Test
    void enteringAWorldFadesTheMenuMusicOut() throws Exception {
        Minecraft mc = start();
        menu();
        BRGSMenuSoundInstance music = playing(mc);
        mc.setLevel(new ClientLevel());
        // With a level set, closing the screen leaves the menu, so its music must fade out within
        // 40 ticks.
        mc.setScreen(null);
        for (int i = 0; i < 40; i++) mc.tick();
        assertTrue(music.isStopped());
        assertNull(UIState.customMenuMusic);
        assertTrue(mc.getSoundManager().getPlaying().stream().noneMatch(BRGSMenuSoundInstance.class::isInstance));
        mc.disconnect();
    }

    @Test
    void theFirstMenuSetsTheMusicVolumeOnce() throws Exception {
        Minecraft mc = start();
        // The first start wrote a music volume of 0.3 to options.txt and set the flag recording
        // that it did so.
        assertTrue(Files.readAllLines(gameDir.toPath().resolve("options.txt")).contains("soundCategory_music:0.3"));
        assertTrue(ModConfig.INSTANCE.musicVolumeInitialized);
        mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC).set(0.8);
        mc.options.save();
        menu();
        // The flag stops the menu from applying 0.3 again over the player's 0.8.
        assertEquals(0.8, mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC).get());
    }

    @Test
    void clicksPlayTheModsClickSoundsNeverTheSameTwice() throws Exception {
        Minecraft mc = start();
        show(new OptionsScreen(menu(), mc.options));
        List<SoundInstance> played = mc.getSoundManager().getPlayed();
        int from = played.size();
        clickButton("Done");
        for (int i = 0; i < 20; i++) ClickSoundPlayer.playRandom();
        List<SoundInstance> clicks = played.subList(from, played.size());
        // One click from the Done button plus 20 direct calls.
        assertEquals(21, clicks.size(), "one click sound a click, and no game click");
        for (int i = 0; i < clicks.size(); i++) {
            assertTrue(track(clicks.get(i)).startsWith("bossreng_ui_mod:ui.click."));
            // Each click sound must differ from the one before it, so no sound plays twice in a
            // row.
            if (i > 0) assertNotEquals(track(clicks.get(i - 1)), track(clicks.get(i)));
        }
    }
}
