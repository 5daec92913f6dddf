/*
 * On server use, passes the holder, a 240-tick duration, 30 immune ticks, a 600-tick cooldown, a
 * radius of 8 and this item to RpgEvents.applyBootsBearing. The use is reported as consumed only
 * when that returns true, otherwise it passes. The client answers success without acting, and the
 * stack is never shrunk.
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

public class BootsBearingItem extends DotaItem {
    private static final int DURATION_TICKS = 240;
    private static final int IMMUNE_TICKS = 30;
    private static final int COOLDOWN_TICKS = 600;
    private static final double RADIUS = 8.0;

    public BootsBearingItem(Item.Properties props) {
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

        if (!RpgEvents.applyBootsBearing(sp, DURATION_TICKS, IMMUNE_TICKS, COOLDOWN_TICKS, RADIUS, this)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        return InteractionResultHolder.m_19096_(stack);
    }
}
