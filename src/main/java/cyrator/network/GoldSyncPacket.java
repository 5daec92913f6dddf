/*
 * Sends a gold value to the client, where handle overwrites ClientGoldState.gold on the main
 * thread. The value is not checked, so each message replaces the previous one, negatives included.
 */
package cyrator.network;

import cyrator.client.ClientGoldState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GoldSyncPacket {
    public final int gold;

    public GoldSyncPacket(int gold) {
        this.gold = gold;
    }

    public static void encode(GoldSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.gold);
    }

    public static GoldSyncPacket decode(FriendlyByteBuf buf) {
        return new GoldSyncPacket(buf.readInt());
    }

    public static void handle(GoldSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        var c = ctx.get();
        c.enqueueWork(() -> {
            ClientGoldState.gold = msg.gold;
        });
        c.setPacketHandled(true);
    }
}
