// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whoever last hurt the mob. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<?>[] ignored;
    private int seenTimestamp;
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) { this.mob = mob; this.ignored = ignored; m_7021_(EnumSet.of(Flag.TARGET)); }
    @Override public boolean m_8036_() {
        LivingEntity by = mob.m_21188_();
        if (by == null || !by.m_6084_() || mob.m_21213_() == seenTimestamp || mob.m_7307_(by)) return false;
        for (Class<?> c : ignored) if (c.isInstance(by)) return false;
        return true;
    }
    /**
     * Uses a fixed 32-block limit; the real goal measures against the follow range attribute and
     * forgets targets left unseen.
     */
    @Override public boolean m_8045_() { LivingEntity t = mob.m_5448_(); return t != null && t.m_6084_() && mob.m_20280_(t) < 32 * 32; }
    @Override public void m_8056_() { mob.m_6710_(mob.m_21188_()); seenTimestamp = mob.m_21213_(); }
    @Override public void m_8041_() { mob.m_6710_(null); }
}
