// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Every ~10 ticks targets the nearest living entity of the class within the follow range. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final boolean mustSee;
    private LivingEntity found;
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this.mob = mob; this.targetType = targetType; this.mustSee = mustSee; m_7021_(EnumSet.of(Flag.TARGET));
    }
    private double range() { return mob.m_21133_(Attributes.f_22277_); }
    private boolean valid(LivingEntity e) {
        if (e == mob || !e.m_6084_() || mob.m_7307_(e)) return false;
        if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        return !mustSee || mob.m_142582_(e);
    }
    @Override public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(10) != 0) return false;
        double r = range();
        found = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(r, 4.0, r), this::valid)) {
            double d = mob.m_20280_(e);
            if (d < best && d <= r * r) { best = d; found = e; }
        }
        return found != null;
    }
    /**
     * When mustSee is set, valid fails as soon as m_142582_ does; the real goal keeps a target
     * through a grace period while it is unseen.
     */
    @Override public boolean m_8045_() { LivingEntity t = mob.m_5448_(); return t != null && valid(t) && mob.m_20280_(t) <= range() * range(); }
    @Override public void m_8056_() { mob.m_6710_(found); }
    @Override public void m_8041_() { mob.m_6710_(null); }
}
