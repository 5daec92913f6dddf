/*
 * Lets a client request a quality upgrade on an item in a custom inventory slot, paid with spheres
 * of a chosen tier. Slot, tier and sphere count are written and read in that order. On the server
 * thread, tryUpgrade validates the request, checks the player holds enough spheres across stored
 * spheres, vanilla lists and custom slots, and confirms the slot item is upgradeable. It then
 * spends the spheres and rolls against ItemQualityUpgrade.chanceForSpheres. The outcome goes back
 * as a translated message plus an UpgradeItemQualityResultPacket.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.ICustomInventoryData;
import cyrator.items.ItemQualityUpgrade;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgEvents;

import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class UpgradeItemQualityPacket {
    /**
     * Larger requests are cut to this value rather than rejected.
     */
    private static final int MAX_SPHERES_PER_ATTEMPT = 100;

    private final int slotIndex;
    private final int tier;
    private final int sphereCount;

    public UpgradeItemQualityPacket(int slotIndex, int tier, int sphereCount) {
        this.slotIndex = slotIndex;
        this.tier = tier;
        this.sphereCount = sphereCount;
    }

    public static void encode(UpgradeItemQualityPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slotIndex);
        buf.m_130130_(msg.tier);
        buf.m_130130_(msg.sphereCount);
    }

    public static UpgradeItemQualityPacket decode(FriendlyByteBuf buf) {
        return new UpgradeItemQualityPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(UpgradeItemQualityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> tryUpgrade(player, msg.slotIndex, msg.tier, msg.sphereCount));
        ctx.get().setPacketHandled(true);
    }

    /**
     * An out-of-range slot, or a tier outside 0 to 3, is ignored silently. Sphere requests are
     * clamped to 0..100: 250 becomes 100, and a negative value becomes 0 and triggers the
     * no_spheres message.
     */
    private static void tryUpgrade(ServerPlayer player, int slotIndex, int tier, int requestedSpheres) {
        if (slotIndex < 0 || slotIndex >= ICustomInventoryData.SLOT_COUNT) return;
        if (tier < 0 || tier >= 4) return;

        int spheres = Math.max(0, Math.min(MAX_SPHERES_PER_ATTEMPT, requestedSpheres));
        if (spheres <= 0) {
            player.m_5661_(Component.m_237115_("message.cyrator.uptool.no_spheres"), true);
            return;
        }

        // A tier with no sphere item, or too few spheres held, stops before anything is consumed.
        Item sphere = ItemQualityUpgrade.sphereItemForTier(tier);
        if (sphere == null || countItem(player, sphere) < spheres) {
            player.m_5661_(Component.m_237115_("message.cyrator.uptool.missing_spheres"), true);
            return;
        }

        // Works on a copy of the slot item, which is written back only on success, so a failed
        // roll leaves the stored stack as it was. Without the capability, nothing is spent and no
        // message is sent.
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            ItemStack stack = inv.getSlot(slotIndex).m_41777_();
            if (!ItemQualityUpgrade.isUpgradeable(stack)) {
                player.m_5661_(Component.m_237115_("message.cyrator.uptool.invalid_item"), true);
                return;
            }

            consumeItem(player, sphere, spheres);
            float chance = ItemQualityUpgrade.chanceForSpheres(spheres);
            // The m_188501_ value times 100 is compared with chance as a percentage; for example,
            // a draw of 0.3 gives 30, which succeeds when chance is 35.
            boolean success = player.m_217043_().m_188501_() * 100.0F < chance;

            if (success) {
                ItemQualityUpgrade.addLevel(stack, tier);
                inv.setSlot(slotIndex, stack);
                player.m_5661_(Component.m_237110_(
                        "message.cyrator.uptool.success",
                        ItemQualityUpgrade.formatPercent(chance)
                ), true);
            } else {
                player.m_5661_(Component.m_237110_(
                        "message.cyrator.uptool.fail",
                        ItemQualityUpgrade.formatPercent(chance)
                ), true);
            }

            // Sync and stat reapply run on both outcomes, because spheres are spent either way.
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
            CustomInventoryEvents.syncToClient(player);
            HeroSkillSyncPacket.syncTo(player);
            RpgNetwork.sendToClient(player, new UpgradeItemQualityResultPacket(success, tier, chance));
            RpgEvents.reapplyPlayerStatsAndVitals(player);
        });
    }

    /**
     * Counts the same stores consumeItem draws from, so the earlier check matches what can be
     * removed.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = clampLongToInt(HeroSkillData.getSphereCount(player, item));
        for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(item)) count += s.m_41613_();
        for (ItemStack s : player.m_150109_().f_35976_) if (s.m_150930_(item)) count += s.m_41613_();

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
     * Stored spheres go first, then vanilla lists, then custom slots, each stage passing on what
     * is still owed.
     */
    private static void consumeItem(ServerPlayer player, Item item, int count) {
        int remaining = HeroSkillData.consumeStoredSpheres(player, item, count);
        remaining = removeFromVanilla(player, item, remaining);
        if (remaining > 0) {
            removeFromCustom(player, item, remaining);
        }
    }

    /**
     * A count of 0 or less returns 0 at once without touching either list.
     */
    private static int removeFromVanilla(ServerPlayer player, Item item, int count) {
        if (count <= 0) return 0;
        count = removeFromList(player.m_150109_().f_35974_, item, count);
        count = removeFromList(player.m_150109_().f_35976_, item, count);
        player.m_150109_().m_6596_();
        return count;
    }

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
     * Edits copies of custom slots and writes them back through setSlot; returns the count still
     * owed.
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

    private static int clampLongToInt(long value) {
        if (value <= 0L) return 0;
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }
}
