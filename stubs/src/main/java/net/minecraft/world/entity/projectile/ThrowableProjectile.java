// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies by its motion: hit scan, then move, drag 0.99 and gravity. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = ProjectileUtil.hitOnMove(this);
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.x, m_20186_() + v.y, m_20189_() + v.z);
        // Minecraft uses drag 0.8 in water, while 0.99 applies everywhere here.
        v = v.m_82490_(0.99);
        if (!m_20068_()) v = v.m_82520_(0.0, -m_7139_(), 0.0);
        m_20256_(v);
    }
    protected float m_7139_() { return 0.03F; }
}
