/*
 * Defines a block with a facing property that is two cells long and one cell thick. The facing
 * comes from the placement context and defaults to north. It picks one of four preset boxes, each
 * reaching one extra cell in a single direction.
 */
package cyrator.rpg;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 长 2 格、厚 1 格的方块，形状由朝向决定
 */
public class InvocationBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // 长32=2格，厚16=1格
    private static final VoxelShape SHAPE_EAST = Block.m_49796_(0, 0, 0, 32, 16, 16);   // 0..32 向东边拉伸
    /**
     * Boxes are in sixteenths of a block, so 32 spans two cells; the west and north boxes start at
     * -16 to reach into the neighbouring cell on that side.
     */
    private static final VoxelShape SHAPE_WEST = Block.m_49796_(-16, 0, 0, 16, 16, 16);  // -16..16 向西边拉伸

    private static final VoxelShape SHAPE_SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 32);   // 0..32 向南边拉伸
    private static final VoxelShape SHAPE_NORTH = Block.m_49796_(0, 0, -16, 16, 16, 16); // -16..16 向北边拉伸

    public InvocationBlock(BlockBehaviour.Properties props) {
        super(props);
        // A new block of this type starts facing north until placement sets its facing.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Stores the facing reported by the placement context, which then picks the shape.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shapeByFacing(state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Both shape overrides use the same lookup, so the two shapes always agree.
        return shapeByFacing(state.m_61143_(FACING));
    }

    // 每个朝向使用顺时针下一个方向的形状
    private static VoxelShape shapeByFacing(Direction dir) {
        // Example: facing north gives SHAPE_EAST, which covers this cell and the one to the east;
        // west and any other value fall to the default, SHAPE_NORTH.
        return switch (dir) {
            case NORTH -> SHAPE_EAST;
            case EAST -> SHAPE_SOUTH;
            case SOUTH -> SHAPE_WEST;
            default -> SHAPE_NORTH;
        };
    }
}
