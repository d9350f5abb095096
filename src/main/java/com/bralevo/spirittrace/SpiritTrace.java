/*
 * Mod entry point: on construction it calls SpiritNetwork.register, then runs the client setup
 * only on the client distribution.
 */
package com.bralevo.spirittrace;

import com.bralevo.spirittrace.client.ClientSetup;
import com.bralevo.spirittrace.network.SpiritNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(SpiritTrace.MOD_ID)
public final class SpiritTrace {

    public static final String MOD_ID = "spirittrace";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SpiritTrace() {
        SpiritNetwork.register();

        // The nested supplier keeps ClientSetup from being loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientSetup::register);
    }
}
