// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Random standing spots on the ground: within range, inside the mob's restriction, optionally away from a point. */
public final class LandRandomPos {
    private LandRandomPos() { }

    public static Vec3 m_148488_(PathfinderMob mob, int xz, int y) { return pick(mob, xz, y, null); }
    public static Vec3 m_148521_(PathfinderMob mob, int xz, int y, Vec3 away) { return pick(mob, xz, y, away); }
    public static Vec3 getPosAway(PathfinderMob mob, int xz, int y, Vec3 away) { return m_148521_(mob, xz, y, away); }

    /**
     * Returns the first of ten tries that fits the height and the restriction; the real class also
     * rejects water and costly blocks and keeps the best walk-value candidate.
     */
    private static Vec3 pick(PathfinderMob mob, int xz, int y, Vec3 away) {
        RandomSource r = mob.m_217043_();
        for (int i = 0; i < 10; i++) {
            double ox = r.m_188503_(2 * xz + 1) - xz, oz = r.m_188503_(2 * xz + 1) - xz;
            if (away != null) {
                double ax = mob.m_20185_() - away.x, az = mob.m_20189_() - away.z;
                if (ox * ax + oz * az < 0) { ox = -ox; oz = -oz; }
            }
            int x = (int) Math.floor(mob.m_20185_() + ox), z = (int) Math.floor(mob.m_20189_() + oz);
            int ground = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(ground - mob.m_20186_()) > y) continue;
            BlockPos pos = new BlockPos(x, ground, z);
            if (!mob.m_21444_(pos)) continue;
            return new Vec3(x + 0.5, ground, z + 0.5);
        }
        return null;
    }
}
