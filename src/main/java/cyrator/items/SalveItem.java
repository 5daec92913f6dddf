/*
 * Grants a timed regeneration bonus through RpgEvents.applySalve, either to the user or to a
 * ServerPlayer they interact with. One item is removed from the stack only when applySalve reports
 * success. Non-player targets and refused applications leave the stack count unchanged.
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

public class SalveItem extends DotaItem {
    /**
     * A regeneration bonus of 10 is passed to applySalve for 260 ticks, which is 13 seconds at 20
     * ticks per second.
     */
    private static final float BONUS_REGEN = 10.0f;
    private static final int DURATION_TICKS = 260;

    public SalveItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        if (RpgEvents.applySalve(sp, BONUS_REGEN, DURATION_TICKS)) {
            stack.m_41774_(1);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Unlike the self-use path, the ServerPlayer check is made on the target, because the
        // target receives the bonus. Any other kind of creature gets PASS and the stack is not
        // consumed.
        if (!(target instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (RpgEvents.applySalve(sp, BONUS_REGEN, DURATION_TICKS)) {
            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
