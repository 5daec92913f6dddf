/*
 * GeckoLib mob with no AI goals whose animation switches between a looping Move clip and a looping
 * static clip. Where f_46443_ is false, m_8119_ calls m_146870_ and does nothing else. Otherwise
 * it measures horizontal movement between calls and keeps a short movingTicks countdown. The
 * animation controller reads that countdown together with GeckoLib's movement flag and the
 * m_20184_ vector. Setters let callers force the static clip at a chosen speed and store preview
 * head angles.
 */
package cyrator.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PudgeEntity extends PathfinderMob implements GeoEntity {
	private static final RawAnimation STATIC_ANIM = RawAnimation.begin().thenLoop("Statick");
	private static final RawAnimation MOVE_ANIM = RawAnimation.begin().thenLoop("Move");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Position seen at the end of the previous m_8119_ call, used to measure horizontal movement;
	 * the constructor seeds it from the position at construction.
	 */
	private double lastAnimX;
	private double lastAnimZ;
	/**
	 * Calls left during which Move is kept after motion stops; reset to 8 on any measured
	 * movement.
	 */
	private int movingTicks;
	private boolean forceStaticAnimation;
	/**
	 * Applied only while forceStaticAnimation is set; its setter keeps it at or above 0.01.
	 */
	private double forcedAnimationSpeed = 1.0D;
	private boolean previewHeadTracking;
	private float previewHeadYawDeg;
	private float previewHeadPitchDeg;

	public PudgeEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
		super(entityType, level);
		this.lastAnimX = this.m_20185_();
		this.lastAnimZ = this.m_20189_();
	}

	@Override
	protected void m_8099_() {
		// No AI goals.
	}

	@Override
	public void m_8119_() {
		if (!this.m_9236_().f_46443_) {
			// This entity only lives on the client; server-side instances are discarded.
			this.m_146870_();
			return;
		}
		super.m_8119_();
		double dx = this.m_20185_() - this.lastAnimX;
		double dz = this.m_20189_() - this.lastAnimZ;
		// The squared horizontal distance is compared with 1e-6, so a move of more than 0.001 in
		// one call counts; Y is ignored.
		double movedSqr = dx * dx + dz * dz;
		boolean moved = movedSqr > 1.0E-6D;
		if (moved) {
			// Example: one moving call sets 8, and 8 still calls then count it down 7 … 0. Move is
			// thus held for 8 calls after motion ends, unless another signal in the controller
			// still reports movement.
			this.movingTicks = 8;
		} else if (this.movingTicks > 0) {
			this.movingTicks--;
		}
		// Updated on every call that gets past the f_46443_ check, so each comparison covers one
		// call's movement only.
		this.lastAnimX = this.m_20185_();
		this.lastAnimZ = this.m_20189_();
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			// Forced mode ignores every movement signal and uses forcedAnimationSpeed.
			if (this.forceStaticAnimation) {
				state.getController().setAnimationSpeed(this.forcedAnimationSpeed);
				state.setAnimation(STATIC_ANIM);
				return PlayState.CONTINUE;
			}
			// Resets the speed to 1.0 on each update, so a speed left from forced mode does not
			// carry over after setForceStaticAnimation(false).
			state.getController().setAnimationSpeed(1.0D);
			// Any one of three signals selects Move: the movingTicks hold-over, GeckoLib's
			// state.isMoving(), or the m_165925_ value of m_20184_ above 1e-6.
			boolean moving = this.movingTicks > 0
					|| state.isMoving()
					|| this.m_20184_().m_165925_() > 1.0E-6D;
			if (moving) {
				state.setAnimation(MOVE_ANIM);
			} else {
				state.setAnimation(STATIC_ANIM);
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return true;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 2_000_000_000.0D)
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22277_, 24.0D);
	}

	public void setForceStaticAnimation(boolean forceStaticAnimation) {
		this.forceStaticAnimation = forceStaticAnimation;
	}

	public void setForcedAnimationSpeed(double forcedAnimationSpeed) {
		// Clamps from below only: 0 or -2 become 0.01 and 3.0 stays 3.0, so the forced clip never
		// gets a zero or negative speed.
		this.forcedAnimationSpeed = Math.max(0.01D, forcedAnimationSpeed);
	}

	public void setPreviewHeadTracking(boolean previewHeadTracking) {
		this.previewHeadTracking = previewHeadTracking;
	}

	public boolean isPreviewHeadTracking() {
		return this.previewHeadTracking;
	}

	/**
	 * Stored in degrees exactly as given, with no clamping or wrapping, and read back through the
	 * two getters.
	 */
	public void setPreviewHeadAngles(float yawDeg, float pitchDeg) {
		this.previewHeadYawDeg = yawDeg;
		this.previewHeadPitchDeg = pitchDeg;
	}

	public float getPreviewHeadYawDeg() {
		return this.previewHeadYawDeg;
	}

	public float getPreviewHeadPitchDeg() {
		return this.previewHeadPitchDeg;
	}
}
