/*
 * Server-to-client snapshot of three ints, each written as a fixed four-byte value in level, exp,
 * nextReq order. decode relies on Java evaluating constructor arguments left to right to read them
 * back in that same order. handle passes all three to ClientRpgState together on the client's main
 * thread.
 */
package cyrator.network;

import cyrator.client.ClientRpgState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the level, experience and experience needed for the next level.
 */
public class RpgSyncPacket {
    public final int level;
    public final int exp;
    public final int nextReq;

    public RpgSyncPacket(int level, int exp, int nextReq) {
        this.level = level;
        this.exp = exp;
        this.nextReq = nextReq;
    }

    public static void encode(RpgSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.level);
        buf.writeInt(msg.exp);
        buf.writeInt(msg.nextReq);
    }

    public static RpgSyncPacket decode(FriendlyByteBuf buf) {
        return new RpgSyncPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(RpgSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientRpgState.set(msg.level, msg.exp, msg.nextReq));
        ctx.get().setPacketHandled(true);
    }
}
