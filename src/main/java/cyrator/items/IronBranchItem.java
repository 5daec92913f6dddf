/*
 * Turns a use on one specific block type into a small tree. canPlaceTree checks the space,
 * placeTree builds the tree, then one item is taken from the stack and fresh stat and vitals data
 * go to the using ServerPlayer. Every failed check returns PASS before anything changes, so the
 * world and the stack are altered together or not at all.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;
import cyrator.rpg.StatEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class IronBranchItem extends DotaItem {
  public IronBranchItem(Item.Properties props) {
    super(props);
  }

  @Override
  public InteractionResult m_6225_(UseOnContext ctx) {
    Level level = ctx.m_43725_();
    BlockPos pos = ctx.m_8083_();
    if (level.f_46443_) return InteractionResult.SUCCESS;

    BlockState state = level.m_8055_(pos);
    // Only Blocks.f_50440_ is accepted; the tree is rooted at base, which is derived from the
    // clicked position with m_7494_.
    if (!state.m_60713_(Blocks.f_50440_)) return InteractionResult.PASS;

    BlockPos base = pos.m_7494_();
    if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

    if (!canPlaceTree(serverLevel, base)) return InteractionResult.PASS;
    placeTree(serverLevel, base);

    ctx.m_43722_().m_41774_(1);
    Player player = ctx.m_43723_();
    if (player instanceof ServerPlayer sp) {
      StatEvents.sendStats(sp);
      RpgEvents.sendVitalsTo(sp);
    }
    return InteractionResult.CONSUME;
  }

  /**
   * Makes 33 lookups: trunk offsets 0 to 4 from base, the 3 by 3 by 3 cube centred on offset 4,
   * and offset 5. Each position must pass isReplaceable, and the first blocked one fails the whole
   * check.
   */
  private static boolean canPlaceTree(ServerLevel level, BlockPos base) {
    for (int y = 0; y < 5; y++) {
      if (!isReplaceable(level, base.m_6630_(y))) return false;
    }
    BlockPos top = base.m_6630_(4);
    for (int dy = -1; dy <= 1; dy++) {
      int y = top.m_123342_() + dy;
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          BlockPos p = new BlockPos(top.m_123341_() + dx, y, top.m_123343_() + dz);
          if (!isReplaceable(level, p)) return false;
        }
      }
    }
    BlockPos topCenter = base.m_6630_(5);
    return isReplaceable(level, topCenter);
  }

  private static boolean isReplaceable(ServerLevel level, BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    // A position counts as free when m_60795_ holds for its state or when it is one of the four
    // listed block types.
    return state.m_60795_()
      || state.m_60713_(Blocks.f_50034_)
      || state.m_60713_(Blocks.f_50359_)
      || state.m_60713_(Blocks.f_50035_)
      || state.m_60713_(Blocks.f_50360_);
  }

  /**
   * Writes with flag 3 and places the trunk first, so the skip below leaves the trunk in the two
   * centre positions with dy of -1 and 0. The other 25 cube positions and offset 5 receive
   * Blocks.f_50050_. Nothing is checked here; canPlaceTree must already have passed.
   */
  private static void placeTree(ServerLevel level, BlockPos base) {
    for (int y = 0; y < 5; y++) {
      level.m_7731_(base.m_6630_(y), Blocks.f_49999_.m_49966_(), 3);
    }
    BlockPos top = base.m_6630_(4);
    for (int dy = -1; dy <= 1; dy++) {
      int y = top.m_123342_() + dy;
      for (int dx = -1; dx <= 1; dx++) {
        for (int dz = -1; dz <= 1; dz++) {
          // the trunk column stays free below the top layer
          if (dx == 0 && dz == 0 && dy <= 0) continue;
          BlockPos p = new BlockPos(top.m_123341_() + dx, y, top.m_123343_() + dz);
          level.m_7731_(p, Blocks.f_50050_.m_49966_(), 3);
        }
      }
    }
    level.m_7731_(base.m_6630_(5), Blocks.f_50050_.m_49966_(), 3);
  }
}
