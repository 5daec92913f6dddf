// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext ctx) { super(ctx.m_43725_(), ctx.m_43723_(), ctx.m_43724_(), ctx.m_43722_(), ctx.m_43718_()); }
    /** Where the block goes: the clicked block when it is air, else the neighbour on the clicked face. */
    @Override public BlockPos m_8083_() {
        BlockPos clicked = super.m_8083_();
        // Only air is replaced here; the host replaces any replaceable block.
        return m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_121945_(m_43719_());
    }
}
