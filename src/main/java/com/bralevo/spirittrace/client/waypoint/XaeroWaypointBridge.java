/*
 * Mirrors spirit locations as waypoints in Xaero's minimap under one custom provider id. Each sync
 * keeps only locations in the current dimension, sorted by id, and rebuilds the provider's
 * waypoint map only when the session, dimension or list has changed since the last rebuild. The
 * cached previous values are reset whenever no session exists or clear is called, which forces the
 * next sync to rebuild.
 */
package com.bralevo.spirittrace.client.waypoint;

import com.bralevo.spirittrace.common.SpiritLocation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;

public final class XaeroWaypointBridge implements WaypointBridge {

    private static final ResourceLocation WAYPOINT_PROVIDER_ID =
            Objects.requireNonNull(ResourceLocation.m_135820_("spirittrace:spirits"));

    private MinimapSession previousSession;
    private ResourceLocation previousDimension;
    private List<SpiritLocation> previousLocations = List.of();

    @Override
    public void sync(ResourceLocation currentDimension, Collection<SpiritLocation> locations) {
        MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
        if (session == null) {
            resetCache();
            return;
        }

        // Sorting by id makes the list independent of the input's iteration order, so the same set
        // always compares equal.
        List<SpiritLocation> visibleLocations = locations.stream()
                .filter(location -> currentDimension.equals(location.dimension()))
                .sorted(Comparator.comparing(SpiritLocation::spiritId))
                .toList();

        // The session is compared by identity; list equality relies on SpiritLocation.equals.
        if (session == previousSession
                && Objects.equals(currentDimension, previousDimension)
                && visibleLocations.equals(previousLocations)) {
            return;
        }

        Int2ObjectMap<Waypoint> customWaypoints = getCustomWaypoints(session);
        // The whole provider map is cleared and refilled, so removed spirits vanish.
        customWaypoints.clear();
        for (SpiritLocation location : visibleLocations) {
            // Hash collisions probe upward: two spirits hashing to 5 get ids 5 and 6, assigned in
            // sorted order so the result repeats for the same set. Past Integer.MAX_VALUE the
            // increment wraps to Integer.MIN_VALUE.
            int waypointId = location.spiritId().hashCode();
            while (customWaypoints.containsKey(waypointId)) {
                waypointId++;
            }
            customWaypoints.put(waypointId, createWaypoint(location));
        }

        previousSession = session;
        previousDimension = currentDimension;
        previousLocations = visibleLocations;
    }

    @Override
    public void clear() {
        MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
        if (session != null) {
            getCustomWaypoints(session).clear();
        } else if (previousSession != null) {
            getCustomWaypoints(previousSession).clear();
        }

        resetCache();
    }

    private static Int2ObjectMap<Waypoint> getCustomWaypoints(MinimapSession session) {
        return session.getWorldManager()
                .getCustomWaypoints(WAYPOINT_PROVIDER_ID);
    }

    private static Waypoint createWaypoint(SpiritLocation location) {
        // Requires a non-empty player name; its first character, upper-cased, becomes the
        // waypoint's initials.
        String initials = location.playerName().substring(0, 1).toUpperCase(Locale.ROOT);
        return new Waypoint(
                location.x(),
                location.y(),
                location.z(),
                location.waypointName(),
                initials,
                WaypointColor.PURPLE,
                WaypointPurpose.NORMAL,
                true,
                true
        );
    }

    private void resetCache() {
        previousSession = null;
        previousDimension = null;
        previousLocations = List.of();
    }
}
