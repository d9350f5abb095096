/*
 * Defines one client setting, the waypoint mode, stored in spirittrace-client.toml with OWN as its
 * default; cycling reads, advances, sets and saves it.
 */
package com.bralevo.spirittrace.client.config;

import com.bralevo.spirittrace.client.waypoint.WaypointMode;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class ClientConfig {

    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.EnumValue<WaypointMode> WAYPOINT_MODE = BUILDER
            .comment("Which Vault Spirit waypoints are shown: OFF, OWN, or ALL")
            .defineEnum("waypointMode", WaypointMode.OWN);
    /**
     * Must stay after the define call above, because static fields initialize in order and the
     * spec captures what the builder holds at build time.
     */
    private static final ForgeConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC, "spirittrace-client.toml");
    }

    public static WaypointMode getWaypointMode() {
        return WAYPOINT_MODE.get();
    }

    public static WaypointMode cycleWaypointMode() {
        WaypointMode nextMode = getWaypointMode().next();
        WAYPOINT_MODE.set(nextMode);
        // Writes the file at once, so the choice survives a restart; for example, ALL advances to
        // OFF.
        WAYPOINT_MODE.save();
        return nextMode;
    }
}
