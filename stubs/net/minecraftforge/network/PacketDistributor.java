// Stand-in for Forge's PacketDistributor: PLAYER targets one player's connection.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<ServerPlayer> player) {
        // Runs the supplier now; Forge waits until the send.
        return new PacketTarget(player.get().f_8906_.m_6198_());
    }

    public record PacketTarget(Connection connection) {
    }
}
