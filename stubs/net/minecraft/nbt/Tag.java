// Stand-in for Minecraft's NBT Tag: a value that CompoundTag and ListTag hold and the save files keep.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
