/*
 * Sends one long to the client as an eight-byte value. handle stores it through
 * ClientTangoState.setEndTick on the client's main thread.
 */
package cyrator.network;

import cyrator.client.ClientTangoState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Sends the Tango end tick to the client. */
public class TangoSyncPacket {
    public final long endTick;

    public TangoSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(TangoSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static TangoSyncPacket decode(FriendlyByteBuf buf) {
        return new TangoSyncPacket(buf.readLong());
    }

    public static void handle(TangoSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued so that ClientTangoState is changed only on the client's main thread.
        ctx.get().enqueueWork(() -> ClientTangoState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
