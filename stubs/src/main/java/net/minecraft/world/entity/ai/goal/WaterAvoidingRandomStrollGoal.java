// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Sometimes walks straight to a random spot on land within 10 blocks. */
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private Vec3 wanted;
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { this.mob = mob; this.speed = speed; m_7021_(EnumSet.of(Flag.MOVE)); }
    /**
     * No rider check and always range 10; the real goal uses 15 in water and skips mobs carrying
     * passengers.
     */
    @Override public boolean m_8036_() {
        if (mob.m_217043_().m_188503_(120) != 0) return false;
        wanted = LandRandomPos.m_148488_(mob, 10, 7);
        return wanted != null;
    }
    @Override public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }
    @Override public void m_8056_() { mob.m_21573_().m_26519_(wanted.x, wanted.y, wanted.z, speed); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
