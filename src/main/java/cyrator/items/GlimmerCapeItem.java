/*
 * Applies a Glimmer Cape effect through RpgEvents.applyGlimmer, passing the stack, mana cost,
 * duration, cooldown, range and item along with caster and target. m_7203_ makes the caster its
 * own target; m_6880_ targets the clicked entity. Success gives m_19096_ or CONSUME, failure
 * m_19098_ or PASS.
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
 * Item based on Glimmer Cape:
 * - Self/target cast
 */
public class GlimmerCapeItem extends DotaItem {
    private static final float MANA_COST = 80.0F;
    /**
     * 8 * 20 = 160 ticks of effect and 25 * 20 = 500 ticks of cooldown.
     */
    private static final int DURATION_TICKS = 8 * 20;
    private static final int COOLDOWN_TICKS = 25 * 20;
    /**
     * RANGE is only passed along; this class measures no distance between caster and target.
     */
    private static final double RANGE = 6.0D;

    public GlimmerCapeItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (RpgEvents.applyGlimmer(sp, stack, sp, MANA_COST, DURATION_TICKS, COOLDOWN_TICKS, RANGE, this)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        // Unlike ClarityItem, the target need not be a ServerPlayer; any LivingEntity is passed
        // on.
        if (RpgEvents.applyGlimmer(sp, stack, target, MANA_COST, DURATION_TICKS, COOLDOWN_TICKS, RANGE, this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
