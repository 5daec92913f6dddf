/*
 * A directional block with an invisible render shape whose block entity holds a rune. When used
 * while the rune is present, it grants 400 RPG experience through RpgExp and consumes the rune.
 * The ticker below drives RuneStandBlockEntity.serverTick, which restores the rune after its
 * respawn delay.
 */
package cyrator.rpg;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class RuneStandBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public RuneStandBlock(BlockBehaviour.Properties props) {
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
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // INVISIBLE stops the block model from being drawn, so the block shows nothing unless
        // something else renders it.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RuneStandBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        // Without the matching block entity at this position, the interaction passes to other
        // handlers.
        if (!(be instanceof RuneStandBlockEntity standBE)) return InteractionResult.PASS;

        // When f_46443_ is set, the interaction reports SUCCESS and leaves the rune untouched, so
        // only the other side grants experience and consumes.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (!standBE.hasRune()) return InteractionResult.PASS;

        // Experience is granted before the rune is cleared. On the default curve, 400 takes a
        // fresh level 1 player to level 2 with 200 left over.
        RpgExp.giveDotaExp(player, 400);
        standBE.consumeRune();

        return InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is supplied when f_46443_ is set. The lambda checks the type because the
        // ticker is declared generically over any block entity type.
        if (level.f_46443_) return null;

        return (lvl, pos, st, be) -> {
            if (be instanceof RuneStandBlockEntity standBE) {
                RuneStandBlockEntity.serverTick(lvl, pos, st, standBE);
            }
        };
    }
}
