/*
 * Keeps a custom inventory in order on the server. Slots below MAIN_SLOT_COUNT hold passive items,
 * the slots from there up to SLOT_COUNT hold items from ACTIVE_ITEMS, and only items with an
 * ItemDefs entry may be placed. applyClick sends a left or right click to handleLeftClick or
 * handleRightClick. Those commit changes through setSlot and return the new cursor stack, checking
 * canPlaceInSlot before each placement. normalizeSlots moves misplaced stacks with help from
 * findActiveSlotHoldingPassive and moveToRange. A flag in the player's persistent data, set and
 * cleared by the mark and clear methods, decides whether shouldBlockVanillaUse lets an active item
 * through.
 */
package cyrator.inventory;

import cyrator.items.ItemDefs;
import cyrator.rpg.RpgRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CustomInventoryServerLogic {
    /**
     * Key of the boolean in the player's persistent data that markActiveHotbarUse writes,
     * clearActiveHotbarUse removes and isActiveHotbarUse reads.
     */
    private static final String ACTIVE_HOTBAR_USE = "d2w_active_hotbar_use";

    /**
     * Each supplier is resolved again on every isActiveUsableItem call and compared by identity,
     * so an item counts as active only if it is the exact object one of these suppliers returns.
     */
    private static final List<Supplier<? extends Item>> ACTIVE_ITEMS = List.of(
            RpgRegistry.IRON_BRANCH_ITEM,
            RpgRegistry.TOWN_PORTAL_SCROLL_ITEM,
            RpgRegistry.FAERIE_FIRE_ITEM,
            RpgRegistry.CLARITY_ITEM,
            RpgRegistry.MANGO_ITEM,
            RpgRegistry.SALVE_ITEM,
            RpgRegistry.TANGO_ITEM,
            RpgRegistry.BLOOD_GRENADE_ITEM,
            RpgRegistry.QBLADE_ITEM,
            RpgRegistry.AMULETS_ITEM,
            RpgRegistry.GHOSTS_ITEM,
            RpgRegistry.DAGGERB_ITEM,
            RpgRegistry.RINGS_ITEM,
            RpgRegistry.FALCON_BLADE_ITEM,
            RpgRegistry.POWER_TREADS_ITEM,
            RpgRegistry.PHASE_BOOTS_ITEM,
            RpgRegistry.BOOTSA_ITEM,
            RpgRegistry.MOM_ITEM,
            RpgRegistry.MIDAS_ITEM,
            RpgRegistry.HELM_DOM_ITEM,
            RpgRegistry.BUCKLER_ITEM,
            RpgRegistry.URN_ITEM,
            RpgRegistry.BOOTSB_ITEM,
            RpgRegistry.DRUM_ITEM,
            RpgRegistry.MEKA_ITEM,
            RpgRegistry.VESSEL_ITEM,
            RpgRegistry.GREAVES_ITEM,
            RpgRegistry.DISCORD_ITEM,
            RpgRegistry.GLIMMER_ITEM,
            RpgRegistry.FORCE_STAFF_ITEM,
            RpgRegistry.EULS_ITEM,
            RpgRegistry.DAGON_1_ITEM,
            RpgRegistry.DAGON_2_ITEM,
            RpgRegistry.DAGON_3_ITEM,
            RpgRegistry.DAGON_4_ITEM,
            RpgRegistry.DAGON_5_ITEM,
            RpgRegistry.SHADOW_BLADE_ITEM,
            RpgRegistry.PIPE_ITEM,
            RpgRegistry.ROD_ATOS_ITEM,
            RpgRegistry.METKA_ITEM,
            RpgRegistry.TEST_ITEM
    );

    private CustomInventoryServerLogic() {
    }

    /**
     * Returns what the cursor should hold afterwards. An out-of-range index leaves the inventory
     * untouched and hands back the same carried object, while buttons other than 0 and 1 return a
     * copy of it. Slot and cursor are copied first, so the handlers can change counts freely and
     * only setSlot changes the inventory.
     */
    public static ItemStack applyClick(ICustomInventoryData inv, int slotIndex, int mouseButton, ItemStack carried) {
        if (slotIndex < 0 || slotIndex >= ICustomInventoryData.SLOT_COUNT) {
            return carried;
        }

        ItemStack slot = inv.getSlot(slotIndex).m_41777_();
        ItemStack cursor = carried.m_41777_();

        if (mouseButton == 0) {
            return handleLeftClick(inv, slotIndex, slot, cursor);
        }

        if (mouseButton == 1) {
            return handleRightClick(inv, slotIndex, slot, cursor);
        }

        return cursor;
    }

    /**
     * An empty cursor picks up the whole slot, and an empty slot takes the whole cursor if
     * allowed. Matching stacks merge up to the slot's max size: a slot of 10 with max 16 and a
     * cursor of 9 moves 6 and leaves 3 on the cursor. Otherwise, including a matching slot that is
     * already full, the two stacks swap when the cursor may go in this slot.
     */
    private static ItemStack handleLeftClick(ICustomInventoryData inv, int slotIndex, ItemStack slot, ItemStack cursor) {
        if (cursor.m_41619_()) {
            inv.setSlot(slotIndex, ItemStack.f_41583_);
            return slot;
        }

        if (slot.m_41619_()) {
            if (!canPlaceInSlot(slotIndex, cursor)) {
                return cursor;
            }
            inv.setSlot(slotIndex, cursor.m_41777_());
            return ItemStack.f_41583_;
        }

        if (ItemStack.m_150942_(slot, cursor)) {
            int space = Math.max(0, slot.m_41741_() - slot.m_41613_());
            if (space > 0) {
                int move = Math.min(space, cursor.m_41613_());
                slot.m_41769_(move);
                cursor.m_41774_(move);
                inv.setSlot(slotIndex, slot);
                return cursor;
            }
        }

        if (!canPlaceInSlot(slotIndex, cursor)) {
            return cursor;
        }
        inv.setSlot(slotIndex, cursor.m_41777_());
        return slot;
    }

    /**
     * An empty cursor takes half of the slot. Otherwise one item goes into an empty slot, or onto
     * a matching stack that still has room, and any other case changes nothing.
     */
    private static ItemStack handleRightClick(ICustomInventoryData inv, int slotIndex, ItemStack slot, ItemStack cursor) {
        if (cursor.m_41619_()) {
            if (slot.m_41619_()) {
                return ItemStack.f_41583_;
            }
            // Adding one before halving rounds up, so a single item is taken whole and a stack of
            // 7 puts 4 on the cursor and leaves 3.
            int take = (slot.m_41613_() + 1) / 2;
            ItemStack toCursor = slot.m_41777_();
            toCursor.m_41764_(take);
            slot.m_41774_(take);
            inv.setSlot(slotIndex, slot);
            return toCursor;
        }

        if (slot.m_41619_()) {
            if (!canPlaceInSlot(slotIndex, cursor)) {
                return cursor;
            }
            ItemStack put = cursor.m_41777_();
            put.m_41764_(1);
            inv.setSlot(slotIndex, put);
            cursor.m_41774_(1);
            return cursor;
        }

        if (ItemStack.m_150942_(slot, cursor) && slot.m_41613_() < slot.m_41741_()) {
            slot.m_41769_(1);
            inv.setSlot(slotIndex, slot);
            cursor.m_41774_(1);
            return cursor;
        }

        return cursor;
    }

    /**
     * Null or empty stacks fit anywhere, so clearing a slot is never refused, and items unknown to
     * ItemDefs fit nowhere. Active items fit only at index MAIN_SLOT_COUNT and above (15 to 19),
     * and every other known item fits only below it.
     */
    public static boolean canPlaceInSlot(int slotIndex, ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return true;
        }
        if (!isDotaInventoryItem(stack)) {
            return false;
        }
        boolean activeSlot = slotIndex >= ICustomInventoryData.MAIN_SLOT_COUNT;
        boolean activeItem = isActiveUsableItem(stack);
        return activeSlot ? activeItem : !activeItem;
    }

    /**
     * Adds the carried stack to a slot without taking anything off the cursor, and reports whether
     * the slot changed. Left click places or merges as much as fits, and right click places or
     * adds one. A slot holding a different item, or a full matching stack, is left as it is
     * instead of being swapped.
     */
    public static boolean applyCreativeClientPlacement(ICustomInventoryData inv, int slotIndex, int mouseButton, ItemStack carried) {
        if (slotIndex < 0 || slotIndex >= ICustomInventoryData.SLOT_COUNT) {
            return false;
        }
        if (carried == null || carried.m_41619_()) {
            return false;
        }
        if (mouseButton != 0 && mouseButton != 1) {
            return false;
        }
        if (!canPlaceInSlot(slotIndex, carried)) {
            return false;
        }

        ItemStack slot = inv.getSlot(slotIndex).m_41777_();
        if (slot.m_41619_()) {
            ItemStack put = carried.m_41777_();
            if (mouseButton == 1) {
                put.m_41764_(1);
            }
            inv.setSlot(slotIndex, put);
            return true;
        }

        if (!ItemStack.m_150942_(slot, carried)) {
            return false;
        }

        int room = slot.m_41741_() - slot.m_41613_();
        if (room <= 0) {
            return false;
        }
        int move = mouseButton == 1 ? 1 : Math.min(room, carried.m_41613_());
        slot.m_41769_(move);
        inv.setSlot(slotIndex, slot);
        return true;
    }

    /**
     * Returns true if any slot was written. An active item in a main slot is swapped with the
     * first active slot that holds a passive item. Failing that, it is merged or spread into the
     * active range, and whatever does not fit stays where it was. The second pass only moves
     * passives out of active slots into main slots and never swaps.
     */
    public static boolean normalizeSlots(ICustomInventoryData inv) {
        if (inv == null) {
            return false;
        }
        boolean changed = false;

        for (int i = 0; i < ICustomInventoryData.MAIN_SLOT_COUNT; i++) {
            ItemStack stack = inv.getSlot(i).m_41777_();
            if (!isDotaInventoryItem(stack) || !isActiveUsableItem(stack)) {
                continue;
            }

            int swapSlot = findActiveSlotHoldingPassive(inv);
            if (swapSlot >= 0) {
                ItemStack other = inv.getSlot(swapSlot).m_41777_();
                inv.setSlot(swapSlot, stack);
                inv.setSlot(i, other);
                changed = true;
                continue;
            }

            ItemStack rest = moveToRange(inv, stack, ICustomInventoryData.MAIN_SLOT_COUNT, ICustomInventoryData.SLOT_COUNT);
            // A change in count shows that moveToRange placed something. A partial move writes
            // back the remainder, and a full move writes an empty stack.
            if (rest.m_41613_() != stack.m_41613_()) {
                inv.setSlot(i, rest);
                changed = true;
            }
        }

        for (int i = ICustomInventoryData.MAIN_SLOT_COUNT; i < ICustomInventoryData.SLOT_COUNT; i++) {
            ItemStack stack = inv.getSlot(i).m_41777_();
            if (!isDotaInventoryItem(stack) || isActiveUsableItem(stack)) {
                continue;
            }

            ItemStack rest = moveToRange(inv, stack, 0, ICustomInventoryData.MAIN_SLOT_COUNT);
            if (rest.m_41613_() != stack.m_41613_()) {
                inv.setSlot(i, rest);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * A null or empty stack never counts. Any other stack counts only if ItemDefs has a definition
     * for its item.
     */
    public static boolean isDotaInventoryItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return ItemDefs.getByItem(stack.m_41720_()) != null;
    }

    public static boolean isActiveUsableItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return isActiveUsableItem(stack.m_41720_());
    }

    public static boolean isActiveUsableItem(Item item) {
        if (item == null) {
            return false;
        }
        for (Supplier<? extends Item> active : ACTIVE_ITEMS) {
            if (active.get() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a known active item whose player has not had the active-hotbar flag marked.
     */
    public static boolean shouldBlockVanillaUse(Player player, ItemStack stack) {
        return player != null
                && isDotaInventoryItem(stack)
                && isActiveUsableItem(stack)
                && !isActiveHotbarUse(player);
    }

    /**
     * The flag stays set until clearActiveHotbarUse removes it.
     */
    public static void markActiveHotbarUse(Player player) {
        if (player != null) {
            player.getPersistentData().m_128379_(ACTIVE_HOTBAR_USE, true);
        }
    }

    public static void clearActiveHotbarUse(Player player) {
        if (player != null) {
            player.getPersistentData().m_128473_(ACTIVE_HOTBAR_USE);
        }
    }

    /**
     * A missing key reads as false, so a player who was never marked is not treated as using the
     * active hotbar.
     */
    public static boolean isActiveHotbarUse(Player player) {
        return player != null && player.getPersistentData().m_128471_(ACTIVE_HOTBAR_USE);
    }

    /**
     * Returns the first index in the active range that holds a known passive item, or -1 if none
     * does.
     */
    private static int findActiveSlotHoldingPassive(ICustomInventoryData inv) {
        for (int i = ICustomInventoryData.MAIN_SLOT_COUNT; i < ICustomInventoryData.SLOT_COUNT; i++) {
            ItemStack stack = inv.getSlot(i);
            if (isDotaInventoryItem(stack) && !isActiveUsableItem(stack)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places the stack into slots start to endExclusive - 1 and returns what is left, or an empty
     * stack if all of it fit. Matching stacks are topped up first in index order, then empty slots
     * are filled up to the max stack size. For example, 20 items with max 16 and one matching slot
     * at 10 put 6 there and 14 into the first empty slot.
     */
    private static ItemStack moveToRange(ICustomInventoryData inv, ItemStack stack, int start, int endExclusive) {
        ItemStack left = stack.m_41777_();
        if (left.m_41619_()) {
            return ItemStack.f_41583_;
        }

        for (int i = start; i < endExclusive; i++) {
            ItemStack slot = inv.getSlot(i);
            if (slot.m_41619_()) {
                continue;
            }
            if (!ItemStack.m_150942_(slot, left)) {
                continue;
            }
            int room = slot.m_41741_() - slot.m_41613_();
            int move = Math.min(room, left.m_41613_());
            if (move <= 0) {
                continue;
            }
            // Grows a copy and commits it with setSlot instead of editing the stack that getSlot
            // returned.
            ItemStack next = slot.m_41777_();
            next.m_41769_(move);
            inv.setSlot(i, next);
            left.m_41774_(move);
            if (left.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }

        for (int i = start; i < endExclusive; i++) {
            ItemStack slot = inv.getSlot(i);
            if (!slot.m_41619_()) {
                continue;
            }
            int move = Math.min(left.m_41741_(), left.m_41613_());
            ItemStack put = left.m_41777_();
            put.m_41764_(move);
            inv.setSlot(i, put);
            left.m_41774_(move);
            if (left.m_41619_()) {
                return ItemStack.f_41583_;
            }
        }

        return left;
    }
}
