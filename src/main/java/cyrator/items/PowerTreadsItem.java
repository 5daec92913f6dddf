/*
 * Stores which of three attributes the treads select as an int under ATTR_TAG. getAttr reads it,
 * and each server-side use cycles it in the order STR, AGI, INT and back to STR.
 */
package cyrator.items;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PowerTreadsItem extends DotaItem {
  public static final String ATTR_TAG = "d2w_pt_attr";

  public static final int ATTR_STR = 0;
  public static final int ATTR_AGI = 1;
  public static final int ATTR_INT = 2;

  public PowerTreadsItem(Item.Properties props) {
    super(props);
  }

  public static int getAttr(ItemStack stack) {
    // Falls back to ATTR_STR for a null or m_41619_ stack, a missing tag, or any stored value
    // outside 0 to 2, so callers always receive 0, 1 or 2.
    if (stack == null || stack.m_41619_()) return ATTR_STR;
    CompoundTag tag = stack.m_41783_();
    if (tag == null) return ATTR_STR;
    int value = tag.m_128451_(ATTR_TAG);
    if (value < ATTR_STR || value > ATTR_INT) return ATTR_STR;
    return value;
  }

  private static void setAttr(ItemStack stack, int value) {
    CompoundTag tag = stack.m_41784_();
    tag.m_128405_(ATTR_TAG, value);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    if (!(player instanceof ServerPlayer)) return InteractionResultHolder.m_19098_(stack);

    // Example: a stored 2 gives (2 + 1) % 3 = 0, and an out-of-range stored 7 reads as 0 and
    // becomes 1.
    int next = (getAttr(stack) + 1) % 3;
    setAttr(stack, next);
    return InteractionResultHolder.m_19096_(stack);
  }
}
