/*
 * Sends a cast window to the client: start tick, end tick, the server's current tick and a label.
 * handle stores these with ClientCastBarState.setCastWindow on the client work queue.
 */
package cyrator.network;

import cyrator.client.ClientCastBarState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Синхронизация окна каста на клиент. */
public class CastBarSyncPacket {
    private final long startTick;
    private final long endTick;
    private final long serverNow;
    private final String label;

    public CastBarSyncPacket(long startTick, long endTick, long serverNow, String label) {
        this.startTick = startTick;
        this.endTick = endTick;
        this.serverNow = serverNow;
        // A null label becomes an empty string, so encode never gets null.
        this.label = label == null ? "" : label;
    }

    public static void encode(CastBarSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.startTick);
        buf.writeLong(msg.endTick);
        buf.writeLong(msg.serverNow);
        // The limit 64 here must equal the 64 passed in decode.
        buf.m_130072_(msg.label, 64);
    }

    public static CastBarSyncPacket decode(FriendlyByteBuf buf) {
        return new CastBarSyncPacket(buf.readLong(), buf.readLong(), buf.readLong(), buf.m_130136_(64));
    }

    public static void handle(CastBarSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientCastBarState.setCastWindow(msg.startTick, msg.endTick, msg.serverNow, msg.label));
        ctx.get().setPacketHandled(true);
    }
}
