// Stand-in of Minecraft's SoundSource: the volume categories the mod and the stand-in use.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER("master"),
    MUSIC("music");

    private final String name;

    SoundSource(String name) { this.name = name; }

    public String getName() { return name; }
}
