/*
 * Carries one entity's Rot flag from server to client. The id is written with m_130130_ and read
 * with m_130242_, so those two calls must stay paired, and the flag follows it. handle then stores
 * the pair in ClientRotState.
 */
package cyrator.network;

import cyrator.client.ClientRotState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends whether an entity's Rot is switched on, keyed by entity id.
 */
public class RotStateSyncPacket {
    private final int entityId;
    private final boolean active;

    public RotStateSyncPacket(int entityId, boolean active) {
        this.entityId = entityId;
        this.active = active;
    }

    public static void encode(RotStateSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.writeBoolean(pkt.active);
    }

    public static RotStateSyncPacket decode(FriendlyByteBuf buf) {
        return new RotStateSyncPacket(buf.m_130242_(), buf.readBoolean());
    }

    public static void handle(RotStateSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // Queued with enqueueWork so ClientRotState is changed on the client's main thread, not
        // the network thread that calls handle.
        ctx.get().enqueueWork(() -> ClientRotState.setActive(pkt.entityId, pkt.active));
        ctx.get().setPacketHandled(true);
    }
}
