/*
 * Mirrors a fixed 20-slot item list on the client, starting with empty stacks.
 */
package cyrator.client;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ClientCustomInventoryState {
  private static final NonNullList<ItemStack> SLOTS = NonNullList.m_122780_(20, ItemStack.f_41583_);

  private ClientCustomInventoryState() {}

  public static ItemStack getSlot(int index) {
    // Reading outside 0..19 returns the empty stack, and writing there is ignored.
    if (index < 0 || index >= 20) return ItemStack.f_41583_;
    return SLOTS.get(index);
  }

  public static void setSlot(int index, ItemStack stack) {
    if (index < 0 || index >= 20) return;
    // Stores a copy, and null becomes the empty stack.
    SLOTS.set(index, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
  }

  public static void setSlots(List<ItemStack> slots) {
    // Slots beyond the given list are emptied, and entries past index 19 are ignored.
    for (int i = 0; i < 20; i++) {
      if (i < slots.size()) {
        SLOTS.set(i, slots.get(i).m_41777_());
      } else {
        SLOTS.set(i, ItemStack.f_41583_);
      }
    }
  }
}
