/*
 * Acts when used on a block that carries BlockTags.f_13106_ or BlockTags.f_13035_. It removes the
 * connected cluster of such blocks around the clicked one. When RpgEvents.applyTango accepts, it
 * grants a 4-point regeneration bonus for 320 ticks and takes one item from the stack. Clicks on
 * any other block return PASS and change nothing.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import java.util.ArrayDeque;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TangoItem extends DotaItem {
    private static final float BONUS_REGEN = 4f;
    private static final int DURATION_TICKS = 320; // 16s

    public TangoItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        Player player = ctx.m_43723_();
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        BlockPos pos = ctx.m_8083_();
        BlockState state = level.m_8055_(pos);
        if (!(state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_))) return InteractionResult.PASS;

        // Simple tree clear: flood-fill connected tagged blocks within 7 blocks sideways, 3 below and 25 above
        removeTree(level, pos);

        // Buff; the tango is used up only if it applied
        if (RpgEvents.applyTango(sp, BONUS_REGEN, DURATION_TICKS)) {
            ctx.m_43722_().m_41774_(1);
        }
        // CONSUME is returned even when applyTango refuses. The tree is still cleared in that
        // case, but the stack keeps its count.
        return InteractionResult.CONSUME;
    }

    /**
     * A breadth-first flood fill from start over all 26 neighbours, diagonals included. It is
     * limited to a box 7 blocks either side in X and Z, 3 below and 25 above, so a start at y=64
     * covers y=61 to 89.
     */
    private static void removeTree(Level level, BlockPos start) {
        int minX = start.m_123341_() - 7, maxX = start.m_123341_() + 7;
        int minY = start.m_123342_() - 3, maxY = start.m_123342_() + 25;
        int minZ = start.m_123343_() - 7, maxZ = start.m_123343_() + 7;
        // visited holds every position ever queued, whether tagged or not. Each position is
        // therefore read at most once, and the bounded box guarantees the loop ends.
        HashSet<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> q = new ArrayDeque<>();
        q.add(start); visited.add(start);
        while (!q.isEmpty()) {
            BlockPos p = q.poll();
            // Positions outside the box are skipped but stay in visited, which keeps the fill from
            // spreading beyond the box.
            if (p.m_123341_() < minX || p.m_123341_() > maxX || p.m_123342_() < minY || p.m_123342_() > maxY || p.m_123343_() < minZ || p.m_123343_() > maxZ) continue;
            BlockState s = level.m_8055_(p);
            if (!(s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_))) continue;
            // Each tagged block is removed through m_46961_ with false as soon as it is found.
            // Neighbours are queued only around removed blocks, so untagged blocks stop the
            // spread.
            level.m_46961_(p, false);
            for (int dx=-1; dx<=1; dx++) for (int dy=-1; dy<=1; dy++) for (int dz=-1; dz<=1; dz++) {
                if (dx==0 && dy==0 && dz==0) continue;
                BlockPos np = p.m_7918_(dx,dy,dz);
                if (!visited.contains(np)) { visited.add(np); q.add(np); }
            }
        }
    }
}
