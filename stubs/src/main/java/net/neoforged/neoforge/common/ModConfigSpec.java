// Stand-in of NeoForge's ModConfigSpec: boolean values with comments, kept in a TOML file through night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<BooleanValue> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<BooleanValue> values) { this.values = values; }

    public List<BooleanValue> getValues() { return values; }

    /** Reads the file; values it lacks get their defaults and comments, and the file is written back. */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + path.getParent(), e);
        }
        file = CommentedFileConfig.builder(path).sync().build();
        file.load();
        for (BooleanValue value : values) {
            if (!(file.get(value.path) instanceof Boolean)) file.set(value.path, value.defaultValue);
            file.setComment(value.path, value.comment);
        }
        file.save();
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** The stand-in's config screen labels values by their path, so the key is not kept. */
        public Builder translation(String translationKey) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, comment);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class BooleanValue {
        private final String path;
        private final boolean defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        BooleanValue(String path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public String getPath() { return path; }

        /** The loaded value, or the default before the config is loaded. */
        public Boolean get() {
            return spec.file == null ? defaultValue : spec.file.<Boolean>get(path);
        }

        public void set(Boolean value) { spec.file.set(path, value); }

        public void save() { spec.file.save(); }
    }
}
