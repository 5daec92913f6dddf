// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Item.Properties p) { super(p); this.block = block; }
    @Override public String m_5524_() { return block.m_7705_(); }
    /** Places the block where the context says (its getStateForPlacement), using one item unless creative. */
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        Level level = place.m_43725_();
        BlockState state = block.m_5573_(place);
        if (state == null || !level.m_7731_(place.m_8083_(), state, 11)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        if (player == null || !player.m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
