/*
 * Sends the chosen active hotbar slot from client to server, where a queued task stores it in the
 * player's persistent data under d2w_active_hotbar_slot.
 */
package cyrator.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: stores the selected active hotbar slot, clamped to 0-13. */
public class ActiveHotbarSelectPacket {
    private final int slot;

    public ActiveHotbarSelectPacket(int slot) { this.slot = slot; }

    public static void encode(ActiveHotbarSelectPacket pkt, FriendlyByteBuf buf) { buf.m_130130_(pkt.slot); }
    public static ActiveHotbarSelectPacket decode(FriendlyByteBuf buf) { return new ActiveHotbarSelectPacket(buf.m_130242_()); }

    public static void handle(ActiveHotbarSelectPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // A missing sender stores nothing, but the packet is still marked handled.
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> {
            // Clamps instead of rejecting, so 20 becomes 13 and -3 becomes 0, and every decoded
            // value gives a stored slot from 0 to 13.
            int slot = Math.max(0, Math.min(13, pkt.slot));
            player.getPersistentData().m_128405_("d2w_active_hotbar_slot", slot);
        });
        ctx.get().setPacketHandled(true);
    }
}
