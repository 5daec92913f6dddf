/*
 * Performs a push through RpgEvents.applyFalconBladePush, then puts the item on a 160-tick
 * cooldown unless sp.m_7500_() is true.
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

/**
 * Item based on Falcon Blade:
 * - Active: push, then cooldown outside creative mode
 */
public class FalconBladeItem extends DotaItem {
    private static final int COOLDOWN_TICKS = 8 * 20;

    public FalconBladeItem(Item.Properties props) {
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
        // While sp.m_36335_().m_41519_(this) is true, the push is not attempted and m_19098_ is
        // returned.
        if (sp.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!RpgEvents.applyFalconBladePush(sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // The cooldown starts only after a successful push, so a rejected push leaves the item
        // ready. This class sets the cooldown itself instead of passing it to RpgEvents.
        if (!sp.m_7500_()) {
            sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }
        return InteractionResultHolder.m_19096_(stack);
    }
}
