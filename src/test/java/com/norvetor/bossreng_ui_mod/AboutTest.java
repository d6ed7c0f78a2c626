/*
 * Tests the About screen and the text behind it: opening it from the title menu, the greeting it
 * chooses, language lookup with its fallbacks, and the holiday calendar. The first three tests
 * drive a running client through the TestClient helpers. The holiday test calls HolidayChecker
 * directly with fixed dates.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.HolidayChecker;
import com.norvetor.bossreng_ui_mod.client.HolidayChecker.Holiday;
import com.norvetor.bossreng_ui_mod.client.I18nHelper;
import com.norvetor.bossreng_ui_mod.client.ModConfig;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSAboutScreen;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import com.google.gson.JsonParser;
import java.time.LocalDate;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class AboutTest {
    @Test
    void theAboutButtonOpensTheAboutPageAndEscReturns() throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        // Here clickSide with index 3 is the button that opens About.
        clickSide(menu, false, 3);
        runUntil("the About page", () -> mc.screen instanceof BRGSAboutScreen);
        run(100);
        List<String> drawn = GuiGraphics.DRAWN;
        assertTrue(drawn.contains("Version 1.0.0"), drawn.toString());
        String season = ModConfig.INSTANCE.currentThemeId;
        // The theme line capitalises the stored id, e.g. winter becomes "Winter theme".
        assertTrue(drawn.contains(Character.toUpperCase(season.charAt(0)) + season.substring(1) + " theme"), drawn.toString());
        Holiday holiday = HolidayChecker.INSTANCE.getTodayHoliday();
        String greeting = field(mc.screen, "greeting");
        assertTrue(drawn.contains(greeting));
        // A holiday greeting takes precedence. Otherwise the blessing keys are 1-based, so a
        // lastBlessingIndex of 0 selects blessing.1.
        assertTrue(holiday != null ? greeting.equals(I18nHelper.INSTANCE.get(holiday.getI18nKey())) : greeting.equals(I18nHelper.INSTANCE.get("bossreng_ui_mod.about.blessing." + (com.norvetor.bossreng_ui_mod.client.UIState.lastBlessingIndex + 1))), greeting);
        assertTrue(drawn.contains("bossreng_ui_mod:credit/logo/credit.png"));

        mc.keyPressed(GLFW.GLFW_KEY_ESCAPE);
        runUntil("the menu", () -> mc.screen == menu);
    }

    @Test
    void twoOpeningsInARowNeverShowTheSameBlessing() throws Exception {
        start();
        if (HolidayChecker.INSTANCE.getTodayHoliday() != null) return; // a holiday greeting stands in for the blessing today
        BRGSTitleScreen menu = menu();
        // last starts as null, so the first greeting always passes. Each later greeting must
        // differ from the one just before it.
        String last = null;
        for (int i = 0; i < 20; i++) {
            BRGSAboutScreen about = new BRGSAboutScreen(menu);
            show(about);
            String greeting = field(about, "greeting");
            assertNotEquals(last, greeting);
            last = greeting;
        }
    }

    @Test
    void translationsFollowThePlayersLanguage() throws Exception {
        Minecraft mc = start();
        try {
            mc.options.languageCode = "zh_cn";
            assertEquals("单人游戏", I18nHelper.INSTANCE.get("bossreng_ui_mod.tooltip.single"));
            assertEquals("Discord", I18nHelper.INSTANCE.get("bossreng_ui_mod.tooltip.discord"), "a key missing from a language falls back to en_us");
            BRGSAboutScreen about = new BRGSAboutScreen(menu());
            show(about);
            assertTrue(((List<?>) field(about, "credits")).get(0).toString().endsWith("主题"));
            mc.options.languageCode = "es_mx";
            assertEquals("Un jugador", I18nHelper.INSTANCE.get("bossreng_ui_mod.tooltip.single"));
            mc.options.languageCode = "de_de";
            // No German text is returned for this key, and the lookup falls back to English.
            assertEquals("Singleplayer", I18nHelper.INSTANCE.get("bossreng_ui_mod.tooltip.single"));
            // The JSON has no de_de entry, so resolveJsonLocale returns the en_us object.
            assertEquals("Summer", I18nHelper.INSTANCE.resolveJsonLocale(JsonParser.parseString("{\"en_us\":{\"s\":\"Summer\"},\"zh_cn\":{\"s\":\"夏\"}}").getAsJsonObject()).get("s").getAsString());
            // An unknown key comes back unchanged.
            assertEquals("bossreng_ui_mod.no_such_key", I18nHelper.INSTANCE.get("bossreng_ui_mod.no_such_key"));
        } finally {
            // The language is restored in finally, so a failed assertion does not leave the client
            // in another language.
            mc.options.languageCode = "en_us";
        }
    }

    @Test
    void holidays() {
        HolidayChecker c = HolidayChecker.INSTANCE;
        // Covers fixed-date holidays, moveable ones checked in two different years, and the day
        // right after a festival, which must give null.
        assertEquals(Holiday.NEW_YEAR, c.getHolidayFor(LocalDate.of(2040, 1, 1)));
        assertEquals(Holiday.HALLOWEEN, c.getHolidayFor(LocalDate.of(2026, 10, 31)));
        assertEquals(Holiday.CHRISTMAS, c.getHolidayFor(LocalDate.of(2026, 12, 25)));
        assertEquals(Holiday.EASTER, c.getHolidayFor(LocalDate.of(2025, 4, 20)));
        assertEquals(Holiday.EASTER, c.getHolidayFor(LocalDate.of(2026, 4, 5)));
        assertEquals(Holiday.SPRING_FESTIVAL, c.getHolidayFor(LocalDate.of(2026, 2, 17)));
        assertEquals(Holiday.DRAGON_BOAT, c.getHolidayFor(LocalDate.of(2025, 5, 31)));
        assertNull(c.getHolidayFor(LocalDate.of(2025, 6, 1)), "the day after the Dragon Boat Festival");
        assertEquals(Holiday.MID_AUTUMN, c.getHolidayFor(LocalDate.of(2025, 10, 6)));
        assertEquals(Holiday.MID_AUTUMN, c.getHolidayFor(LocalDate.of(2031, 10, 1)));
        assertNull(c.getHolidayFor(LocalDate.of(2024, 2, 10)), "the lunar tables start in 2025");
        assertNull(c.getHolidayFor(LocalDate.of(2026, 12, 10)));
    }
}
