/*
 * Calls RpgEvents.applySoulRing on use, but only when the item's cooldown tracker is idle. After a
 * successful call it starts a 500-tick cooldown, unless sp.m_7500_() is true.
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

public class SoulRingItem extends DotaItem {
    public SoulRingItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer sp) {
            // While the tracker reports this item as cooling down, nothing is applied and m_19098_
            // is returned.
            if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19098_(stack);
            if (RpgEvents.applySoulRing(sp)) {
                // 500 ticks is 25 seconds at 20 ticks per second. The cooldown is set only after
                // applySoulRing succeeds, so a refused use costs no cooldown.
                if (!sp.m_7500_()) sp.m_36335_().m_41524_(this, 500);
                return InteractionResultHolder.m_19096_(stack);
            }
        }
        return InteractionResultHolder.m_19098_(stack);
    }
}
