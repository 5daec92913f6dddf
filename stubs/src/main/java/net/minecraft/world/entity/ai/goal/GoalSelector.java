// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal;

import java.util.*;

/** Goals by priority: a goal may start when no running goal of a lower-or-equal priority number shares one of its flags. */
public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); goals.sort(Comparator.comparingInt(WrappedGoal::m_26012_)); }

    public void m_25373_() {
        for (WrappedGoal w : goals) if (w.m_7620_() && !w.m_26015_().m_8045_()) w.m_8041_();
        for (WrappedGoal w : goals) {
            if (w.m_7620_() || !canRunWith(w) || !w.m_26015_().m_8036_()) continue;
            // Stops any running goal that shares a flag; the real selector also requires that goal
            // to be interruptable.
            for (WrappedGoal o : goals) if (o != w && o.m_7620_() && shares(o, w)) o.m_8041_();
            w.m_8056_();
        }
        for (WrappedGoal w : goals) if (w.m_7620_()) w.m_26015_().m_8037_();
    }
    private boolean canRunWith(WrappedGoal w) {
        for (WrappedGoal o : goals) if (o != w && o.m_7620_() && shares(o, w) && o.m_26012_() <= w.m_26012_()) return false;
        return true;
    }
    private static boolean shares(WrappedGoal a, WrappedGoal b) {
        for (Goal.Flag f : a.m_26015_().m_7684_()) if (b.m_26015_().m_7684_().contains(f)) return true;
        return false;
    }
}
