/*
 * Casts a cyclone lift through RpgEvents.applyEuls, passing fixed duration, cooldown and lift
 * height with the item itself. m_7203_ looks for a living entity along the user's view, within
 * CAST_RANGE as adjusted by castRangeWithAetherLens, and casts on the user when none is found.
 * m_6880_ casts on the clicked entity directly. Each path reports success only when applyEuls
 * returns true.
 */
package cyrator.items;

import cyrator.rpg.RpgEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Item based on Cyclone (Euls) caster behavior:
 * - Target cast on the looked-at or clicked entity
 * - Falls back to the user when nothing is targeted
 */
public class EulsScepterItem extends DotaItem {
    /**
     * 50 ticks of effect and 500 ticks of cooldown, written as raw tick counts.
     */
    private static final int DURATION_TICKS = 50;
    private static final int COOLDOWN_TICKS = 500;
    private static final double LIFT_HEIGHT = 2.0D;
    private static final double CAST_RANGE = 10.0D;

    public EulsScepterItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        double range = RpgEvents.castRangeWithAetherLens(sp, CAST_RANGE);
        LivingEntity target = findLookTarget(sp, range);
        if (target == null) {
            // Falling back to the caster means m_7203_ always has a target, so a ServerPlayer's
            // cast here fails only when applyEuls rejects it.
            target = sp;
        }

        if (RpgEvents.applyEuls(sp, target, DURATION_TICKS, COOLDOWN_TICKS, LIFT_HEIGHT, this)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        // There is no distance check here; any clicked LivingEntity is passed on, and applyEuls
        // decides the outcome.
        if (RpgEvents.applyEuls(sp, target, DURATION_TICKS, COOLDOWN_TICKS, LIFT_HEIGHT, this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Same search as in DagonItem: a hit between eye and end inside box, limited to living
     * entities whose m_6084_() is true, excluding the caster.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        // range * range is the last argument, so a range of 10 gives 100.
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                box,
                e -> e instanceof LivingEntity target && target.m_6084_() && target != player,
                range * range
        );
        if (hit == null) {
            return null;
        }
        Entity entity = hit.m_82443_();
        // A non-living hit yields null, which sends m_7203_ to the self fallback.
        return entity instanceof LivingEntity living ? living : null;
    }
}
