/*
 * Applies a Clarity regeneration bonus through RpgEvents, either to the user from m_7203_ or to a
 * clicked ServerPlayer from m_6880_. Both paths pass the same constants. Both call m_41774_(1) on
 * the stack only after applyClarity returns true, so a rejected application leaves the stack as it
 * was.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item based on Clarity consumable:
 * - Right click (self)
 * - Target cast on another player
 * - Consumed when applied
 */
public class ClarityItem extends DotaItem {
    private static final float BONUS_REGEN = 6.0F;
    /**
     * 25 * 20 = 500 ticks, passed unchanged to applyClarity by both paths.
     */
    private static final int DURATION_TICKS = 25 * 20;

    public ClarityItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Only a ServerPlayer reaches applyClarity; any other Player gets m_19098_ with the stack
        // untouched.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (RpgEvents.applyClarity(sp, BONUS_REGEN, DURATION_TICKS)) {
            stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Only ServerPlayer targets qualify; clicking any other LivingEntity returns PASS without
        // touching the stack.
        if (!(target instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        if (RpgEvents.applyClarity(sp, BONUS_REGEN, DURATION_TICKS)) {
            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
