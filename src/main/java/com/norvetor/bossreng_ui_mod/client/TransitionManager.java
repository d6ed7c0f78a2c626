/*
 * Draws a full-screen black overlay that fades to black, runs one pending action at full black
 * (switching screens, clearing the overlay, or running a task), and then optionally fades back to
 * clear. One of the three start methods fills the shared static state, and render, called each
 * frame, moves the transition forward and carries out the pending action. The fade reaches its end
 * only through render calls. getWidgetAlpha lets the new screen fade its widgets in, timed from
 * the moment the action ran.
 */
package com.norvetor.bossreng_ui_mod.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class TransitionManager {
    
    // ────── 无界面过渡 ──────
    public static boolean isTransitioning = false;       // true = 过渡进行中
    /**
     * Phase flag: while true render draws the fade-out curve, and while false with isTransitioning
     * set it draws the fade-in curve.
     */
    public static boolean isFadingOut = false;            // true = 遮罩渐黑阶段，false = 遮罩渐透明阶段
    private static Screen pendingScreen = null;            // 目标界面
    private static boolean pendingOverlayClear = false;    // 淡出完成后是否清除 Overlay
    /** 淡出完成后是否继续淡入，false=淡出完成即结束过渡 */
    private static boolean requireFadeIn = true;
    /**
     * Reset at the start of each phase, so elapsed in render always counts from the current phase,
     * not from the whole transition.
     */
    private static long startTime = -1;
    private static Runnable pendingTask = null;             // 淡出完成后执行的任务
    /** 新界面被设置时的毫秒时间戳，用于控件渐显控制 */
    public static long newScreenSetTime = -1;
    /** 本类调用 mc.setScreen 期间为 true，finally 中关闭 */
    public static boolean executingSetScreen = false;
    /** 新界面设置后控件开始渐显前的等待延迟 (ms) */
    private static final long WIDGET_DELAY = 500L;
    /** 控件渐显持续时间 (ms) */
    private static final long WIDGET_FADE_DURATION = 500L;
    /** FADE OUT 过渡持续时间（余弦缓动） */
    private static final long FADE_OUT_DURATION = 600;
    /** FADE IN 过渡持续时间（余弦缓动） */
    private static final long FADE_IN_DURATION = 1500;

    /** 中断过渡（跳过） */
    public static void abort() {
        // Pending actions are dropped without running, while newScreenSetTime and requireFadeIn
        // keep their values.
        isTransitioning = false;
        isFadingOut = false;
        pendingScreen = null;
        pendingTask = null;
        pendingOverlayClear = false;
    }

    /**
     * 淡出至设置新 Screen 后再淡入
     * @param fadeWhite true=设置界面后淡入遮罩，false=淡出完成后直接结束过渡
     */
    public static void startScreen(Screen target, boolean fadeWhite) {
        // Each start method overwrites any action still pending from a running transition without
        // running it, and restarts from the fade-out phase.
        pendingScreen = target;
        pendingOverlayClear = false;
        requireFadeIn = fadeWhite;
        pendingTask = null;
        newScreenSetTime = -1;
        isTransitioning = true;
        isFadingOut = true;
        startTime = net.minecraft.Util.getMillis();
    }

    /**
     * 启动 Overlay 清除的过渡（淡出后清除 Overlay，不再淡入）
     */
    public static void startOverlayClear() {
        pendingScreen = null;
        pendingOverlayClear = true;
        requireFadeIn = false;
        pendingTask = null;
        newScreenSetTime = -1;
        isTransitioning = true;
        isFadingOut = true;
        startTime = net.minecraft.Util.getMillis();
    }

    /**
     * 淡出至执行任务再淡入
     */
    public static void startTask(Runnable task) {
        pendingScreen = null;
        pendingOverlayClear = false;
        requireFadeIn = true;
        pendingTask = task;
        newScreenSetTime = -1;
        isTransitioning = true;
        isFadingOut = true;
        startTime = net.minecraft.Util.getMillis();
    }

    public static void render(GuiGraphics guiGraphics) {
        if (!isTransitioning) return;

        long elapsed = net.minecraft.Util.getMillis() - startTime;
        var mc = Minecraft.getInstance();
        
        // 看门狗：超过 5 秒强制结束过渡
        if (elapsed > 5000) {
            // Phases last 600 and 1500 ms, and the first frame after that time ends a phase, so
            // this watchdog fires only if no frame was rendered for over 5000 ms. Pending actions
            // are still handed off before abort clears them, but newScreenSetTime is not set here.
            if (pendingTask != null) {
                mc.execute(pendingTask);
            }
            if (pendingScreen != null) {
                Screen toSet = pendingScreen;
                pendingScreen = null;
                // executingSetScreen is true only while this setScreen call is running and is
                // turned off in finally even if it throws.
                mc.execute(() -> { executingSetScreen = true; try { mc.setScreen(toSet); } finally { executingSetScreen = false; } });
            }
            if (pendingOverlayClear) {
                pendingOverlayClear = false;
                mc.execute(() -> mc.setOverlay(null));
            }
            abort();
            return;
        }

        var window = mc.getWindow();
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();

        // 将渲染置于最上层
        guiGraphics.pose().pushPose();
        // A z offset of 4000 puts the fill in front of other GUI elements drawn at lower depth.
        guiGraphics.pose().translate(0.0f, 0.0f, 4000.0f);
        RenderSystem.enableBlend();

        if (isFadingOut) {
            // ──── 阶段1: 透明 → 黑化 ────
            // FadeOut 使用余弦缓动：0.5*(1-cos(πx))，起点平缓、终点黑色
            float rawProgress = Math.min(1.0f, (float) elapsed / FADE_OUT_DURATION);
            // The cosine eases both ends. At 300 of 600 ms, rawProgress is 0.5, progress is 0.5
            // and alpha is 127.
            float progress = (float) (0.5 * (1 - Math.cos(Math.PI * rawProgress)));
            int alpha = (int) (progress * 255.0f);
            alpha = Math.max(0, Math.min(255, alpha));
            // Alpha goes in the top byte of the ARGB colour, and the RGB bytes stay zero, giving
            // black.
            guiGraphics.fill(0, 0, width, height, (alpha << 24) | 0x000000);

            // The fill just drawn used alpha 255, so every action below is handed to mc.execute on
            // the first frame at full black.
            if (rawProgress >= 1.0f) {
                // 在全黑时执行待办任务
                if (pendingTask != null) {
                    mc.execute(pendingTask);
                    pendingTask = null;
                    // Tasks also start the widget fade clock, so getWidgetAlpha returns 0 for the
                    // next 500 ms.
                    newScreenSetTime = net.minecraft.Util.getMillis();
                }
                // 在全黑时设置界面 & 清除 overlay
                if (pendingScreen != null) {
                    Screen toSet = pendingScreen;
                    pendingScreen = null;
                    mc.execute(() -> { executingSetScreen = true; try { mc.setScreen(toSet); } finally { executingSetScreen = false; } });
                    newScreenSetTime = net.minecraft.Util.getMillis();
                }
                if (pendingOverlayClear) {
                    pendingOverlayClear = false;
                    mc.execute(() -> mc.setOverlay(null));
                }
                // 重置计时器，准备开始 FadeIn
                isFadingOut = false;
                // The fade-in timer starts from this frame.
                startTime = net.minecraft.Util.getMillis();
                // 无需淡入：FadeOut 后立即结束
                if (!requireFadeIn) {
                    // Without a fade-in, nothing is drawn from the next frame on, so the screen
                    // goes straight from full black to the new content.
                    isTransitioning = false;
                }
            }
        } else {
            // ──── 阶段2: 黑化→透明 (余弦缓动: 0.5*(1-cos(πx))) ────
            float rawProgress = Math.min(1.0f, (float) elapsed / FADE_IN_DURATION);
            float progress = (float) (0.5 * (1 - Math.cos(Math.PI * rawProgress)));
            // The alpha is mirrored from the fade-out, falling from 255 to 0 over 1500 ms. At 750
            // ms it is 127.
            int alpha = (int) ((1.0f - progress) * 255.0f);
            alpha = Math.max(0, Math.min(255, alpha));
            guiGraphics.fill(0, 0, width, height, (alpha << 24) | 0x000000);
            if (rawProgress >= 1.0f) {
                isTransitioning = false;
                // overlay 清除的过渡已在 FadeOut 中完成，FadeIn 不重复清除
            }
        }

        RenderSystem.disableBlend();
        guiGraphics.pose().popPose();
    }

    /** 获取控件渐显 alpha（0.0→1.0），用于带控件的界面 */
    public static float getWidgetAlpha() {
        // Every start method sets this to -1, so widgets stay fully visible during the fade-out
        // until the action runs.
        if (newScreenSetTime == -1) return 1.0f; // 控件无需渐显
        long elapsed = net.minecraft.Util.getMillis() - newScreenSetTime;
        // 新界面设置 WIDGET_DELAY 后，在 WIDGET_FADE_DURATION 内控件 from 0 → 1
        if (elapsed < WIDGET_DELAY) return 0.0f;
        if (elapsed > WIDGET_DELAY + WIDGET_FADE_DURATION) return 1.0f;
        // A linear ramp: at 750 ms after the action, (750 − 500) / 500 gives 0.5.
        return (float) (elapsed - WIDGET_DELAY) / WIDGET_FADE_DURATION;
    }
}
