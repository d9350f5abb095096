// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, read from and saved to
// <name>.dat in the data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Reads and writes files with Java serialization rather than compressed NBT. An unreadable file
 * throws IllegalStateException, where Minecraft logs the error and gives null.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        Path file = file(name);
        if (!cache.containsKey(name) && Files.exists(file)) {
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                cache.put(name, load.apply((CompoundTag) in.readObject()));
            } catch (IOException | ClassNotFoundException exception) {
                throw new IllegalStateException("Cannot read " + file, exception);
            }
        }
        return (T) cache.get(name);
    }

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data == null) {
            data = create.get();
            m_164855_(name, data);
        }
        return data;
    }

    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    private Path file(String name) {
        return folder.resolve(name + ".dat");
    }

    /** Host side: saves every dirty SavedData and returns the files written. */
    public List<Path> save() {
        List<Path> written = new ArrayList<>();
        try {
            Files.createDirectories(folder);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        cache.forEach((name, data) -> {
            Path file = file(name);
            if (data.save(file)) {
                written.add(file);
            }
        });
        return written;
    }
}
