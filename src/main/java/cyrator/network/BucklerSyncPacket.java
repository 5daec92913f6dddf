/*
 * Carries one tick value to the client and stores it with ClientBucklerState.setEndTick on the
 * client work queue. encode and decode write and read a single long in the same order.
 */
package cyrator.network;

import cyrator.client.ClientBucklerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Синхронизация активации Buckler (баффа) на клиент. */
public class BucklerSyncPacket {
    private final long endTick;

    public BucklerSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(BucklerSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static BucklerSyncPacket decode(FriendlyByteBuf buf) {
        return new BucklerSyncPacket(buf.readLong());
    }

    public static void handle(BucklerSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The state is set inside enqueueWork and not on the network thread.
        ctx.get().enqueueWork(() -> ClientBucklerState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
