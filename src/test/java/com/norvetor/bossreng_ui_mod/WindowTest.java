/*
 * Tests the custom window title, which shows the session time as HH:MM:SS after the mod name and
 * greets the player. seconds parses that time, and the test compares readings across runs of the
 * loop. With PAUSE_TITLE_IN_GAME on, a world shows the game's own title and its time is not
 * counted. With the setting off, the counter keeps running in a world.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.Test;

class WindowTest {
    /**
     * The fixed name, version and player "Tester" come from TestClient.start, and the three groups
     * are hours, minutes and seconds.
     */
    private static final Pattern TITLE = Pattern.compile("BossReng's UI Mod 1\\.0\\.0 \\| (\\d\\d):(\\d\\d):(\\d\\d) \\| Hello , Tester !");

    private static long seconds(Minecraft mc) {
        Matcher m = TITLE.matcher(mc.getWindow().getTitle());
        assertTrue(m.matches(), mc.getWindow().getTitle());
        // For example, 01:02:03 gives 3600 + 120 + 3 = 3723 seconds.
        return Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
    }

    @Test
    void theTitleCountsTheSessionAndPausesInAWorldWhenAsked() throws Exception {
        Minecraft mc = start();
        menu();
        long s0 = seconds(mc);
        // 1100 ms is a little more than one second, so the counter must move forward at least
        // once.
        run(1100);
        assertTrue(seconds(mc) > s0);
        mc.updateTitle();
        // After the game's own update, the title must still match the pattern.
        seconds(mc); // the game's own title update is cancelled

        Config.PAUSE_TITLE_IN_GAME.set(true);
        try {
            long s1 = seconds(mc);
            mc.setLevel(new ClientLevel());
            assertEquals("Minecraft 1.21.1 - Singleplayer", mc.getWindow().getTitle());
            run(2200);
            assertEquals("Minecraft 1.21.1 - Singleplayer", mc.getWindow().getTitle());
            mc.disconnect();
            run(100);
            // About 2.2 s passed in the world, yet the counter may move by at most one second,
            // which leaves room for the 100 ms run and rounding at a second boundary.
            assertTrue(seconds(mc) - s1 <= 1, "the time in the world is not counted");

            Config.PAUSE_TITLE_IN_GAME.set(false);
            mc.setLevel(new ClientLevel());
            long s2 = seconds(mc);
            run(1100);
            // This reading is taken inside the world, so any increase shows that the counter ran
            // there.
            assertTrue(seconds(mc) > s2, "the counter keeps running in a world");
        } finally {
            Config.PAUSE_TITLE_IN_GAME.set(false);
            mc.disconnect();
        }
    }
}
