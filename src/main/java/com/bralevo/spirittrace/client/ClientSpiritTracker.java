/*
 * Keeps the client's view of spirit locations and pushes it to a waypoint bridge each tick. Two
 * maps are kept: one filled by the authoritative snapshot, upsert and remove calls, and one filled
 * from SpiritEntity instances seen in the client world. At the end of each client tick the key
 * binding is drained, the maps are merged with observed entries winning on the same id, and the
 * result is filtered by the configured mode and synced to the bridge for the current dimension.
 * Logout clears both maps and the bridge.
 */
package com.bralevo.spirittrace.client;

import com.bralevo.spirittrace.SpiritTrace;
import com.bralevo.spirittrace.client.config.ClientConfig;
import com.bralevo.spirittrace.client.waypoint.NoOpWaypointBridge;
import com.bralevo.spirittrace.client.waypoint.WaypointBridge;
import com.bralevo.spirittrace.client.waypoint.WaypointMode;
import com.bralevo.spirittrace.common.SpiritLocation;

import iskallia.vault.entity.entity.SpiritEntity;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SpiritTrace.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientSpiritTracker {

    private static final String XAERO_BRIDGE_CLASS = "com.bralevo.spirittrace.client.waypoint.XaeroWaypointBridge";

    private static final Map<UUID, SpiritLocation> AUTHORITATIVE_LOCATIONS = new HashMap<>();
    /**
     * An observed entry keeps overriding its authoritative twin until a snapshot omits the id, a
     * remove names it, or the player logs out.
     */
    private static final Map<UUID, SpiritLocation> OBSERVED_LOCATIONS = new HashMap<>();
    /**
     * Chosen once, at class initialization, and never replaced.
     */
    private static final WaypointBridge WAYPOINT_BRIDGE = createWaypointBridge();

    private ClientSpiritTracker() {
    }

    public static void applyAuthoritativeSnapshot(List<SpiritLocation> locations) {
        AUTHORITATIVE_LOCATIONS.clear();
        for (SpiritLocation location : locations) {
            AUTHORITATIVE_LOCATIONS.put(location.spiritId(), location);
        }
        // Prunes observations for spirits the snapshot no longer lists: for example, observed {A,
        // B} with snapshot {A} leaves only A observed.
        OBSERVED_LOCATIONS.keySet().retainAll(AUTHORITATIVE_LOCATIONS.keySet());
    }

    public static void applyAuthoritativeUpsert(SpiritLocation location) {
        // Any observed entry for this id stays in place, so it still wins in the merge.
        AUTHORITATIVE_LOCATIONS.put(location.spiritId(), location);
    }

    public static void applyAuthoritativeRemove(UUID spiritId) {
        AUTHORITATIVE_LOCATIONS.remove(spiritId);
        OBSERVED_LOCATIONS.remove(spiritId);
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Only entities joining a world whose f_46443_ flag is set are recorded.
        if (event.getWorld().f_46443_ && event.getEntity() instanceof SpiritEntity spirit) {
            observe(spirit);
        }
    }

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        // Refreshes the observed position on each living update, so a moving spirit's waypoint
        // follows it.
        if (event.getEntityLiving() instanceof SpiritEntity spirit && spirit.f_19853_.f_46443_) {
            observe(spirit);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        var minecraft = Minecraft.m_91087_();
        // Loops while m_90859_ reports true and cycles once per iteration. It runs before the
        // world check, so the key works even without a loaded world.
        while (ClientSetup.CYCLE_WAYPOINT_MODE.m_90859_()) {
            cycleWaypointMode(minecraft);
        }

        if (minecraft.f_91073_ == null) {
            return;
        }

        // Copies the authoritative map in insertion order; putAll then lets observed entries
        // replace those with the same id.
        Map<UUID, SpiritLocation> mergedLocations = new LinkedHashMap<>(AUTHORITATIVE_LOCATIONS);
        mergedLocations.putAll(OBSERVED_LOCATIONS);

        ResourceLocation currentDimension = minecraft.f_91073_.m_46472_().m_135782_();
        WAYPOINT_BRIDGE.sync(currentDimension, filterLocations(minecraft, mergedLocations.values()));
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        AUTHORITATIVE_LOCATIONS.clear();
        OBSERVED_LOCATIONS.clear();
        WAYPOINT_BRIDGE.clear();
    }

    private static void observe(SpiritEntity spirit) {
        SpiritLocation.fromSpirit(spirit)
                .ifPresent(location -> OBSERVED_LOCATIONS.put(location.spiritId(), location));
    }

    private static Collection<SpiritLocation> filterLocations(
            Minecraft minecraft,
            Collection<SpiritLocation> locations
    ) {
        WaypointMode waypointMode = ClientConfig.getWaypointMode();
        // OFF or a missing local player yields an empty list, which the bridge syncs as no
        // waypoints.
        if (waypointMode == WaypointMode.OFF || minecraft.f_91074_ == null) {
            return List.of();
        }
        if (waypointMode == WaypointMode.ALL) {
            return locations;
        }

        // OWN keeps only locations whose belongsTo accepts the local player's id and profile name.
        UUID playerId = minecraft.f_91074_.m_142081_();
        String playerName = minecraft.f_91074_.m_36316_().getName();
        return locations.stream()
                .filter(location -> location.belongsTo(playerId, playerName))
                .toList();
    }

    private static void cycleWaypointMode(Minecraft minecraft) {
        WaypointMode waypointMode = ClientConfig.cycleWaypointMode();
        // Clearing also drops the bridge's cache, so the next tick redraws under the new mode (for
        // example, OWN becomes ALL). A translated message then names the new mode to the player.
        WAYPOINT_BRIDGE.clear();

        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(
                    new TranslatableComponent(
                            "message.spirittrace.waypoint_mode",
                            new TranslatableComponent(waypointMode.translationKey())
                    ),
                    true
            );
        }
    }

    private static WaypointBridge createWaypointBridge() {
        // Without the mod, a do-nothing bridge is used, so callers never need a null check.
        if (!ModList.get().isLoaded("xaerominimap")) {
            SpiritTrace.LOGGER.info("Xaero's Minimap is not installed; spirit waypoints are disabled");
            return new NoOpWaypointBridge();
        }

        try {
            // The class is loaded by name only after the mod check, so its Xaero references are
            // not resolved when Xaero is absent. LinkageError covers API mismatches at load time.
            Class<?> bridgeClass = Class.forName(XAERO_BRIDGE_CLASS);
            return (WaypointBridge) bridgeClass.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                 | InvocationTargetException | NoSuchMethodException | LinkageError exception) {
            SpiritTrace.LOGGER.error(
                    "Xaero's Minimap is installed, but its spirit waypoint integration could not start",
                    exception
            );
            return new NoOpWaypointBridge();
        }
    }
}
