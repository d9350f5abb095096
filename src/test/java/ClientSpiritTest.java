/*
 * Tests the client side against a new integrated game for each test. Snapshot, upsert and remove
 * messages from SpiritNetwork, plus spirits spawned in the client level, become Xaero's Minimap
 * waypoints that are read after a tick. Each test first posts a logout to clear what the previous
 * test left, then points the config folder at its own temporary folder and registers the config
 * again, so it starts in the default mode. ExampleHost's bus and the Minecraft singleton are
 * shared by all tests, so this setup runs before each one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralevo.spirittrace.client.config.ClientConfig;
import com.bralevo.spirittrace.client.waypoint.WaypointMode;
import com.bralevo.spirittrace.common.SpiritLocation;
import com.bralevo.spirittrace.network.SpiritNetwork;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.WaypointPurpose;

class ClientSpiritTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft:overworld");
    /**
     * The id is random on each run, and it is also the logged-in player's id.
     */
    private static final GameProfile PLAYER1 = new GameProfile(UUID.randomUUID(), "Player1");

    private Path run;
    private ServerPlayer player;
    private MinecraftServer server;

    @BeforeAll
    static void loadMod(@TempDir Path configFolder) {
        ExampleHost.loadMod(configFolder);
    }

    /** A new game each test, with a new config file in the default mode. */
    @BeforeEach
    void joinGame(@TempDir Path run) {
        this.run = run;
        ExampleHost.GAME_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent());
        // The folder must be set before register, so the new config file lands in this test's
        // folder, where the Ctrl+O test reads it.
        ModLoadingContext.get().configFolder = run;
        ClientConfig.register();
        player = ExampleHost.joinIntegratedServer(run, PLAYER1);
        server = player.m_20194_();
    }

    private static SpiritLocation location(UUID playerId, String name, ResourceLocation dimension, int x) {
        // Every location gets a new random spirit id and a y of 64 and z of 0, so only the name
        // and the x tell waypoints apart.
        return new SpiritLocation(UUID.randomUUID(), playerId, name, dimension, x, 64, 0);
    }

    private static Set<String> shown() {
        // It ticks first because the waypoints only change on a client tick. Each waypoint is then
        // reduced to "name@x".
        ExampleHost.tick();
        return ExampleHost.waypoints().values().stream()
            .map(waypoint -> waypoint.name() + "@" + waypoint.x())
            .collect(Collectors.toSet());
    }

    @Test
    void eachModeShowsItsSpiritsOfTheCurrentDimension() {
        SpiritLocation own = location(PLAYER1.getId(), "Player1", OVERWORLD, 1);
        SpiritLocation byName = location(SpiritLocation.UNKNOWN_PLAYER_ID, "player1", OVERWORLD, 2);
        SpiritLocation other = location(UUID.randomUUID(), "Player2", OVERWORLD, 3);
        SpiritLocation elsewhere = location(PLAYER1.getId(), "Player1", new ResourceLocation("minecraft:the_nether"), 4);
        SpiritNetwork.sendSnapshot(player, List.of(own, byName, other, elsewhere));
        ExampleHost.spawn(Minecraft.m_91087_().f_91073_, other.spiritId(), new GameProfile(other.playerId(), "Player2"), 30, 64, 0);

        // In the default mode, own spirits show: one matched by player id, and one with an unknown
        // id matched by name ignoring case. Player2's spirit and the spirit in the Nether stay
        // hidden.
        assertEquals(Set.of("Player1's Spirit@1", "player1's Spirit@2"), shown());
        KeyMapping.click(ExampleHost.KEY_O, KeyModifier.CONTROL);
        // After one press Player2's spirit appears at 30, its loaded position in the client level,
        // not at its recorded x of 3. A second press hides everything.
        assertEquals(Set.of("Player1's Spirit@1", "player1's Spirit@2", "Player2's Spirit@30"), shown());
        KeyMapping.click(ExampleHost.KEY_O, KeyModifier.CONTROL);
        assertEquals(Set.of(), shown());
    }

    @Test
    void collidingHashesProbeUpwardInSpiritIdOrder() {
        // Both ids hash to 7, since UUID.hashCode xors the two halves and 0^7 = 7^0 = 7. The
        // smaller id, (0, 7), keeps waypoint id 7 and the other probes up to 8, even though it was
        // sent first.
        SpiritLocation first = new SpiritLocation(new UUID(0, 7), PLAYER1.getId(), "player1", OVERWORLD, 1, 2, 3);
        SpiritLocation second = new SpiritLocation(new UUID(7, 0), PLAYER1.getId(), "Player1", OVERWORLD, 4, 5, 6);
        SpiritNetwork.sendSnapshot(player, List.of(second, first));
        ExampleHost.tick();

        assertEquals(new Waypoint(1, 2, 3, "player1's Spirit", "P", WaypointColor.PURPLE, WaypointPurpose.NORMAL,
            true, true), ExampleHost.waypoints().get(7));
        assertEquals(4, ExampleHost.waypoints().get(8).x());
    }

    @Test
    void serverDataReplacesMovesAndRemovesSpirits() {
        SpiritLocation kept = location(PLAYER1.getId(), "Player1", OVERWORLD, 1);
        SpiritLocation removed = location(PLAYER1.getId(), "Player1", OVERWORLD, 2);
        // This spirit was loaded before the snapshot arrived, and the expected set has no @9: the
        // snapshot replaced what the client held.
        ExampleHost.spawn(Minecraft.m_91087_().f_91073_, UUID.randomUUID(), PLAYER1, 9, 64, 0);
        SpiritNetwork.sendSnapshot(player, List.of(kept, removed));
        assertEquals(Set.of("Player1's Spirit@1", "Player1's Spirit@2"), shown());

        // Unchanged spirits are not written again.
        ExampleHost.waypoints().clear();
        assertEquals(Set.of(), shown());

        SpiritNetwork.broadcastUpsert(server, new SpiritLocation(kept.spiritId(), PLAYER1.getId(), "Player1", OVERWORLD, 5, 64, 0));
        ExampleHost.spawn(Minecraft.m_91087_().f_91073_, removed.spiritId(), PLAYER1, 6, 64, 0);
        assertEquals(Set.of("Player1's Spirit@5", "Player1's Spirit@6"), shown());
        // The removal drops the waypoint even though a spirit with that id is still loaded at 6.
        SpiritNetwork.broadcastRemove(server, removed.spiritId());
        assertEquals(Set.of("Player1's Spirit@5"), shown());
    }

    @Test
    void ctrlOStepsEachQueuedPressAndSavesTheMode() throws Exception {
        // Two presses are queued before a single tick. Both are applied in that tick, moving from
        // the default mode through the second mode to OFF, so only the final mode is announced and
        // saved.
        KeyMapping.click(ExampleHost.KEY_O, KeyModifier.CONTROL);
        KeyMapping.click(ExampleHost.KEY_O, KeyModifier.CONTROL);
        ExampleHost.tick();

        assertEquals(new TranslatableComponent("message.spirittrace.waypoint_mode",
            new TranslatableComponent("option.spirittrace.waypoint_mode.off")), Minecraft.m_91087_().f_91074_.lastMessage);
        assertEquals(List.of("waypointMode = \"OFF\""), Files.readAllLines(run.resolve("spirittrace-client.toml"))
            .stream().filter(line -> line.startsWith("waypointMode")).toList());
        // Registering again reads the file, which shows that OFF was really saved and not only
        // held in memory.
        ClientConfig.register();
        assertEquals(WaypointMode.OFF, ClientConfig.getWaypointMode());
    }

    @Test
    void logoutClearsSpiritsAndWaypoints() {
        SpiritNetwork.sendSnapshot(player, List.of(location(PLAYER1.getId(), "Player1", OVERWORLD, 1)));
        ExampleHost.spawn(Minecraft.m_91087_().f_91073_, UUID.randomUUID(), PLAYER1, 2, 64, 0);
        // Two waypoints show: the one from the snapshot, and the own spirit loaded after the
        // snapshot arrived.
        assertEquals(2, shown().size());

        ExampleHost.GAME_BUS.post(new ClientPlayerNetworkEvent.LoggedOutEvent());
        // The waypoints are emptied by the logout itself, before any tick, and the tick that
        // follows adds nothing back, so the tracked spirits are gone as well.
        assertEquals(0, ExampleHost.waypoints().size());
        assertEquals(Set.of(), shown());
    }
}
