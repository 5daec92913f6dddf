// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Walks straight at the target and hits it when in reach, once per 20 ticks. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_;
    private final double speed;
    private final boolean followUnseen;
    private int cooldown;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.f_25540_ = mob; this.speed = speed; this.followUnseen = followUnseen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    @Override public boolean m_8036_() { LivingEntity t = f_25540_.m_5448_(); return t != null && t.m_6084_(); }
    /**
     * Unlike the real goal, this has no restriction or creative and spectator checks, and lets
     * m_142582_ keep it running after the path ends.
     */
    @Override public boolean m_8045_() {
        LivingEntity t = f_25540_.m_5448_();
        if (t == null || !t.m_6084_()) return false;
        return followUnseen || !f_25540_.m_21573_().m_26571_() || f_25540_.m_142582_(t);
    }
    @Override public void m_8056_() { f_25540_.m_21573_().m_5624_(f_25540_.m_5448_(), speed); cooldown = 0; }
    @Override public void m_8041_() { f_25540_.m_21573_().m_26573_(); }
    @Override public void m_8037_() {
        LivingEntity t = f_25540_.m_5448_();
        if (t == null) return;
        f_25540_.m_21573_().m_5624_(t, speed);
        cooldown = Math.max(cooldown - 1, 0);
        double reach = f_25540_.m_20205_() * 2.0F * f_25540_.m_20205_() * 2.0F + t.m_20205_();
        if (f_25540_.m_20280_(t) <= reach && cooldown <= 0) {
            cooldown = 20;
            f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(t);
        }
    }
}
