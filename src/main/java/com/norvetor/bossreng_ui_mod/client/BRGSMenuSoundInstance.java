package com.norvetor.bossreng_ui_mod.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * 主菜单专用音乐实例，支持淡入淡出。
 * 
 * 调用 {@link #fadeOut()} 后开始淡出，衰减至静音后自动 stop。
 */
public class BRGSMenuSoundInstance extends AbstractTickableSoundInstance {
    private boolean fadingOut = false;

    // ──── 淡入淡出速率 (每 tick, 约 0.05 秒) ────
    // 约 67 tick 完成淡入 (~3.3秒)
    private final float fadeInStep = 0.015f;
    // 约 34 tick 完成淡出 (~1.7秒)
    private final float fadeOutStep = 0.03f;

    public BRGSMenuSoundInstance(SoundEvent soundEvent) {
        super(soundEvent, SoundSource.MUSIC, SoundInstance.createUnseededRandom());
        this.looping = false;
        // 初始音量设为极低（淡入起点）
        this.volume = 0.001f;
        this.pitch = 1f;
        this.relative = true;
        this.delay = 0;
        // 不随距离衰减
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    /** 开始淡出，不会立即停止，衰减到 0 后由 tick() 调用 stop() */
    public void fadeOut() {
        this.fadingOut = true;
    }

    /** 当前是否处于淡出状态 */
    public boolean isFadingOut() { return fadingOut; }

    /** 每 tick 按淡入或淡出速率调整音量 */
    @Override
    public void tick() {
        if (this.isStopped()) return;

        // 目标音量（主菜单 BGM 目标为 1.0）
        float maxVolume = 1.0f;

        if (fadingOut) {
            // 淡出：逐渐减小，到 0 自动停止
            this.volume -= fadeOutStep;
            if (this.volume <= 0.0f) {
                this.volume = 0.0f;
                this.stop();
            }
        } else {
            // 淡入：逐渐增大，上限为目标音量
            if (this.volume < maxVolume) {
                this.volume += fadeInStep;
                if (this.volume > maxVolume) {
                    this.volume = maxVolume;
                }
            }
        }
    }
}
