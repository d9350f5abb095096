// Stand-in for Forge's SimpleChannel: a sent message is encoded behind its discriminator, and the
// receiving end decodes it and calls its handler.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // The direction argument is ignored here, while Forge uses it to limit which way the
        // message may travel.
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.remoteChannels.contains(name);
    }

    @SuppressWarnings("unchecked")
    public void send(PacketDistributor.PacketTarget target, Object message) {
        Message<Object> registered = (Message<Object>) byType.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(registered.index);
        registered.encoder.accept(message, buffer);
        // Passes the bytes straight to receive on this channel instead of writing a packet to the
        // connection, so the handler runs during send.
        receive(target.connection(), buffer);
    }

    /** The receiving end of the connection: decodes the bytes and hands the message to its handler. */
    @SuppressWarnings("unchecked")
    public void receive(Connection connection, FriendlyByteBuf buffer) {
        Message<Object> registered = (Message<Object>) byIndex.get(buffer.m_130242_());
        Object message = registered.decoder.apply(buffer);
        connection.received.add(message);
        NetworkEvent.Context context = new NetworkEvent.Context();
        registered.handler.accept(message, () -> context);
    }
}
