/*
 * Deals a targeted damage hit through RpgEvents.applyDagon, with damage and range fixed per
 * instance by the constructor. m_7203_ picks its target with findLookTarget, which reaches as far
 * as castRangeWithAetherLens allows. m_6880_ uses the entity it receives directly. If no living
 * entity is found, m_7203_ returns m_19098_ without calling applyDagon.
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
 * Item based on Dagon active effect:
 * - Targeted nuke on the looked-at or clicked entity
 */
public class DagonItem extends DotaItem {
    /**
     * Set once per instance, so separate DagonItem instances can carry different damage and range
     * values.
     */
    private final float damage;
    private final double range;

    public DagonItem(Item.Properties props, float damage, double range) {
        super(props);
        this.damage = damage;
        this.range = range;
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
        double effectiveRange = RpgEvents.castRangeWithAetherLens(sp, range);
        LivingEntity target = findLookTarget(sp, effectiveRange);
        if (target == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (RpgEvents.applyDagon(sp, target, damage, range, this)) {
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
        // The clicked target is passed on without any distance check here; applyDagon alone
        // decides whether the cast succeeds.
        if (RpgEvents.applyDagon(sp, target, damage, range, this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Finds the living entity the player is looking at by asking ProjectileUtil.m_37287_ for an
     * entity hit between eye and end inside box.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
        // The filter accepts only LivingEntity instances whose m_6084_() is true, excluding the
        // caster. range * range is the last argument, so a range of 10 gives 100.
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
        // A hit on a non-living entity yields null, as does no hit, and m_7203_ treats either as
        // having no target.
        return entity instanceof LivingEntity living ? living : null;
    }
}
