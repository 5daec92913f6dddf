/*
 * Applies a Force Staff effect through RpgEvents.applyForceStaff with a cooldown value of 19 * 20
 * = 380 ticks and the item itself. m_7203_ passes the user as both caster and target, while
 * m_6880_ passes the clicked LivingEntity as target. Only the target argument differs between the
 * two paths.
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
 * Item based on Force Staff:
 * - Active on self or on the clicked target
 */
public class ForceStaffItem extends DotaItem {
    private static final int COOLDOWN_TICKS = 19 * 20;

    public ForceStaffItem(Item.Properties props) {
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
        // There is no look-ray search here, unlike DagonItem and EulsScepterItem, so this path
        // always targets the caster.
        if (RpgEvents.applyForceStaff(sp, sp, COOLDOWN_TICKS, this)) {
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
        // Any LivingEntity received is passed on; applyForceStaff alone decides the outcome, and
        // CONSUME follows only its true result.
        if (RpgEvents.applyForceStaff(sp, target, COOLDOWN_TICKS, this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
