/*
 * Sends a single end tick to the client, where ClientMomState.setEndTick stores it on the main
 * thread; the packet carries no entity id, only the long that encode writes and decode reads back.
 */
package cyrator.network;

import cyrator.client.ClientMomState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class MomSyncPacket {
    private final long endTick;

    public MomSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(MomSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static MomSyncPacket decode(FriendlyByteBuf buf) {
        return new MomSyncPacket(buf.readLong());
    }

    public static void handle(MomSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientMomState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
