// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Item.Properties p) { super(p); this.block = block; }
    @Override public String m_5524_() { return block.m_7705_(); }
    /**
     * Places the block where the context says (its getStateForPlacement) and posts Forge's EntityPlaceEvent; a cancelled
     * event puts the old block back. Uses one item unless creative.
     */
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        BlockPlaceContext place = new BlockPlaceContext(ctx);
        Level level = place.m_43725_();
        BlockPos pos = place.m_8083_();
        BlockState state = block.m_5573_(place);
        BlockSnapshot snapshot = BlockSnapshot.create(level, pos);
        // Unlike Minecraft, nothing checks that the spot is replaceable or free of entities, and
        // no sound or setPlacedBy follows.
        if (state == null || !level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = place.m_43723_();
        BlockState against = level.m_8055_(pos.m_121945_(place.m_43719_().m_122424_()));
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, player))) {
            level.m_7731_(pos, snapshot.getReplacedBlock(), 11);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_7500_()) place.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
