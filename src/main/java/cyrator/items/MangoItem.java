/*
 * On the server, using the mango adds MANA_RESTORE (100) to the player's MANA_DATA capability,
 * takes one item from the stack and resends vitals.
 */
package cyrator.items;

import cyrator.rpg.ManaCapabilities;
import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MangoItem extends DotaItem {
  private static final float MANA_RESTORE = 100f;

  public MangoItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

    // ifPresent turns the mana gain into a no-op for a player without the capability, but the
    // stack is still reduced on the next line; only a ServerPlayer gets the vitals update.
    player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(data -> data.add(MANA_RESTORE));

    stack.m_41774_(1);
    if (player instanceof ServerPlayer sp) {
      RpgEvents.sendVitalsTo(sp);
    }
    return InteractionResultHolder.m_19096_(stack);
  }
}
