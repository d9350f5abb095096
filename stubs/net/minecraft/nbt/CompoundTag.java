// Stand-in for Minecraft's CompoundTag: typed values by key (3 int, 8 string, 9 list, 10 compound, 11 UUID).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps plain Java values rather than tag objects, and keeps a UUID as a UUID object typed 11,
 * where Minecraft stores it as a four-int array tag.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    static int typeOf(Object value) {
        return value instanceof Integer ? 3 : value instanceof String ? 8
            : value instanceof ListTag ? 9 : value instanceof CompoundTag ? 10 : 11;
    }

    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.size() == 0 || list.elementType() == type)
            ? list
            : new ListTag();
    }

    public boolean m_128425_(String key, int type) {
        Object value = values.get(key);
        return type == 99 ? value instanceof Number : value != null && typeOf(value) == type;
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public UUID m_128342_(String key) {
        return (UUID) values.get(key);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128365_(String key, Tag value) {
        values.put(key, value);
    }
}
