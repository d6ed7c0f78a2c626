// Stand-in of Minecraft's MusicManager: starts the game's situational music when none plays.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class MusicManager {
    private final Minecraft minecraft;
    private SoundInstance currentMusic;

    public MusicManager(Minecraft minecraft) { this.minecraft = minecraft; }

    public void tick() {
        if (currentMusic != null && minecraft.getSoundManager().isActive(currentMusic)) return;
        // Plays music.game or music.menu at once, where Minecraft picks situational music and
        // waits a random delay between tracks.
        String music = minecraft.level != null ? "music.game" : "music.menu";
        currentMusic = new SimpleSoundInstance(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(music)), SoundSource.MUSIC, 1.0F, 1.0F);
        minecraft.getSoundManager().play(currentMusic);
    }

    public void stopPlaying() {
        if (currentMusic != null) minecraft.getSoundManager().stop(currentMusic);
        currentMusic = null;
    }
}
