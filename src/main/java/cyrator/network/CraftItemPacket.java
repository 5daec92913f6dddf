/*
 * Lets a client ask the server to craft the recipe registered under a lot id, sent as a single
 * int. The handler defers the work to the server thread. tryCraft looks up the ItemDef, builds the
 * result, picks a main-inventory slot for it, and checks every ingredient against stored spheres,
 * both vanilla lists and the custom inventory capability. Only when all of these pass does it
 * remove ingredients and place the result. It then resyncs inventories, hero skill data and player
 * stats.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.ICustomInventoryData;
import cyrator.items.DesolatorItem;
import cyrator.items.DotaCrafting;
import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.RecipeIngredient;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class CraftItemPacket {
    /**
     * Key for DotaCrafting.getByLotId; an unknown id, or a def with an empty recipe, makes the
     * craft a no-op.
     */
    private final int lotId;

    public CraftItemPacket(int lotId) {
        this.lotId = lotId;
    }

    public static void encode(CraftItemPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.lotId);
    }

    public static CraftItemPacket decode(FriendlyByteBuf buf) {
        return new CraftItemPacket(buf.readInt());
    }

    /**
     * A null sender means there is no server player to craft for, so the packet is just marked
     * handled. Otherwise the craft is queued so inventory edits run as server work rather than on
     * the network thread.
     */
    public static void handle(CraftItemPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> tryCraft(player, pkt.lotId));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Order matters here. The result and its slot are settled first, and all ingredients are
     * checked before any are taken, so a failed check leaves the inventory untouched. Desolator
     * stacks are read while every held item is still in place.
     */
    private static void tryCraft(ServerPlayer player, int lotId) {
        ItemDef def = DotaCrafting.getByLotId(lotId);
        if (def == null || def.recipe().isEmpty()) {
            return;
        }
        int inheritedDesolatorStacks = readFirstDesolatorStacks(player, RpgRegistry.DESOLATOR_ITEM.get());

        ItemStack result = createResult(def, inheritedDesolatorStacks);
        int resultSlot = findResultSlot(player, result);
        if (result.m_41619_() || resultSlot < 0) {
            return; // no space
        }

        if (!hasIngredients(player, def)) {
            return;
        }

        consumeIngredients(player, def);
        insertResult(player, resultSlot, result);

        // Refresh runs only after a completed craft: the vanilla inventory and open menu first,
        // then client copies of the custom inventory and hero skill data, then stats and vitals.
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        CustomInventoryEvents.syncToClient(player);
        HeroSkillSyncPacket.syncTo(player);
        RpgEvents.reapplyPlayerStatsAndVitals(player);
    }

    /**
     * Only a CRISALYATOR result inherits stacks, stored under d2w_desol_stacks and capped by
     * DesolatorItem.maxStacks. For example, 12 inherited with a cap of 10 stores 10, while 0
     * inherited adds no tag.
     */
    private static ItemStack createResult(ItemDef def, int inheritedDesolatorStacks) {
        ItemStack stack = new ItemStack(def.item().get());
        if (def == ItemDefs.CRISALYATOR && inheritedDesolatorStacks > 0) {
            stack.m_41784_().m_128405_("d2w_desol_stacks",
                    Math.min(DesolatorItem.maxStacks(stack.m_41720_()), inheritedDesolatorStacks));
        }
        return stack;
    }

    /**
     * Fails at the first ingredient whose total across all stores is below the recipe count;
     * counts of zero or less are not required.
     */
    private static boolean hasIngredients(ServerPlayer player, ItemDef def) {
        for (RecipeIngredient ing : def.recipe()) {
            if (ing.count() <= 0) continue;
            if (countItem(player, ing.def().item().get()) < ing.count()) return false;
        }
        return true;
    }

    /**
     * Each ingredient is drawn from stored spheres, then vanilla lists, then custom slots, each
     * stage returning what is still owed. For example, needing 5 with 2 stored spheres and a
     * vanilla stack of 2 leaves 1 for the custom inventory.
     */
    private static void consumeIngredients(ServerPlayer player, ItemDef def) {
        for (RecipeIngredient ing : def.recipe()) {
            int remaining = ing.count();
            if (remaining <= 0) continue;

            Item item = ing.def().item().get();
            // consume stored spheres first
            remaining = HeroSkillData.consumeStoredSpheres(player, item, remaining);
            // then vanilla inventories
            remaining = removeFromVanilla(player, item, remaining);
            // then custom inventory
            if (remaining > 0) {
                removeFromCustom(player, item, remaining);
            }
        }
    }

    /**
     * Sums the same three stores consumption draws from, so the check matches what can be removed.
     * The long sphere count is clamped to int first. The custom total uses a one-element array
     * because the lambda cannot assign a local.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = clampLongToInt(HeroSkillData.getSphereCount(player, item));

        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(item)) count += s.m_41613_();
        for (ItemStack s : player.m_150109_().f_35976_) if (s.m_150930_(item)) count += s.m_41613_();

        // custom inventory
        final int[] customCount = {0};
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                ItemStack s = inv.getSlot(i);
                if (s.m_150930_(item)) customCount[0] += s.m_41613_();
            }
        });
        count += customCount[0];
        return count;
    }

    /**
     * Non-positive values give 0 and values above Integer.MAX_VALUE give Integer.MAX_VALUE; for
     * example, 3000000000L yields 2147483647.
     */
    private static int clampLongToInt(long value) {
        if (value <= 0L) {
            return 0;
        }
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    private static int removeFromVanilla(ServerPlayer player, Item item, int count) {
        count = removeFromList(player.m_150109_().f_35974_, item, count);
        count = removeFromList(player.m_150109_().f_35976_, item, count);
        if (count >= 0) {
            player.m_150109_().m_6596_();
        }
        return count;
    }

    /**
     * Shrinks matching stacks in place until count reaches 0, swapping any that m_41619_ then
     * reports for ItemStack.f_41583_. For example, owing 5 over stacks of 3 and 4 takes 3 then 2
     * and returns 0.
     */
    private static int removeFromList(NonNullList<ItemStack> list, Item item, int count) {
        for (int i = 0; i < list.size() && count > 0; i++) {
            ItemStack stack = list.get(i);
            if (stack.m_150930_(item)) {
                int take = Math.min(stack.m_41613_(), count);
                stack.m_41774_(take);
                count -= take;
                if (stack.m_41619_()) {
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
        return count;
    }

    /**
     * Edits a copy of each custom slot and writes it back through setSlot. If the capability is
     * absent, the full count is returned.
     */
    private static int removeFromCustom(ServerPlayer player, Item item, int count) {
        final int[] remaining = {count};
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            for (int i = 0; i < ICustomInventoryData.SLOT_COUNT && remaining[0] > 0; i++) {
                ItemStack s = inv.getSlot(i);
                if (s.m_150930_(item)) {
                    ItemStack copy = s.m_41777_();
                    int take = Math.min(copy.m_41613_(), remaining[0]);
                    copy.m_41774_(take);
                    remaining[0] -= take;
                    inv.setSlot(i, copy.m_41619_() ? ItemStack.f_41583_ : copy);
                }
            }
        });
        return remaining[0];
    }

    /**
     * Only main-list slots are considered. A matching slot is used if the combined size fits
     * m_41741_: 63 plus 1 fits a limit of 64, but 64 plus 1 does not. Otherwise the first open
     * slot is used, and -1 signals no room.
     */
    private static int findResultSlot(ServerPlayer player, ItemStack stack) {
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        // first try stackable slot in main inventory
        for (int i = 0; i < items.size(); i++) {
            ItemStack slotStack = items.get(i);
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)
                    && slotStack.m_41613_() + stack.m_41613_() <= slotStack.m_41741_()) {
                return i;
            }
        }
        // then any empty main slot
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) return i;
        }
        return -1;
    }

    /**
     * Relies on a slot index from findResultSlot: an open slot gets a copy of the result, and an
     * occupied one grows by the result's size.
     */
    private static void insertResult(ServerPlayer player, int slotIndex, ItemStack stack) {
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        ItemStack slot = items.get(slotIndex);
        if (slot.m_41619_()) {
            items.set(slotIndex, stack.m_41777_());
        } else {
            slot.m_41769_(stack.m_41613_());
        }
    }

    /**
     * Returns clampedStacks of the first Desolator found in main, then f_35976_, then custom
     * slots; it returns 0 if there is none. The return inside the lambda only exits the lambda,
     * hence the array.
     */
    private static int readFirstDesolatorStacks(ServerPlayer player, Item item) {
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_(item)) {
                return DesolatorItem.clampedStacks(s);
            }
        }
        for (ItemStack s : player.m_150109_().f_35976_) {
            if (s.m_150930_(item)) {
                return DesolatorItem.clampedStacks(s);
            }
        }
        final int[] stacks = {0};
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                ItemStack s = inv.getSlot(i);
                if (s.m_150930_(item)) {
                    stacks[0] = DesolatorItem.clampedStacks(s);
                    return;
                }
            }
        });
        return stacks[0];
    }
}
