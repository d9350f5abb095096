/*
 * Persists spirit locations keyed by spirit UUID in saved data and serves them to the tracker and
 * to login snapshots. get finds the instance stored under DATA_NAME, makes a migrated copy from
 * LEGACY_DATA_NAME the first time only the old name exists, and otherwise creates an empty one.
 * load rebuilds the map from the spirits list and skips invalid or excess entries, and m_7176_
 * writes the map back under the same tag names. upsert and remove change the map, flag the data
 * with m_77762_ and report whether anything changed, so callers know when to broadcast.
 */
package com.bralevo.spirittrace.server;

import com.bralevo.spirittrace.SpiritTrace;
import com.bralevo.spirittrace.common.SpiritLocation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Durable mapping from spirit UUIDs to their most recently observed owner and location.
 * <p>
 * The spirit UUID is the primary key of the mapping.
 */
public final class SpiritLocationData extends SavedData {
    /** Upper bound on the number of tracked spirits. */
    public static final int MAX_TRACKED_SPIRITS = 4096;

    private static final String DATA_NAME = "spirittrace_spirits";
    private static final String LEGACY_DATA_NAME = "masuspiritnames_spirits";
    private static final String SPIRITS_TAG = "spirits";
    private static final String SPIRIT_ID_TAG = "spiritId";
    private static final String PLAYER_ID_TAG = "playerId";
    private static final String PLAYER_NAME_TAG = "playerName";
    private static final String DIMENSION_TAG = "dimension";
    private static final String X_TAG = "x";
    private static final String Y_TAG = "y";
    private static final String Z_TAG = "z";

    /**
     * LinkedHashMap keeps first-insertion order, so snapshots and saves list spirits in the order
     * they were first recorded; updating an existing spirit keeps its place.
     */
    private final Map<UUID, SpiritLocation> locationsBySpiritId = new LinkedHashMap<>();

    public static SpiritLocationData get(MinecraftServer server) {
        // All lookups use the storage of the single level returned by m_129783_, so there is one
        // map for the server, and each record carries its own dimension.
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        SpiritLocationData current = storage.m_164858_(
            SpiritLocationData::load,
            DATA_NAME
        );
        if (current != null) {
            return current;
        }

        // The legacy name is checked only when nothing is found under DATA_NAME; once the migrated
        // copy is stored under DATA_NAME, later calls return it at the first check, so the
        // migration runs once.
        SpiritLocationData legacy = storage.m_164858_(
            SpiritLocationData::load,
            LEGACY_DATA_NAME
        );
        if (legacy != null) {
            // A copy is registered under the new name instead of the loaded legacy object, and the
            // legacy entry is left untouched.
            SpiritLocationData migrated = legacy.copyForMigration();
            storage.m_164855_(DATA_NAME, migrated);
            SpiritTrace.LOGGER.info(
                "Migrated {} spirit location records from {}.dat to {}.dat",
                migrated.locationsBySpiritId.size(),
                LEGACY_DATA_NAME,
                DATA_NAME
            );
            return migrated;
        }

        // When neither name is present, a fresh instance from the no-argument constructor is used
        // for DATA_NAME.
        return storage.m_164861_(
            SpiritLocationData::load,
            SpiritLocationData::new,
            DATA_NAME
        );
    }

    private SpiritLocationData copyForMigration() {
        SpiritLocationData copy = new SpiritLocationData();
        copy.locationsBySpiritId.putAll(this.locationsBySpiritId);
        // The copy is flagged with m_77762_ like any other change, so the migrated set counts as
        // modified from the start.
        copy.m_77762_();
        return copy;
    }

    public static SpiritLocationData load(CompoundTag data) {
        SpiritLocationData result = new SpiritLocationData();
        // 10 is the compound tag type
        ListTag spirits = data.m_128437_(SPIRITS_TAG, 10);
        // Entries past MAX_TRACKED_SPIRITS are never read: with 5000 stored, indexes 0 to 4095
        // load and the warning reports 904 ignored.
        int entryLimit = Math.min(spirits.size(), MAX_TRACKED_SPIRITS);

        if (spirits.size() > MAX_TRACKED_SPIRITS) {
            SpiritTrace.LOGGER.warn(
                "Ignoring {} spirit location records above the safety limit of {}",
                spirits.size() - MAX_TRACKED_SPIRITS,
                MAX_TRACKED_SPIRITS
            );
        }

        for (int index = 0; index < entryLimit; index++) {
            CompoundTag spirit = spirits.m_128728_(index);
            try {
                SpiritLocation location = readLocation(spirit);
                // A repeated spirit UUID overwrites the earlier entry, so the map can hold fewer
                // records than the number of entries read.
                result.locationsBySpiritId.put(location.spiritId(), location);
            } catch (IllegalArgumentException exception) {
                SpiritTrace.LOGGER.warn(
                    "Ignoring invalid persisted spirit location at index {}: {}",
                    index,
                    exception.getMessage()
                );
            }
        }

        return result;
    }

