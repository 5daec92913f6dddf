/*
 * Sends one long to the client as an eight-byte value. handle stores it through
 * ClientSalveState.setEndTick on the client's main thread.
 */
package cyrator.network;

import cyrator.client.ClientSalveState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Sends the Salve end tick to the client. */
public class SalveSyncPacket {
    public final long endTick;

    public SalveSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(SalveSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static SalveSyncPacket decode(FriendlyByteBuf buf) {
        return new SalveSyncPacket(buf.readLong());
    }

    public static void handle(SalveSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued rather than run here because handle is called on the network thread, not the
        // client's main thread.
        ctx.get().enqueueWork(() -> ClientSalveState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
