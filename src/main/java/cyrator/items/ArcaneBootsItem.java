/*
 * On server use, passes the holder, a mana amount of 150, a radius of 15, a 600-tick cooldown and
 * this item to RpgEvents.applyArcaneBoots. The use is reported as consumed only when that call
 * returns true, otherwise it passes. The stack itself is never shrunk here, so the item is not
 * used up.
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

public class ArcaneBootsItem extends DotaItem {
    private static final int MANA_RESTORE = 150;
    private static final double RADIUS = 15.0;
    private static final int COOLDOWN_TICKS = 600;

    public ArcaneBootsItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client answers success at once, so the effect runs only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!RpgEvents.applyArcaneBoots(sp, MANA_RESTORE, RADIUS, COOLDOWN_TICKS, this)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        return InteractionResultHolder.m_19096_(stack);
    }
}
