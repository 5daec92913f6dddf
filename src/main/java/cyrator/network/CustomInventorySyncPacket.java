/*
 * Sends the server's custom inventory slots to the client, optionally with the carried stack. The
 * private constructor stores m_41777_ of each of the SLOT_COUNT slots, while the list constructor
 * used by decode keeps the decoded list as given. On the client, handle replaces
 * ClientCustomInventoryState's slots and, only when syncCarried is set, the local player's carried
 * stack.
 */
package cyrator.network;

import cyrator.client.ClientCustomInventoryState;
import cyrator.inventory.ICustomInventoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CustomInventorySyncPacket {
    private final List<ItemStack> slots;
    private final ItemStack carried;
    private final boolean syncCarried;

    public CustomInventorySyncPacket(ICustomInventoryData data) {
        this(data, ItemStack.f_41583_, false);
    }

    /**
     * Always sets syncCarried, so a null carried sends ItemStack.f_41583_, which the client then
     * applies.
     */
    public CustomInventorySyncPacket(ICustomInventoryData data, ItemStack carried) {
        this(data, carried, true);
    }

    private CustomInventorySyncPacket(ICustomInventoryData data, ItemStack carried, boolean syncCarried) {
        this.slots = new ArrayList<>(ICustomInventoryData.SLOT_COUNT);
        for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
            this.slots.add(data.getSlot(i).m_41777_());
        }
        this.carried = carried == null ? ItemStack.f_41583_ : carried.m_41777_();
        this.syncCarried = syncCarried;
    }

    public CustomInventorySyncPacket(List<ItemStack> slots, ItemStack carried, boolean syncCarried) {
        this.slots = slots;
        this.carried = carried == null ? ItemStack.f_41583_ : carried;
        this.syncCarried = syncCarried;
    }

    /**
     * The carried stack is written only behind the syncCarried flag, so decode must read the flag
     * first to know whether a stack follows.
     */
    public static void encode(CustomInventorySyncPacket pkt, FriendlyByteBuf buf) {
        buf.m_130130_(pkt.slots.size());
        for (ItemStack stack : pkt.slots) {
            buf.m_130055_(stack);
        }
        buf.writeBoolean(pkt.syncCarried);
        if (pkt.syncCarried) {
            buf.m_130055_(pkt.carried);
        }
    }

    public static CustomInventorySyncPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        ArrayList<ItemStack> slots = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            slots.add(buf.m_130267_());
        }
        boolean syncCarried = buf.readBoolean();
        ItemStack carried = syncCarried ? buf.m_130267_() : ItemStack.f_41583_;
        return new CustomInventorySyncPacket(slots, carried, syncCarried);
    }

    public static void handle(CustomInventorySyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientCustomInventoryState.setSlots(pkt.slots);
            Minecraft mc = Minecraft.m_91087_();
            // When the client player or its menu is absent, the slots are still updated but the
            // carried stack is dropped.
            if (pkt.syncCarried && mc.f_91074_ != null && mc.f_91074_.f_36096_ != null) {
                mc.f_91074_.f_36096_.m_142503_(pkt.carried.m_41777_());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
