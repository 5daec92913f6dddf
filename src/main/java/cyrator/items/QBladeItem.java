/*
 * Item whose use on a block removes logs or leaves at the clicked position and passes on every
 * other block.
 */
package cyrator.items;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class QBladeItem extends DotaItem {
  public QBladeItem(Item.Properties props) {
    super(props);
  }

  /**
   * Cuts the log or leaf block it is used on, without drops; the blade is not used up.
   */
  @Override
  public InteractionResult m_6225_(UseOnContext ctx) {
    Level level = ctx.m_43725_();
    // With f_46443_ set, it reports SUCCESS and leaves the block alone.
    if (level.f_46443_) return InteractionResult.SUCCESS;
    BlockPos pos = ctx.m_8083_();
    BlockState state = level.m_8055_(pos);
    // Returning PASS on other blocks lets other use handling run instead of ending it here.
    if (!(state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_))) return InteractionResult.PASS;
    level.m_46961_(pos, false);
    return InteractionResult.CONSUME;
  }
}
