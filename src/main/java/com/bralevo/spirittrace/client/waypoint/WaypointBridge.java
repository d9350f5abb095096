/*
 * Contract between ClientSpiritTracker and a minimap: sync receives the filtered locations each
 * tick, and clear removes everything shown.
 */
package com.bralevo.spirittrace.client.waypoint;

import com.bralevo.spirittrace.common.SpiritLocation;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface WaypointBridge {

    void sync(ResourceLocation currentDimension, Collection<SpiritLocation> locations);

    void clear();
}
