/*
 * On server use, passes the holder, a mana cost of 5, a duration of 500 ticks, a 700-tick cooldown
 * and this item to RpgEvents.applyBuckler. The use is reported as consumed only when that returns
 * true, otherwise it passes. The client answers success without acting, and the stack is never
 * shrunk.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BucklerItem extends DotaItem {
    private static final float MANA_COST = 5f;
    /**
     * 20 * 25 is 500 ticks, which is 25 seconds at the standard 20 ticks per second.
     */
    private static final int DURATION_TICKS = 20 * 25;
    private static final int COOLDOWN_TICKS = 700;

    public BucklerItem(Item.Properties props) {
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

        if (!RpgEvents.applyBuckler(sp, MANA_COST, DURATION_TICKS, COOLDOWN_TICKS, this)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
