/*
 * Using the item adds HEAL to the player's health up to the maximum, spends one from the stack and
 * pushes the new vitals to a server player. For example, 100 of 150 health gives min(150, 185) =
 * 150.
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

public class FaerieFireItem extends DotaItem {
  private static final float HEAL = 85f;

  public FaerieFireItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // When f_46443_ is set, nothing is healed or spent and the stack comes back unchanged.
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

    // The heal is instant and capped at max health.
    player.m_21153_(Math.min(player.m_21233_(), player.m_21223_() + HEAL));

    stack.m_41774_(1);
    // Only a ServerPlayer gets the vitals update; the heal and the spent item happen either way.
    if (player instanceof ServerPlayer sp) {
      RpgEvents.sendVitalsTo(sp);
    }
    return InteractionResultHolder.m_19096_(stack);
  }
}
