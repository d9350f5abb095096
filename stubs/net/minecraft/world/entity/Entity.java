// Stand-in for Minecraft's Entity: id, level, tick count, block position, removal reason and custom name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Concrete here, unlike Minecraft's abstract Entity, with whole-block positions instead of
 * doubles; remove only records the reason, and RemovalReason lacks Minecraft's shouldSave flag.
 */
public class Entity {
    public Level f_19853_;
    public int f_19797_;
    private final UUID uuid;
    private BlockPos position = new BlockPos(0, 0, 0);
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;

    public Entity(Level level, UUID uuid) {
        this.f_19853_ = level;
        this.uuid = uuid;
    }

    /** Host side: moves the entity. */
    public void setPos(int x, int y, int z) {
        position = new BlockPos(x, y, z);
    }

    /** Host side: removes the entity from its level. */
    public void remove(RemovalReason reason) {
        removalReason = reason;
    }

    public UUID m_142081_() {
        return uuid;
    }

    public BlockPos m_142538_() {
        return position;
    }

    public MinecraftServer m_20194_() {
        return f_19853_.m_142572_();
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public Component m_7770_() {
        return customName;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public boolean m_20151_() {
        return customNameVisible;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean m_146965_() {
            return destroy;
        }
    }
}
