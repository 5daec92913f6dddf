/*
 * Runs a hook projectile that flies toward a locked living target or a fixed end point, catches
 * the first eligible living entity in its path, and drags it back to its owner. On arrival it
 * deals a fixed amount of damage to the caught entity and, for enemies, a short stun. All flight
 * state lives in synched entity data, so the client's aim point and GeckoLib animation read the
 * same phase and target as the server, and the same values round-trip through NBT. Each tick
 * undoes the superclass movement and moves the hook in four sub-steps instead, switching to the
 * return phase on arrival, on a solid block or on catching an entity. The hook needs a living
 * owner on every tick or it is removed, and its target or end point should be set through the
 * setters before it starts moving on its second tick.
 */
package cyrator.entity;

import com.mojang.logging.LogUtils;

import cyrator.network.DamageIndicatorPacket;
import cyrator.network.RpgNetwork;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HookProjectileEntity extends ThrowableItemProjectile implements GeoEntity {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Synched keys, so clients see the same lock-on target, caught entity, phase and tuning as the
     * server. TARGET_UUID only steers the outbound flight, while HOOKED_UUID names the entity
     * being dragged back and is cleared once the impact lands.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> HOOKED_UUID = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> END_X = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Y = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> END_Z = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PURE_DAMAGE = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SPEED_MULT = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> HIT_INFLATE = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> IMPACT_GROUP = SynchedEntityData.m_135353_(HookProjectileEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Per-tick distances, scaled by the speed multiplier and split across SUB_STEPS: with a
     * multiplier of 1, each sub-step covers at most 1.25 / 4 = 0.3125 blocks outbound and 3.75 / 4
     * = 0.9375 blocks on return.
     */
    private static final double SPEED_FORWARD = 1.25D;
    private static final double SPEED_RETURN = 3.75D;
    private static final int SUB_STEPS = 4;             // 每 tick 子步数
    private static final double HIT_DIST = 0.55D;       // reach point hit tolerance
    /**
     * Keys in the target's persistent data: the impact group last applied, the game time until
     * which that group blocks repeats, and a mob's current extra health pool read by
     * applyFixedPureDamage.
     */
    private static final String HOOK_IMPACT_GROUP = "d2w_hook_impact_group";
    private static final String HOOK_IMPACT_GROUP_UNTIL = "d2w_hook_impact_group_until";
    private static final String MOB_EXTRA_HP_CUR = "d2w_mob_extra_hp_cur";

    /**
     * The first clip plays once during the opening ticks; the other two loop for the outbound and
     * returning phases, as chosen in registerControllers.
     */
    private static final RawAnimation HOOK_STAGE_1 = RawAnimation.begin().thenPlay("hook");
    private static final RawAnimation HOOK_STAGE_2 = RawAnimation.begin().thenLoop("hook2");
    private static final RawAnimation HOOK_STAGE_3 = RawAnimation.begin().thenLoop("hook3");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set once the pull and damage have been applied, so the two finishing paths in the tick
     * cannot apply them twice for this hook. It is neither synched nor saved, so across separate
     * hooks the impact group in markImpactGroupHit does that job.
     */
    private boolean impactApplied = false;

    public HookProjectileEntity(EntityType<? extends HookProjectileEntity> type, Level level) {
        super(type, level);
        // The hook ignores physics and gravity; block and entity contact are found by hand in the
        // tick's sub-steps.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // These defaults match the fallbacks in the setters, getters and NBT reader: 5 damage,
        // speed multiplier 1 and hit inflation 0.40. The end point starts at the origin.
        super.m_8097_();
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
        this.f_19804_.m_135372_(HOOKED_UUID, Optional.empty());
        this.f_19804_.m_135372_(RETURNING, false);
        this.f_19804_.m_135372_(END_X, 0.0F);
        this.f_19804_.m_135372_(END_Y, 0.0F);
        this.f_19804_.m_135372_(END_Z, 0.0F);
        this.f_19804_.m_135372_(PURE_DAMAGE, 5.0F);
        this.f_19804_.m_135372_(SPEED_MULT, 1.0F);
        this.f_19804_.m_135372_(HIT_INFLATE, 0.40F);
        this.f_19804_.m_135372_(IMPACT_GROUP, Optional.empty());
    }

    /**
     * A null target clears the lock, so the hook flies to the end point instead.
     */
    public void setTargetEntity(LivingEntity target) {
        this.f_19804_.m_135381_(TARGET_UUID, target == null ? Optional.empty() : Optional.of(target.m_20148_()));
    }

    /**
     * Coordinates are narrowed to float for the synched data, so very large coordinates lose
     * precision.
     */
    public void setEndPoint(Vec3 point) {
        this.f_19804_.m_135381_(END_X, (float) point.f_82479_);
        this.f_19804_.m_135381_(END_Y, (float) point.f_82480_);
        this.f_19804_.m_135381_(END_Z, (float) point.f_82481_);
    }

    private Vec3 getEndPoint() {
        return new Vec3(this.f_19804_.m_135370_(END_X), this.f_19804_.m_135370_(END_Y), this.f_19804_.m_135370_(END_Z));
    }

    public boolean isReturning() {
        return this.f_19804_.m_135370_(RETURNING);
    }

    /**
     * Non-finite, zero or negative values are replaced by the default rather than stored; the
     * speed setter follows the same rule.
     */
    public void setPureDamage(float value) {
        if (!Float.isFinite(value) || value <= 0.0F) {
            value = 5.0F;
        }
        this.f_19804_.m_135381_(PURE_DAMAGE, value);
    }

    public void setSpeedMultiplier(float value) {
        if (!Float.isFinite(value) || value <= 0.0F) {
            value = 1.0F;
        }
        this.f_19804_.m_135381_(SPEED_MULT, value);
    }

    /**
     * Zero is accepted here, unlike the other setters, since this value only widens the entity
     * search box.
     */
    public void setHitInflate(float value) {
        if (!Float.isFinite(value) || value < 0.0F) {
            value = 0.40F;
        }
        this.f_19804_.m_135381_(HIT_INFLATE, value);
    }

    public void setImpactGroupId(UUID id) {
        this.f_19804_.m_135381_(IMPACT_GROUP, id == null ? Optional.empty() : Optional.of(id));
    }

    private float getPureDamage() {
        float v = this.f_19804_.m_135370_(PURE_DAMAGE);
        if (!Float.isFinite(v) || v <= 0.0F) {
            return 5.0F;
        }
        return v;
    }

    /**
     * Picks the point the hook aims at. While returning it is the owner's eyes; otherwise it is
     * the centre of a living locked target, and failing both it is the stored end point.
     */
    public Vec3 getRenderAimPoint() {
        if (this.f_19804_.m_135370_(RETURNING)) {
            Entity owner = this.m_19749_();
            if (owner instanceof LivingEntity ownerLiving) {
                return ownerLiving.m_146892_();
            }
        }

        LivingEntity locked = resolveByUuid(this.f_19804_.m_135370_(TARGET_UUID));
        if (locked != null && locked.m_6084_()) {
            return locked.m_20191_().m_82399_();
        }

        return getEndPoint();
    }

    /**
     * On the server, any entity loaded in the level can be found by UUID and is kept only if
     * living. Elsewhere the lookup covers players only, so a non-player target resolves to null on
     * the client and callers fall back to the end point.
     */
    private LivingEntity resolveByUuid(Optional<UUID> uuidOpt) {
        if (uuidOpt.isEmpty()) return null;
        UUID uuid = uuidOpt.get();
        if (m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(uuid);
            return e instanceof LivingEntity l ? l : null;
        }
        return m_9236_().m_46003_(uuid);
    }

    @Override
    protected Item m_7881_() {
        return RpgRegistry.HOOK_PROJECTILE_ITEM.get();
    }

    @Override
    public void m_8119_() {
        // The superclass tick moves the hook by its velocity. The sub-steps below do all the
        // moving, so that move is undone.
        Vec3 beforeSuper = this.m_20182_();
        super.m_8119_();
        this.m_6034_(beforeSuper.f_82479_, beforeSuper.f_82480_, beforeSuper.f_82481_);
        this.m_20242_(true);

        Entity owner = this.m_19749_();
        // Without a living owner there is nothing to return to, so the server removes the hook;
        // the client just returns and waits for the removal.
        if (!(owner instanceof LivingEntity ownerLiving) || !ownerLiving.m_6084_()) {
            if (!m_9236_().f_46443_) this.m_146870_();
            return;
        }

        // 首 tick 不移动
        if (this.f_19797_ <= 1) {
            this.m_20256_(Vec3.f_82478_);
            return;
        }

        // Each sub-step re-reads the phase and target. A switch to returning in one sub-step
        // therefore sends the rest of that tick back toward the owner, and a moving target is
        // chased with fresh positions.
        for (int i = 0; i < SUB_STEPS; i++) {
            Vec3 from = this.m_20182_();

            boolean returning = this.f_19804_.m_135370_(RETURNING);
            Vec3 targetPos;
            double speed;
            LivingEntity locked = null;

            if (returning) {
                targetPos = getReturnAnchor(ownerLiving);
                speed = SPEED_RETURN * getSpeedMultiplier();
            } else {
                locked = resolveByUuid(this.f_19804_.m_135370_(TARGET_UUID));
                if (locked != null && locked.m_6084_()) {
                    targetPos = locked.m_20191_().m_82399_();
                } else {
                    targetPos = getEndPoint();
                }
                speed = SPEED_FORWARD * getSpeedMultiplier();
            }

            Vec3 delta = targetPos.m_82546_(from);
            double dist = delta.m_82553_();
            // Within 0.55 blocks of the goal counts as reached.
            if (dist <= HIT_DIST) {
                // Reaching the return anchor ends the hook. On the server, a caught entity that is
                // still alive and not yet struck is placed in front of the owner and damaged, and
                // the hook is removed in either case.
                if (returning) {
                    LivingEntity hooked = null;
                    if (ownerLiving != null) {
                        hooked = resolveByUuid(this.f_19804_.m_135370_(HOOKED_UUID));
                        if (!this.m_9236_().f_46443_
                                && !this.impactApplied
                                && hooked != null
                                && hooked.m_6084_()) {
                            snapHookedToReturnEnd(ownerLiving, hooked);
                            applyHookImpact(ownerLiving, hooked);
                            this.impactApplied = true;
                            this.f_19804_.m_135381_(HOOKED_UUID, Optional.empty());
                        }
                    }
                    if (!this.m_9236_().f_46443_) this.m_146870_();
                    return;
                }

                // Reaching the outbound goal hooks the locked target only if it is still alive;
                // reaching a bare end point turns the hook around empty. The continue spends the
                // remaining sub-steps heading back.
                if (locked != null && locked.m_6084_()) {
                    this.f_19804_.m_135381_(HOOKED_UUID, Optional.of(locked.m_20148_()));
                }
                this.f_19804_.m_135381_(RETURNING, true);
                continue;
            }

            // The step is capped by the remaining distance, so the hook never passes its goal. For
            // example, on return with multiplier 1 at 0.7 blocks from the anchor, the step is 0.7
            // rather than 0.9375, landing exactly on it.
            double stepLen = Math.min(dist, speed / SUB_STEPS);
            Vec3 step = delta.m_82541_().m_82490_(stepLen);
            Vec3 nextPos = from.m_82549_(step);

            updateRotationFromStep(step);

            // Collision checks run only outbound; on return the hook passes through blocks and
            // entities.
            if (!returning) {
                BlockHitResult bhr = this.m_9236_().m_45547_(new ClipContext(
                        from,
                        nextPos,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        this
                ));
                // The clip uses collider shapes and ignores fluids. A non-air block ahead turns
                // the hook around without moving it in this sub-step.
                if (bhr.m_6662_() == HitResult.Type.BLOCK) {
                    BlockState state = this.m_9236_().m_8055_(bhr.m_82425_());
                    if (!state.m_60795_()) {
                        this.f_19804_.m_135381_(RETURNING, true);
                        continue;
                    }
                }

                if (ownerLiving != null) {
                    // An entity hit records the hooked entity and turns the hook around. Unlike a
                    // block hit, the hook still advances to nextPos in this sub-step. Later
                    // sub-steps are returning ones and skip collision, so only the first hit is
                    // kept.
                    LivingEntity collide = findCollideTarget(ownerLiving, from, nextPos);
                    if (collide != null) {
                        this.f_19804_.m_135381_(HOOKED_UUID, Optional.of(collide.m_20148_()));
                        this.f_19804_.m_135381_(RETURNING, true);
                    }
                }
            }

            this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
            this.m_20256_(step);
        }

        // After all sub-steps, the caught entity is teleported onto the hook and its velocity
        // zeroed, so it is dragged along the hook's return path tick by tick.
        if (ownerLiving != null && this.f_19804_.m_135370_(RETURNING)) {
            LivingEntity hooked = resolveByUuid(this.f_19804_.m_135370_(HOOKED_UUID));
            if (hooked != null && hooked.m_6084_()) {
                Vec3 hookedPos = new Vec3(this.m_20185_(), this.m_20186_(), this.m_20189_());
                hooked.m_6021_(hookedPos.f_82479_, hookedPos.f_82480_, hookedPos.f_82481_);
                RpgEvents.updateBasherStunLockPosition(hooked, hookedPos);
                hooked.m_20256_(Vec3.f_82478_);
            }
            // This is a second finish path. Once the hook is within 1.4 blocks of the owner on the
            // server, the pull and damage are applied if not already done and the hook is removed,
            // which can end the return before the anchor check in the sub-steps does.
            if (this.m_20270_(ownerLiving) < 1.4D && !this.m_9236_().f_46443_) {
                if (!this.impactApplied && hooked != null && hooked.m_6084_()) {
                    snapHookedToReturnEnd(ownerLiving, hooked);
                    applyHookImpact(ownerLiving, hooked);
                    this.impactApplied = true;
                }
                this.f_19804_.m_135381_(HOOKED_UUID, Optional.empty());
                this.m_146870_();
                return;
            }
        }

        // Velocity with a squared length below 1e-8 is forced to exactly zero.
        if (this.m_20184_().m_82556_() < 1.0E-8D) {
            this.m_20256_(Vec3.f_82478_);
        }
        // Lifetime cap: the server removes the hook after 80 ticks whatever its phase, so a hook
        // that never reaches its goal is still cleared.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 80) {
            this.m_146870_();
        }
    }

    /**
     * Faces the hook along its step: yaw is atan2(x, z) in degrees and pitch is the negative
     * elevation angle. A step of (0, 0, 1) gives yaw 0 and pitch 0, and a straight-up step gives
     * pitch -90. The previous-rotation fields are set too, so the turn is not interpolated between
     * frames; near-zero steps leave the rotation unchanged.
     */
    private void updateRotationFromStep(Vec3 step) {
        if (step.m_82556_() < 1.0E-8D) return;
        double horiz = Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_);
        float yaw = (float) (Math.atan2(step.f_82479_, step.f_82481_) * (180.0D / Math.PI));
        float pitch = (float) -(Math.atan2(step.f_82480_, horiz) * (180.0D / Math.PI));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
    }

    /**
     * Sweeps the hook's box, stretched along this sub-step's movement and widened by the hit
     * inflation, and returns the living entity ProjectileUtil picks between from and to. It skips
     * the caster, dead entities, spectators and anything allied to the caster. The distance limit
     * passed in is the squared step length plus 0.6.
     */
    private LivingEntity findCollideTarget(LivingEntity caster, Vec3 from, Vec3 to) {
        Vec3 dir = to.m_82546_(from);
        AABB box = this.m_20191_().m_82369_(dir).m_82400_(getHitInflate());
        EntityHitResult hit = ProjectileUtil.m_37287_(
                caster,
                from,
                to,
                box,
                e -> e instanceof LivingEntity l
                        && l.m_6084_()
                        && l != caster
                        && !e.m_5833_()
                        && !l.m_7307_(caster),
                dir.m_82556_() + 0.6D
        );
        Entity entity = hit == null ? null : hit.m_82443_();
        return entity instanceof LivingEntity l ? l : null;
    }

    /**
     * The return anchor is the owner's eye position plus 0.8 blocks along the look direction.
     */
    private Vec3 getReturnAnchor(LivingEntity caster) {
        return caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.8D));
    }

    /**
     * Places the caught entity at its finishing spot, passes that spot to
     * RpgEvents.updateBasherStunLockPosition and zeroes its velocity. It is called only right
     * before applyHookImpact.
     */
    private void snapHookedToReturnEnd(LivingEntity caster, LivingEntity hooked) {
        Vec3 finishPos = getPullFinishPos(caster, hooked);
        hooked.m_6021_(finishPos.f_82479_, finishPos.f_82480_, finishPos.f_82481_);
        RpgEvents.updateBasherStunLockPosition(hooked, finishPos);
        hooked.m_20256_(Vec3.f_82478_);
    }

    /**
     * Returns a finishing spot at the owner's foot level, along the horizontal look direction.
     * Looking straight up or down leaves no horizontal part, so the direction comes from yaw
     * instead: yaw 0 gives (0, 0, 1). The distance is half the summed widths plus 0.1, at least
     * 0.65, so two 0.6-wide entities give 0.7.
     */
    private Vec3 getPullFinishPos(LivingEntity caster, LivingEntity hooked) {
        Vec3 look = caster.m_20154_();
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (flatLook.m_82556_() < 1.0E-6D) {
            double yaw = Math.toRadians(caster.m_146908_());
            flatLook = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        } else {
            flatLook = flatLook.m_82541_();
        }

        double stopDistance = Math.max(0.65D, ((double) caster.m_20205_() + hooked.m_20205_()) * 0.5D + 0.1D);
        return new Vec3(
                caster.m_20185_() + flatLook.f_82479_ * stopDistance,
                caster.m_20186_(),
                caster.m_20189_() + flatLook.f_82481_ * stopDistance
        );
    }

    /**
     * Pure damage applies to any caught entity, ally or not, while the micro stun goes only to
     * targets that isEnemyForStun accepts. Both are skipped when the same impact group has already
     * struck this target.
     */
    private void applyHookImpact(LivingEntity caster, LivingEntity target) {
        if (!markImpactGroupHit(target)) {
            return;
        }
        // 固定纯伤；敌方额外眩晕
        applyFixedPureDamage(target, getPureDamage());
        if (isEnemyForStun(caster, target)) {
            RpgEvents.applyMicroStun(target, 2);
        }
    }

    /**
     * Lets hooks sharing an impact group strike a target once. The first hit stores the group and
     * an expiry of now + 40 on the target, and a same-group hit at or before that game time is
     * refused. For example, a hit at 1000 stores 1040; a same-group hit at 1040 is refused, while
     * one at 1041 passes and restarts the window. No group, a null target or the client always
     * allows the hit.
     */
    private boolean markImpactGroupHit(LivingEntity target) {
        Optional<UUID> group = this.f_19804_.m_135370_(IMPACT_GROUP);
        if (group.isEmpty() || target == null || this.m_9236_().f_46443_) {
            return true;
        }

        var tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        if (tag.m_128403_(HOOK_IMPACT_GROUP) && tag.m_128342_(HOOK_IMPACT_GROUP).equals(group.get())
                && tag.m_128454_(HOOK_IMPACT_GROUP_UNTIL) >= now) {
            return false;
        }

        tag.m_128362_(HOOK_IMPACT_GROUP, group.get());
        // 同组命中在 40 tick 内只结算一次
        tag.m_128356_(HOOK_IMPACT_GROUP_UNTIL, now + 40L);
        return true;
    }

    /**
     * Both getters repeat the setters' checks, so values loaded from NBT or received as synched
     * data still fall back to defaults.
     */
    private float getSpeedMultiplier() {
        float v = this.f_19804_.m_135370_(SPEED_MULT);
        return Float.isFinite(v) && v > 0.0F ? v : 1.0F;
    }

    private float getHitInflate() {
        float v = this.f_19804_.m_135370_(HIT_INFLATE);
        return Float.isFinite(v) && v >= 0.0F ? v : 0.40F;
    }

    /**
     * Alliance is checked in both directions, and two server players also count as allies when
     * RpgEvents.areAlliedPlayers says so. Null or self never counts as an enemy.
     */
    private boolean isEnemyForStun(LivingEntity caster, LivingEntity target) {
        if (caster == null || target == null) return false;
        if (target == caster) return false;
        if (target.m_7307_(caster) || caster.m_7307_(target)) return false;
        if (caster instanceof ServerPlayer sp && target instanceof ServerPlayer other && RpgEvents.areAlliedPlayers(sp, other)) {
            return false;
        }
        return true;
    }

    private void applyFixedPureDamage(LivingEntity target, float totalDamage) {
        if (target == null || !target.m_6084_()) return;
        // Health is lowered directly below, so creative and spectator players are skipped here.
        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

        if (!Float.isFinite(totalDamage) || totalDamage <= 0.0F) {
            totalDamage = 5.0F;
        }
        // Damage first drains a mob's extra health pool, and only the remainder touches real
        // health. With 5 damage and 3 extra, the pool drops to 0 and 2 comes off health; with 8
        // extra, the pool drops to 3 and health is untouched.
        float left = totalDamage;

        // 优先扣除额外血量
        if (target instanceof Mob mob) {
            var tag = mob.getPersistentData();
            if (tag.m_128441_(MOB_EXTRA_HP_CUR)) {
                double cur = tag.m_128459_(MOB_EXTRA_HP_CUR);
                if (Double.isFinite(cur) && cur > 0.0D) {
                    double consumed = Math.min(cur, left);
                    left -= (float) consumed;
                    cur -= consumed;
                    tag.m_128347_(MOB_EXTRA_HP_CUR, Math.max(0.0D, cur));
                }
            }
        }

        if (left > 0.0F) {
            float hp = target.m_21223_();
            float next = hp - left;
            // Health that would reach zero or below is left to m_6074_, which kills through the hurt
            // path (so the death event runs) instead of subtracting.
            if (next <= 0.0F) {
                target.m_6074_();
            } else {
                target.m_21153_(next);
                // When the target survives, the hurt timer is set to 10 and the invulnerability
                // timer cleared, so the next hit is not blocked by invulnerability.
                target.f_20916_ = 10;
                target.f_19802_ = 0;
            }
        }

        // The indicator reports the full damage, including any part absorbed by the extra pool, to
        // players tracking the target. It is skipped when the network channel is not set up.
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new DamageIndicatorPacket(target.m_19879_(), totalDamage, false, false, true));
        }

        LOGGER.info("[D2W_HOOK_IMPACT] target={} directPure={}", target.m_6095_().toString(), totalDamage);
    }

    /**
     * Saves the synched state under fixed keys; absent UUIDs are left out rather than written
     * empty.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.f_19804_.m_135370_(TARGET_UUID).ifPresent(id -> tag.m_128362_("Target", id));
        this.f_19804_.m_135370_(HOOKED_UUID).ifPresent(id -> tag.m_128362_("Hooked", id));
        tag.m_128379_("Returning", this.f_19804_.m_135370_(RETURNING));
        tag.m_128350_("EndX", this.f_19804_.m_135370_(END_X));
        tag.m_128350_("EndY", this.f_19804_.m_135370_(END_Y));
        tag.m_128350_("EndZ", this.f_19804_.m_135370_(END_Z));
        tag.m_128350_("PureDamage", this.f_19804_.m_135370_(PURE_DAMAGE));
        tag.m_128350_("SpeedMult", this.f_19804_.m_135370_(SPEED_MULT));
        tag.m_128350_("HitInflate", this.f_19804_.m_135370_(HIT_INFLATE));
        this.f_19804_.m_135370_(IMPACT_GROUP).ifPresent(id -> tag.m_128362_("ImpactGroup", id));
    }

    /**
     * Missing UUID keys load as empty, missing tuning keys load as their defaults, and missing end
     * coordinates and phase read as 0 and false. impactApplied is not restored, so a reloaded hook
     * starts with it cleared.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(TARGET_UUID, tag.m_128403_("Target") ? Optional.of(tag.m_128342_("Target")) : Optional.empty());
        this.f_19804_.m_135381_(HOOKED_UUID, tag.m_128403_("Hooked") ? Optional.of(tag.m_128342_("Hooked")) : Optional.empty());
        this.f_19804_.m_135381_(RETURNING, tag.m_128471_("Returning"));
        this.f_19804_.m_135381_(END_X, tag.m_128457_("EndX"));
        this.f_19804_.m_135381_(END_Y, tag.m_128457_("EndY"));
        this.f_19804_.m_135381_(END_Z, tag.m_128457_("EndZ"));
        this.f_19804_.m_135381_(PURE_DAMAGE, tag.m_128441_("PureDamage") ? tag.m_128457_("PureDamage") : 5.0F);
        this.f_19804_.m_135381_(SPEED_MULT, tag.m_128441_("SpeedMult") ? tag.m_128457_("SpeedMult") : 1.0F);
        this.f_19804_.m_135381_(HIT_INFLATE, tag.m_128441_("HitInflate") ? tag.m_128457_("HitInflate") : 0.40F);
        this.f_19804_.m_135381_(IMPACT_GROUP, tag.m_128403_("ImpactGroup") ? Optional.of(tag.m_128342_("ImpactGroup")) : Optional.empty());
    }

    /**
     * Hits are handled in the tick's sub-steps, so both superclass hit callbacks do nothing here.
     */
    @Override
    protected void m_6532_(HitResult result) {
        // no-op
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // no-op
    }

    /**
     * Zero gravity, matching the no-gravity flag set in the constructor and again each tick.
     */
    @Override
    protected float m_7139_() {
        return 0.0F;
    }

    /**
     * Clip choice: the opening clip for the first two ticks, then hook3 while returning and hook2
     * while flying out, with a transition time of 0.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "hook_controller", 0, state -> {
            if (this.f_19797_ <= 2) {
                state.setAnimation(HOOK_STAGE_1);
            } else if (isReturning()) {
                state.setAnimation(HOOK_STAGE_3);
            } else {
                state.setAnimation(HOOK_STAGE_2);
            }
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
