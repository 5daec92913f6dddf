/*
 * Keeps a charge count in each urn stack's tag and lets the server spend it. Every urn held by a
 * server player is seeded with a creation time and START_CHARGES. Only the stack that RpgEvents
 * reports as the player's primary urn moves toward its next charge, and it makes up for intervals
 * that passed between ticks. Both use paths hand the stack to RpgEvents.applyUrn: one targets the
 * player, the other a clicked entity.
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

/** Gains a charge every 10 minutes while it is the player's primary urn (max 99). Using it applies the urn to self or a target. */
public class UrnOfShadowsItem extends DotaItem {
    public static final String TAG_CHARGES = "d2w_urn_charges";
    public static final String TAG_CREATED = "d2w_urn_created";
    public static final String TAG_NEXT = "d2w_urn_next";
    public static final int MAX_CHARGES = 99;
    public static final int START_CHARGES = 2;
    /**
     * 10 × 60 × 20 = 12000 ticks per charge.
     */
    private static final int PASSIVE_TICKS = 10 * 60 * 20;

    public UrnOfShadowsItem(Item.Properties props) {
        super(props);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Only the server side with a ServerPlayer holder touches the tag.
        if (level.f_46443_ || !(entity instanceof ServerPlayer player)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_CREATED)) tag.m_128356_(TAG_CREATED, now);
        if (!tag.m_128441_(TAG_CHARGES)) tag.m_128405_(TAG_CHARGES, START_CHARGES);
        // This is a reference comparison. The seeding above runs for every urn, but only the exact
        // stack instance returned as primary keeps its timer, so a second urn's charges stay where
        // they are.
        if (RpgEvents.findPrimaryUrn(player) != stack) return;
        int charges = tag.m_128451_(TAG_CHARGES);
        // At the cap the pending deadline is removed, so once charges fall below 99 a full fresh
        // interval starts from that tick.
        if (charges >= MAX_CHARGES) {
            if (tag.m_128441_(TAG_NEXT)) tag.m_128473_(TAG_NEXT);
            return;
        }
        // The first qualifying tick only schedules the deadline, so no charge comes until 12000
        // ticks later.
        if (!tag.m_128441_(TAG_NEXT)) {
            tag.m_128356_(TAG_NEXT, now + PASSIVE_TICKS);
            return;
        }
        long next = tag.m_128454_(TAG_NEXT);
        // Counts whole missed intervals and keeps the leftover phase. For example, with next
        // 12000, now 37000 and 2 charges, the loop ends with 5 charges and next 48000.
        while (charges < MAX_CHARGES && now >= next) {
            charges++;
            next += PASSIVE_TICKS;
        }
        tag.m_128405_(TAG_CHARGES, charges);
        if (charges >= MAX_CHARGES) tag.m_128473_(TAG_NEXT);
        else tag.m_128356_(TAG_NEXT, next);
    }

    /**
     * Use without a target applies the urn to the player itself. Only the server path calls
     * applyUrn, and its boolean result picks which holder comes back.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        if (RpgEvents.applyUrn(sp, stack, sp)) return InteractionResultHolder.m_19096_(stack);
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Use on an entity applies the urn to that target, returning CONSUME only when applyUrn
     * accepts it and PASS otherwise.
     */
    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (RpgEvents.applyUrn(sp, stack, target)) return InteractionResult.CONSUME;
        return InteractionResult.PASS;
    }
}
