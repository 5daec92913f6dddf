/*
 * Drives a boss mob that chases and melees the nearest player and adds three abilities: an aura
 * that damages and slows everything within 3 blocks, a hook projectile thrown after a 10-tick
 * windup, and a 65-tick channel that drags one target toward it while damaging it. The tick
 * override tracks movement on both sides. On the server it then clears the aura flag and calls
 * tickRot, tickHook and tickDismember in that order. All three share the action field through
 * setAction, whose ordinal is synced so the client animation controller can pick a clip. The hook
 * takes priority, since tickDismember does nothing while a hook is in flight.
 */
package cyrator.entity;

import cyrator.init.ModEntities;
import cyrator.rpg.HeroSkillServer;
import cyrator.rpg.RpgEvents;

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
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BossPudgeEntity extends PathfinderMob implements GeoEntity {

    /**
     * Fixed id for the aura slow modifier, so re-applying it finds the same modifier;
     * BossPudgeEvents uses the same id to remove it.
     */
    private static final UUID ROT_SLOW_UUID = UUID.fromString("9eb4ab74-2438-45cd-9f36-654f8bc262a9");
    /**
     * Hook cooldown of 360 ticks, stamped when the windup starts rather than at launch.
     */
    private static final int HOOK_CD_TICKS = 18 * 20;
    /**
     * Delay between entering HOOK_1 and spawning the projectile; also the length given to HOOK_2
     * at launch.
     */
    private static final int HOOK_WINDUP_TICKS = 10;
    /** 动画 Hook_1 bone5 的模型局部偏移，需转到世界系再加 BossPudge 位置。 */
    private static final Vec3 HOOK_BONE5_LOCAL = new Vec3(
            -0.4875,
            0.43125,
            -0.11875
    );
    /** Dismember 施法持续 65 tick，CD 60 秒。 */
    private static final int DISMEMBER_CD_TICKS = 60 * 20;
    private static final int DISMEMBER_DURATION = 65;
    /**
     * A hook is only started for targets between 5 and 25 blocks away; closer ones are left to
     * melee and the aura.
     */
    private static final double HOOK_RANGE = 25.0;
    /**
     * Radius shared by the aura and by the distance needed to start the drag channel.
     */
    private static final double ROT_RANGE = 3.0;
    /** Rot：每 tick 0.5 魔法伤害。 */
    private static final float ROT_DAMAGE = 0.5f;
    /**
     * Applied as -0.05 with MULTIPLY_TOTAL, so movement speed drops by 5% while the modifier is
     * present.
     */
    private static final float ROT_SLOW = 0.05f;
    /**
     * Ticks the slow outlives the last aura hit before BossPudgeEvents removes it.
     */
    private static final int ROT_SLOW_LINGER = 3;
    /**
     * Dealt once every 20 ticks during the channel, not on every tick.
     */
    private static final float DISMEMBER_DPS = 5.3f;

    /**
     * Set by the server and read on the client, telling renderers whether the aura is on this
     * tick.
     */
    private static final EntityDataAccessor<Boolean> ROT_ACTIVE =
            SynchedEntityData.m_135353_(BossPudgeEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Carries Action.ordinal(), so the enum order is what server and client agree on.
     */
    private static final EntityDataAccessor<Integer> ACTION_SYNC =
            SynchedEntityData.m_135353_(BossPudgeEntity.class, EntityDataSerializers.f_135028_);

    private static final RawAnimation ANIM_STATIC = RawAnimation.begin().thenLoop("Statick");
    private static final RawAnimation ANIM_MOVE = RawAnimation.begin().thenLoop("Move");
    private static final RawAnimation ANIM_ATTACK_1 = RawAnimation.begin().thenPlay("Atack_1");
    private static final RawAnimation ANIM_ATTACK_2 = RawAnimation.begin().thenPlay("Atack_2");
    private static final RawAnimation ANIM_HOOK_1 = RawAnimation.begin().thenPlay("Hook_1");
    private static final RawAnimation ANIM_HOOK_2 = RawAnimation.begin().thenLoop("Hook_2");
    private static final RawAnimation ANIM_HOOK_3 = RawAnimation.begin().thenLoop("Hook_3");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Game-time stamps before which the hook or the channel may not start again; these two are the
     * only state written to NBT.
     */
    private long nextHookTick;
    private long nextDismemberTick;
    /**
     * Game time at which the pending hook spawns, or 0 when no windup is pending.
     */
    private long hookLaunchTick;
    /**
     * Id of the live hook projectile; while it is set, tickHook drives HOOK_2/HOOK_3 and
     * tickDismember stays idle.
     */
    private UUID activeHookUuid;

    private enum Action { NONE, ATTACK_1, ATTACK_2, HOOK_1, HOOK_2, HOOK_3, DISMEMBER }
    private Action action = Action.NONE;
    /**
     * Game time after which the server AI override resets a timed action to NONE.
     */
    private long actionUntilTick;

    /**
     * Drag channel state, all reset by stopDismember; a dismemberEndTick above 0 marks a channel
     * in progress.
     */
    private UUID dismemberTargetUuid;
    private Vec3 dismemberTargetStart;
    private Vec3 dismemberCasterStart;
    private long dismemberEndTick;
    private long dismemberNextDamageTick;
    private long dismemberNextFxTick;
    /**
     * Last sampled horizontal position, compared on each call to decide whether the walk clip
     * should play.
     */
    private double lastAnimX;
    private double lastAnimZ;
    private int movingTicks;

    public BossPudgeEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Seeding with the spawn position keeps the first sample from counting as movement.
        this.lastAnimX = this.m_20185_();
        this.lastAnimZ = this.m_20189_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are aura off and the idle action, which the controller turns into the idle or
        // walk clip.
        this.f_19804_.m_135372_(ROT_ACTIVE, false);
        this.f_19804_.m_135372_(ACTION_SYNC, Action.NONE.ordinal());
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win: floating first, then melee chasing, wandering and looking around; for
        // targets, revenge comes first, then the nearest player.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, false));
        this.f_21345_.m_25352_(2, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs on both sides because the client's animation controller reads movingTicks.
        tickAnimationMovement();
        if (!m_9236_().f_46443_) {
            // Cleared before tickRot so the flag is true only on ticks where tickRot finds the
            // target in range.
            f_19804_.m_135381_(ROT_ACTIVE, false);
            tickRot();
            tickHook();
            tickDismember();
        }
    }

    private void tickAnimationMovement() {
        double dx = this.m_20185_() - lastAnimX;
        double dz = this.m_20189_() - lastAnimZ;
        // Squared horizontal step; any step over 0.001 blocks counts as moving.
        if (dx * dx + dz * dz > 1.0E-6) {
            // Holds the walk state for 6 calls after the last step, so short pauses do not flicker
            // to the idle clip.
            movingTicks = 6;
        } else if (movingTicks > 0) {
            movingTicks--;
        }
        lastAnimX = this.m_20185_();
        lastAnimZ = this.m_20189_();
    }

    private void tickHook() {
        long now = m_9236_().m_46467_();
        // Launch stage: once the windup time is reached, the projectile spawns and this call ends.
        if (hookLaunchTick > 0L && now >= hookLaunchTick) {
            hookLaunchTick = 0L;
            launchHookProjectile();
            return;
        }
        // Flight stage: while the hook exists and is alive, the pose follows its direction and the
        // 2-tick action is renewed on each call.
        if (activeHookUuid != null && m_9236_() instanceof ServerLevel sl) {
            Entity e = sl.m_8791_(activeHookUuid);
            if (e instanceof HookProjectileEntity hook && hook.m_6084_()) {
                setAction(hook.isReturning() ? Action.HOOK_3 : Action.HOOK_2, 2);
                return;
            }
            // The hook is gone, so the pose is released and the cast logic below may run on this
            // same call.
            activeHookUuid = null;
            if (action == Action.HOOK_2 || action == Action.HOOK_3) setAction(Action.NONE, 1);
        }
        // No new hook during the windup or a drag channel.
        if (action == Action.HOOK_1 || action == Action.DISMEMBER) return;
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        double dist = this.m_20270_(target);
        if (dist < 5.0 || dist > HOOK_RANGE) return;
        if (m_9236_().m_46467_() < nextHookTick) return;
        if (!this.m_142582_(target)) return;
        // The launch time and the cooldown are both stamped now; at time 1000 the hook spawns at
        // 1010 and the next one may start at 1360.
        setAction(Action.HOOK_1, HOOK_WINDUP_TICKS);
        hookLaunchTick = m_9236_().m_46467_() + HOOK_WINDUP_TICKS;
        nextHookTick = m_9236_().m_46467_() + HOOK_CD_TICKS;
    }

    private void launchHookProjectile() {
        // Re-reads the target at launch; if it died or was cleared during the windup, no hook is
        // thrown and the cooldown stays spent.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        HookProjectileEntity hook = ModEntities.HOOK_PROJECTILE.get().m_20615_(m_9236_());
        if (hook == null) return;
        Vec3 start = hookStartFromRightHand();
        hook.m_5602_(this);
        hook.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        // Aims at the centre of the target's bounding box at launch time, and also hands the
        // target to the projectile.
        hook.setEndPoint(target.m_20191_().m_82399_());
        hook.setTargetEntity(target);
        hook.setPureDamage(5.0f);
        m_9236_().m_7967_(hook);
        // Stored so tickHook can follow the projectile by id on later calls.
        activeHookUuid = hook.m_20148_();
        setAction(Action.HOOK_2, HOOK_WINDUP_TICKS);
    }

    /** 将 HOOK_BONE5_LOCAL（模型局部系）转为世界坐标，再加 BossPudge 世界位置。 */
    private Vec3 hookStartFromRightHand() {
        // Builds an orthonormal frame from the facing; if the look vector is zero, it is rebuilt
        // from pitch and yaw.
        Vec3 forward = this.m_20154_();
        if (forward.m_82556_() < 1.0E-8) {
            forward = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        }
        forward = forward.m_82541_();
        // Cross product with world up; when facing straight up or down it is zero, so a fixed x
        // axis is used instead.
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() < 1.0E-8) {
            right = new Vec3(1.0, 0.0, 0.0);
        } else {
            right = right.m_82541_();
        }
        Vec3 up = right.m_82537_(forward).m_82541_();
        // Local x, y and z map to right, up and forward. Facing +Z gives right (-1,0,0) and up
        // (0,1,0), so the offset becomes (0.4875, 0.43125, -0.11875).
        Vec3 worldOffset = right.m_82490_(HOOK_BONE5_LOCAL.f_82479_)
                .m_82549_(up.m_82490_(HOOK_BONE5_LOCAL.f_82480_))
                .m_82549_(forward.m_82490_(HOOK_BONE5_LOCAL.f_82481_));
        return this.m_20182_().m_82549_(worldOffset);
    }

    private void tickRot() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        double dist = this.m_20270_(target);
        // The aura turns on only when the current target is in range, but then it hits every
        // living entity within the radius.
        if (dist > ROT_RANGE) return;
        f_19804_.m_135381_(ROT_ACTIVE, true);
        AABB area = this.m_20191_().m_82400_(ROT_RANGE);
        // The box is inflated by 3 on each side, then the squared-distance check trims it to a
        // sphere of radius 3; entities this boss counts as allied are skipped.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, area, e -> e != null && e.m_6084_() && e != this)) {
            if (this.m_7307_(e) || this.m_20280_(e) > ROT_RANGE * ROT_RANGE) continue;
            HeroSkillServer.tryTriggerRotNeutralFlee(this, e, m_9236_().m_46467_());
            applyMagicTickNoShake(e, ROT_DAMAGE);
            // Each hit pushes the removal time 3 ticks ahead, so the slow lasts while the victim
            // stays in range.
            applyRotSlow(e, m_9236_().m_46467_() + ROT_SLOW_LINGER);
        }
    }

    private void applyRotSlow(LivingEntity target, long untilTick) {
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(ROT_SLOW_UUID);
        // A modifier under this id is replaced only when its amount or operation differs; an
        // identical one is left alone so repeated hits do not stack.
        if (existing == null
                || existing.m_22218_() != -ROT_SLOW
                || existing.m_22217_() != AttributeModifier.Operation.MULTIPLY_TOTAL) {
            if (existing != null) speed.m_22130_(existing);
            speed.m_22118_(new AttributeModifier(
                    ROT_SLOW_UUID, "d2w_boss_rot_slow", -ROT_SLOW, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Read by BossPudgeEvents, which strips the modifier once game time passes this value.
        target.getPersistentData().m_128356_("d2w_boss_rot_slow_end", untilTick);
    }

    private void tickDismember() {
        long now = m_9236_().m_46467_();
        if (activeHookUuid != null) return; // 跟随勾中时不打断勾动作，也不开施法。
        // Channel in progress: it ends when the target is missing or dead, or when time runs out.
        if (dismemberEndTick > 0L) {
            LivingEntity target = resolveDismemberTarget();
            if (target == null || !target.m_6084_() || now >= dismemberEndTick) {
                stopDismember();
                return;
            }
            // A short 4-tick stun renewed on every call holds the target for the whole channel.
            RpgEvents.applyMicroStun(target, 4);
            Vec3 toCasterStart = dismemberCasterStart.m_82546_(dismemberTargetStart);
            double startDist = toCasterStart.m_82553_();
            if (startDist > 1.0E-6) {
                Vec3 dir = toCasterStart.m_82541_();
                // The target slides toward a point 1 block short of where the boss stood at the
                // start, and stays put if it began within 1 block. With the boss at (0,0,0) and
                // the target at (3,0,0), the end point is (1,0,0); 13 ticks in, progress is 13/65
                // = 0.2, so x = 2.6.
                Vec3 finalPos = startDist <= 1.0 ? dismemberTargetStart : dismemberCasterStart.m_82546_(dir.m_82490_(1.0));
                float progress = (float) (DISMEMBER_DURATION - (dismemberEndTick - now)) / DISMEMBER_DURATION;
                progress = Math.max(0.0f, Math.min(1.0f, progress));
                Vec3 next = dismemberTargetStart.m_165921_(finalPos, progress);
                // Position and zero velocity are set on every call so the target keeps no
                // momentum; the stun lock position is moved to match.
                target.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
                RpgEvents.updateBasherStunLockPosition(target, next);
                target.m_20256_(Vec3.f_82478_);
            }
            // With one call per game tick, hits land 20 ticks apart: 4 hits of 5.3 over the
            // 65-tick channel.
            if (now >= dismemberNextDamageTick) {
                applyMagicTickNoShake(target, DISMEMBER_DPS);
                dismemberNextDamageTick = now + 20L;
            }
            // Every 10 ticks an effect with life 22 spawns at the target's mid-height, so
            // successive effects overlap.
            if (now >= dismemberNextFxTick) {
                var fx = ModEntities.DISMEMBER_CAST_EFFECT.get().m_20615_(m_9236_());
                if (fx != null) {
                    fx.setOwnerEntity(this);
                    fx.setTargetEntity(target);
                    fx.setLife(22);
                    fx.m_6034_(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
                    m_9236_().m_7967_(fx);
                }
                dismemberNextFxTick = now + 10L;
            }
            // Renewed on each call so the timeout in the server AI override never clears the
            // channel pose early.
            setAction(Action.DISMEMBER, 2);
            return;
        }
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        // Needs the target within the 3-block aura range and the 60-second cooldown elapsed.
        if (this.m_20270_(target) > ROT_RANGE) return;
        if (now < nextDismemberTick) return;
        dismemberTargetUuid = target.m_20148_();
        // Both start positions are frozen here, so the pull path does not follow the boss's later
        // movement.
        dismemberTargetStart = target.m_20182_();
        dismemberCasterStart = this.m_20182_();
        dismemberEndTick = now + DISMEMBER_DURATION;
        dismemberNextDamageTick = now; // 立刻第一跳伤害
        dismemberNextFxTick = now;
        nextDismemberTick = now + DISMEMBER_CD_TICKS;
        // Longer opening stun; the ongoing branch then renews it at 4 ticks per call.
        RpgEvents.applyMicroStun(target, 20);
        setAction(Action.DISMEMBER, DISMEMBER_DURATION);
    }

    /** 对任意目标施魔法 tick，无受击抖动。 */
    private void applyMagicTickNoShake(LivingEntity target, float rawDamage) {
        // Does nothing for a missing or dead target, or for damage that is zero, negative or not
        // finite.
        if (target == null || !target.m_6084_() || rawDamage <= 0.0f || !Float.isFinite(rawDamage)) return;
        if (target instanceof Player p) {
            // Creative and spectator players take nothing; other players have their health lowered
            // directly after the magic modifiers, instead of through the hurt call used for other
            // entities.
            if (p.m_7500_() || p.m_5833_()) return;
            float dmg = RpgEvents.applyMagicDamageModifiers(target, rawDamage);
            if (dmg <= 0.0f) return;
            float hp = target.m_21223_() - dmg;
            // Lethal damage goes through m_6074_ instead of setting health to zero or below.
            if (hp <= 0.0f) {
                target.m_6074_();
            } else {
                target.m_21153_(hp);
                if (target instanceof ServerPlayer sp) HeroSkillServer.syncSilentRotPlayerHealth(sp, target.m_21223_());
            }
            // Clearing the hurt timers and invulnerable time removes the hit shake and lets the
            // next tick's damage land.
            target.f_20916_ = 0; target.f_20917_ = 0; target.f_19802_ = 0;
            return;
        }
        // Zeroed before the hurt call so invulnerability left by the previous tick does not
        // swallow a 0.5 aura hit.
        target.f_19802_ = 0;
        target.m_6469_(this.m_269291_().m_269425_(), rawDamage);
        target.f_20916_ = 0; target.f_20917_ = 0; target.f_19802_ = 0;
    }

    public boolean isRotVisualActive() {
        return f_19804_.m_135370_(ROT_ACTIVE);
    }

    /**
     * Looks the target up by id on each call; returns null on the client or when the entity is not
     * found.
     */
    private LivingEntity resolveDismemberTarget() {
        if (dismemberTargetUuid == null || !(m_9236_() instanceof ServerLevel sl)) return null;
        Entity e = sl.m_8791_(dismemberTargetUuid);
        return e instanceof LivingEntity living ? living : null;
    }

    private void stopDismember() {
        dismemberTargetUuid = null;
        dismemberTargetStart = null;
        dismemberCasterStart = null;
        dismemberEndTick = 0L;
        dismemberNextDamageTick = 0L;
        dismemberNextFxTick = 0L;
        if (action == Action.DISMEMBER) setAction(Action.NONE, 1);
    }

    /**
     * The length is clamped to at least 1 tick, and the server field and the synced ordinal change
     * together.
     */
    private void setAction(Action next, int ticks) {
        action = next;
        f_19804_.m_135381_(ACTION_SYNC, next.ordinal());
        actionUntilTick = m_9236_().m_46467_() + Math.max(1, ticks);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // No melee swing while hooking or channelling.
        if (action == Action.HOOK_1 || action == Action.HOOK_2 || action == Action.HOOK_3 || action == Action.DISMEMBER) {
            return false;
        }
        // Picks one of two swing clips at random and holds it for 10 ticks.
        setAction(this.f_19796_.m_188499_() ? Action.ATTACK_1 : Action.ATTACK_2, 10);
        return super.m_7327_(entity);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        long now = m_9236_().m_46467_();
        // Timed actions fall back to NONE after their window; HOOK_2 and HOOK_3 are excluded
        // because tickHook clears them when the projectile disappears.
        if (action != Action.NONE && now >= actionUntilTick && action != Action.HOOK_2 && action != Action.HOOK_3) {
            setAction(Action.NONE, 1);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "boss_pudge_controller", 0, state -> {
            // Reads the synced ordinal rather than the action field, which only the server
            // updates.
            switch (readSyncedAction()) {
                case ATTACK_1 -> {
                    state.setAnimation(ANIM_ATTACK_1);
                    return PlayState.CONTINUE;
                }
                case ATTACK_2 -> {
                    state.setAnimation(ANIM_ATTACK_2);
                    return PlayState.CONTINUE;
                }
                case HOOK_1 -> {
                    state.setAnimation(ANIM_HOOK_1);
                    return PlayState.CONTINUE;
                }
                case HOOK_2 -> {
                    state.setAnimation(ANIM_HOOK_2);
                    return PlayState.CONTINUE;
                }
                case HOOK_3 -> {
                    state.setAnimation(ANIM_HOOK_3);
                    return PlayState.CONTINUE;
                }
                case DISMEMBER -> {
                    // The channel plays the idle clip.
                    state.setAnimation(ANIM_STATIC);
                    return PlayState.CONTINUE;
                }
                case NONE -> {
                    // Counts as walking if any of three signals holds: the 6-call grace counter,
                    // the library's own movement flag, or a horizontal speed above the threshold.
                    boolean moving = movingTicks > 0
                            || state.isMoving()
                            || this.m_20184_().m_165925_() > 1.0E-6;
                    state.setAnimation(moving ? ANIM_MOVE : ANIM_STATIC);
                    return PlayState.CONTINUE;
                }
                default -> {
                    return PlayState.CONTINUE;
                }
            }
        }));
    }

    private Action readSyncedAction() {
        int idx = this.f_19804_.m_135370_(ACTION_SYNC);
        Action[] values = Action.values();
        // Out-of-range values fall back to NONE instead of throwing.
        if (idx >= 0 && idx < values.length) return values[idx];
        return Action.NONE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the cooldown stamps persist; a pending windup, live hook or channel is not saved,
        // so a reloaded boss starts idle with its cooldowns intact.
        tag.m_128356_("NextHook", nextHookTick);
        tag.m_128356_("NextDismember", nextDismemberTick);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.nextHookTick = tag.m_128454_("NextHook");
        this.nextDismemberTick = tag.m_128454_("NextDismember");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Maximum health is 150 and movement speed is 0.30; the rest are as listed.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 150.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22284_, 1.0)
                .m_22268_(Attributes.f_22281_, 1.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }
}
