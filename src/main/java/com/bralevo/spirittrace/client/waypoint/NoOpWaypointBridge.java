/*
 * Bridge used when no minimap integration is available: both methods do nothing, so
 * ClientSpiritTracker can call them every tick.
 */
package com.bralevo.spirittrace.client.waypoint;

import com.bralevo.spirittrace.common.SpiritLocation;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public final class NoOpWaypointBridge implements WaypointBridge {

    @Override
    public void sync(ResourceLocation currentDimension, Collection<SpiritLocation> locations) {
    }

    @Override
    public void clear() {
    }
}
