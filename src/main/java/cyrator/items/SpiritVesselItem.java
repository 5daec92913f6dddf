/*
 * Keeps a charge count in the stack's tag. The count grows by one every 12000 game ticks for the
 * urn that RpgEvents.findPrimaryUrn picks from a server player's inventory, capped at 99. The next
 * accrual tick is stored as d2w_urn_next, and missed periods are caught up in a single call. Using
 * the urn on oneself or on a living target calls RpgEvents.applyVessel with the stack, so that
 * call sees the stored charges.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SpiritVesselItem extends DotaItem {
    public static final int MAX_CHARGES = 99;
    public static final int START_CHARGES = 2;
    /**
     * 12000 ticks is 10 minutes at 20 ticks per second, which is one charge per period.
     */
    private static final int PASSIVE_TICKS = 12000; // 10 minutes

    public SpiritVesselItem(Item.Properties props) { super(props); }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_) return;
        if (!(entity instanceof ServerPlayer player)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        // On the first server call, every urn stack gets its creation tick and START_CHARGES of 2,
        // even one that never becomes primary. Existing values are never overwritten here.
        if (!tag.m_128441_("d2w_urn_created")) tag.m_128356_("d2w_urn_created", now);
        if (!tag.m_128441_("d2w_urn_charges")) tag.m_128405_("d2w_urn_charges", START_CHARGES);

        // Only the primary urn in inventory accrues passive charges
        ItemStack primary = RpgEvents.findPrimaryUrn(player);
        // The check compares object identity, so an equal but separate urn stack counts as
        // non-primary and gains nothing.
        if (primary != stack) return;

        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges >= MAX_CHARGES) {
            // disable passive when capped
            if (tag.m_128441_("d2w_urn_next")) tag.m_128473_("d2w_urn_next");
            return;
        }

        // The first period starts here, not at creation. So an urn that has just become primary,
        // or has just dropped below the cap, waits a full 12000 ticks before its next charge.
        if (!tag.m_128441_("d2w_urn_next")) {
            tag.m_128356_("d2w_urn_next", now + PASSIVE_TICKS);
            return;
        }

        long next = tag.m_128454_("d2w_urn_next");
        // Catches up on all missed periods at once. For example, with next at 12000 and now at
        // 30000, two charges are added and next becomes 36000.
        while (charges < MAX_CHARGES && now >= next) {
            charges++;
            next += PASSIVE_TICKS;
        }
        tag.m_128405_("d2w_urn_charges", charges);
        // At the cap the schedule key is removed. If charges later fall below 99, the missing-key
        // branch above starts a fresh full period.
        if (charges >= MAX_CHARGES) tag.m_128473_("d2w_urn_next");
        else tag.m_128356_("d2w_urn_next", next);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        // Self-use passes the player as both the caster and the target.
        if (RpgEvents.applyVessel(sp, stack, sp)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (RpgEvents.applyVessel(sp, stack, target)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
