// The example host: loads SpiritTrace as Forge does and plays the part that Forge and Minecraft
// play in the game, through the stand-ins in stubs/. It is kept out of the mod jar.
import com.bralevo.spirittrace.SpiritTrace;
import com.bralevo.spirittrace.client.ClientSpiritTracker;
import com.bralevo.spirittrace.mixin.SpiritRendererMixin;
import com.bralevo.spirittrace.server.ServerSpiritTracker;
import com.bralevo.spirittrace.server.SpiritLocationData;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import iskallia.vault.entity.entity.SpiritEntity;
import iskallia.vault.entity.renderer.SpiritRenderer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;

/**
 * Runs a scripted session of the mod and supplies the static helpers the tests reuse. loadMod must
 * run first, then joinIntegratedServer; after that spawn, tick, remove and render feed events
 * through GAME_BUS, and waypoints() reads what the client made of them.
 */
public final class ExampleHost {
    /**
     * The one bus every game event goes through. It is static, so main and every test class in the
     * same JVM share the subscribers that loadMod registers on it.
     */
    static final IEventBus GAME_BUS = new IEventBus();
    /**
     * The O key. The tests and main press it with Control held to step the client's waypoint mode,
     * and the step takes effect on the next tick.
     */
    static final InputConstants.Key KEY_O = InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_O);

    private ExampleHost() {
    }

    /** Loads the mod on the client of an integrated game, as Forge does. */
    static void loadMod(Path configFolder) {
        // The dist must be set before the subscriber loop below, which registers a tracker class
        // only if its EventBusSubscriber annotation lists this dist.
        FMLEnvironment.dist = Dist.CLIENT;
        // Adds these ids to ModList before the mod is constructed, so ModList reports both mods as
        // loaded.
        ModList.get().loadedModIds.addAll(List.of("the_vault", "xaerominimap"));
        // The config folder is set before construction. main later reads spirittrace-client.toml
        // from this folder, which shows the client config file is written here.
        ModLoadingContext.get().configFolder = configFolder;
        new SpiritTrace();
        // Client setup goes to the mod's own bus, which is separate from GAME_BUS, so it reaches
        // the mod's listeners on that bus and not the trackers.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        // Forge finds these by their annotation and registers the ones for the side that runs.
        for (Class<?> subscriber : List.of(ServerSpiritTracker.class, ClientSpiritTracker.class)) {
            if (List.of(subscriber.getAnnotation(Mod.EventBusSubscriber.class).value()).contains(FMLEnvironment.dist)) {
                GAME_BUS.register(subscriber);
            }
        }
    }

    /**
     * Starts an integrated server over the world folder, joins the client's player to it over an
     * in-memory connection with a minimap session, and logs the player in.
     */
    static ServerPlayer joinIntegratedServer(Path worldFolder, GameProfile profile) {
        // The server's level is the one that m_129783_ returns. The player, the client level's
        // dimension key and the server test all take their level from it.
        MinecraftServer server = new MinecraftServer(worldFolder);
        ServerPlayer player = new ServerPlayer(server.m_129783_(), profile);
        // The connection built with true receives the mod's messages even though its channel set
        // is empty; the server test checks this on the host's connection.
        server.m_6846_().placeNewPlayer(new Connection(true, Set.of()), player);
        Minecraft minecraft = Minecraft.m_91087_();
        // The client level uses the server level's dimension key, so spirits recorded in that
        // dimension count as being in the current dimension on the client.
        minecraft.f_91073_ = new ClientLevel(server.m_129783_().m_46472_());
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, profile);
        // Each join gets a new minimap session, so waypoints from an earlier join are not carried
        // over.
        BuiltInHudModules.MINIMAP.currentSession = new MinimapSession();
        // The login event only queues the snapshot as a server task. runAllTasks then delivers it,
        // so the client holds the snapshot once this method returns.
        GAME_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.runAllTasks();
        return player;
    }

    /**
     * The same helper serves both sides: on a server level the join event makes the server record
     * and broadcast the spirit, and on a client level the client tracker sees it as loaded.
     */
    static SpiritEntity spawn(Level level, UUID spiritId, GameProfile profile, int x, int y, int z) {
        SpiritEntity spirit = new SpiritEntity(level, spiritId, profile);
        spirit.setPos(x, y, z);
        GAME_BUS.post(new EntityJoinWorldEvent(spirit, level));
        return spirit;
    }

    static void remove(SpiritEntity spirit, Entity.RemovalReason reason) {
        // remove runs before the leave event is posted, so the listener sees the reason already
        // set; the server test shows UNLOADED_TO_CHUNK keeps the record and KILLED deletes it.
        spirit.remove(reason);
        GAME_BUS.post(new EntityLeaveWorldEvent(spirit, spirit.f_19853_));
    }

    /** One game tick: each spirit's update, then the client tick's two phases. */
    static void tick(SpiritEntity... spirits) {
        for (SpiritEntity spirit : spirits) {
            // The counter is raised before the update event. The server tracker captures a spirit
            // only on every 20th of its own ticks, so each spirit counts separately.
            spirit.f_19797_++;
            GAME_BUS.post(new LivingEvent.LivingUpdateEvent(spirit));
        }
        // Both client tick phases are posted on every call. The tests read waypoints only after a
        // tick, and queued Ctrl+O presses are handled inside it.
        GAME_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        GAME_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    static Int2ObjectMap<Waypoint> waypoints() {
        // Returns the live map of the custom waypoint set spirittrace:spirits, so a caller can
        // clear it or read it directly.
        return BuiltInHudModules.MINIMAP.getCurrentSession().getWorldManager()
            .getCustomWaypoints(new ResourceLocation("spirittrace:spirits"));
    }

    /** Renders the spirit through SpiritRenderer with SpiritRendererMixin's injections woven in, as Mixin does. */
    static void render(SpiritEntity spirit, MultiBufferSource buffers) throws ReflectiveOperationException {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        // The empty anonymous subclass gives an instance to call the injection methods on, and
        // they are called by reflection because they are not public.
        SpiritRendererMixin woven = new SpiritRendererMixin(context) { };
        Class<?>[] parameters = {SpiritEntity.class, float.class, float.class, PoseStack.class,
            MultiBufferSource.class, int.class, CallbackInfo.class};
        Method head = SpiritRendererMixin.class.getDeclaredMethod("spirittrace$applyPlayerName", parameters);
        Method tail = SpiritRendererMixin.class.getDeclaredMethod("spirittrace$renderPlayerName", parameters);
        head.setAccessible(true);
        tail.setAccessible(true);
        PoseStack poseStack = new PoseStack();
        // Only the head injection runs before m_7392_ and only the tail injection after it, each
        // one only when its target matches a method SpiritRenderer declares.
        if (targetsSpiritRenderer(head)) {
            head.invoke(woven, spirit, 0f, 1f, poseStack, buffers, 0xF000F0, new CallbackInfo("m_7392_", false));
        }
        new SpiritRenderer(context).m_7392_(spirit, 0f, 1f, poseStack, buffers, 0xF000F0);
        if (targetsSpiritRenderer(tail)) {
            tail.invoke(woven, spirit, 0f, 1f, poseStack, buffers, 0xF000F0, new CallbackInfo("m_7392_", false));
        }
    }

    /** Whether the injection's target names a method SpiritRenderer declares, as Mixin matches it with remapping off. */
    private static boolean targetsSpiritRenderer(Method injection) {
        // Only the first target listed in the annotation is checked. It must equal a declared
        // method's name followed directly by its ASM descriptor, for example "m_7392_" and then a
        // "(...)V" descriptor, with nothing between them.
        String target = injection.getAnnotation(Inject.class).method()[0];
        return Stream.of(SpiritRenderer.class.getDeclaredMethods())
            .anyMatch(method -> target.equals(method.getName() + Type.getMethodDescriptor(method)));
    }

    private static void printWaypoints(String when) {
        System.out.println("Xaero's Minimap waypoints " + when + ":");
        waypoints().int2ObjectEntrySet().forEach(entry ->
            System.out.println("  id " + entry.getIntKey() + ": " + entry.getValue()));
    }

    private static List<String> savedMode(Path configFile) throws IOException {
        // Keeps the config lines that set the mode, for example `waypointMode = "OFF"`, so the
        // printout shows what was saved.
        return Files.readString(configFile).lines().filter(line -> line.startsWith("waypointMode")).toList();
    }

    public static void main(String[] args) throws Exception {
        Path run = Path.of("run");
        if (Files.exists(run)) {
            // Deletes the old run folder. Paths are sorted in reverse order so children come
            // before their folders, because File.delete does not remove a folder that still has
            // files in it.
            try (Stream<Path> files = Files.walk(run)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        loadMod(run.resolve("config"));

        // Name-based UUIDs give the players and spirits the same ids on every run.
        GameProfile player1 = new GameProfile(UUID.nameUUIDFromBytes("Player1".getBytes()), "Player1");
        GameProfile player2 = new GameProfile(UUID.nameUUIDFromBytes("Player2".getBytes()), "Player2");
        ServerLevel serverLevel = joinIntegratedServer(run.resolve("world"), player1).m_20194_().m_129783_();
        ClientLevel clientLevel = Minecraft.m_91087_().f_91073_;
        UUID ownSpiritId = UUID.nameUUIDFromBytes("spirit of Player1".getBytes());
        UUID otherSpiritId = UUID.nameUUIDFromBytes("spirit of Player2".getBytes());
        System.out.println("Player1 joined an integrated server; the spirits of Player1 and Player2 join both levels.");
        // Each spirit is spawned twice with the same id: once in the server level for the server
        // tracker, and once in the client level as the entity the client sees loaded.
        SpiritEntity ownSpirit = spawn(serverLevel, ownSpiritId, player1, 10, 64, -5);
        SpiritEntity otherSpirit = spawn(serverLevel, otherSpiritId, player2, 100, 70, 20);
        SpiritEntity ownSeen = spawn(clientLevel, ownSpiritId, player1, 10, 64, -5);
        SpiritEntity otherSeen = spawn(clientLevel, otherSpiritId, player2, 100, 70, 20);
        // The first tick shows the default mode's waypoints, before any key press.
        tick(ownSpirit, otherSpirit, ownSeen, otherSeen);
        Path configFile = run.resolve("config/spirittrace-client.toml");
        printWaypoints("with " + savedMode(configFile) + " in " + configFile);

        // The press is only queued here. The tick that follows applies it, shows the message and
        // saves the new mode.
        KeyMapping.click(KEY_O, KeyModifier.CONTROL);
        tick(ownSpirit, otherSpirit, ownSeen, otherSeen);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        System.out.println("Ctrl+O pressed. Message shown: " + player.lastMessage);
        System.out.println("Mode saved in " + configFile + ": " + savedMode(configFile));
        printWaypoints("after Ctrl+O");

        MultiBufferSource buffers = new MultiBufferSource();
        // Renders the client copy of Player1's spirit, and the name tag it draws is collected in
        // buffers.
        render(ownSeen, buffers);
        System.out.println("Name tag drawn over Player1's spirit: " + buffers.nameTags);

        // The spirit is killed on the server only. The next tick includes just the two spirits
        // that remain.
        remove(otherSpirit, Entity.RemovalReason.KILLED);
        tick(ownSpirit, ownSeen);
        printWaypoints("after Player2's spirit was killed");

        // save returns the paths of the files it wrote. The new MinecraftServer over the same
        // folder then reads the records back, as the next start of the game would.
        System.out.println("World saved to " + serverLevel.m_8895_().save());
        System.out.println("Records read back by the next start: "
            + SpiritLocationData.get(new MinecraftServer(run.resolve("world"))).snapshot());
    }
}
