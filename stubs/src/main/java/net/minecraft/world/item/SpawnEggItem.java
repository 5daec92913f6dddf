// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type; private final int background, highlight;
    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Item.Properties p) { super(p); this.type = type; this.background = background; this.highlight = highlight; }
    /**
     * The tag is ignored here; the host takes an EntityTag id from it, else this type.
     */
    public EntityType<?> m_43228_(CompoundTag tag) { return type; }
    /** On the server: the egg's entity appears, with a random yaw, on the block next to the clicked face. */
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        // Unlike the host, a clicked spawner is not given this type.
        EntityType<?> t = m_43228_(stack.m_41783_());
        Entity e = t == null ? null : t.m_20615_(level);
        if (e == null) return InteractionResult.PASS;
        BlockPos at = ctx.m_8083_().m_121945_(ctx.m_43719_());
        e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (!level.m_7967_(e)) return InteractionResult.FAIL;
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
