// Stand-in of Minecraft's Minecraft: the client. It opens the window, runs 20 ticks a second and a frame between
// ticks (drawn into the main render target, then shown), dispatches GLFW mouse and keys to the screen, and starts
// under the loading overlay with the title screen.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    private Overlay overlay;
    private final User user;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final ResourceManager resourceManager = new ResourceManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final MusicManager musicManager = new MusicManager(this);
    private final LanguageManager languageManager;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private double mouseX;
    private double mouseY;

    public Minecraft(User user, File gameDirectory) {
        instance = this;
        this.user = user;
        this.gameDirectory = gameDirectory;
        this.options = new Options(new File(gameDirectory, "options.txt").toPath());
        this.languageManager = new LanguageManager(options.languageCode);
        this.window = new Window(854, 480);
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        GLFW.glfwSetCursorPosCallback(window.getWindow(), (w, x, y) -> mouseMoved(x, y));
        GLFW.glfwSetMouseButtonCallback(window.getWindow(), (w, button, action, mods) -> {
            // Only presses reach the screen here; the game's mouse handler also passes releases,
            // drags and scroll wheel input to it.
            if (action == GLFW.GLFW_PRESS) mouseButton(button);
        });
        GLFW.glfwSetKeyCallback(window.getWindow(), (w, key, scancode, action, mods) -> {
            // Releases are dropped here; the game also passes key releases to the screen's
            // keyReleased.
            if (action == GLFW.GLFW_PRESS) keyPressed(key);
        });
        // The reload reads each loaded mod's sounds.json; the overlay stays until it is done.
        CompletableFuture<Void> reload = CompletableFuture.runAsync(() ->
                ModList.get().getSortedMods().forEach(mod -> soundManager.preload(mod.getModId())));
        setOverlay(new LoadingOverlay(this, reload::isDone));
        setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() { return instance; }

    public void setScreen(Screen next) {
        if (next == null && level == null) next = new TitleScreen();
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        updateTitle();
    }

    public void updateTitle() {
        window.setTitle("Minecraft 1.21.1" + (level != null ? " - Singleplayer" : ""));
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        updateTitle();
    }

    public void disconnect() {
        this.level = null;
        updateTitle();
    }

    public void execute(Runnable task) { pendingTasks.add(task); }

    public void tick() {
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
        if (screen != null) screen.tick();
        musicManager.tick();
        soundManager.tick(false);
    }

    /** Draws one frame: the overlay if one is up (it draws the screen beneath while it fades), else the screen. */
    public void renderFrame() {
        if (window.refreshSize()) {
            mainRenderTarget.resize(window.getWidth(), window.getHeight());
            if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        GuiGraphics.DRAWN.clear();
        mainRenderTarget.bindWrite();
        GL11.glClearColor(0f, 0f, 0f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GuiGraphics graphics = new GuiGraphics();
        int mx = (int) (mouseX * window.getGuiScaledWidth() / window.getScreenWidth());
        int my = (int) (mouseY * window.getGuiScaledHeight() / window.getScreenHeight());
        if (overlay != null) {
            overlay.render(graphics, mx, my, 0f);
        } else if (screen != null) {
            // Partial tick is always 0 here, while the game passes the fraction of a tick elapsed
            // since the last one.
            screen.render(graphics, mx, my, 0f);
            // Only the Post event is posted; NeoForge's client also posts ScreenEvent.Render.Pre
            // before drawing and skips the screen when that event is canceled.
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        graphics.flush();
        mainRenderTarget.blitToScreen(window.getWidth(), window.getHeight());
        GLFW.glfwSwapBuffers(window.getWindow());
        GLFW.glfwPollEvents();
    }

    /** The game loop: 20 ticks a second and a frame between them, until {@link #stop()}. */
    public void run() {
        long nextTick = Util.getMillis();
        while (running) {
            if (GLFW.glfwWindowShouldClose(window.getWindow())) stop();
            for (int i = 0; i < 10 && Util.getMillis() >= nextTick; i++, nextTick += 50) tick();
            nextTick = Math.max(nextTick, Util.getMillis() - 500);
            renderFrame();
        }
        window.close();
    }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    /** The cursor moved to (x, y) in window coordinates. */
    public void mouseMoved(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public void mouseButton(int button) {
        if (screen != null) {
            screen.mouseClicked(mouseX * window.getGuiScaledWidth() / window.getScreenWidth(),
                    mouseY * window.getGuiScaledHeight() / window.getScreenHeight(), button);
        }
    }

    public void keyPressed(int key) {
        if (screen != null) {
            // Scancode and modifiers are always 0 here, so Shift or Ctrl checks in a screen never
            // match; the game passes the real values.
            screen.keyPressed(key, 0, 0);
        } else if (key == GLFW.GLFW_KEY_ESCAPE && level != null) {
            setScreen(new PauseScreen());
        }
    }

    public Window getWindow() { return window; }

    public Overlay getOverlay() { return overlay; }

    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    public User getUser() { return user; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public MusicManager getMusicManager() { return musicManager; }
}
