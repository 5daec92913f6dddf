/*
 * Sends one long to the client as an eight-byte value. handle stores it through
 * ClientSoulRingState.setEndTick, queued so that it runs on the client's main thread.
 */
package cyrator.network;

import cyrator.client.ClientSoulRingState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Sends the SoulRing end tick to the client. */
public class SoulRingSyncPacket {
    public final long endTick;

    public SoulRingSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(SoulRingSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static SoulRingSyncPacket decode(FriendlyByteBuf buf) {
        return new SoulRingSyncPacket(buf.readLong());
    }

    public static void handle(SoulRingSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientSoulRingState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
