/*
 * Server-side use passes HEAL_AMOUNT 250, RADIUS 15, COOLDOWN_TICKS 1400 and the item itself to
 * RpgEvents.applyMekansm. It returns m_19096_ only when that call reports true.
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

public class MekansmItem extends DotaItem {
  private static final float HEAL_AMOUNT = 250f;
  private static final double RADIUS = 15.0;
  private static final int COOLDOWN_TICKS = 1400;

  public MekansmItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // Client-side calls return m_19090_ at once; a non-ServerPlayer or a false result from
    // applyMekansm gives m_19098_, and this method leaves the stack untouched.
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
    if (!RpgEvents.applyMekansm(sp, HEAL_AMOUNT, RADIUS, COOLDOWN_TICKS, this)) {
      return InteractionResultHolder.m_19098_(stack);
    }
    return InteractionResultHolder.m_19096_(stack);
  }
}
