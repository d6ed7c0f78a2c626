/*
 * Checks what mod loading registers and wires up: the per-season music and click sounds, the
 * client config file and its reload, the config screen factory, and the mixins that bring in the
 * custom title menu. Each test starts the test client first and then inspects registries, files or
 * screens.
 */
package com.norvetor.bossreng_ui_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void loadingBindsEverySeasonsTracksAndTheClickSounds() throws Exception {
        TestClient.start();
        for (String season : List.of("spring", "summer", "autumn", "winter")) {
            List<Supplier<SoundEvent>> tracks = BRGSCreateUiMod.getTracksForTheme(season);
            // Every season has ten tracks numbered 1–10 in their ids, so index i maps to
            // music.<season>.(i+1).
            assertEquals(10, tracks.size());
            for (int i = 0; i < 10; i++) {
                // The cast to Holder confirms that the registry entry was bound during loading,
                // not just declared.
                assertTrue(((Holder<?>) tracks.get(i)).isBound());
                assertEquals("bossreng_ui_mod:music." + season + "." + (i + 1), tracks.get(i).get().getLocation().toString());
            }
        }
        // A null or unknown theme id falls back to the very same winter list object.
        assertSame(BRGSCreateUiMod.WINTER_TRACKS, BRGSCreateUiMod.getTracksForTheme(null));
        assertSame(BRGSCreateUiMod.WINTER_TRACKS, BRGSCreateUiMod.getTracksForTheme("monsoon"));
        assertEquals(6, BRGSCreateUiMod.CLICK_SOUNDS.size());
        // Click sounds are also numbered from 1, so index 5 is click.6.
        assertEquals("bossreng_ui_mod:ui.click.6", BRGSCreateUiMod.CLICK_SOUNDS.get(5).get().getLocation().toString());
    }

    @Test
    void theClientConfigIsCreatedWithDefaultsAndReadFromItsFile() throws Exception {
        TestClient.start();
        Path file = TestClient.gameDir.toPath().resolve("config/bossreng_ui_mod-client.toml");
        String written = Files.readString(file);
        // The defaults written on first start include both flags as false.
        assertTrue(written.contains("showStaticBackground = false") && written.contains("pauseTitleInGame = false"), written);
        var config = ModList.get().getModContainerById(BRGSCreateUiMod.MODID).orElseThrow().getConfigs().get(0);
        // One value in the file is flipped and the config reloaded from its directory, and the
        // in-memory value must follow. Writing the original text back and reloading then restores
        // the file.
        Files.writeString(file, written.replace("pauseTitleInGame = false", "pauseTitleInGame = true"));
        config.load(file.getParent());
        assertTrue(Config.PAUSE_TITLE_IN_GAME.get());
        Files.writeString(file, written);
        config.load(file.getParent());
        assertFalse(Config.PAUSE_TITLE_IN_GAME.get());
    }

    @Test
    void theModHandsOutItsConfigurationScreen() throws Exception {
        TestClient.start();
        ModContainer mod = ModList.get().getModContainerById(BRGSCreateUiMod.MODID).orElseThrow();
        var factory = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(mod, null));
    }

    @Test
    void theMixinsAreWovenIntoTheClient() throws Exception {
        Minecraft mc = TestClient.start();
        TestClient.menu();
        TestClient.show(new JoinMultiplayerScreen(null));
        mc.setScreen(new TitleScreen());
        // The vanilla title screen ends up replaced by the custom menu, which the test waits for
        // with runUntil rather than checking at once.
        TestClient.runUntil("the custom menu", () -> mc.screen instanceof BRGSTitleScreen);
    }
}
