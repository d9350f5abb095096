// Stand-in for Minecraft's server: an overworld whose data lives in the world folder, the player
// list, and server tasks that run when the host runs them.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, new ResourceKey<>(new ResourceLocation("minecraft:overworld")),
            new DimensionDataStorage(worldFolder.resolve("data")));
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the queued server tasks. */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
