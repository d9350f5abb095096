/*
 * Carries spirit-location changes from the server to clients over one Forge channel with three
 * clientbound packets: a full snapshot, a single upsert and a single removal. Server code calls
 * sendSnapshot for one player or the broadcast methods for every listed player, and each path goes
 * through sendToPlayer, which filters by connection. All three packets share encodeLocation and
 * decodeLocation for their location fields. Each handler passes its decoded payload to
 * ClientPacketHandler through the receiving side's work queue. register must run before any send
 * so that the channel knows the three message classes.
 */
package com.bralevo.spirittrace.network;

import com.bralevo.spirittrace.client.ClientPacketHandler;
import com.bralevo.spirittrace.common.SpiritLocation;
import com.bralevo.spirittrace.server.SpiritLocationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Synchronizes spirit-location changes from the authoritative server to client waypoint state.
 */
public final class SpiritNetwork {
    /**
     * The server reports this string as its version and accepts it from peers; acceptMissingOr
     * also admits peers that lack the channel entirely, so those peers can still connect.
     */
    private static final String PROTOCOL_VERSION = "2";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        Objects.requireNonNull(ResourceLocation.m_135820_("spirittrace:main")),
        () -> PROTOCOL_VERSION,
        NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION),
        NetworkRegistry.acceptMissingOr(PROTOCOL_VERSION)
    );

    private SpiritNetwork() { }

    /** Registers the three server-originated packet types. No serverbound packet is defined. */
    public static void register() {
        // Discriminators 0, 1 and 2 are part of the wire format: a peer reporting the same
        // PROTOCOL_VERSION must use the same id for each class, or packets decode as the wrong
        // type.
        CHANNEL.registerMessage(
            0,
            SnapshotMessage.class,
            SnapshotMessage::encode,
            SnapshotMessage::decode,
            SnapshotMessage::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
            1,
            UpsertMessage.class,
            UpsertMessage::encode,
            UpsertMessage::decode,
            UpsertMessage::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
            2,
            RemoveMessage.class,
            RemoveMessage::encode,
            RemoveMessage::decode,
            RemoveMessage::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    /**
     * Sends a player the complete known set of spirit locations.
     */
    public static void sendSnapshot(ServerPlayer player, List<SpiritLocation> locations) {
        sendToPlayer(player, new SnapshotMessage(locations));
    }

    /**
     * Broadcasts a newly-observed or changed location to all connected players.
     */
    public static void broadcastUpsert(MinecraftServer server, SpiritLocation location) {
        broadcast(server, new UpsertMessage(location));
    }

    /**
     * Broadcasts removal of a spirit's location to all connected players.
     */
    public static void broadcastRemove(MinecraftServer server, UUID spiritId) {
        broadcast(server, new RemoveMessage(spiritId));
    }

    /**
     * Sends one packet to each player returned by m_11314_, so a player who joins after this loop
     * only gets the current state from the login snapshot.
     */
    private static void broadcast(MinecraftServer server, Object packet) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendToPlayer(player, packet);
        }
    }

    private static void sendToPlayer(ServerPlayer player, Object packet) {
        Connection connection = player.f_8906_.m_6198_();
        // Only connections where m_129531_ holds, or where the remote side reports this channel,
        // get the packet; peers admitted by acceptMissingOr without the channel are skipped.
        if (connection.m_129531_() || CHANNEL.isRemotePresent(connection)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /**
     * The field order here is the wire layout and must match decodeLocation read for read: spirit
     * id, player id, name capped at MAX_PLAYER_NAME_LENGTH, dimension, then x, y and z as ints.
     */
    private static void encodeLocation(SpiritLocation location, FriendlyByteBuf buffer) {
        buffer.m_130077_(location.spiritId());
        buffer.m_130077_(location.playerId());
        buffer.m_130072_(location.playerName(), SpiritLocation.MAX_PLAYER_NAME_LENGTH);
        buffer.m_130085_(location.dimension());
        buffer.writeInt(location.x());
        buffer.writeInt(location.y());
        buffer.writeInt(location.z());
    }

    /**
     * Reads fields in encodeLocation's order and builds the record through the SpiritLocation
     * constructor, so a blank name from the wire throws IllegalArgumentException instead of
     * producing a record.
     */
    private static SpiritLocation decodeLocation(FriendlyByteBuf buffer) {
        return new SpiritLocation(
            buffer.m_130259_(),
            buffer.m_130259_(),
            buffer.m_130136_(SpiritLocation.MAX_PLAYER_NAME_LENGTH),
            buffer.m_130281_(),
            buffer.readInt(),
            buffer.readInt(),
            buffer.readInt()
        );
    }

    /**
     * Server-to-client replacement of the entire waypoint set.
     */
    public record SnapshotMessage(List<SpiritLocation> locations) {
        public SnapshotMessage {
            // The list is copied before the size check, so the checked contents and the sent
            // contents can't diverge through later changes to the caller's list; List.copyOf also
            // rejects null elements.
            locations = List.copyOf(locations);
            if (locations.size() > SpiritLocationData.MAX_TRACKED_SPIRITS) {
                throw new IllegalArgumentException("Spirit snapshot exceeds "
                    + SpiritLocationData.MAX_TRACKED_SPIRITS + " records");
            }
        }

        private static void encode(SnapshotMessage message, FriendlyByteBuf buffer) {
            // The count goes first so that decode knows how many locations follow.
            buffer.m_130130_(message.locations.size());
            for (SpiritLocation location : message.locations) {
                encodeLocation(location, buffer);
            }
        }

        private static SnapshotMessage decode(FriendlyByteBuf buffer) {
            int count = buffer.m_130242_();
            // The count is range-checked before it sizes the ArrayList, so a corrupt count such as
            // 1000000 fails here instead of allocating; counts from 0 up to MAX_TRACKED_SPIRITS
            // are accepted.
            if (count < 0 || count > SpiritLocationData.MAX_TRACKED_SPIRITS) {
                throw new IllegalArgumentException("Invalid spirit snapshot record count: " + count);
            }

            List<SpiritLocation> locations = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                locations.add(decodeLocation(buffer));
            }
            return new SnapshotMessage(locations);
        }

        private static void handle(SnapshotMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // enqueueWork moves the update onto the main thread, and DistExecutor runs the inner
            // supplier only on a client dist, so ClientPacketHandler is not reached on a dedicated
            // server.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleSnapshot(message.locations)
            ));
            // The packet is marked handled at once, while the queued work runs later.
            context.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client creation or update of one tracked spirit.
     */
    public record UpsertMessage(SpiritLocation location) {
        private static void encode(UpsertMessage message, FriendlyByteBuf buffer) {
            encodeLocation(message.location, buffer);
        }

        private static UpsertMessage decode(FriendlyByteBuf buffer) {
            return new UpsertMessage(decodeLocation(buffer));
        }

        private static void handle(UpsertMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // Uses the same threading pattern as the snapshot handler, passing on the single
            // decoded location.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleUpsert(message.location)
            ));
            context.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client removal of a spirit.
     */
    public record RemoveMessage(UUID spiritId) {
        private static void encode(RemoveMessage message, FriendlyByteBuf buffer) {
            // Only the spirit UUID is written, because removal is keyed by spirit id alone.
            buffer.m_130077_(message.spiritId);
        }

        private static RemoveMessage decode(FriendlyByteBuf buffer) {
            return new RemoveMessage(buffer.m_130259_());
        }

        private static void handle(RemoveMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleRemove(message.spiritId)
            ));
            context.setPacketHandled(true);
        }
    }
}
