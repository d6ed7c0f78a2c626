/*
 * Plays one random click sound from BRGSCreateUiMod.CLICK_SOUNDS as a UI sound, and keeps the last
 * index in static state so the same sound is not picked twice in a row.
 */
package com.norvetor.bossreng_ui_mod.client;

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/**
 * 点击音效播放器。
 * 每次调用从 6 首点击音效中随机选取播放，不重复上一首。
 */
public class ClickSoundPlayer {
    /** 上一首点击音效的索引，-1 表示尚未播放过任何点击音效 */
    private static int lastClickIndex = -1;

    /**
     * 播放一次随机点击音效。
     * 从 {@link BRGSCreateUiMod#CLICK_SOUNDS} 的 6 首中随机选取，
     * 使用 {@link SimpleSoundInstance#forUI(SoundEvent, float)} 播放 UI 音效。
     * 确保不与上一首重复。
     */
    public static void playRandom() {
        Minecraft mc = Minecraft.getInstance();
        // Returns without playing if the client has no sound manager yet.
        if (mc.getSoundManager() == null) return;
        List<Supplier<SoundEvent>> pool = BRGSCreateUiMod.CLICK_SOUNDS;
        int count = pool.size();
        if (count == 0) return;

        // 选取一个不同于上一首的随机索引（只有 1 首时例外）
        int nextIdx;
        // A negative index means nothing has been played yet, and an index of count or more no
        // longer fits the pool; in both cases any index may be chosen.
        if (lastClickIndex < 0 || lastClickIndex >= count) {
            nextIdx = (int) (Math.random() * count);
        } else {
            // This draws from count - 1 slots and shifts every pick at or past the last index up
            // by one. With 6 sounds and a last index of 2, draws 0..4 map to 0, 1, 3, 4, 5, so
            // index 2 cannot follow itself.
            nextIdx = (int) (Math.random() * (count - 1));
            if (nextIdx >= lastClickIndex) nextIdx++;
        }
        // The index is recorded before the bound check below, so a pick that is skipped still
        // counts as the last one.
        lastClickIndex = nextIdx;
        Supplier<SoundEvent> supplier = pool.get(nextIdx);
        // 音效尚未绑定到注册表时跳过
        if (supplier instanceof Holder<?> h && !h.isBound()) return;
        SoundEvent sound = supplier.get();
        // forUI plays the sound as a non-positional UI sound at pitch 1.0.
        mc.getSoundManager().play(
            SimpleSoundInstance.forUI(sound, 1.0f));
    }
}
