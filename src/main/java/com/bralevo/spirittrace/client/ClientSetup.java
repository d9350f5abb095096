/*
 * Client-only registration: register must run while the mod is being constructed, since it
 * registers the config and adds a mod-bus listener that later registers the waypoint-mode key
 * binding.
 */
package com.bralevo.spirittrace.client;

import com.bralevo.spirittrace.client.config.ClientConfig;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.ClientRegistry;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

public final class ClientSetup {

    private static final String KEY_CATEGORY = "key.categories.spirittrace";

    /**
     * Defaults to Ctrl+O and only applies in game; ClientSpiritTracker polls it every client tick.
     */
    public static final KeyMapping CYCLE_WAYPOINT_MODE = new KeyMapping(
            "key.spirittrace.cycle_waypoint_mode",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_O),
            KEY_CATEGORY
    );

    private ClientSetup() {
    }

    public static void register() {
        ClientConfig.register();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(ClientSetup::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Runs once, when Forge fires FMLClientSetupEvent on the mod bus.
        ClientRegistry.registerKeyBinding(CYCLE_WAYPOINT_MODE);
    }
}
