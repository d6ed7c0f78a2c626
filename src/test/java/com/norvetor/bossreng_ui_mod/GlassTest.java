/*
 * Render-level checks of the glass look: themed backgrounds, widget states, scene capture in a
 * world, the Gaussian blur, capsule shadows, the title menu and the sub-menu. Most assertions read
 * back pixel brightness at GUI coordinates through the TestClient helpers. They compare one spot
 * with another rather than against exact colours. GuiGraphics.DRAWN serves as the record of the
 * texture ids and text that were drawn.
 */
package com.norvetor.bossreng_ui_mod;

import static com.norvetor.bossreng_ui_mod.TestClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norvetor.bossreng_ui_mod.client.UIState;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSSubMenuScreen;
import com.norvetor.bossreng_ui_mod.client.gui.BRGSTitleScreen;
import com.norvetor.bossreng_ui_mod.client.gui.GaussianBlurFBO;
import com.norvetor.bossreng_ui_mod.client.gui.GlassStyle;
import com.norvetor.bossreng_ui_mod.client.gui.LiquidGlassRenderer;
import java.nio.ByteBuffer;
import java.util.List;
import kotlin.Unit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.options.LanguageSelectScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.system.MemoryUtil;

class GlassTest {
    /**
     * The stock menu background, which must not appear on screens that get the themed one.
     */
    private static final String VANILLA_BACKGROUND = "minecraft:textures/gui/menu_background.png";

    @Test
    void menuScreensGetTheThemedBackgroundAndGlassWidgets() throws Exception {
        Minecraft mc = start();
        LanguageSelectScreen screen = new LanguageSelectScreen(menu(), mc.options, null);
        show(screen);
        ((Button) screen.children().get(1)).active = false;
        int cx = screen.width / 2;
        // Hovering the y 98 row means the rows at 50, 74 and 98 show the normal, disabled and
        // hovered states.
        moveTo(cx, 98);
        mc.renderFrame();
        assertTrue(GuiGraphics.DRAWN.contains(UIState.getSafeBackground().toString()));
        assertFalse(GuiGraphics.DRAWN.contains(VANILLA_BACKGROUND));
        assertTrue(GuiGraphics.DRAWN.stream().noneMatch(s -> s.startsWith("minecraft:widget/button")), "the sprites are replaced by glass");
        assertTrue(LiquidGlassRenderer.INSTANCE.getHasScene());
        int normal = brightness(pixel(cx, 50)), disabled = brightness(pixel(cx, 74)), hovered = brightness(pixel(cx, 98));
        assertEquals(0, brightness(pixel(cx - 110, 50)), "nothing is drawn outside the button");
        assertTrue(normal > 0);
        assertTrue(hovered > normal, hovered + " > " + normal);
        assertTrue(disabled < normal, disabled + " < " + normal);

        show(new SelectWorldScreen(menu()));
        moveTo(5, 5);
        mc.renderFrame();
        // This baseline is taken with the pointer in the corner and no edit box focused.
        int unfocused = ringBrightness();
        click(cx, 50);
        mc.renderFrame();
        // The sum covers 181 columns, so a rise of 100 is only about 0.55 per column on average.
        assertTrue(ringBrightness() > unfocused + 100, "the focused edit box shows its focus ring");
    }

    /** Brightness along the row where the edit box's focus ring runs. */
    private static int ringBrightness() {
        int sum = 0;
        // The 181 samples are centred on the screen, and only their sum is compared.
        for (int x = -90; x <= 90; x++) sum += brightness(pixel(Minecraft.getInstance().screen.width / 2.0 + x, 41.5));
        return sum;
    }

    @Test
    void inAWorldTheSceneBehindIsCapturedAndLoadingScreensGetTheThemedBackground() throws Exception {
        Minecraft mc = start();
        menu();
        // cleanup followed by ensureInitialized resets the renderer. hasScene therefore starts
        // false, and only the frame rendered in the world can set it.
        LiquidGlassRenderer.INSTANCE.cleanup();
        LiquidGlassRenderer.INSTANCE.ensureInitialized();
        mc.setLevel(new ClientLevel());
        show(new PauseScreen());
        assertFalse(LiquidGlassRenderer.INSTANCE.getHasScene());
        mc.renderFrame();
        assertTrue(LiquidGlassRenderer.INSTANCE.getHasScene());
        assertFalse(GuiGraphics.DRAWN.contains(UIState.getSafeBackground().toString()), "in a world the vanilla background stays");
        mc.disconnect();

        // With no level set any more, the loading screen must show the themed background again.
        show(new LevelLoadingScreen());
        mc.renderFrame();
        assertTrue(GuiGraphics.DRAWN.contains(UIState.getSafeBackground().toString()));
    }

