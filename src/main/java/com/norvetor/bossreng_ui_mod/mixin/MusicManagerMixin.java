/*
 * Replaces vanilla music with a playlist chosen by the configured theme while there is no world
 * and no overlay. It falls back to "winter" when no config or theme id is set. The track index,
 * theme id and playing instance live in UIState, so a theme change, a finished track or entering a
 * world is noticed on the next tick. Once a level exists, the custom track is faded out and
 * vanilla ticking resumes.
 */
package com.norvetor.bossreng_ui_mod.mixin;

import com.norvetor.bossreng_ui_mod.BRGSCreateUiMod;
import com.norvetor.bossreng_ui_mod.client.BRGSMenuSoundInstance;
import com.norvetor.bossreng_ui_mod.client.ModConfig;
import com.norvetor.bossreng_ui_mod.client.UIState;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MusicManager.class)
public class MusicManagerMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void brgs$globalMenuMusicOverride(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();

        // With an overlay shown and no level, neither branch runs and vanilla ticks normally.
        if (mc.level == null && mc.getOverlay() == null) {
            // stop vanilla menu music
            mc.getMusicManager().stopPlaying();
            ci.cancel();

            String themeId = (ModConfig.INSTANCE != null && ModConfig.INSTANCE.currentThemeId != null) 
                    ? ModConfig.INSTANCE.currentThemeId : "winter";

            // theme change - full stop old theme track
            if (!themeId.equals(UIState.lastThemeId)) {
                if (UIState.customMenuMusic != null && !UIState.customMenuMusic.isStopped()) {
                    UIState.customMenuMusic.fadeOut();
                }
                UIState.customMenuMusic = null;
                UIState.lastTrackIndex = -1; // Reset track index sequence for new theme playlist
                UIState.lastThemeId = themeId;
            }

            // check actual sound manager state to prevent duplicate restarts
            boolean isActuallyPlaying = UIState.customMenuMusic != null && 
                                        !UIState.customMenuMusic.isStopped() && 
                                        mc.getSoundManager().isActive(UIState.customMenuMusic);

            // Checking isActive as well as isStopped restarts a track that the sound manager no
            // longer holds, even if the instance was not marked stopped.
            if (!isActuallyPlaying) {
                List<Supplier<SoundEvent>> tracks = BRGSCreateUiMod.getTracksForTheme(themeId);
                int count = tracks.size();
                int nextIdx;

                // pick a random track, avoiding the previous one when there is a choice
                if (count < 2 || UIState.lastTrackIndex < 0 || UIState.lastTrackIndex >= count) {
                    nextIdx = (int)(Math.random() * count);
                } else {
                    // With 4 tracks and last index 2, a draw from 0 to 2 maps 0 to 0, 1 to 1 and 2
                    // to 3. This skips the repeat and gives the other three tracks equal odds.
                    nextIdx = (int)(Math.random() * (count - 1));
                    if (nextIdx >= UIState.lastTrackIndex) nextIdx++;
                }
                UIState.lastTrackIndex = nextIdx;

                // lastTrackIndex is stored before the bound check, so an unbound pick still steers
                // the next tick's choice away from it.
                Supplier<SoundEvent> supplier = tracks.get(nextIdx);
                // skip tracks whose sound event is not bound yet
                if (supplier instanceof Holder<?> h && !h.isBound()) return;

                BRGSMenuSoundInstance instance = new BRGSMenuSoundInstance(supplier.get());
                UIState.customMenuMusic = instance;
                mc.getSoundManager().play(instance);
            }
        } else if (mc.level != null) {
            // in world - fade out custom menu music
            if (UIState.customMenuMusic != null && !UIState.customMenuMusic.isStopped()) {
                UIState.customMenuMusic.fadeOut();
            }
            // Clearing the reference lets the next menu tick start a fresh track.
            UIState.customMenuMusic = null;
        }
    }
}
