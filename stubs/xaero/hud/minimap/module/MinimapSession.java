// Stand-in for Xaero's Minimap session: its world manager keeps one custom waypoint map per provider id.
package xaero.hud.minimap.module;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import xaero.common.minimap.waypoints.Waypoint;

public class MinimapSession {
    private final WorldManager worldManager = new WorldManager();

    public WorldManager getWorldManager() {
        return worldManager;
    }

    public static class WorldManager {
        private final Map<ResourceLocation, Int2ObjectMap<Waypoint>> customWaypoints = new HashMap<>();

        public Int2ObjectMap<Waypoint> getCustomWaypoints(ResourceLocation providerId) {
            return customWaypoints.computeIfAbsent(providerId, id -> new Int2ObjectOpenHashMap<>());
        }
    }
}
