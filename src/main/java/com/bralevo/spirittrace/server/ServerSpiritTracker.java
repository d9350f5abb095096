/*
 * Keeps SpiritLocationData in step with spirit entities and broadcasts each change through
 * SpiritNetwork. A spirit is recorded when it joins a world, refreshed every
 * POSITION_UPDATE_INTERVAL_TICKS during living updates, and either deleted or refreshed when it
 * leaves, depending on the removal reason. Each join, tick and non-destroying leave goes through
 * updateAndBroadcast, which broadcasts only when the stored data changed. Each player who logs in
 * receives the full stored set as a snapshot.
 */
package com.bralevo.spirittrace.server;

import com.bralevo.spirittrace.SpiritTrace;
import com.bralevo.spirittrace.common.SpiritLocation;
import com.bralevo.spirittrace.network.SpiritNetwork;

import iskallia.vault.entity.entity.SpiritEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Observes Vault Hunters spirit lifecycle and position changes on the server.
 * <p>
 * The tracker stores the detached value produced from each spirit rather than retaining spirit
 * entities. A spirit is recorded as soon as it joins a server world.
 */
@Mod.EventBusSubscriber(modid = SpiritTrace.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerSpiritTracker {
    private static final int POSITION_UPDATE_INTERVAL_TICKS = 20;

    private ServerSpiritTracker() { }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Worlds with f_46443_ set and entities that are not spirits are ignored.
        if (event.getWorld().f_46443_ || !(event.getEntity() instanceof SpiritEntity spirit)) {
            return;
        }

        updateAndBroadcast(spirit);
    }

    @SubscribeEvent
    public static void onLivingUpdate(LivingEvent.LivingUpdateEvent event) {
        if (!(event.getEntityLiving() instanceof SpiritEntity spirit)) {
            return;
        }

        // Refreshes only where f_46443_ is false and f_19797_ is a multiple of 20, for example at
        // 0, 20 and 40; because upsert ignores identical records, a spirit that stays in one block
        // sends nothing after its first refresh.
        if (!spirit.f_19853_.f_46443_
            && spirit.f_19797_ % POSITION_UPDATE_INTERVAL_TICKS == 0) {
            updateAndBroadcast(spirit);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveWorld(EntityLeaveWorldEvent event) {
        if (event.getWorld().f_46443_ || !(event.getEntity() instanceof SpiritEntity spirit)) {
            return;
        }

        MinecraftServer server = event.getWorld().m_142572_();
        if (server == null) {
            return;
        }

        // Removals that destroy the entity delete the record. Other removals, such as chunk
        // unloading and dimension travel, keep the last-known location.
        Entity.RemovalReason reason = spirit.m_146911_();
        // A removal is broadcast only if a record was stored, so a destroyed spirit that was never
        // tracked produces no packet.
        if (reason != null && reason.m_146965_()) {
            if (SpiritLocationData.get(server).remove(spirit.m_142081_())) {
                SpiritNetwork.broadcastRemove(server, spirit.m_142081_());
            }
            return;
        }

        // Any other removal refreshes the record with the spirit's current position, which then
        // stays as its last-known location.
        updateAndBroadcast(spirit);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // The snapshot is read inside the queued task, so it reflects SpiritLocationData at the
        // time the task runs rather than when the event fired.
        server.execute(() -> SpiritNetwork.sendSnapshot(
            player,
            SpiritLocationData.get(server).snapshot()
        ));
    }

    private static void updateAndBroadcast(SpiritEntity spirit) {
        MinecraftServer server = spirit.f_19853_.m_142572_();
        if (server == null) {
            return;
        }

        // A spirit without a usable profile name yields no record and is not tracked; otherwise a
        // broadcast goes out only when upsert stores a new or changed record.
        SpiritLocation.fromSpirit(spirit).ifPresent(location -> {
            if (SpiritLocationData.get(server).upsert(location)) {
                SpiritNetwork.broadcastUpsert(server, location);
            }
        });
    }
}
