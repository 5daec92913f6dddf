/*
 * A thrown projectile that bursts on impact on the server, hitting every living entity in a box 4
 * blocks out on each side of its position except the thrower. Each target gets a 100-tick effect
 * and a damage-over-time record in its persistent data. When the thrower is a server player, that
 * player is tagged as the magic owner of each target. The grenade then spawns red dust and removes
 * itself; no damage is dealt in this class.
 */
package cyrator.entity;

import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BloodGrenadeEntity extends ThrowableItemProjectile {
    private static final float RADIUS = 4.0f;
    private static final float DOT_DAMAGE = 4.0f;
    /**
     * 5 × 20 = 100 ticks, five seconds at 20 ticks per second; DOT_INTERVAL_TICKS of 20 spaces the
     * damage steps one second apart.
     */
    private static final int DOT_DURATION_TICKS = 5 * 20;
    private static final int DOT_INTERVAL_TICKS = 20;

    private double originX;
    private double originY;
    private double originZ;

    public BloodGrenadeEntity(EntityType<? extends BloodGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public void setOrigin(Vec3 origin) {
        this.originX = origin.f_82479_;
        this.originY = origin.f_82480_;
        this.originZ = origin.f_82481_;
    }

    @Override
    protected Item m_7881_() {
        return RpgRegistry.BLOOD_GRENADE_ITEM.get();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    @Override
    protected float m_7139_() {
        return 0.03f;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // The burst runs only on the server, after the base hit handling.
        if (!this.m_9236_().f_46443_) {
            explode();
        }
    }

    private void explode() {
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 pos = this.m_20182_();

        // The area is a cube, not a sphere, so a target offset (3, 3, 3) is caught though it is
        // about 5.2 blocks away.
        AABB area = new AABB(pos, pos).m_82400_(RADIUS);
        List<LivingEntity> targets = level.m_45976_(LivingEntity.class, area);

        LivingEntity owner = this.m_19749_() instanceof LivingEntity living ? living : null;
        ServerPlayer ownerPlayer = owner instanceof ServerPlayer sp ? sp : null;

        for (LivingEntity target : targets) {
            // The thrower is skipped; if the thrower is not a living entity, nothing is skipped.
            if (owner != null && target == owner) {
                continue;
            }
            if (target instanceof Player && owner instanceof Player && target == owner) {
                continue;
            }

            // Applies a 100-tick effect at amplifier 0, refreshed on each burst that reaches the
            // target.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DOT_DURATION_TICKS, 0, false, true, true));

            // Damage-over-time state stored on the target for later ticking
            CompoundTag tag = target.getPersistentData();
            long now = level.m_46467_();
            // End and next-step times are absolute game times: at game time 1000 the record ends
            // at 1100 with the first step due at 1020. A later grenade overwrites these keys,
            // restarting the window.
            tag.m_128356_("d2w_bg_dot_end", now + DOT_DURATION_TICKS);
            tag.m_128356_("d2w_bg_dot_next", now + DOT_INTERVAL_TICKS);
            tag.m_128350_("d2w_bg_dot_damage", DOT_DAMAGE);

            if (ownerPlayer != null) {
                // Only a server player thrower is tagged, for the same 100 ticks.
                RpgEvents.tagMagicOwner(target, ownerPlayer, DOT_DURATION_TICKS);
            }
        }

        // Twenty red dust particles of size 1, spread 0.2 on each axis, at the burst point.
        level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f),
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                20, 0.2, 0.2, 0.2, 0.01);

        this.m_146870_();
    }
}
