/*
 * Sends one end tick to the client, which passes it to ClientPhaseBootsState.setEndTick on its
 * main thread. The long is the only field written and read, so the tick keeps its full range, and
 * no entity id travels with it.
 */
package cyrator.network;

import cyrator.client.ClientPhaseBootsState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PhaseBootsSyncPacket {
    private final long endTick;

    public PhaseBootsSyncPacket(long endTick) {
        this.endTick = endTick;
    }

    public static void encode(PhaseBootsSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.endTick);
    }

    public static PhaseBootsSyncPacket decode(FriendlyByteBuf buf) {
        return new PhaseBootsSyncPacket(buf.readLong());
    }

    public static void handle(PhaseBootsSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPhaseBootsState.setEndTick(msg.endTick));
        ctx.get().setPacketHandled(true);
    }
}
