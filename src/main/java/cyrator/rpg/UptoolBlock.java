/*
 * Defines a block with a FACING state property that gets its own block entity wherever it is
 * placed. The constructor sets a default state, m_7926_ adds FACING to the state definition so
 * states can hold it, and m_5573_ chooses the facing at placement. The block model itself is never
 * drawn, which leaves the block's look to whatever renders UptoolBlockEntity.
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

/**
 * The uptool block: FACING and a GeckoLib block entity. Its screen is opened on the client by
 * UptoolClientEvents.
 */
public class UptoolBlock extends Block implements EntityBlock {

    /**
     * FACING must be added in m_7926_ before the constructor's default state can set it, because a
     * block state rejects a property that is not in its definition.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public UptoolBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH. Placement overrides it from the context's direction.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only property added, so the block has one state for each value of FACING.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The facing is taken from the placement context at the moment of placing. The default
        // NORTH only applies to states built without a context.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block model is not drawn.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every uptool block gets its own UptoolBlockEntity.
        return new UptoolBlockEntity(pos, state);
    }
}
