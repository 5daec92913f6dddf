/*
 * Carries an active hotbar index from client to server, where the blood grenade in the matching
 * custom inventory slot is thrown. handle reads the sender and queues releaseActiveSlot. That
 * method checks the index and player state, clears the throw-slot marker, and runs the grenade's
 * m_5551_ on a copy of the stack, between markActiveHotbarUse and clearActiveHotbarUse. The copy
 * is then stored back, the inventory synced, stats and vitals reapplied and the open menu
 * refreshed.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.inventory.ICustomInventoryData;
import cyrator.items.BloodGrenadeItem;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client → server: releases an active hotbar slot, throwing the blood grenade held in it. */
public class ActiveHotbarReleasePacket {
    private static final String ACTIVE_THROW_SLOT = "d2w_active_throw_slot";
    /**
     * Expected range is 0–4, added to MAIN_SLOT_COUNT to address the custom slot.
     */
    private final int activeIndex;

    public ActiveHotbarReleasePacket(int activeIndex) { this.activeIndex = activeIndex; }

    /**
     * encode and decode must use matching buffer methods, or the index is misread.
     */
    public static void encode(ActiveHotbarReleasePacket pkt, FriendlyByteBuf buf) { buf.m_130130_(pkt.activeIndex); }
    public static ActiveHotbarReleasePacket decode(FriendlyByteBuf buf) { return new ActiveHotbarReleasePacket(buf.m_130242_()); }

    public static void handle(ActiveHotbarReleasePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // With no sender there is no player to act on, but the packet is still marked handled.
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        // Queued rather than run here, so the inventory changes happen on the server's main thread
        // instead of the network thread.
        ctx.get().enqueueWork(() -> releaseActiveSlot(player, pkt.activeIndex));
        ctx.get().setPacketHandled(true);
    }

    private static void releaseActiveSlot(ServerPlayer player, int activeIndex) {
        if (activeIndex < 0 || activeIndex > 4) return;
        if (player.m_5833_() || !player.m_6084_()) return;
        var pd = player.getPersistentData();
        // A recorded throw slot must match. Releasing index 2 while 3 is recorded does nothing and
        // leaves the marker in place; with no marker, any valid index proceeds.
        if (pd.m_128441_(ACTIVE_THROW_SLOT) && pd.m_128451_(ACTIVE_THROW_SLOT) != activeIndex) return;
        pd.m_128473_(ACTIVE_THROW_SLOT);
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            int customSlot = ICustomInventoryData.MAIN_SLOT_COUNT + activeIndex;
            // Works on a copy, so the slot itself changes only through setSlot below.
            ItemStack stack = inv.getSlot(customSlot).m_41777_();
            if (stack.m_41619_() || stack.m_41720_() != RpgRegistry.BLOOD_GRENADE_ITEM.get()) return;
            CustomInventoryServerLogic.markActiveHotbarUse(player);
            // The finally block ensures the flag set by markActiveHotbarUse is cleared even when
            // m_5551_ throws.
            try {
                ((BloodGrenadeItem) stack.m_41720_()).m_5551_(
                        stack, player.m_9236_(), player, 0);
            } finally {
                CustomInventoryServerLogic.clearActiveHotbarUse(player);
            }
            // Stores a further copy of the stack as m_5551_ left it, so the slot does not share
            // that instance; the syncs that follow then see the new contents.
            inv.setSlot(customSlot, stack.m_41777_());
            CustomInventoryEvents.syncToClient(player);
            RpgEvents.reapplyPlayerStatsAndVitals(player);
            player.f_36096_.m_38946_();
        });
    }
}
