// Stand-in for Minecraft's PlayerList: the connected players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host side: a player joins over the connection. */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.f_8906_ = new ServerGamePacketListenerImpl(connection);
        players.add(player);
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }
}
