package com.bralevo.spirittrace.common;

import com.mojang.authlib.GameProfile;

import iskallia.vault.entity.entity.SpiritEntity;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Immutable, network-safe description of one spirit's player identity and last-known location.
 * <p>
 * The record stores only identity/location data and does not reference the spirit entity.
 *
 * @param spiritId   the UUID of the spirit entity
 * @param playerId   the stored player's profile UUID, or {@link #UNKNOWN_PLAYER_ID} when the
 *                   spirit profile did not include one
 * @param playerName the stored player's name (1–64 characters, not blank)
 * @param dimension  the dimension where the spirit was last observed
 * @param x          the spirit's block-space X coordinate
 * @param y          the spirit's block-space Y coordinate
 * @param z          the spirit's block-space Z coordinate
 */
public record SpiritLocation(
    UUID spiritId,
    UUID playerId,
    String playerName,
    ResourceLocation dimension,
    int x,
    int y,
    int z
) {
    /** The maximum player name length accepted from persistence or the network. */
    public static final int MAX_PLAYER_NAME_LENGTH = 64;

    /** Sentinel profile UUID used when a spirit profile was created without a player UUID. */
    public static final UUID UNKNOWN_PLAYER_ID = new UUID(0L, 0L);

    /**
     * Every instance, including ones read from disk or decoded from a packet, passes these checks.
     * Blank or over-length names throw IllegalArgumentException, which load() catches per record
     * and decodeLocation does not.
     */
    public SpiritLocation {
        Objects.requireNonNull(spiritId, "spiritId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(playerName, "playerName");
        Objects.requireNonNull(dimension, "dimension");

        if (playerName.isBlank()) {
            throw new IllegalArgumentException("Spirit player name cannot be blank");
        }
        // The length is counted in UTF-16 chars, the same bound the network codec passes to its
        // string writer and reader.
        if (playerName.length() > MAX_PLAYER_NAME_LENGTH) {
            throw new IllegalArgumentException(
                "Spirit player name exceeds " + MAX_PLAYER_NAME_LENGTH + " characters"
            );
        }
    }

    /**
     * Captures a record from a live Vault Hunters spirit entity.
     *
     * @param spirit the server-side spirit entity
     * @return a detached record, or empty when the spirit has no usable profile name
     */
    public static Optional<SpiritLocation> fromSpirit(SpiritEntity spirit) {
        GameProfile profile = spirit.getGameProfile().orElse(null);
        // A missing or blank name would fail the constructor, so such spirits are skipped rather
        // than recorded.
        if (profile == null || profile.getName() == null || profile.getName().isBlank()) {
            return Optional.empty();
        }

        BlockPos pos = spirit.m_142538_();
        // A profile without a UUID is stored under UNKNOWN_PLAYER_ID, which makes belongsTo fall
        // back to name matching.
        return Optional.of(new SpiritLocation(
            spirit.m_142081_(),
            profile.getId() == null ? UNKNOWN_PLAYER_ID : profile.getId(),
            profile.getName(),
            spirit.f_19853_.m_46472_().m_135782_(),
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_()
        ));
    }

    /**
     * @return the waypoint title for this spirit
     */
    public String waypointName() {
        // For example, playerName "Player1" gives "Player1's Spirit".
        return this.playerName + "'s Spirit";
    }

    /**
     * Determines whether this spirit belongs to the supplied player, matching by profile UUID
     * when one is stored and otherwise by case-insensitive player name.
     */
    public boolean belongsTo(UUID candidatePlayerId, String candidatePlayerName) {
        Objects.requireNonNull(candidatePlayerId, "candidatePlayerId");
        Objects.requireNonNull(candidatePlayerName, "candidatePlayerName");

        // A stored UUID decides on its own, so a renamed player still matches and a different
        // account with the same name does not. Only the sentinel falls back to the
        // case-insensitive name.
        if (!UNKNOWN_PLAYER_ID.equals(this.playerId)) {
            return this.playerId.equals(candidatePlayerId);
        }
        return this.playerName.equalsIgnoreCase(candidatePlayerName);
    }
}
