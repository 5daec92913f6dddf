/*
 * Sends two flags for one entity to the client, which records them through
 * ClientShadowAmuletState.setState keyed by the entity id. The id goes out as a fixed four-byte
 * int, followed by pending and then active. decode reads them back in that order, so the two
 * booleans must never be swapped on only one side.
 */
package cyrator.network;

import cyrator.client.ClientShadowAmuletState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends an entity's Shadow Amulet state (pending / active), keyed by entity id.
 */
public class ShadowAmuletSyncPacket {
    public final int entityId;
    public final boolean pending;
    public final boolean active;

    /**
     * The flags are stored as given. Nothing in this class stops both of them from being true at
     * once.
     */
    public ShadowAmuletSyncPacket(int entityId, boolean pending, boolean active) {
        this.entityId = entityId;
        this.pending = pending;
        this.active = active;
    }

    public static void encode(ShadowAmuletSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeBoolean(msg.pending);
        buf.writeBoolean(msg.active);
    }

    public static ShadowAmuletSyncPacket decode(FriendlyByteBuf buf) {
        return new ShadowAmuletSyncPacket(buf.readInt(), buf.readBoolean(), buf.readBoolean());
    }

    public static void handle(ShadowAmuletSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientShadowAmuletState.setState(msg.entityId, msg.pending, msg.active));
        ctx.get().setPacketHandled(true);
    }
}
