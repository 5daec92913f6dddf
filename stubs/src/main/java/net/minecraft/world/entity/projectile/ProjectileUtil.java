// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** Nearest entity in the box whose (slightly grown) box the segment start-end crosses, within sqrt(maxDistSq). */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6443_(Entity.class, box, e -> e != shooter && filter.test(e))) {
            // Minecraft grows each box by that entity's pick radius, usually zero, and treats the
            // shooter's mount specially. Here every box grows by 0.3.
            AABB eb = e.m_20191_().m_82400_(0.3);
            if (eb.m_82390_(start)) {
                if (best >= 0.0) { hit = e; at = start; best = 0.0; }
                continue;
            }
            Optional<Vec3> p = eb.m_82371_(start, end);
            if (p.isPresent()) {
                double d = start.m_82557_(p.get());
                if (d < best || best == 0.0 && hit == null) { hit = e; at = p.get(); best = d; }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSq) {
        return m_37287_(shooter, start, end, box, filter, maxDistSq);
    }

    /** What the projectile meets this tick along its motion: a solid block, or a nearer entity. */
    static HitResult hitOnMove(Projectile p) {
        Level level = p.m_9236_();
        Vec3 from = p.m_20182_(), to = from.m_82549_(p.m_20184_());
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult eh = m_37287_(p, from, to, p.m_20191_().m_82369_(p.m_20184_()).m_82400_(1.0), p::m_5603_, Double.MAX_VALUE);
        return eh != null ? eh : hit;
    }
}
