/*
 * Handles a client request to use the item in one of the custom inventory's active slots at once,
 * on the server. handle drops packets that have no sending player and queues useActiveSlotNow.
 * That method checks the index and the stack, then tries tryUseSpecialActive and falls back to
 * useAsTemporaryMainHand when that returns null. Both temporary-main-hand helpers put a copy of
 * the item into the player's selected vanilla slot, call the item with MAIN_HAND, and put the old
 * stack back in a finally block. The resulting stack is written back to the custom slot, and then
 * inventory sync and stat reapplication follow.
 */
package cyrator.network;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.inventory.ICustomInventoryData;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class ActiveHotbarUseNowPacket {
    /**
     * Persistent-data key that holds the active index plus 9; the grenade branch subtracts the 9
     * again.
     */
    private static final String EXT_HOTBAR_SLOT = "d2w_active_hotbar_slot";
    /**
     * Persistent-data key written only by the grenade branch; it holds the plain active index.
     */
    private static final String ACTIVE_THROW_SLOT = "d2w_active_throw_slot";

    /**
     * Zero-based active slot index; decode does not check it, only useActiveSlotNow does.
     */
    private final int activeIndex;

    public ActiveHotbarUseNowPacket(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public static void encode(ActiveHotbarUseNowPacket pkt, FriendlyByteBuf buf) {
        // This write and the read in decode must stay a matching pair, or the index is read
        // wrongly.
        buf.m_130130_(pkt.activeIndex);
    }

    public static ActiveHotbarUseNowPacket decode(FriendlyByteBuf buf) {
        return new ActiveHotbarUseNowPacket(buf.m_130242_());
    }

    /**
     * The sender is read before the work is queued and is captured by the lambda; a packet with no
     * sender is marked handled and nothing else happens.
     */
    public static void handle(ActiveHotbarUseNowPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) {
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> useActiveSlotNow(player, pkt.activeIndex));
        ctx.get().setPacketHandled(true);
    }

    private static void useActiveSlotNow(ServerPlayer player, int activeIndex) {
        // Rejects any index outside 0 to ACTIVE_SLOT_COUNT - 1, including -1 and ACTIVE_SLOT_COUNT
        // itself.
        if (activeIndex < 0 || activeIndex >= ICustomInventoryData.ACTIVE_SLOT_COUNT) return;
        if (player.m_5833_() || !player.m_6084_()) return;

        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            // Active slots come after the main slots, so index 2 maps to MAIN_SLOT_COUNT + 2.
            int customSlot = ICustomInventoryData.MAIN_SLOT_COUNT + activeIndex;
            ItemStack activeStack = inv.getSlot(customSlot);
            // Empty or non-usable stacks return here, which leaves the slot unchanged and skips
            // the sync below.
            if (activeStack.m_41619_() || !CustomInventoryServerLogic.isActiveUsableItem(activeStack)) return;
            if (player.m_6117_()) return; // Не даём перебить выполняющийся RMB/use элемента.

            // For index 2 this stores 11; it must be written before tryUseSpecialActive, because
            // the grenade branch reads it.
            player.getPersistentData().m_128405_(EXT_HOTBAR_SLOT, 9 + activeIndex);
            // The item runs on a copy, so the inventory slot changes only through setSlot below.
            ItemStack working = activeStack.m_41777_();
            CustomInventoryServerLogic.markActiveHotbarUse(player);
            ItemStack afterUse;
            try {
                // Временно ставим предмет активного слота в main hand и вызываем его use с MAIN_HAND.
                afterUse = tryUseSpecialActive(player, working);
                if (afterUse == null) afterUse = useAsTemporaryMainHand(player, working, false);
            } finally {
                // The clear sits in finally, so the mark set above is removed even if an item's
                // use throws.
                CustomInventoryServerLogic.clearActiveHotbarUse(player);
            }

            // The slot is overwritten even when the use changed nothing, and the stored value is a
            // copy of afterUse.
            inv.setSlot(customSlot, afterUse.m_41777_());
            // Sync and stat reapplication run after setSlot, so they see the new slot contents.
            CustomInventoryEvents.syncToClient(player);
            RpgEvents.reapplyPlayerStatsAndVitals(player);
            player.f_36096_.m_38946_();
        });
    }

    /**
     * Returns the stack when an item-specific path took the request, or null so the caller runs
     * the generic use. The grenade only records its slot. Block-target items raycast for a block,
     * and entity-target items are used on the living entity in view. Both lookups use
     * castRangeWithAetherLens with a base of 10.0.
     */
    private static ItemStack tryUseSpecialActive(ServerPlayer player, ItemStack stack) {
        Item item = stack.m_41720_();

        if (item == RpgRegistry.BLOOD_GRENADE_ITEM.get()) {
            // With the value 11 from the example this stores 2; the grenade stack comes back
            // unchanged and unused here.
            player.getPersistentData().m_128405_(ACTIVE_THROW_SLOT, player.getPersistentData().m_128451_(EXT_HOTBAR_SLOT) - 9);
            return stack;
        }

        if (isBlockTargetActive(item)) {
            BlockHitResult hit = findLookBlock(player, RpgEvents.castRangeWithAetherLens(player, 10.0));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                return useOnBlockAsTemporaryMainHand(player, stack, hit);
            }
            // A block-target item that hits no block still returns a stack, so the caller does not
            // fall back to the generic use.
            return stack;
        }

        // The entity lookup runs for every item that reaches this point, before the list check on
        // the next line.
        LivingEntity target = findLookTarget(player, RpgEvents.castRangeWithAetherLens(player, 10.0));
        if (target != null && isEntityTargetActive(item)) {
            InteractionResult result = stack.m_41647_(player, target, InteractionHand.MAIN_HAND);
            // If the result check fails, control falls through to null, and the generic use runs.
            if (result.m_19077_()) return stack;
        }

        return null;
    }

    /**
     * This check runs before the entity list, so an item on both lists only ever takes the block
     * path.
     */
    private static boolean isBlockTargetActive(Item item) {
        return item == RpgRegistry.IRON_BRANCH_ITEM.get()
                || item == RpgRegistry.QBLADE_ITEM.get()
                || item == RpgRegistry.TANGO_ITEM.get();
    }

    /**
     * Items not on this list or the block list never get the entity use and go to the generic use.
     */
    private static boolean isEntityTargetActive(Item item) {
        return item == RpgRegistry.CLARITY_ITEM.get()
                || item == RpgRegistry.SALVE_ITEM.get()
                || item == RpgRegistry.GLIMMER_ITEM.get()
                || item == RpgRegistry.FORCE_STAFF_ITEM.get()
                || item == RpgRegistry.EULS_ITEM.get()
                || item == RpgRegistry.DAGON_1_ITEM.get()
                || item == RpgRegistry.DAGON_2_ITEM.get()
                || item == RpgRegistry.DAGON_3_ITEM.get()
                || item == RpgRegistry.DAGON_4_ITEM.get()
                || item == RpgRegistry.DAGON_5_ITEM.get()
                || item == RpgRegistry.ROD_ATOS_ITEM.get()
                || item == RpgRegistry.URN_ITEM.get()
                || item == RpgRegistry.VESSEL_ITEM.get()
                || item == RpgRegistry.MIDAS_ITEM.get()
                || item == RpgRegistry.HELM_DOM_ITEM.get()
                || item == RpgRegistry.METKA_ITEM.get();
    }

    /**
     * Remembers the selected vanilla slot and a copy of its stack, puts a copy of the item there,
     * and calls the item with MAIN_HAND. It returns a copy of the resulting stack, or of the
     * main-hand stack when the result is null or empty. The only caller in this document passes
     * false for releaseImmediately.
     */
    private static ItemStack useAsTemporaryMainHand(ServerPlayer player, ItemStack stack, boolean releaseImmediately) {
        int selectedVanilla = player.m_150109_().f_35977_;
        ItemStack prevMain = player.m_150109_().m_8020_(selectedVanilla).m_41777_();
        ItemStack afterUse = stack.m_41777_();
        try {
            // A copy goes in, so the caller's stack is not changed by the item's code.
            player.m_150109_().m_6836_(selectedVanilla, stack.m_41777_());
            player.m_150109_().m_6596_();
            InteractionResultHolder<ItemStack> result = player.m_21205_().m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
            if (releaseImmediately && result.m_19089_().m_19077_()) {
                player.m_21205_().m_41674_(player.m_9236_(), player, 0);
                player.m_5810_();
                afterUse = player.m_21205_();
            } else {
                afterUse = result.m_19095_();
                // The same main-hand check repeats in finally, so it also runs when the use
                // throws.
                if (player.m_6117_() && player.m_7655_() == InteractionHand.MAIN_HAND) player.m_5810_();
            }
            if (afterUse == null || afterUse.m_41619_()) afterUse = player.m_21205_();
            return afterUse.m_41777_();
        } finally {
            // This check runs before prevMain is put back into the slot.
            if (player.m_6117_() && player.m_7655_() == InteractionHand.MAIN_HAND) player.m_5810_();
            // The player's own hotbar stack is restored on every exit, including exceptions from
            // the item.
            player.m_150109_().m_6836_(selectedVanilla, prevMain);
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
    }

    /**
     * Uses the same swap and restore as useAsTemporaryMainHand but calls the block-use method with
     * a UseOnContext built from the ray hit. It returns the main-hand stack after use when the
     * result check passes, and the original stack otherwise.
     */
    private static ItemStack useOnBlockAsTemporaryMainHand(ServerPlayer player, ItemStack stack, BlockHitResult hit) {
        int selectedVanilla = player.m_150109_().f_35977_;
        ItemStack prevMain = player.m_150109_().m_8020_(selectedVanilla).m_41777_();
        try {
            player.m_150109_().m_6836_(selectedVanilla, stack.m_41777_());
            player.m_150109_().m_6596_();
            InteractionResult result = player.m_21205_().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
            // The copy is taken here, before finally puts prevMain back into the main hand.
            ItemStack afterUse = player.m_21205_().m_41777_();
            return result.m_19077_() ? afterUse : stack;
        } finally {
            player.m_150109_().m_6836_(selectedVanilla, prevMain);
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
    }

    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        EntityHitResult hit = findLookEntity(player, range);
        // Hits on non-living entities, and no hit at all, both give null.
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return null;
    }

    /**
     * The ray runs from the eye along the look vector for range blocks. The search box is the
     * player's box stretched along that vector and grown by 1.0 on every side. The filter keeps
     * only other living entities, and the last argument is range * range, which is 100.0 for range
     * 10.0.
     */
    private static EntityHitResult findLookEntity(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        return ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                box,
                e -> e instanceof LivingEntity && e.m_6084_() && e != player,
                range * range
        );
    }

    private static BlockHitResult findLookBlock(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        // OUTLINE block shapes are used and fluids are ignored, so the ray goes through water to
        // the block behind it.
        return player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));
    }
}
