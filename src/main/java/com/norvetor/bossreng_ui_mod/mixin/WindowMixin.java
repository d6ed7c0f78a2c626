/*
 * Replaces the Minecraft client window title with a per-second elapsed-time title, and on the
 * first tick also maximizes the window and sets its icon. The vanilla updateTitle is cancelled at
 * its head, except in pause mode while a world is loaded. The tick-return hook then writes the
 * custom title. Both hooks share per-instance state: the start time, the accumulated paused
 * milliseconds and the last second written. The title is rewritten only when the effective whole
 * second changes.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;
import com.norvetor.bossreng_ui_mod.Config;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class WindowMixin {

    /**
     * -1 means the timer has not started; the first tick that reaches the timer code sets it to
     * the current wall time.
     */
    @Unique private long    brgs$startTime       = -1;
    /**
     * -1 never matches a computed second, so setting it back to -1 forces the next tick to rewrite
     * the title.
     */
    @Unique private long    brgs$lastUpdatedSecond = -1;
    @Unique private boolean brgs$hasMaximized    = false;
    @Unique private boolean brgs$iconSet         = false;

    // göstərgə pause üçün — oyunda olduqca sayğac dayanır, oyundan çıxanda davam edir
    @Unique private long    brgs$pauseStart      = -1;
    /**
     * Sum of all finished in-world spans; it is subtracted from wall time so the shown clock
     * leaves them out.
     */
    @Unique private long    brgs$totalPausedMs   = 0;

    @Inject(method = "updateTitle", at = @At("HEAD"), cancellable = true)
    private void brgs$cancelVanillaTitle(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // In pause mode inside a world, the vanilla title is allowed to update; in every other
        // case it is cancelled so only the custom title shows.
        if (Config.PAUSE_TITLE_IN_GAME.get() && mc.level != null) return;
        ci.cancel();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brgs$updateCustomTitle(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        if (mc.getWindow() == null) return;

        // Maximize bir dəfə, ilk tick-də
        if (!brgs$hasMaximized) {
            GLFW.glfwMaximizeWindow(mc.getWindow().getWindow());
            brgs$hasMaximized = true;
        }

        // Window icon dəyişmək (command block texture-undan)
        if (!brgs$iconSet) {
            // The flag is set even if loading fails, because the helper catches its own errors; a
            // broken icon is not retried every tick.
            brgs$setWindowIcon(mc);
            brgs$iconSet = true;
        }

        boolean inGame = mc.level != null;
        boolean pauseMode = Config.PAUSE_TITLE_IN_GAME.get();

        if (pauseMode) {
            if (inGame) {
                // oyuna girdin — göstərgəni pause et
                if (brgs$pauseStart == -1) {
                    // Only the first in-world tick records the start, so the whole stay in the
                    // world is counted once.
                    brgs$pauseStart = System.currentTimeMillis();
                }
                return; // title yenilənmir, əvvəlki dəyər ekranda qalır
            } else if (brgs$pauseStart != -1) {
                // oyundan çıxanda pause vaxtını total-a əlavə et
                brgs$totalPausedMs += System.currentTimeMillis() - brgs$pauseStart;
                brgs$pauseStart = -1;
                brgs$lastUpdatedSecond = -1; // dərhal title-ı yenilə
            }
        }

        // Real-time elapsed (millisecond → second → minute → hour)
        if (brgs$startTime == -1) brgs$startTime = System.currentTimeMillis();
        // Example: start at 0, 30000 ms paused in total, now 95500 gives 65500 ms, which is second
        // 65 and shows 00:01:05.
        long effectiveMs = System.currentTimeMillis() - brgs$startTime - brgs$totalPausedMs;
        long currentSecond = effectiveMs / 1000;
        if (currentSecond != brgs$lastUpdatedSecond) {
            brgs$lastUpdatedSecond = currentSecond;
            long s = currentSecond % 60;
            long m = (currentSecond / 60) % 60;
            // Hours are not wrapped, and %02d is only a minimum width, so 100 hours shows as
            // 100:00:00.
            long h = currentSecond / 3600;
            String timeString = String.format("%02d:%02d:%02d", h, m, s);

            String username = mc.getUser() != null ? mc.getUser().getName() : "Player";

            // Falls back to "?" when no mod container is found for this mod id.
            String modVer = ModList.get().getModContainerById(BRGSCreateUiMod.MODID)
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("?");

            mc.getWindow().setTitle(
                    "BossReng's UI Mod " + modVer + " | " + timeString + " | Hello , " + username + " !"
            );
        }
    }

    // Minecraft-in öz command block texture-u window icon kimi set edilir (16, 32, 48 ölçülərində).
    @Unique
    private void brgs$setWindowIcon(Minecraft mc) {
        int[] sizes = {16, 32, 48};
        // Every buffer is tracked so the finally block frees it whether or not the icon call ran
        // or threw.
        List<ByteBuffer> allocated = new ArrayList<>();

        try {
            ResourceLocation loc = ResourceLocation.withDefaultNamespace("textures/block/command_block.png");
            InputStream stream = mc.getResourceManager().open(loc);
            NativeImage src = NativeImage.read(stream);
            stream.close();

            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The struct array lives on the LWJGL stack and is released when this try block
                // exits.
                GLFWImage.Buffer icons = GLFWImage.malloc(sizes.length, stack);

                for (int i = 0; i < sizes.length; i++) {
                    int sz = sizes[i];
                    // Four bytes per pixel, RGBA, so the 48 size needs 48*48*4 = 9216 bytes.
                    ByteBuffer buf = MemoryUtil.memAlloc(sz * sz * 4);
                    allocated.add(buf);

                    for (int y = 0; y < sz; y++) {
                        for (int x = 0; x < sz; x++) {
                            // Nearest-neighbour scaling: with a 16-wide source and sz 48, x = 47
                            // maps to 47*16/48 = 15.
                            int srcX = x * src.getWidth() / sz;
                            int srcY = y * src.getHeight() / sz;
                            int px = src.getPixelRGBA(srcX, srcY);
                            // NativeImage ABGR -> RGBA
                            byte r = (byte) (px         & 0xFF);
                            byte g = (byte) ((px >> 8)  & 0xFF);
                            byte b = (byte) ((px >> 16) & 0xFF);
                            byte a = (byte) ((px >> 24) & 0xFF);
                            buf.put(r);
                            buf.put(g);
                            buf.put(b);
                            buf.put(a);
                        }
                    }
                    // Flip resets the position to 0 and sets the limit to the bytes written, so
                    // GLFW reads exactly sz*sz*4 bytes.
                    buf.flip();
                    icons.position(i).width(sz).height(sz).pixels(buf);
                }
                // The position is reset to the first entry so GLFW receives all three images.
                icons.position(0);
                GLFW.glfwSetWindowIcon(mc.getWindow().getWindow(), icons);
            }

            src.close();

        } catch (Exception e) {
            // A failure only logs the message; the window keeps its existing icon.
            System.err.println("[BRGS UI] Window icon set failed: " + e.getMessage());
        } finally {
            allocated.forEach(MemoryUtil::memFree);
        }
    }
}
