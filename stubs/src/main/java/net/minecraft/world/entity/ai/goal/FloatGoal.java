// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; m_7021_(EnumSet.of(Flag.JUMP)); }
    @Override public boolean m_8036_() { return mob.m_20069_() || mob.m_20077_(); }
    /**
     * Calls m_6862_ on every tick with no chance roll; the real goal jumps on only about 80% of
     * ticks.
     */
    @Override public void m_8037_() { mob.m_6862_(true); }
    @Override public void m_8041_() { mob.m_6862_(false); }
}
