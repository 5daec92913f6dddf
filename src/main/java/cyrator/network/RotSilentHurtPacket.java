/*
 * Sends an entity id and a tick count to the client, which hands both to
 * ClientRotEffectRenderer.expectSilentLocalRotHurt on its main thread; encode and decode keep the
 * order id, then ticks.
 */
package cyrator.network;

import cyrator.client.ClientRotEffectRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client to expect a silent Rot hurt on the given entity for a number of ticks.
 */
public class RotSilentHurtPacket {
    private final int entityId;
    /**
     * Sent as given, with no clamp, so a negative value arrives negative.
     */
    private final int ticks;

    public RotSilentHurtPacket(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    public static void encode(RotSilentHurtPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.m_130130_(pkt.ticks);
    }

    public static RotSilentHurtPacket decode(FriendlyByteBuf buf) {
        return new RotSilentHurtPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(RotSilentHurtPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The id is not resolved here; the renderer receives it as sent.
        ctx.get().enqueueWork(() -> ClientRotEffectRenderer.expectSilentLocalRotHurt(pkt.entityId, pkt.ticks));
        ctx.get().setPacketHandled(true);
    }
}
