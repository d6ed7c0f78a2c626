// Stand-in of FML's ModConfig: a registered config spec, its type and its file <gameDir>/config/<modid>-<type>.toml.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public ModConfigSpec getSpec() { return spec; }

    public String getFileName() { return container.getModId() + "-" + type.name().toLowerCase() + ".toml"; }

    /** Reads the file under the config folder, writing it with the defaults when it is absent. */
    public void load(Path configDir) { spec.load(configDir.resolve(getFileName())); }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
