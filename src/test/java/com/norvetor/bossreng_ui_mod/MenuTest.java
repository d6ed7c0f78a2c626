/*
 * Drives the title menu in a running test client: the start-up overlay fade, each centre button,
 * and the rules TransitionManager follows for when a screen change fades. The assertions read
 * TransitionManager's static isTransitioning and isFadingOut flags between frames, so they depend
 * on how far the client has run.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.TransitionManager;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MenuTest {
    @Test
    void theCustomMenuOpensAtStartAndTheOverlayFadesIntoIt() throws Exception {
        Minecraft mc = start();
        // startScreen and startOverlay are what the client showed at launch.
        assertInstanceOf(BRGSTitleScreen.class, startScreen);
        assertInstanceOf(LoadingOverlay.class, startOverlay);

        BRGSTitleScreen menu = new BRGSTitleScreen();
        show(menu);
        // An overlay whose reload reports done at once, which triggers the fade into the menu.
        mc.setOverlay(new LoadingOverlay(mc, () -> true));
        run(50);
        assertTrue(TransitionManager.isTransitioning, "LoadingOverlayMixin starts the fade when the reload is done");
        clickCentre(menu, 0); // the intro is still running: nothing happens
        runUntil("the overlay cleared", () -> mc.getOverlay() == null);
        run(300);
        assertSame(menu, mc.screen);
        assertFalse(TransitionManager.isTransitioning);
        mc.keyPressed(GLFW.GLFW_KEY_ESCAPE);
        run(200);
        assertSame(menu, mc.screen, "Esc leaves the custom menu on screen");
    }

    @Test
    void singlePlayerOpensTheWorldListThroughTheFadeAndBackReturns() throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        // Records how many sounds have played, so the next entry is the click from this button.
        int played = mc.getSoundManager().getPlayed().size();
        clickCentre(menu, 0);
        assertTrue(mc.getSoundManager().getPlayed().get(played).getLocation().getPath().startsWith("ui.click."));
        run(200);
        // During the fade-out the menu is still shown, and the world list replaces it only once
        // the fade completes.
        assertTrue(TransitionManager.isTransitioning && TransitionManager.isFadingOut);
        assertSame(menu, mc.screen);
        runUntil("the world list", () -> mc.screen instanceof SelectWorldScreen);
        assertSame(menu, field(mc.screen, "parent"));

        clickButton("Back");
        // Back starts a fade too, so right after the click the world list is still on screen.
        assertInstanceOf(SelectWorldScreen.class, mc.screen);
        assertTrue(TransitionManager.isTransitioning);
        runUntil("the custom menu", () -> mc.screen instanceof BRGSTitleScreen);
    }

    @Test
    void multiplayerSettingsAndQuitReachTheirResults() throws Exception {
        Minecraft mc = start();
        // menu() is called again before each button because each button leaves the menu. Indexes
        // 1, 2 and 3 are multiplayer, options and quit.
        clickCentre(menu(), 1);
        runUntil("multiplayer", () -> mc.screen instanceof JoinMultiplayerScreen);
        clickCentre(menu(), 2);
        runUntil("options", () -> mc.screen instanceof OptionsScreen);
        clickCentre(menu(), 3);
        runUntil("the client stopped", () -> !mc.isRunning());
    }

    @Test
    void transitionRules() throws Exception {
        Minecraft mc = start();
        menu();
        mc.setScreen(new LevelLoadingScreen());
        assertInstanceOf(LevelLoadingScreen.class, mc.screen, "no fade to a world-loading screen");
        mc.setLevel(new ClientLevel());
        mc.setScreen(new OptionsScreen(null, mc.options));
        assertInstanceOf(OptionsScreen.class, mc.screen, "no fade in a world");
        mc.disconnect();

        var config = new ConfigurationScreen(ModList.get().getModContainerById(BRGSCreateUiMod.MODID).orElseThrow(), null);
        mc.setScreen(config);
        assertSame(config, mc.screen, "no fade to a config screen");
        mc.setScreen(new JoinMultiplayerScreen(null));
        assertInstanceOf(JoinMultiplayerScreen.class, mc.screen, "no fade from a config screen");

        // Closing with no world does not switch screens immediately; the custom menu arrives
        // later.
        mc.setScreen(null);
        assertFalse(mc.screen instanceof BRGSTitleScreen);
        runUntil("closing with no world opens the custom menu", () -> mc.screen instanceof BRGSTitleScreen);

        // Starts a fade and then stalls for over five seconds without rendering, so the watchdog
        // has to end the transition.
        TransitionManager.startScreen(new JoinMultiplayerScreen(null), true);
        Thread.sleep(5100);
        mc.renderFrame();
        assertFalse(TransitionManager.isTransitioning, "the watchdog ends the transition");
        // The pending screen is applied on the following tick.
        mc.tick();
        assertInstanceOf(JoinMultiplayerScreen.class, mc.screen, "the watchdog sets the pending screen");
    }
}
