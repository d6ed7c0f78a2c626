/*
 * Tests the custom title menu's side capsules through TestClient. clickSide hovers a capsule until
 * it expands and then clicks one of its buttons; the test runs the client loop until the expected
 * screen appears, and Done must bring back the same menu object. The left capsule's third button
 * switches to a layer of per-mod config buttons, which hides after 100 ticks without the mouse.
 * The right capsule's third button hands a link to the platform opener, and the config entry in
 * the mod list saves its toggle to the client toml file.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.TransitionManager;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import com.simibubi.create.Create;
import java.net.URI;
import java.nio.file.Files;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.Test;
import org.violetmoon.quark.Quark;

class SideCapsuleTest {
    /**
     * The index counts from the capsule's anchor: clickSide moves (button + 1) steps of size plus
     * gap away from it, so 0 is the button right beside the anchor.
     */
    private static void opensThroughTheFadeAndDoneReturns(int button, Class<? extends Screen> expected) throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        clickSide(menu, true, button);
        assertTrue((float) field(menu, "leftExpand") > 0.9f, "hovering the left capsule expands it");
        // The 150 ms run lets the click start the fade, and isTransitioning shows that the screen
        // change goes through TransitionManager rather than happening at once.
        run(150);
        assertTrue(TransitionManager.isTransitioning);
        // runUntil keeps the loop going for up to ten seconds while the fade reaches black and
        // sets the screen.
        runUntil(expected.getSimpleName(), () -> expected.isInstance(mc.screen));
        clickButton("Done");
        // The comparison is by identity, so the menu must come back as the same instance, not as a
        // rebuilt one.
        runUntil("the custom menu", () -> mc.screen == menu);
    }

    @Test
    void languageModsAndGameCreditsOpenTheirScreens() throws Exception {
        // Index 2 is left out because on the left capsule it opens the mods layer, which the next
        // test covers.
        opensThroughTheFadeAndDoneReturns(0, LanguageSelectScreen.class);
        opensThroughTheFadeAndDoneReturns(1, ModListScreen.class);
        opensThroughTheFadeAndDoneReturns(3, CreditsAndAttributionScreen.class);
    }

    @Test
    void theOtherModsLayerOpensEachModsConfigAndHidesItself() throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        clickSide(menu, true, 2);
        run(200);
        assertTrue((boolean) field(menu, "showMods"));
        // The layer's buttons are listed by their icon field in order, and back is the third one,
        // at index 2.
        assertEquals("[quark, create, back]", ((java.util.List<?>) field(menu, "modsExtra")).stream().map(b -> {
            try { return field(b, "icon"); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        }).toList().toString());

        clickSide(menu, true, 0);
        runUntil("Quark's config", () -> mc.screen instanceof Quark.QuarkConfigHomeScreen);
        clickButton("Done");
        // This is checked straight after Done, with no loop run in between, so any fade on the
        // return would fail it.
        assertSame(menu, mc.screen, "back from Quark's config without a fade");
        run(1600);

        clickSide(menu, true, 1);
        runUntil("Create's config", () -> mc.screen instanceof Create.BaseConfigScreen);
        clickButton("Done");
        assertSame(menu, mc.screen);
        run(1600);

        // Index 2 is now back, so the click that opened the layer closes it again.
        clickSide(menu, true, 2);
        run(200);
        assertFalse((boolean) field(menu, "showMods"), "back returns to the first layer");

        clickSide(menu, true, 2);
        run(200);
        // Hovering the anchor and ticking once restarts the idle count. After the mouse moves to
        // the top centre, away from the layer, 99 ticks still leave it shown and the 100th hides
        // it.
        moveTo((int) field(menu, "lX") + 2, (int) field(menu, "lY") + 2);
        mc.renderFrame();
        menu.tick(); // the mouse is on the layer: its 100 ticks start again
        moveTo(menu.width / 2.0, 5);
        mc.renderFrame();
        for (int i = 0; i < 99; i++) menu.tick();
        assertTrue((boolean) field(menu, "showMods"));
        menu.tick();
        assertFalse((boolean) field(menu, "showMods"), "the layer hides itself after 100 ticks without the mouse");
    }

    @Test
    void discordHandsTheInviteToThePlatform() throws Exception {
        start();
        clickSide(menu(), false, 2);
        run(200);
        // OPENED_LINKS is static and collects links from every test in the run, so only its last
        // entry belongs to this click.
        assertEquals(URI.create("https://invite.example/"), Util.OPENED_LINKS.get(Util.OPENED_LINKS.size() - 1));
    }

    @Test
    void theModsConfigScreenTogglesAndSavesTheConfig() throws Exception {
        Minecraft mc = start();
        show(new ModListScreen(menu()));
        clickButton("Config: BossReng's UI Mod");
        assertInstanceOf(ConfigurationScreen.class, mc.screen);
        // The label shows the current value, so clicking "OFF" turns the option on, and the button
        // then reads "ON".
        clickButton("showStaticBackground: OFF");
        assertTrue(Config.SHOW_STATIC_BACKGROUND.get());
        // The file in the temporary game directory must already hold the new value, not only the
        // config held in memory.
        assertTrue(Files.readString(gameDir.toPath().resolve("config/bossreng_ui_mod-client.toml")).contains("showStaticBackground = true"));
        clickButton("showStaticBackground: ON");
        assertFalse(Config.SHOW_STATIC_BACKGROUND.get());
    }
}
