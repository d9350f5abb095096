/*
 * Tests the server side. It covers recording spirits as they join, update and leave the world, and
 * sending upsert, remove and snapshot messages only to connections that list the spirittrace:main
 * channel or to the integrated connection. It also covers saving records with the world in
 * first-seen order, copying records from the older data name, skipping records that are malformed,
 * and the 4096 limit on loaded records and on snapshot counts. Each test builds its own server
 * over a temporary world folder; the mod is loaded once per class.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevo.spirittrace.common.SpiritLocation;
import com.bralevo.spirittrace.network.SpiritNetwork;
import com.bralevo.spirittrace.server.SpiritLocationData;
import com.mojang.authlib.GameProfile;

import iskallia.vault.entity.entity.SpiritEntity;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerSpiritTest {
    /**
     * The channel that modded connections list, and the key used to look the channel up in
     * NetworkRegistry.
     */
    private static final ResourceLocation CHANNEL = new ResourceLocation("spirittrace:main");
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    private static final GameProfile PLAYER1 = new GameProfile(UUID.randomUUID(), "Player1");

    @BeforeAll
    static void loadMod(@TempDir Path configFolder) {
        ExampleHost.loadMod(configFolder);
    }

    private static SpiritLocation location(UUID spiritId, int x) {
        return new SpiritLocation(spiritId, PLAYER1.getId(), "Player1", OVERWORLD, x, 64, 0);
    }

    /**
     * Places the player without posting a login event, so no snapshot is sent until the test posts
     * one itself.
     */
    private static Connection join(MinecraftServer server, String name, Connection connection) {
        ServerPlayer player = new ServerPlayer(server.m_129783_(), new GameProfile(UUID.randomUUID(), name));
        server.m_6846_().placeNewPlayer(connection, player);
        return connection;
    }

    @Test
    void spiritsAreTrackedAndSentToPlayersWithTheChannel(@TempDir Path world) {
        ServerPlayer host = ExampleHost.joinIntegratedServer(world, PLAYER1);
        MinecraftServer server = host.m_20194_();
        ServerLevel level = server.m_129783_();
        Connection integrated = host.f_8906_.m_6198_();
        // The integrated connection already holds the login snapshot. Clearing it means only the
        // messages sent from here on are compared.
        integrated.received.clear();
        Connection modded = join(server, "Modded", new Connection(false, Set.of(CHANNEL)));
        Connection vanilla = join(server, "Vanilla", new Connection(false, Set.of()));

        SpiritEntity spirit = ExampleHost.spawn(level, UUID.randomUUID(), PLAYER1, 1, 64, 0);
        SpiritNetwork.UpsertMessage joined = new SpiritNetwork.UpsertMessage(location(spirit.m_142081_(), 1));
        assertEquals(List.of(joined), integrated.received);
        assertEquals(List.of(joined), modded.received);
        // The connection without the channel gets nothing, even though it belongs to a joined
        // player.
        assertEquals(List.of(), vanilla.received);

        // Captured again on every 20th tick of its own, and only then.
        spirit.setPos(2, 64, 0);
        // Nineteen ticks send nothing new. The twentieth sends a second upsert with the new x of
        // 2.
        for (int tick = 1; tick < 20; tick++) {
            ExampleHost.tick(spirit);
        }
        assertEquals(1, modded.received.size());
        ExampleHost.tick(spirit);
        assertEquals(new SpiritNetwork.UpsertMessage(location(spirit.m_142081_(), 2)), modded.received.get(1));

        // An unloaded spirit is refreshed and kept; a killed one is deleted and its removal sent.
        spirit.setPos(3, 64, 0);
        ExampleHost.remove(spirit, Entity.RemovalReason.UNLOADED_TO_CHUNK);
        assertEquals(List.of(location(spirit.m_142081_(), 3)), SpiritLocationData.get(server).snapshot());
        ExampleHost.remove(spirit, Entity.RemovalReason.KILLED);
        // This is index 3 because the unload also sent a message, after the join and the tick
        // upserts.
        assertEquals(new SpiritNetwork.RemoveMessage(spirit.m_142081_()), modded.received.get(3));
        assertEquals(List.of(), SpiritLocationData.get(server).snapshot());
        assertEquals(List.of(), vanilla.received);

        // The login snapshot is read when the server task runs.
        Connection late = join(server, "Late", new Connection(false, Set.of(CHANNEL)));
        // Index 3 is the fourth player placed, Late, after the host, Modded and Vanilla. Its
        // snapshot is queued here, and the spirit spawned next still appears in it.
        ExampleHost.GAME_BUS.post(new PlayerEvent.PlayerLoggedInEvent(server.m_6846_().m_11314_().get(3)));
        SpiritEntity other = ExampleHost.spawn(level, UUID.randomUUID(), PLAYER1, 5, 64, 0);
        // Clears the upsert that the spawn sent to Late, so only the snapshot remains to compare.
        late.received.clear();
        server.runAllTasks();
        assertEquals(List.of(new SpiritNetwork.SnapshotMessage(List.of(location(other.m_142081_(), 5)))),
            late.received);
    }

    @Test
    void recordsSaveWithTheWorldInFirstSeenOrder(@TempDir Path world) {
        SpiritLocation first = location(UUID.randomUUID(), 1);
        SpiritLocation second = location(UUID.randomUUID(), 2);
        MinecraftServer server = new MinecraftServer(world);
        SpiritLocationData.get(server).upsert(first);
        SpiritLocationData.get(server).upsert(second);
        // Upserting an existing id replaces that record where it stands, so the read-back order
        // stays first, then second, with first at x 9.
        SpiritLocationData.get(server).upsert(location(first.spiritId(), 9));
        // Only the mod's own data file is written, under data/ in the world folder.
        assertEquals(List.of(world.resolve("data/spirittrace_spirits.dat")), server.m_129783_().m_8895_().save());

        assertEquals(List.of(location(first.spiritId(), 9), second),
            SpiritLocationData.get(new MinecraftServer(world)).snapshot());
    }

    @Test
    void legacyRecordsAreCopiedAndLeftInPlace(@TempDir Path world) {
        SpiritLocation legacy = location(UUID.randomUUID(), 1);
        DimensionDataStorage before = new MinecraftServer(world).m_129783_().m_8895_();
        // Writes a record under the older data name masuspiritnames_spirits and saves it.
        before.m_164861_(SpiritLocationData::load, SpiritLocationData::new, "masuspiritnames_spirits").upsert(legacy);
        before.save();

        MinecraftServer migrating = new MinecraftServer(world);
        assertEquals(List.of(legacy), SpiritLocationData.get(migrating).snapshot());
        migrating.m_129783_().m_8895_().save();

        DimensionDataStorage after = new MinecraftServer(world).m_129783_().m_8895_();
        // After the migrating server saves, the record exists under the new name and still under
        // the old one.
        assertEquals(List.of(legacy), after.m_164858_(SpiritLocationData::load, "spirittrace_spirits").snapshot());
        assertEquals(List.of(legacy), after.m_164858_(SpiritLocationData::load, "masuspiritnames_spirits").snapshot());
    }

    /**
     * Builds a saved record with x, y and z of 1, 2 and 3, with the id or z left out on request.
     * It never writes a player id, so records that load come back with UNKNOWN_PLAYER_ID.
     */
    private static CompoundTag record(UUID spiritId, String dimension, String name, boolean withZ) {
        CompoundTag record = new CompoundTag();
        if (spiritId != null) {
            record.m_128362_("spiritId", spiritId);
        }
        record.m_128359_("dimension", dimension);
        record.m_128359_("playerName", name);
        record.m_128405_("x", 1);
        record.m_128405_("y", 2);
        if (withZ) {
            record.m_128405_("z", 3);
        }
        return record;
    }

    private static CompoundTag saved(List<CompoundTag> records) {
        ListTag spirits = new ListTag();
        records.forEach(spirits::add);
        CompoundTag data = new CompoundTag();
        data.m_128365_("spirits", spirits);
        return data;
    }

    @Test
    void badRecordsAreSkippedAndTheOthersLoad() {
        UUID first = UUID.randomUUID();
        UUID last = UUID.randomUUID();
        // Five records are bad and must be skipped: one lacks an id, one has a blank dimension,
        // one has a dimension that is not a valid resource location, one lacks z, and one has a
        // blank player name. Only the first and last load, in their saved order.
        SpiritLocationData data = SpiritLocationData.load(saved(List.of(
            record(first, "minecraft:overworld", "Player1", true),
            record(null, "minecraft:overworld", "Player1", true),
            record(UUID.randomUUID(), " ", "Player1", true),
            record(UUID.randomUUID(), "Not A Dimension", "Player1", true),
            record(UUID.randomUUID(), "minecraft:overworld", "Player1", false),
            record(UUID.randomUUID(), "minecraft:overworld", " ", true),
            record(last, "minecraft:the_nether", "Player2", true))));

        assertEquals(List.of(
            new SpiritLocation(first, SpiritLocation.UNKNOWN_PLAYER_ID, "Player1", OVERWORLD, 1, 2, 3),
            new SpiritLocation(last, SpiritLocation.UNKNOWN_PLAYER_ID, "Player2",
                new ResourceLocation("minecraft:the_nether"), 1, 2, 3)), data.snapshot());
    }

    @Test
    void atMost4096RecordsLoadAndTrackedSpiritsStillMove() {
        List<CompoundTag> records = new ArrayList<>();
        // Builds 4097 records with ids 0 through 4096.
        for (int index = 0; index <= 4096; index++) {
            records.add(record(new UUID(0, index), "minecraft:overworld", "Player1", true));
        }
        SpiritLocationData data = SpiritLocationData.load(saved(records));

        List<SpiritLocation> loaded = data.snapshot();
        assertEquals(4096, loaded.size());
        assertEquals(new UUID(0, 4095), loaded.get(4095).spiritId());
        // Once 4096 records are held, a new id is refused, but an id already held can still be
        // moved.
        assertFalse(data.upsert(new SpiritLocation(new UUID(0, 4096), PLAYER1.getId(), "Player1", OVERWORLD, 1, 2, 3)));
        assertTrue(data.upsert(new SpiritLocation(new UUID(0, 0), PLAYER1.getId(), "Player1", OVERWORLD, 7, 2, 3)));
    }

    @Test
    void snapshotCountsOutOfBoundsAreRefused(@TempDir Path world) {
        for (int count : new int[] {-1, 4097}) {
            FriendlyByteBuf bytes = new FriendlyByteBuf(Unpooled.buffer());
            // After a leading 0, the count is written; both -1 and 4097 fall outside 0 to 4096 and
            // are refused with the count in the message.
            bytes.m_130130_(0);
            bytes.m_130130_(count);
            IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> NetworkRegistry.CHANNELS.get(CHANNEL).receive(new Connection(true, Set.of()), bytes));
            assertEquals("Invalid spirit snapshot record count: " + count, refused.getMessage());
        }

        ServerPlayer player = ExampleHost.joinIntegratedServer(world, PLAYER1);
        List<SpiritLocation> oversized = Collections.nCopies(4097, location(UUID.randomUUID(), 1));
        // An oversized snapshot throws before anything is sent, so the player holds only its empty
        // login snapshot.
        assertThrows(IllegalArgumentException.class, () -> SpiritNetwork.sendSnapshot(player, oversized));
        assertEquals(List.of(new SpiritNetwork.SnapshotMessage(List.of())), player.f_8906_.m_6198_().received);
    }
}
