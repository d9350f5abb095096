// Stand-in for Minecraft's ListTag: tags of one type, in order.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts any tag type; Minecraft's list rejects mismatched types.
 */
public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    int elementType() {
        return CompoundTag.typeOf(tags.get(0));
    }

    public int size() {
        return tags.size();
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag compound
            ? compound
            : new CompoundTag();
    }

    public boolean add(Tag tag) {
        return tags.add(tag);
    }
}
