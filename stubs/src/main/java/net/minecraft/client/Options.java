// Stand-in of Minecraft's Options: the language and the sound volumes, kept in options.txt as "key:value" lines.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    public String languageCode = "en_us";
    private final Map<SoundSource, OptionInstance<Double>> soundSources = new EnumMap<>(SoundSource.class);
    private final Path optionsFile;

    public Options(Path optionsFile) {
        this.optionsFile = optionsFile;
        for (SoundSource source : SoundSource.values()) soundSources.put(source, new OptionInstance<>(1.0));
        load();
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) { return soundSources.get(source); }

    private void load() {
        if (!Files.exists(optionsFile)) return;
        try {
            for (String line : Files.readAllLines(optionsFile)) {
                String[] kv = line.split(":", 2);
                if (kv.length < 2) continue;
                if (kv[0].equals("lang")) languageCode = kv[1];
                for (SoundSource source : SoundSource.values()) {
                    // Any number is stored, and a value that is not a number throws out of the
                    // constructor; the game rejects such volumes and keeps the old value.
                    if (kv[0].equals("soundCategory_" + source.getName())) soundSources.get(source).set(Double.parseDouble(kv[1]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<>(List.of("lang:" + languageCode));
        soundSources.forEach((source, option) -> lines.add("soundCategory_" + source.getName() + ":" + option.get()));
        try {
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
