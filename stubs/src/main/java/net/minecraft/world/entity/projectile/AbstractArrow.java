// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies like a thrown item (gravity 0.05); hurts what it meets by speed x base damage; sticks in blocks and despawns after 1200 ticks there. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean inGround, critArrow;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    public void m_36762_(boolean b) { critArrow = b; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Minecraft frees a grounded arrow once its block is gone. Here the arrow stays put until
        // the 1200-tick despawn.
        if (inGround) { if (++life >= 1200) m_146870_(); return; }
        HitResult hit = ProjectileUtil.hitOnMove(this);
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_() || inGround) return;
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.x, m_20186_() + v.y, m_20189_() + v.z);
        // Minecraft slows arrows by 0.6 in water, while the drag here is 0.99 everywhere.
        v = v.m_82490_(0.99);
        if (!m_20068_()) v = v.m_82520_(0.0, -0.05, 0.0);
        m_20256_(v);
    }
    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        int dmg = (int) Math.ceil(Math.max(0.0, Math.min(m_20184_().m_82553_() * baseDamage, Integer.MAX_VALUE)));
        if (critArrow) dmg += m_217043_().m_188503_(dmg / 2 + 2);
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), dmg)) {
            if (owner instanceof LivingEntity lo) lo.m_21335_(target);
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }
    @Override
    protected void m_8060_(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        m_6034_(at.x, at.y, at.z);
        m_20256_(Vec3.f_82478_);
        inGround = true;
    }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128347_("damage", baseDamage); tag.m_128379_("inGround", inGround); tag.m_128379_("crit", critArrow); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); baseDamage = tag.m_128459_("damage"); inGround = tag.m_128471_("inGround"); critArrow = tag.m_128471_("crit"); }
}
