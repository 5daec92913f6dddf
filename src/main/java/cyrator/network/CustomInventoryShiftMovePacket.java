/*
 * Moves a stack between the player's custom inventory and the vanilla inventory on a shift-move
 * request. fromCustom picks the direction, and slotIndex means a custom slot in one direction and
 * a menu slot in the other. Both directions work out the transfer on a copy with two passes, first
 * merging into matching stacks and then filling empty slots, and write back only what fits. After
 * either move, handle calls m_38946_ on the menu, resyncs the custom slots without the carried
 * stack and reapplies RPG stats, even when nothing moved.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.inventory.ICustomInventoryData;
import cyrator.rpg.RpgEvents;

import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CustomInventoryShiftMovePacket {
    private final boolean fromCustom;
    private final int slotIndex;

    public CustomInventoryShiftMovePacket(boolean fromCustom, int slotIndex) {
        this.fromCustom = fromCustom;
        this.slotIndex = slotIndex;
    }

    public static void encode(CustomInventoryShiftMovePacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.fromCustom);
        buf.m_130130_(pkt.slotIndex);
    }

    public static CustomInventoryShiftMovePacket decode(FriendlyByteBuf buf) {
        return new CustomInventoryShiftMovePacket(buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(CustomInventoryShiftMovePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }

        // If the player has no custom inventory capability, the request does nothing at all.
        ctx.get().enqueueWork(() -> {
            player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
                if (pkt.fromCustom) {
                    moveFromCustomToVanilla(player, inv, pkt.slotIndex);
                } else {
                    moveFromVanillaToCustom(player, inv, pkt.slotIndex);
                }
                player.f_36096_.m_38946_();
                CustomInventoryEvents.syncToClient(player);
                RpgEvents.reapplyPlayerStatsAndVitals(player);
            });
        });

        ctx.get().setPacketHandled(true);
    }

    /**
     * Out-of-range slots and slots whose stack passes m_41619_ are ignored. The custom slot is
     * overwritten with the leftover, so whatever does not fit in the vanilla inventory stays in
     * place.
     */
    private static void moveFromCustomToVanilla(ServerPlayer player, ICustomInventoryData inv, int customSlot) {
        if (customSlot < 0 || customSlot >= ICustomInventoryData.SLOT_COUNT) {
            return;
        }

        ItemStack source = inv.getSlot(customSlot).m_41777_();
        if (source.m_41619_()) {
            return;
        }

        ItemStack rest = moveToPlayerInventory(player, source);
        // The vanilla inventory is marked with m_6596_ only when some of the stack actually moved
        // into it.
        if (rest.m_41613_() != source.m_41613_()) {
            player.m_150109_().m_6596_();
        }
        inv.setSlot(customSlot, rest);
    }

    /**
     * menuSlotIndex indexes the open menu's f_38839_ list, not the inventory. A stack moves only
     * if its slot passes m_6657_, its container is the player's own m_150109_ inventory, and
     * isDotaInventoryItem accepts the item.
     */
    private static void moveFromVanillaToCustom(ServerPlayer player, ICustomInventoryData inv, int menuSlotIndex) {
        if (menuSlotIndex < 0 || menuSlotIndex >= player.f_36096_.f_38839_.size()) {
            return;
        }

        Slot menuSlot = player.f_36096_.m_38853_(menuSlotIndex);
        if (menuSlot == null || !menuSlot.m_6657_()) {
            return;
        }
        if (menuSlot.f_40218_ != player.m_150109_()) {
            return;
        }

        ItemStack source = menuSlot.m_7993_().m_41777_();
        if (source.m_41619_()) {
            return;
        }
        if (!CustomInventoryServerLogic.isDotaInventoryItem(source)) {
            return;
        }

        // Active items go to slots 15..19, the rest to slots 0..14
        boolean active = CustomInventoryServerLogic.isActiveUsableItem(source);
        ItemStack rest = active
                ? moveToCustomRange(inv, source, ICustomInventoryData.MAIN_SLOT_COUNT, ICustomInventoryData.SLOT_COUNT)
                : moveToCustomRange(inv, source, 0, ICustomInventoryData.MAIN_SLOT_COUNT);
        // The amount is taken from the copy and its leftover, so the live stack is touched only
        // when something actually moved.
        int moved = source.m_41613_() - rest.m_41613_();
        if (moved <= 0) {
            return;
        }

        // The live stack in the menu slot is reduced by moved in place. For example, with 10 in
        // the slot and 6 fitting, 4 remain and the slot is told through m_6654_; if it reaches
        // m_41619_, it is replaced with ItemStack.f_41583_.
        ItemStack live = menuSlot.m_7993_();
        live.m_41774_(moved);
        if (live.m_41619_()) {
            menuSlot.m_5852_(ItemStack.f_41583_);
        } else {
            menuSlot.m_6654_();
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Fills slots start through endExclusive-1 and returns what did not fit, or ItemStack.f_41583_
     * when everything fit. Each changed slot is replaced through setSlot with a new stack, not
     * changed in place.
     */
    private static ItemStack moveToCustomRange(ICustomInventoryData inv, ItemStack stack, int start, int endExclusive) {
        ItemStack left = stack.m_41777_();
        if (left.m_41619_()) {
            return ItemStack.f_41583_;
        }

        for (int i = start; i < endExclusive; i++) {
            ItemStack slot = inv.getSlot(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, left)) {
                // room is the slot's m_41741_ minus its m_41613_. With 16 and 10 there is room for
                // 6, so a leftover of 9 moves 6 and carries on with 3.
                int room = slot.m_41741_() - slot.m_41613_();
                if (room <= 0) {
                    continue;
                }
                int move = Math.min(room, left.m_41613_());
                if (move <= 0) {
                    continue;
                }

                ItemStack ns = slot.m_41777_();
                ns.m_41769_(move);
                inv.setSlot(i, ns);
                left.m_41774_(move);
                if (left.m_41619_()) {
                    return ItemStack.f_41583_;
                }
            }
        }

        for (int i = start; i < endExclusive; i++) {
            ItemStack slot = inv.getSlot(i);
            if (slot.m_41619_()) {
                // An empty slot takes at most one m_41741_ worth, so a leftover larger than that
                // is spread over several empty slots.
                int move = Math.min(left.m_41741_(), left.m_41613_());
                ItemStack put = left.m_41777_();
                put.m_41764_(move);
                inv.setSlot(i, put);
                left.m_41774_(move);
                if (left.m_41619_()) {
                    return ItemStack.f_41583_;
                }
            }
        }

        return left;
    }

    /**
     * Uses the same two passes as moveToCustomRange, but over the inventory's f_35974_ list. The
     * first pass grows matching stacks in place with m_41769_, and only empty entries are
     * replaced, through items.set.
     */
    private static ItemStack moveToPlayerInventory(ServerPlayer player, ItemStack stack) {
        ItemStack left = stack.m_41777_();
        if (left.m_41619_()) {
            return ItemStack.f_41583_;
        }

        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, left)) {
                int room = slot.m_41741_() - slot.m_41613_();
                if (room <= 0) {
                    continue;
                }
                int move = Math.min(room, left.m_41613_());
                if (move <= 0) {
                    continue;
                }
                slot.m_41769_(move);
                left.m_41774_(move);
                if (left.m_41619_()) {
                    return ItemStack.f_41583_;
                }
            }
        }

        for (int i = 0; i < items.size(); i++) {
            ItemStack slot = items.get(i);
            if (slot.m_41619_()) {
                int move = Math.min(left.m_41741_(), left.m_41613_());
                ItemStack put = left.m_41777_();
                put.m_41764_(move);
                items.set(i, put);
                left.m_41774_(move);
                if (left.m_41619_()) {
                    return ItemStack.f_41583_;
                }
            }
        }

        return left;
    }
}
