// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: each tick the mob faces the goal and walks toward it until within half a block. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private Entity followed;
    private double speed;
    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always reports success; the real method returns false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); followed = null; this.speed = speed; return true; }
    public boolean moveTo(double x, double y, double z, double speed) { return m_26519_(x, y, z, speed); }
    public boolean m_5624_(Entity e, double speed) { followed = e; goal = e.m_20182_(); this.speed = speed; return true; }
    public void m_26573_() { goal = null; followed = null; }
    public void stop() { m_26573_(); }
    public boolean m_26571_() { return goal == null; }

    /**
     * Walks straight by setting velocity; the real navigation follows a found path through the
     * move control.
     */
    public void m_7638_() {
        if (goal == null) return;
        if (followed != null) { if (!followed.m_6084_()) { m_26573_(); return; } goal = followed.m_20182_(); }
        double dx = goal.x - mob.m_20185_(), dz = goal.z - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) { if (followed == null) m_26573_(); return; }
        double step = Math.min(dist, mob.m_21133_(Attributes.f_22279_) * speed);
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        mob.m_146922_(yaw); mob.m_5618_(yaw); mob.m_5616_(yaw);
        Vec3 v = mob.m_20184_();
        mob.m_20334_(dx / dist * step, v.y, dz / dist * step);
    }
}
