/*
 * Server-side use hands MANA_COST 150, DURATION_TICKS 160, COOLDOWN_TICKS 1200, RADIUS 15 and the
 * item itself to RpgEvents.applyPipe. Its boolean alone decides between m_19096_ and m_19098_.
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

public class PipeItem extends DotaItem {
  private static final float MANA_COST = 150f;
  private static final int DURATION_TICKS = 160;
  private static final int COOLDOWN_TICKS = 1200;
  private static final double RADIUS = 15.0;

  public PipeItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // This method checks neither a wait nor mana itself; it only forwards the numbers, so changing
    // a constant here changes only what applyPipe receives.
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
    if (!RpgEvents.applyPipe(sp, MANA_COST, DURATION_TICKS, COOLDOWN_TICKS, RADIUS, this)) {
      return InteractionResultHolder.m_19098_(stack);
    }
    return InteractionResultHolder.m_19096_(stack);
  }
}
