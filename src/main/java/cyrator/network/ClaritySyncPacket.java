/*
 * Carries one tick value to the client and stores it with ClientClarityState.setEndTick on the
 * client work queue.
 */
package cyrator.network;

import cyrator.client.ClientClarityState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Синхронизация баффа Clarity на клиент. */
public class ClaritySyncPacket {
    /**
     * Public but final, so only the constructor sets it.
     */
    public final long endTick;

    public ClaritySyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(ClaritySyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static ClaritySyncPacket decode(FriendlyByteBuf buf) {
        return new ClaritySyncPacket(buf.readLong());
    }

    public static void handle(ClaritySyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientClarityState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
