// Stand-in for Minecraft's ServerLevel: a level on the server, with its data storage.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Holds only its server and data storage: no chunks, entities or ticking.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public MinecraftServer m_142572_() {
        return server;
    }
}