    @Test
    void theBlurSoftensASharpEdge() throws Exception {
        start();
        // A 64×16 image whose columns 0–31 are one colour and 32–63 the other, so a sharp edge
        // runs between columns 31 and 32.
        ByteBuffer pixels = MemoryUtil.memAlloc(64 * 16 * 4);
        for (int i = 0; i < 64 * 16; i++) pixels.putInt((i % 64) < 32 ? 0xFF000000 : 0xFFFFFFFF);
        pixels.flip();
        int tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 64, 16, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GaussianBlurFBO.INSTANCE.invalidate();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, GaussianBlurFBO.INSTANCE.getBlurred(tex, 64, 16, 8));
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // Reads only the first byte of each pixel, on the middle row 8. The index (8·64+30)·4 =
        // 2168 is the second column left of the edge, and column 33 is the second to its right.
        int left = pixels.get((8 * 64 + 30) * 4) & 0xFF, right = pixels.get((8 * 64 + 33) * 4) & 0xFF;
        // The blur must pull both sides toward the middle without flattening them. The dark side
        // rises above 10 but stays under 128, and the light side falls under 245 but stays above
        // 128.
        assertTrue(left > 10 && left < 128 && right > 128 && right < 245, left + " " + right);
        // Column 2, about 30 columns from the edge, must keep a value of 0.
        assertEquals(0, pixels.get((8 * 64 + 2) * 4) & 0xFF);
        MemoryUtil.memFree(pixels);
        GL11.glDeleteTextures(tex);
    }

    @Test
    void aCapsuleShadowReachesAsFarAsItsStyleSays() throws Exception {
        Minecraft mc = start();
        var window = mc.getWindow();
        mc.renderFrame();
        GaussianBlurFBO.INSTANCE.getBlurred(0, window.getWidth(), window.getHeight(), GlassStyle.CAPSULE_DEFAULT.getBlurRadius()); // sets up the blur buffers
        mc.getMainRenderTarget().bindWrite();
        // The target is cleared to white and captured as the scene, so any darkening beside the
        // capsule has to come from its shadow.
        GL11.glClearColor(1f, 1f, 1f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        LiquidGlassRenderer.INSTANCE.captureScene(window.getWidth(), window.getHeight());
        LiquidGlassRenderer.INSTANCE.renderCapsule(new int[] {100, 60, 160, 80}, window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                window.getWidth(), window.getHeight(), window.getGuiScale(), GlassStyle.CAPSULE_DEFAULT, 1f, -1f, 0f, 0f);
        assertTrue(window.getGuiScale() >= 2);
        // The sample point is 26 units left of x 100, where the capsule begins.
        int shadow = brightness(pixel(74, 78));
        assertTrue(shadow < 750, "the shadow 26 GUI units beside the capsule: " + shadow);
    }

    @Test
    void theMenuDrawsItsCapsulesAndIcons() throws Exception {
        BRGSTitleScreen menu = menu();
        run(1000);
        // Layout values are read from the menu's private fields, so the probes follow the actual
        // layout.
        int size = field(menu, "btnSize"), gap = field(menu, "gap"), x0 = field(menu, "cX0"), y = field(menu, "cY");
        // The first sample is at the centre of the first button, the second halfway across the gap
        // after it.
        int icon = brightness(pixel(x0 + size / 2.0, y + size / 2.0)), capsule = brightness(pixel(x0 + size + gap / 2.0, y + size / 2.0));
        assertTrue(icon > capsule + 150, icon + " vs " + capsule);
    }

    @Test
    void theSubMenuShowsItsItemsAndRunsThem() throws Exception {
        Minecraft mc = start();
        BRGSTitleScreen menu = menu();
        boolean[] ran = new boolean[2];
        show(new BRGSSubMenuScreen(menu, "Sub Menu", List.of(
                new BRGSSubMenuScreen.SubMenuItem("First", "back", () -> { ran[0] = true; return Unit.INSTANCE; }),
                new BRGSSubMenuScreen.SubMenuItem("Second", null, () -> { ran[1] = true; return Unit.INSTANCE; }))));
        run(400);
        assertTrue(GuiGraphics.DRAWN.containsAll(List.of("Sub Menu", "First", "Second")), GuiGraphics.DRAWN.toString());
        // Assumes a panel 110 units tall and centred vertically, so top + 4 sits just inside its
        // top edge.
        int top = (mc.screen.height - 110) / 2;
        assertTrue(brightness(pixel(mc.screen.width / 2.0, top + 4)) > brightness(pixel(mc.screen.width / 2.0 - 130, top + 4)), "the glass panel");
        // top + 78 falls on the second item, so only the second action runs.
        click(mc.screen.width / 2.0, top + 40 + 28 + 10);
        assertFalse(ran[0]);
        assertTrue(ran[1]);
        mc.keyPressed(GLFW.GLFW_KEY_ESCAPE);
        runUntil("back to the menu", () -> mc.screen == menu);
    }
}
