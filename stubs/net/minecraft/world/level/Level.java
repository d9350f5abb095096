// Stand-in for Minecraft's Level: its side and dimension; only a server level has a server.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

public abstract class Level {
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public MinecraftServer m_142572_() {
        return null;
    }
}
