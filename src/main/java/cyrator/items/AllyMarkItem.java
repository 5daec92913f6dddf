/*
 * When used on another player on the server, asks RpgEvents.addAlly to pair the user with the
 * target, and spends one item only if that returns true. The client side always answers success
 * without doing anything. A non-player target, the user themselves, or a refused pairing passes
 * and leaves the stack untouched.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AllyMarkItem extends DotaItem {
    public AllyMarkItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        if (!(target instanceof ServerPlayer targetPlayer)) {
            return InteractionResult.PASS;
        }
        if (sp == targetPlayer) {
            return InteractionResult.PASS;
        }

        if (RpgEvents.addAlly(sp, targetPlayer)) {
            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }
}
