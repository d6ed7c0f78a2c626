package com.norvetor.bossreng_ui_mod;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norvetor.bossreng_ui_mod.client.TransitionManager;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import net.minecraft.ReportedException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/** The client every test drives. It begins behind the integrity check: the check runs once and refuses, then the client starts as Main starts it. */
public final class TestClient {
    private static ReportedException refusal;
    private static Minecraft mc;
    /** The screen and overlay right after the client started. */
    public static Screen startScreen;
    public static Overlay startOverlay;
    public static File gameDir;

    /** Constructs the mod as NeoForge does, once; the integrity check refuses the placeholder assets. */
    public static synchronized ReportedException refusal() {
        // The mod is constructed at most once per JVM. If the constructor returns normally,
        // refusal stays null, the assertion fails, and the next call constructs the mod again.
        if (refusal == null) {
            ModContainer container = new ModContainer(new IModInfo(BRGSCreateUiMod.MODID, new DefaultArtifactVersion("1.0.0"), "BossReng's UI Mod"), BusBuilder.builder().build());
            try {
                new BRGSCreateUiMod(BusBuilder.builder().build(), container);
            } catch (ReportedException e) {
                refusal = e;
            }
            assertNotNull(refusal, "the integrity check let the placeholder assets pass");
        }
        return refusal;
    }

    public static synchronized Minecraft start() throws Exception {
        if (mc == null) {
            // The refusal comes first, so the client starts only after the check has run.
            refusal();
            // A new temporary game directory for each JVM; tests read options.txt and the config
            // file from it.
            gameDir = Files.createTempDirectory("brgs-game").toFile();
            mc = Main.start("Tester", gameDir);
            startScreen = mc.screen;
            startOverlay = mc.getOverlay();
        }
        return mc;
    }

    /** Runs the client's loop for the given real time: 20 ticks a second and frames between them. */
    public static void run(long millis) {
        // The first tick comes at once, and nextTick grows by 50 rather than being set from now,
        // so slow frames are made up with back-to-back ticks. run(300) gives 6 ticks, at 0, 50 …
        // 250 ms.
        long end = System.currentTimeMillis() + millis, nextTick = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (System.currentTimeMillis() >= nextTick) {
                mc.tick();
                nextTick += 50;
            }
            mc.renderFrame();
        }
    }

    /** Runs the loop until the condition holds, failing after ten seconds. */
    public static void runUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // A condition that already holds returns without running the loop; the deadline is checked
        // only between 20 ms runs.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            run(20);
        }
    }

    /** Opens a fresh custom menu directly (no world, no overlay, no transition) and waits for its intro. */
    public static BRGSTitleScreen menu() throws Exception {
        start();
        // All tests share the client, so a transition, overlay or world left by an earlier test is
        // cleared first.
        TransitionManager.abort();
        mc.setOverlay(null);
        if (mc.level != null) mc.disconnect();
        BRGSTitleScreen menu = new BRGSTitleScreen();
        show(menu);
        run(2000);
        return menu;
    }

    /** Sets a screen the way TransitionManager does at full black. */
    public static void show(Screen screen) {
        // With the flag set, setScreen skips the fade; finally clears it even if setScreen throws,
        // so later calls fade again.
        TransitionManager.executingSetScreen = true;
        try {
            mc.setScreen(screen);
        } finally {
            TransitionManager.executingSetScreen = false;
        }
    }

    /** Clicks the centre of the custom menu's i-th centre button. */
    public static void clickCentre(BRGSTitleScreen menu, int i) throws ReflectiveOperationException {
        int size = field(menu, "btnSize"), gap = field(menu, "gap"), x0 = field(menu, "cX0"), y = field(menu, "cY");
        // With size 40, gap 8 and cX0 100, button 2 is clicked at x 100 + 2 * 48 + 20 = 216.
        click(x0 + i * (size + gap) + size / 2.0, y + size / 2.0);
    }

    /** Hovers a side capsule until it has expanded, then clicks its i-th button beside the anchor. */
    public static void clickSide(BRGSTitleScreen menu, boolean left, int i) throws ReflectiveOperationException {
        int size = field(menu, "btnSize"), gap = field(menu, "gap"), x = field(menu, left ? "lX" : "rX"), y = field(menu, left ? "lY" : "rY");
        moveTo(x + size / 2.0, y + size / 2.0);
        runUntil("the capsule expanded", () -> {
            try {
                return (float) field(menu, left ? "leftExpand" : "rightExpand") > 0.97f;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Left buttons lie right of the anchor and right ones left of it, with i 0 next to it:
        // left, x 10, size 40, gap 8, i 1 gives 10 + 2 * 48 + 20 = 126.
        click(x + (left ? 1 : -1) * (i + 1) * (size + gap) + size / 2.0, y + size / 2.0);
    }

    /** Clicks a stand-in screen's button by its label. */
    public static void clickButton(String label) {
        for (var child : mc.screen.children()) {
            if (child instanceof AbstractWidget w && w.getMessage().getString().equals(label)) {
                click(w.getX() + 2, w.getY() + 2);
                return;
            }
        }
        throw new AssertionError("no button " + label + " on " + mc.screen);
    }

    public static void moveTo(double guiX, double guiY) {
        double scale = mc.getWindow().getGuiScale();
        // At scale 2, GUI point (100, 50) becomes window point (200, 100).
        mc.mouseMoved(guiX * scale, guiY * scale);
    }

    /** Clicks at a point in GUI coordinates. */
    public static void click(double guiX, double guiY) {
        moveTo(guiX, guiY);
        mc.mouseButton(0);
    }

    /** Reads a pixel (0xRRGGBB) of the last frame from the main render target, at GUI coordinates. */
    public static int pixel(double guiX, double guiY) {
        double scale = mc.getWindow().getGuiScale();
        // GL rows count from the bottom: height 480, scale 2 and guiY 20 give row 480 - 1 - 40 =
        // 439.
        int x = (int) (guiX * scale), y = mc.getMainRenderTarget().height - 1 - (int) (guiY * scale);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mc.getMainRenderTarget().frameBufferId);
        ByteBuffer buf = MemoryUtil.memAlloc(4);
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
        int rgb = (buf.get(0) & 0xFF) << 16 | (buf.get(1) & 0xFF) << 8 | (buf.get(2) & 0xFF);
        MemoryUtil.memFree(buf);
        return rgb;
    }

    /**
     * Sum of the three channels, 0 to 765.
     */
    public static int brightness(int rgb) { return (rgb >> 16 & 0xFF) + (rgb >> 8 & 0xFF) + (rgb & 0xFF); }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // Walks up the superclasses; a name no class declares throws NoSuchFieldException from the
        // topmost class. The unchecked cast fails only where the caller uses the value.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
