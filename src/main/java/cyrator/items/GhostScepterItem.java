/*
 * Item whose use hands the effect to RpgEvents.applyGhostScepter and, when that reports success,
 * starts a COOLDOWN_TICKS cooldown keyed on this item. Every refusal returns m_19098_ and leaves
 * the stack alone.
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

public class GhostScepterItem extends DotaItem {
  /**
   * 400 ticks is 20 seconds at 20 ticks per second.
   */
  private static final int COOLDOWN_TICKS = 400;

  public GhostScepterItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
    // While the cooldown runs, the use is refused before the effect is even tried.
    if (sp.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19098_(stack);
    if (RpgEvents.applyGhostScepter(sp)) {
      // When sp.m_7500_() is true, the effect still applies but no cooldown starts, so it can be
      // used again at once.
      if (!sp.m_7500_()) {
        sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
      }
      return InteractionResultHolder.m_19096_(stack);
    }
    return InteractionResultHolder.m_19098_(stack);
  }
}
