// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { cachedOwner = owner; ownerUUID = owner == null ? null : owner.m_20148_(); }
    public void setOwner(Entity owner) { m_5602_(owner); }
    /** The owner: the cached entity if it is still there, else looked up by UUID (client side: players only). */
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        // Minecraft looks the owner up only on a server level, while here a client level also
        // searches its players.
        if (ownerUUID != null) cachedOwner = m_9236_() instanceof ServerLevel sl ? sl.m_8791_(ownerUUID) : m_9236_().m_46003_(ownerUUID);
        return cachedOwner;
    }

    /** Sets the motion along (x, y, z) with the given speed, spread by inaccuracy, and faces it. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(
                m_217043_().m_188583_() * 0.0075 * inaccuracy, m_217043_().m_188583_() * 0.0075 * inaccuracy, m_217043_().m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
        m_20256_(v);
        double h = Math.sqrt(v.x * v.x + v.z * v.z);
        m_146922_((float) (Math.atan2(v.x, v.z) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(v.y, h) * 180.0 / Math.PI));
        f_19859_ = m_146908_(); f_19860_ = m_146909_();
    }
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOff, float velocity, float inaccuracy) {
        float r = (float) Math.PI / 180.0F;
        double x = -Math.sin(yRot * r) * Math.cos(xRot * r), y = -Math.sin((xRot + zOff) * r), z = Math.cos(yRot * r) * Math.cos(xRot * r);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 sv = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(sv.x, shooter.m_20096_() ? 0.0 : sv.y, sv.z));
    }

    @Override protected void m_8097_() { }
    /**
     * Minecraft checks canBeHitByProjectile and lets a projectile hit its owner once it has left
     * the owner's box. Here the owner is never hit.
     */
    protected boolean m_5603_(Entity e) { return e.m_6084_() && e != m_19749_() && !e.m_5833_(); }
    protected void m_6532_(HitResult hit) {
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }
    protected void m_5790_(EntityHitResult hit) { }
    protected void m_8060_(BlockHitResult hit) { }

    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; } }
}
