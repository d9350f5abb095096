// Stand-in for Minecraft's SavedData: data kept with the world, written to its file when marked dirty.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag data);

    public void m_77762_() {
        dirty = true;
    }

    /** Host side: writes this data to the file when dirty; true when written. */
    public boolean save(Path file) {
        if (!dirty) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(m_7176_(new CompoundTag()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        dirty = false;
        return true;
    }
}
