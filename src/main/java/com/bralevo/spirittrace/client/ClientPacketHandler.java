/*
 * Static forwarding layer that hands snapshot, upsert and remove messages straight to
 * ClientSpiritTracker's authoritative store, adding no logic of its own.
 */
package com.bralevo.spirittrace.client;

import com.bralevo.spirittrace.common.SpiritLocation;

import java.util.List;
import java.util.UUID;

public final class ClientPacketHandler {

    private ClientPacketHandler() {
    }

    /**
     * A snapshot replaces the whole store rather than merging into it.
     */
    public static void handleSnapshot(List<SpiritLocation> locations) {
        ClientSpiritTracker.applyAuthoritativeSnapshot(locations);
    }

    public static void handleUpsert(SpiritLocation location) {
        ClientSpiritTracker.applyAuthoritativeUpsert(location);
    }

    public static void handleRemove(UUID spiritId) {
        ClientSpiritTracker.applyAuthoritativeRemove(spiritId);
    }
}
