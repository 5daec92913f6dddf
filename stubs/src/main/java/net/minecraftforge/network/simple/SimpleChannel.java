// Plain stand-in of the host API for cyrator.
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages by class with an index, encoder, decoder and handler. A send writes the index and the message
 * into a buffer; the receiving side reads them back and runs the handler with a NetworkEvent.Context.
 */
public class SimpleChannel {
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    /** The client's own link to the integrated server; set when the local player joins. */
    private static Connection clientConnection;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public static void setClientConnection(Connection connection) {
        clientConnection = connection;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        if (byIndex.containsKey(index) || byType.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message " + index + " " + messageType.getName() + " on channel " + name);
        Codec<M> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The index is written as a var int, so indexes above 255 work here, unlike Forge, which
        // writes it as one unsigned byte.
        buf.m_130130_(codec.index);
        codec.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, Connection connection, NetworkDirection direction) {
        // An index that was never registered gives a NullPointerException here, unlike Forge,
        // which logs the bad index and drops the message.
        Codec<M> codec = (Codec<M>) byIndex.get(buf.m_130242_());
        if (codec.direction.isPresent() && codec.direction.get() != direction) {
            LOGGER.error("Received invalid message {} on channel {} going {}", codec.type.getName(), name, direction);
            return;
        }
        M message = codec.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(connection, direction);
        codec.handler.accept(message, () -> ctx);
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        FriendlyByteBuf buf = encode(message);
        // Nothing crosses a network: the encoded buffer is queued on the connection as a task, and
        // that same buffer is decoded when the task runs.
        Runnable delivery = () -> receive(buf, connection, direction);
        if (direction == NetworkDirection.PLAY_TO_CLIENT) connection.queueClientBound(delivery);
        else connection.queueServerBound(delivery);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players())
            if (p.f_8906_ != null) sendTo(message, p.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    public <M> void sendToServer(M message) {
        if (clientConnection == null) throw new IllegalStateException("No client connection to send " + message.getClass().getName());
        sendTo(message, clientConnection, NetworkDirection.PLAY_TO_SERVER);
    }
}
