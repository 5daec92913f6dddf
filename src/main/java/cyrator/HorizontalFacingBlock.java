/*
 * Block whose states carry a single facing property, f_54117_, inherited from
 * HorizontalDirectionalBlock: the constructor makes NORTH the default, placement picks a value
 * from the placement context, and the rotation and mirror overrides derive a new value from the
 * current one.
 */
package cyrator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class HorizontalFacingBlock extends HorizontalDirectionalBlock {
    public HorizontalFacingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the fallback for states not produced by m_5573_, which always overwrites
        // f_54117_ with a value taken from the placement context.
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    // Faces the player who places it.
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // f_54117_ is the only property this builder receives, and the constructor and each
        // override here read or write exactly that property, so all of them depend on this line.
        builder.m_61104_(f_54117_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    // Full shade brightness.
    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }
}
