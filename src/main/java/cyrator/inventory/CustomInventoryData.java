/*
 * Stores a player's custom inventory as a list of SLOT_COUNT item stacks. Index MAIN_SLOT_COUNT is
 * the active slot, and every other index belongs to the backpack view. Reads and writes outside
 * the range are ignored, and the list round-trips through NBT as an items list of slot and stack
 * pairs.
 */
package cyrator.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class CustomInventoryData implements ICustomInventoryData {
    private static final String TAG_ITEMS = "items";
    private static final String TAG_SLOT = "slot";

    /**
     * Filled to SLOT_COUNT entries from the start; entries are only ever replaced with set, never
     * added or removed.
     */
    private final NonNullList<ItemStack> slots = NonNullList.m_122780_(
            SLOT_COUNT,
            ItemStack.f_41583_
    );

    @Override
    public ItemStack getSlot(int index) {
        if (index < 0 || index >= SLOT_COUNT) {
            return ItemStack.f_41583_;
        }
        // Returns the stored object itself, so changes a caller makes to it land in the inventory
        // without a setSlot call.
        return slots.get(index);
    }

    @Override
    public void setSlot(int index, ItemStack stack) {
        if (index < 0 || index >= SLOT_COUNT) {
            return;
        }
        // Лучше хранить копию, чтобы стек не “плавал” и не мутировался извне
        slots.set(index, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
    }

    @Override
    public ItemStack getActiveSlot() {
        // There is no bound check here, so MAIN_SLOT_COUNT must stay below SLOT_COUNT.
        return slots.get(MAIN_SLOT_COUNT);
    }

    @Override
    public int getBackpackSlots() {
        return SLOT_COUNT - 1;
    }

    @Override
    public ItemStack getBackpackStack(int index) {
        // Backpack indexes skip the active slot, so index 15 reads slot 16.
        return getSlot(index < MAIN_SLOT_COUNT ? index : index + 1);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag out = new CompoundTag();
        ListTag list = new ListTag();

        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack st = slots.get(i);
            // Skipped slots leave no entry, which is why deserializeNBT clears every slot before
            // reading.
            if (st.m_41619_()) continue;

            CompoundTag itemTag = new CompoundTag();
            itemTag.m_128405_(TAG_SLOT, i);
            itemTag.m_128365_("stack", st.m_41739_(new CompoundTag()));
            list.add(itemTag);
        }

        out.m_128365_(TAG_ITEMS, list);
        return out;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Чистим
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots.set(i, ItemStack.f_41583_);
        }

        ListTag list = tag.m_128437_(TAG_ITEMS, 10); // 10 = CompoundTag
        for (int n = 0; n < list.size(); n++) {
            CompoundTag itemTag = list.m_128728_(n);
            int slot = itemTag.m_128451_(TAG_SLOT);
            // Entries whose slot falls outside 0 to SLOT_COUNT-1 are dropped instead of throwing.
            if (slot < 0 || slot >= SLOT_COUNT) continue;

            ItemStack st = ItemStack.m_41712_(itemTag.m_128469_("stack"));
            slots.set(slot, st);
        }
    }
}
