/*
 * Runs a visual effect that sits at the centre of its owner's body and plays a three-stage
 * GeckoLib animation while that owner's hook projectile is out. The owner, remaining life, facing
 * angles and stage are held in synced entity data, so the server sets them and clients read them
 * for rendering. On the server, each update resolves the owner again, picks the stage from the
 * tick count and the hook's state, turns toward the hook and counts life down. The effect is
 * removed if the owner can't be found, or if no hook is found after the first four ticks.
 */
package cyrator.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HookPlayerCastEffectEntity extends Entity implements GeoEntity {
	private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135041_);
	/**
	 * OWNER_ID holds the owner's numeric entity id, with -1 meaning none; OWNER holds its UUID as
	 * a fallback when that id no longer resolves.
	 */
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> CAST_YAW = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float> CAST_PITCH = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135029_);
	/**
	 * Every setter in this class keeps STAGE within 1 to 3; clients use it to pick the animation.
	 */
	private static final EntityDataAccessor<Integer> STAGE = SynchedEntityData.m_135353_(HookPlayerCastEffectEntity.class, EntityDataSerializers.f_135028_);

	private static final RawAnimation HOOK_1 = RawAnimation.begin().thenPlay("hook");
	private static final RawAnimation HOOK_2 = RawAnimation.begin().thenLoop("hook2");
	private static final RawAnimation HOOK_3 = RawAnimation.begin().thenLoop("hook3");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Starting at -1 forces an animation reset the first time the controller runs.
	 */
	private int lastAnimStage = -1;

	public HookPlayerCastEffectEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	/**
	 * Passing null clears both id and UUID, so the next tick finds no owner and the server
	 * discards the effect.
	 */
	public void setOwnerEntity(Entity owner) {
		if (owner == null) {
			this.f_19804_.m_135381_(OWNER_ID, -1);
			this.f_19804_.m_135381_(OWNER, Optional.empty());
		} else {
			this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
			this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
		}
	}

	/**
	 * Tries the numeric id first and falls back to the UUID only if that yields nothing, as after
	 * a reload; returns null when neither finds the owner.
	 */
	public Entity resolveOwnerEntity() {
		Entity ownerEntity = null;
		int ownerId = this.f_19804_.m_135370_(OWNER_ID);
		if (ownerId != -1) {
			ownerEntity = this.m_9236_().m_6815_(ownerId);
		}
		Optional<UUID> owner;
		if (ownerEntity == null && (owner = this.f_19804_.m_135370_(OWNER)).isPresent()) {
			if (this.m_9236_() instanceof ServerLevel sl) {
				ownerEntity = sl.m_8791_(owner.get());
			} else {
				ownerEntity = this.m_9236_().m_46003_(owner.get());
			}
		}
		return ownerEntity;
	}

	public void setLife(int ticks) {
		// Clamped to at least 1, so setLife(0) still leaves one tick: the next server tick
		// decrements to 0 and discards.
		this.f_19804_.m_135381_(LIFE, Math.max(1, ticks));
	}

	public void setCastAngles(float yaw, float pitch) {
		this.f_19804_.m_135381_(CAST_YAW, yaw);
		this.f_19804_.m_135381_(CAST_PITCH, pitch);
	}

	public float getCastYaw() {
		return this.f_19804_.m_135370_(CAST_YAW);
	}

	public float getCastPitch() {
		return this.f_19804_.m_135370_(CAST_PITCH);
	}

	private void setStage(int stage) {
		// Clamps into 1..3: setStage(5) stores 3 and setStage(0) stores 1.
		this.f_19804_.m_135381_(STAGE, Math.max(1, Math.min(3, stage)));
	}

	public int getStage() {
		return this.f_19804_.m_135370_(STAGE);
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(LIFE, 90);
		this.f_19804_.m_135372_(OWNER, Optional.empty());
		this.f_19804_.m_135372_(OWNER_ID, -1);
		this.f_19804_.m_135372_(CAST_YAW, 0.0F);
		this.f_19804_.m_135372_(CAST_PITCH, 0.0F);
		this.f_19804_.m_135372_(STAGE, 1);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Life")) {
			this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
		}
		if (tag.m_128441_("Owner")) {
			this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
		}
		// The numeric id is restored only when no UUID was saved, since entity ids are assigned
		// per session and an old one may point at a different entity.
		if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) {
			this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
		}
		if (tag.m_128441_("CastYaw")) {
			this.f_19804_.m_135381_(CAST_YAW, tag.m_128457_("CastYaw"));
		}
		if (tag.m_128441_("CastPitch")) {
			this.f_19804_.m_135381_(CAST_PITCH, tag.m_128457_("CastPitch"));
		}
		if (tag.m_128441_("Stage")) {
			// Stage is clamped on load as in setStage, while Life is taken as saved.
			this.f_19804_.m_135381_(STAGE, Math.max(1, Math.min(3, tag.m_128451_("Stage"))));
		}
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
		Optional<UUID> owner = this.f_19804_.m_135370_(OWNER);
		owner.ifPresent((uuid) -> {
			tag.m_128362_("Owner", uuid);
		});
		int ownerId = this.f_19804_.m_135370_(OWNER_ID);
		// The -1 sentinel is not written, so after a reload OWNER_ID stays at its default.
		if (ownerId != -1) {
			tag.m_128405_("OwnerId", ownerId);
		}
		tag.m_128350_("CastYaw", this.f_19804_.m_135370_(CAST_YAW));
		tag.m_128350_("CastPitch", this.f_19804_.m_135370_(CAST_PITCH));
		tag.m_128405_("Stage", this.f_19804_.m_135370_(STAGE));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20334_(0.0, 0.0, 0.0);
		this.m_6478_(MoverType.SELF, this.m_20184_());

		Entity ownerEntity = resolveOwnerEntity();
		if (ownerEntity == null) {
			if (!this.m_9236_().f_46443_) {
				this.m_146870_();
			}
			return;
		} else {
			// Pins the effect to the owner's centre at half its height, the same point used when
			// aiming at the hook.
			this.m_6034_(ownerEntity.m_20185_(), ownerEntity.m_20186_() + ownerEntity.m_20206_() * 0.5, ownerEntity.m_20189_());

			if (!this.m_9236_().f_46443_) {
				// Stage 1 while casting, 2 while the hook flies out, 3 while it returns
				HookProjectileEntity hook = null;
				int nextStage;
				// The first four ticks are the cast wind-up: stage 1, with no hook search.
				if (this.f_19797_ <= 4) {
					nextStage = 1;
				} else {
					hook = findOwnerHook(ownerEntity);
					if (hook == null) {
						nextStage = 3;
					} else {
						nextStage = hook.isReturning() ? 3 : 2;
					}
				}

				// After the wind-up a missing hook ends the effect here, before any angles or
				// stage are written.
				if (this.f_19797_ > 4 && hook == null) {
					this.m_146870_();
					return;
				}

				syncFacingToHook(ownerEntity, hook);
				setStage(nextStage);

				// With the default 90, life reaches 0 and the effect is discarded on the 90th
				// server tick, or sooner if the hook disappears.
				int life = this.f_19804_.m_135370_(LIFE) - 1;
				if (life <= 0) {
					this.m_146870_();
				} else {
					this.f_19804_.m_135381_(LIFE, life);
				}
			}
		}
	}

	private HookProjectileEntity findOwnerHook(Entity owner) {
		// Searches the owner's box grown by 96 blocks for live hooks owned by this same entity; if
		// several match, the first one in the list is used.
		List<HookProjectileEntity> hooks = this.m_9236_().m_6443_(HookProjectileEntity.class, owner.m_20191_().m_82400_(96.0), h -> h != null && h.m_6084_() && h.m_19749_() == owner);
		if (hooks.isEmpty()) {
			return null;
		}
		return hooks.get(0);
	}

	private void syncFacingToHook(Entity owner, HookProjectileEntity hook) {
		Vec3 dir = null;
		if (hook != null) {
			Vec3 ownerCenter = owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.5, 0.0);
			Vec3 toHook = hook.m_20182_().m_82546_(ownerCenter);
			// Leaves a near-zero vector unnormalised, as when the hook is at the owner's centre,
			// because its direction is undefined.
			if (toHook.m_82556_() > 1.0E-7) {
				dir = toHook.m_82541_();
			}
		}
		// During the wind-up with no usable hook direction, the owner's look direction is used;
		// later, with no direction, the previous angles stay.
		if (dir == null && this.f_19797_ <= 4) {
			dir = owner.m_20154_().m_82541_();
		}
		if (dir == null) {
			return;
		}
		double horiz = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
		// Yaw is atan2(x, z) in degrees and pitch is the negated elevation: direction (1, 0, 0)
		// gives yaw 90 and pitch 0, and straight up (0, 1, 0) gives pitch -90.
		float yaw = (float) (Math.atan2(dir.f_82479_, dir.f_82481_) * (180.0 / Math.PI));
		float pitch = (float) (-(Math.atan2(dir.f_82480_, horiz) * (180.0 / Math.PI)));
		setCastAngles(yaw, pitch);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "hook_player_controller", 0, state -> {
			int s = getStage();
			// Resetting on each stage change makes the new clip start from its beginning.
			if (lastAnimStage != s) {
				state.getController().forceAnimationReset();
				lastAnimStage = s;
			}
			// The return stage plays at triple speed and the others at normal speed.
			state.getController().setAnimationSpeed(s == 3 ? 3.0 : 1.0);
			// Stage 1 plays its clip once, while stages 2 and 3 loop until the stage changes.
			if (s == 1) {
				state.setAnimation(HOOK_1);
			} else if (s == 2) {
				state.setAnimation(HOOK_2);
			} else {
				state.setAnimation(HOOK_3);
			}
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
