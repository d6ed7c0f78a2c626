// Stand-in of Minecraft's SoundManager. An event plays when its namespace's sounds.json names it and the named
// .ogg exists; it is kept while it plays (tickable sounds until they stop, others for the file's length) and ticked.
// There is no audio device: nothing is heard.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final ResourceManager resourceManager;
    private final Map<String, JsonObject> soundsJson = new ConcurrentHashMap<>();
    private final Set<ResourceLocation> reported = new HashSet<>();
    private final Map<ResourceLocation, Integer> lengths = new HashMap<>();
    /** What is playing, with the ticks left for sounds that end with their file. */
    private final Map<SoundInstance, Integer> playing = new HashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public SoundManager(ResourceManager resourceManager) { this.resourceManager = resourceManager; }

    public void play(SoundInstance sound) {
        Optional<ResourceLocation> file = resolve(sound.getLocation());
        if (file.isEmpty()) {
            if (reported.add(sound.getLocation())) LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        playing.put(sound, lengths.computeIfAbsent(file.get(), this::ticksOf));
        played.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return playing.containsKey(sound); }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public void tick(boolean paused) {
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else if (playing.merge(sound, -1, Integer::sum) <= 0) {
                playing.remove(sound);
            }
        }
    }

    /** The sounds playing now. */
    public List<SoundInstance> getPlaying() { return new ArrayList<>(playing.keySet()); }

    /** Every sound started, in order. */
    public List<SoundInstance> getPlayed() { return played; }

    /** Reads a namespace's sounds.json (an empty one when it has none). */
    public JsonObject preload(String namespace) {
        return soundsJson.computeIfAbsent(namespace, ns ->
                resourceManager.getResource(ResourceLocation.fromNamespaceAndPath(ns, "sounds.json")).map(res -> {
                    try (InputStream in = res.open()) {
                        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (Exception e) {
                        LOGGER.error("Invalid sounds.json in {}", ns, e);
                        return new JsonObject();
                    }
                }).orElseGet(JsonObject::new));
    }

    private Optional<ResourceLocation> resolve(ResourceLocation event) {
        JsonObject entry = preload(event.getNamespace()).getAsJsonObject(event.getPath());
        if (entry == null || !entry.has("sounds") || entry.getAsJsonArray("sounds").isEmpty()) return Optional.empty();
        JsonElement first = entry.getAsJsonArray("sounds").get(0);
        ResourceLocation name = ResourceLocation.parse(first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString() : first.getAsString());
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "sounds/" + name.getPath() + ".ogg");
        return resourceManager.getResource(file).isPresent() ? Optional.of(file) : Optional.empty();
    }

    /** The length of an Ogg Vorbis file in ticks: the last page's granule position over the sample rate. */
    private int ticksOf(ResourceLocation file) {
        try (InputStream in = resourceManager.open(file)) {
            byte[] b = in.readAllBytes();
            int rate = le(b, 28 + 12, 4);
            int last = 0;
            for (int i = 0; i + 4 <= b.length; i++) if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') last = i;
            long samples = ((long) le(b, last + 10, 4) << 32) | (le(b, last + 6, 4) & 0xFFFFFFFFL);
            return Math.max(1, (int) Math.ceil(samples * 20.0 / rate));
        } catch (Exception e) {
            return 1;
        }
    }

    private static int le(byte[] b, int at, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }
}
