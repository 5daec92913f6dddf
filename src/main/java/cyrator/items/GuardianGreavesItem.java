/*
 * Handles the server side of using the held greaves: the heal, mana and area work is delegated to
 * RpgEvents.applyGreaves, and this class only supplies its fixed numbers and turns the boolean
 * outcome into a result.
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

public class GuardianGreavesItem extends DotaItem {
  private static final float HEAL_AMOUNT = 250f;
  private static final int MANA_RESTORE = 200;
  private static final double RADIUS = 15.0;
  private static final int COOLDOWN_TICKS = 800;

  public GuardianGreavesItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
    // applyGreaves receives the item itself along with COOLDOWN_TICKS, so any waiting period is
    // handled inside it; a false return yields m_19098_ and a true one m_19096_.
    if (!RpgEvents.applyGreaves(sp, HEAL_AMOUNT, MANA_RESTORE, RADIUS, COOLDOWN_TICKS, this)) {
      return InteractionResultHolder.m_19098_(stack);
    }
    return InteractionResultHolder.m_19096_(stack);
  }
}