    private static SpiritLocation readLocation(CompoundTag spirit) {
        if (!spirit.m_128403_(SPIRIT_ID_TAG)) {
            throw new IllegalArgumentException("missing spirit UUID");
        }

        String rawDimension = spirit.m_128461_(DIMENSION_TAG);
        // A blank string is treated like one that fails to parse: both leave dimension null and
        // reject the entry.
        ResourceLocation dimension = rawDimension.isBlank()
            ? null
            : ResourceLocation.m_135820_(rawDimension);
        if (dimension == null) {
            throw new IllegalArgumentException("invalid dimension identifier");
        }

        // 99 matches any numeric tag type
        if (!spirit.m_128425_(X_TAG, 99)
            || !spirit.m_128425_(Y_TAG, 99)
            || !spirit.m_128425_(Z_TAG, 99)) {
            throw new IllegalArgumentException("missing block coordinates");
        }

        // A missing player id tag falls back to UNKNOWN_PLAYER_ID, so belongsTo matches that
        // spirit by name instead.
        UUID playerId = spirit.m_128403_(PLAYER_ID_TAG)
            ? spirit.m_128342_(PLAYER_ID_TAG)
            : SpiritLocation.UNKNOWN_PLAYER_ID;

        return new SpiritLocation(
            spirit.m_128342_(SPIRIT_ID_TAG),
            playerId,
            spirit.m_128461_(PLAYER_NAME_TAG),
            dimension,
            spirit.m_128451_(X_TAG),
            spirit.m_128451_(Y_TAG),
            spirit.m_128451_(Z_TAG)
        );
    }

    /**
     * Adds or updates a tracked spirit.
     *
     * @return {@code true} when the persistent mapping changed and should be broadcast
     */
    public boolean upsert(SpiritLocation location) {
        SpiritLocation previous = this.locationsBySpiritId.get(location.spiritId());
        // Record equality compares every field, so an unchanged periodic refresh returns false and
        // triggers no broadcast.
        if (location.equals(previous)) {
            return false;
        }

        // The cap applies only to new spirits: at 4096 records an existing spirit can still move,
        // but a 4097th spirit is logged and dropped.
        if (previous == null && this.locationsBySpiritId.size() >= MAX_TRACKED_SPIRITS) {
            SpiritTrace.LOGGER.error(
                "Cannot track spirit {} because the safety limit of {} records was reached",
                location.spiritId(),
                MAX_TRACKED_SPIRITS
            );
            return false;
        }

        this.locationsBySpiritId.put(location.spiritId(), location);
        this.m_77762_();
        return true;
    }

    /**
     * Removes the record for a spirit.
     *
     * @return {@code true} when a record was removed
     */
    public boolean remove(UUID spiritId) {
        // An unknown id leaves the data unflagged and returns false, so no removal is broadcast.
        if (this.locationsBySpiritId.remove(spiritId) == null) {
            return false;
        }
        this.m_77762_();
        return true;
    }

    public List<SpiritLocation> snapshot() {
        // Returns an unmodifiable copy, so callers such as the login snapshot can't alter the
        // stored map.
        return List.copyOf(this.locationsBySpiritId.values());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag data) {
        ListTag spirits = new ListTag();
        for (SpiritLocation location : this.locationsBySpiritId.values()) {
            CompoundTag spirit = new CompoundTag();
            // Every field is written under the tag names readLocation expects, and the player id
            // is written even when it equals UNKNOWN_PLAYER_ID.
            spirit.m_128362_(SPIRIT_ID_TAG, location.spiritId());
            spirit.m_128362_(PLAYER_ID_TAG, location.playerId());
            spirit.m_128359_(PLAYER_NAME_TAG, location.playerName());
            spirit.m_128359_(DIMENSION_TAG, location.dimension().toString());
            spirit.m_128405_(X_TAG, location.x());
            spirit.m_128405_(Y_TAG, location.y());
            spirit.m_128405_(Z_TAG, location.z());
            spirits.add(spirit);
        }

        data.m_128365_(SPIRITS_TAG, spirits);
        return data;
    }
}
