/*
 * Roots a living creature for a fixed number of ticks. The creature is either the first one hit by
 * a ray along the player's view or the one the player interacts with directly. Both paths pass the
 * target, root length, cooldown and base range to RpgEvents.applyRodOfAtos, which decides whether
 * the cast succeeds. The item itself checks no mana or cooldown. Only the ray path widens its
 * search reach, through RpgEvents.castRangeWithAetherLens.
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

public class RodOfAtosItem extends DotaItem {

    /**
     * 40 ticks is 2 seconds at 20 ticks per second, and the 360 cooldown ticks are 18 seconds.
     */
    private static final int ROOT_DURATION_TICKS = 40;
    private static final int COOLDOWN_TICKS = 360;
    private static final double CAST_RANGE = 10.0;
    public RodOfAtosItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set, the stack goes back through m_19090_ with no search and no
        // effect. Everything below runs only for a ServerPlayer.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);

        double effectiveRange = RpgEvents.castRangeWithAetherLens(sp, CAST_RANGE);
        LivingEntity target = findLookTarget(sp, effectiveRange);
        // If no creature lies along the ray, nothing is cast and the stack is returned through
        // m_19098_.
        if (target == null) return InteractionResultHolder.m_19098_(stack);

        if (RpgEvents.applyRodOfAtos(sp, target, ROOT_DURATION_TICKS, COOLDOWN_TICKS, CAST_RANGE, this)) {
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Here the target comes from the interaction itself, so no ray search or range widening
        // happens before applyRodOfAtos.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
        if (RpgEvents.applyRodOfAtos(sp, target, ROOT_DURATION_TICKS, COOLDOWN_TICKS, CAST_RANGE, this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Traces a segment from the eye position along the look vector for range blocks. Returns the
     * first hit creature that is a LivingEntity, passes m_6084_ and is not the player, or null if
     * there is none.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The candidate box is built from the player's bounding box, the look vector scaled by
        // range, and a margin of 1.0. The last argument to m_37287_ is range squared, so a
        // 10-block range passes 100.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player, eye, end, box, e -> e instanceof LivingEntity le && le.m_6084_() && le != player, range * range);
        if (hit == null) return null;
        Entity ent = hit.m_82443_();
        // Returns null whenever the hit entity is not a LivingEntity, so the caller only has to
        // test for null.
        return ent instanceof LivingEntity le ? le : null;
    }
}
