/*
 * Carries one entity's hook cast window, a start and end tick, plus a cooldown length to the
 * client, which stores it through ClientHookCastState.setWindow under the entity id. encode and
 * decode keep the order id, start, end, cooldown.
 */
package cyrator.network;

import cyrator.client.ClientHookCastState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs an entity's hook cast window and cooldown to the client.
 */
public class HookCastSyncPacket {
    private final int entityId;
    private final long startTick;
    private final long endTick;
    private final int cooldownTicks;

    public HookCastSyncPacket(int entityId, long startTick, long endTick, int cooldownTicks) {
        this.entityId = entityId;
        this.startTick = startTick;
        this.endTick = endTick;
        // Negative cooldowns become 0, both when built on the server and again when decode
        // rebuilds the packet; -5 arrives as 0.
        this.cooldownTicks = Math.max(0, cooldownTicks);
    }

    public static void encode(HookCastSyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.entityId);
        buf.writeLong(pkt.startTick);
        buf.writeLong(pkt.endTick);
        buf.m_130130_(pkt.cooldownTicks);
    }

    public static HookCastSyncPacket decode(FriendlyByteBuf buf) {
        return new HookCastSyncPacket(buf.m_130242_(), buf.readLong(), buf.readLong(), buf.m_130242_());
    }

    public static void handle(HookCastSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The id is not looked up here; the client state keeps the window by id alone.
        ctx.get().enqueueWork(() -> ClientHookCastState.setWindow(pkt.entityId, pkt.startTick, pkt.endTick, pkt.cooldownTicks));
        ctx.get().setPacketHandled(true);
    }
}
