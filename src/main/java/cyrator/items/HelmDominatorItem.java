/*
 * Applies the helm when the player uses it on a living entity. RpgEvents.applyHelmDominator does
 * the work with MANA_COST, and this class keeps an 800-tick wait for the item in the tracker
 * returned by m_36335_.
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

public class HelmDominatorItem extends DotaItem {
  private static final float MANA_COST = 80f;
  private static final int COOLDOWN_TICKS = 800;

  public HelmDominatorItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
    if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
    if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
    // The tracker is checked before applyHelmDominator, so nothing is applied while this item is
    // still waiting. The wait starts only after a true result, and not at all when m_7500_ is
    // true.
    if (sp.m_36335_().m_41519_(this)) return InteractionResult.PASS;
    if (!RpgEvents.applyHelmDominator(sp, target, MANA_COST)) return InteractionResult.PASS;
    if (!sp.m_7500_()) {
      sp.m_36335_().m_41524_(this, COOLDOWN_TICKS);
    }
    return InteractionResult.CONSUME;
  }
}
