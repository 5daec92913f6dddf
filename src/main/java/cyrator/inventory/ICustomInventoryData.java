package cyrator.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Slots 0–14 are the main range and slots 15–19 are the five active slots.
 */
public interface ICustomInventoryData {
    int SLOT_COUNT = 20;
    int MAIN_SLOT_COUNT = 15;
    /**
     * Derived: 20 - 15 = 5. Changing either count moves the boundary used by canPlaceInSlot.
     */
    int ACTIVE_SLOT_COUNT = SLOT_COUNT - MAIN_SLOT_COUNT;

    ItemStack getSlot(int slotIndex);

    void setSlot(int slotIndex, ItemStack stack);

    /**
     * The first active slot (index MAIN_SLOT_COUNT). The backpack is every other slot in index
     * order. Both return the stored stacks themselves, not copies.
     */
    ItemStack getActiveSlot();

    int getBackpackSlots();

    ItemStack getBackpackStack(int backpackIndex);

    CompoundTag serializeNBT();

    void deserializeNBT(CompoundTag nbt);
}
