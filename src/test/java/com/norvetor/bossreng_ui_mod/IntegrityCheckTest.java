/*
 * Checks that building the mod with placeholder assets is refused with a fixed crash-report title,
 * and that the report text names the offending resources, including the single-player icon and the
 * logo file.
 */
package com.norvetor.bossreng_ui_mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.CrashReport;
import org.junit.jupiter.api.Test;

class IntegrityCheckTest {
    @Test
    void constructingTheModRefusesThePlaceholderAssets() {
        CrashReport report = TestClient.refusal().getReport();
        assertEquals("Illegal game resources detected", report.getTitle());
        String text = report.getFriendlyReport();
        assertTrue(text.contains("textures/gui/icon/single.png"), text);
        assertTrue(text.contains("bossreng_ui_mod.png"), text);
    }
}
