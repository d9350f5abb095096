// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's side of its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection m_6198_() {
        return connection;
    }
}
