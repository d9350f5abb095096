// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection's listener.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }
}
