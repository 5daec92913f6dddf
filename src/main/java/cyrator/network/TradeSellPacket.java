/*
 * Carries a shop lot id to the server, where one unit of the matching item is taken from the
 * sender and half the definition's price is paid out. Gold, stats and vitals are then sent back to
 * that player.
 */
package cyrator.network;

import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.rpg.GoldCapabilities;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.StatEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class TradeSellPacket {
    public final int lotId;

    public TradeSellPacket(int lotId) {
        this.lotId = lotId;
    }

    public static void encode(TradeSellPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.lotId);
    }

    public static TradeSellPacket decode(FriendlyByteBuf buf) {
        return new TradeSellPacket(buf.readInt());
    }

    public static void handle(TradeSellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ItemDef def = ItemDefs.getByLot(msg.lotId);
            // Lots without a positive price cannot be sold, and no gold is paid unless an item was
            // actually removed.
            if (def == null || def.price() <= 0) return;
            int removed = removeOne(player, def.item().get());
            if (removed <= 0) return;
            // Integer halving rounds down, so a price of 5 pays 2 and a price of 1 pays 0.
            int sellPrice = Math.max(0, def.price() / 2);
            player.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(cap -> {
                cap.addGold(sellPrice);
                if (RpgNetwork.CHANNEL != null) {
                    RpgNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new GoldSyncPacket(cap.getGold()));
                }
            });
            // Stats and vitals are sent even when the gold capability is absent.
            StatEvents.sendStats(player);
            RpgEvents.sendVitalsTo(player);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Shrinks the first non-empty matching stack by one, searching f_35974_ before f_35976_.
     * Returns 1 on success and 0 when nothing matched.
     */
    private static int removeOne(ServerPlayer player, Item item) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_150930_(item)) continue;
            if (stack.m_41619_()) continue;
            stack.m_41774_(1);
            return 1;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_150930_(item)) continue;
            if (stack.m_41619_()) continue;
            stack.m_41774_(1);
            return 1;
        }
        return 0;
    }
}
