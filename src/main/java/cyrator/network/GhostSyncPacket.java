/*
 * Passes an entity id and an end tick to the client, where handle records them in ClientGhostState
 * on the main thread. The id goes as a plain int and the tick as a long, in the same order for
 * encode and decode.
 */
package cyrator.network;

import cyrator.client.ClientGhostState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GhostSyncPacket {
    public final int entityId;
    public final long endTick;

    public GhostSyncPacket(int entityId, long endTick) {
        this.entityId = entityId;
        this.endTick = endTick;
    }

    public static void encode(GhostSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeLong(msg.endTick);
    }

    public static GhostSyncPacket decode(FriendlyByteBuf buf) {
        return new GhostSyncPacket(buf.readInt(), buf.readLong());
    }

    public static void handle(GhostSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientGhostState.setEndTick(msg.entityId, msg.endTick);
        });
        ctx.get().setPacketHandled(true);
    }

}
