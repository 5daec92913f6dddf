/*
 * Item whose use defers entirely to RpgEvents.applyMaskOfMadness for a ServerPlayer only. It
 * reports m_19096_ when that call returns true and m_19098_ otherwise, and it sets no item
 * cooldown here.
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

public class MaskOfMadnessItem extends DotaItem {
  public MaskOfMadnessItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // With f_46443_ set, the stack is returned unchanged and applyMaskOfMadness is never called.
    if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
    // Any Player that is not a ServerPlayer is refused without the effect being tried.
    if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
    // applyMaskOfMadness keeps its own cooldown and refuses while it runs.
    if (RpgEvents.applyMaskOfMadness(sp)) return InteractionResultHolder.m_19096_(stack);
    return InteractionResultHolder.m_19098_(stack);
  }
}
