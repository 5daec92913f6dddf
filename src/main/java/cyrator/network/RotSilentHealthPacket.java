/*
 * Carries health, food, saturation and a tick count from server to client, where
 * ClientRotEffectRenderer.applySilentLocalRotHealth applies them on the client's main thread. The
 * fields go out as float, int, float, int and decode reads them back in that order, so a change to
 * one side needs the same change on the other.
 */
package cyrator.network;

import cyrator.client.ClientRotEffectRenderer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends health, food and saturation for the client to apply silently during Rot.
 */
public class RotSilentHealthPacket {
    private final float health;
    private final int food;
    private final float saturation;
    /**
     * Passed through unchanged; no range is checked on either side.
     */
    private final int ticks;

    public RotSilentHealthPacket(float health, int food, float saturation, int ticks) {
        this.health = health;
        this.food = food;
        this.saturation = saturation;
        this.ticks = ticks;
    }

    public static void encode(RotSilentHealthPacket pkt, FriendlyByteBuf buf) {
        buf.writeFloat(pkt.health);
        buf.m_130130_(pkt.food);
        buf.writeFloat(pkt.saturation);
        buf.m_130130_(pkt.ticks);
    }

    public static RotSilentHealthPacket decode(FriendlyByteBuf buf) {
        return new RotSilentHealthPacket(buf.readFloat(), buf.m_130242_(), buf.readFloat(), buf.m_130242_());
    }

    public static void handle(RotSilentHealthPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientRotEffectRenderer.applySilentLocalRotHealth(pkt.health, pkt.food, pkt.saturation, pkt.ticks));
        ctx.get().setPacketHandled(true);
    }
}
