/*
 * A directional block with an invisible render shape that creates a SlernBlockEntity at its
 * position. It has no interaction or ticker of its own, so it is visible only through whatever
 * renders its block entity.
 */
package cyrator.rpg;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class SlernBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public SlernBlock(BlockBehaviour.Properties props) {
        super(props);
        // Unplaced or default states face north.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Sets FACING the same way as RuneStandBlock does on placement.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every placed block gets its own entity instance, and with it its own animation cache.
        return new SlernBlockEntity(pos, state);
    }
}
