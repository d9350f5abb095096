// Stand-in for Forge's ForgeConfigSpec: enum settings kept in a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only enum settings and loads its own file through load, where Forge's config tracker loads
 * a registered spec. get reads the file's value on each call, where Forge caches it until it is
 * set.
 */
public class ForgeConfigSpec {
    private final List<EnumValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<EnumValue<?>> values) {
        this.values = values;
    }

    /** Reads the file, creating it, and writes the default of each value missing or invalid there. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build();
        config.load();
        for (EnumValue<?> value : values) {
            try {
                value.get();
            } catch (RuntimeException invalid) {
                config.set(value.path, value.defaultValue.name());
            }
            config.setComment(value.path, value.comment);
        }
        config.save();
    }

    public static class Builder {
        private final List<EnumValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            EnumValue<E> value = new EnumValue<>(path, defaultValue, comment);
            values.add(value);
            comment = null;
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class EnumValue<E extends Enum<E>> {
        private final String path;
        private final E defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        private EnumValue(String path, E defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public E get() {
            return Enum.valueOf(defaultValue.getDeclaringClass(), spec.config.get(path));
        }

        public void set(E value) {
            spec.config.set(path, value.name());
        }

        public void save() {
            spec.config.save();
        }
    }
}
