/*
 * Carries a quality-upgrade outcome from the server to the client: success flag, tier and the
 * chance used. Fields are written and read in the same order. Handling queues a call that stores
 * them in ClientUptoolUpgradeResultState.
 */
package cyrator.network;

import cyrator.client.ClientUptoolUpgradeResultState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class UpgradeItemQualityResultPacket {
    private final boolean success;
    private final int tier;
    /**
     * The percentage the server roll was compared against.
     */
    private final float chance;

    public UpgradeItemQualityResultPacket(boolean success, int tier, float chance) {
        this.success = success;
        this.tier = tier;
        this.chance = chance;
    }

    public static void encode(UpgradeItemQualityResultPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.success);
        buf.m_130130_(msg.tier);
        buf.writeFloat(msg.chance);
    }

    public static UpgradeItemQualityResultPacket decode(FriendlyByteBuf buf) {
        return new UpgradeItemQualityResultPacket(buf.readBoolean(), buf.m_130242_(), buf.readFloat());
    }

    public static void handle(UpgradeItemQualityResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientUptoolUpgradeResultState.setResult(msg.success, msg.tier, msg.chance));
        ctx.get().setPacketHandled(true);
    }
}
