/*
 * Homing projectile that chases one living target. Within 0.5 of the target's aim point it calls
 * RpgEvents.applyRodOfAtosRoot with the synced root duration. The target is kept as both a numeric
 * id and a UUID and resolved on each m_8119_ call through resolveTargetEntity. Each call moves it
 * up to 0.75 in five equal sub-steps, each checked for block contact, then emits particles and
 * applies a call-count limit. The inherited hit handlers are empty, so all contact is decided
 * inside m_8119_.
 */
package cyrator.entity;

import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class RodAtosProjectileEntity extends ThrowableItemProjectile {
	/**
	 * TARGET_ID uses -1 for no id and TARGET_UUID empty for no UUID; ROOT_DURATION is passed
	 * unchanged to RpgEvents.applyRodOfAtosRoot.
	 */
	private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(RodAtosProjectileEntity.class,
			EntityDataSerializers.f_135041_);
	private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(RodAtosProjectileEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ROOT_DURATION = SynchedEntityData.m_135353_(RodAtosProjectileEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * 0.75 / 5 gives 0.15 per sub-step. Because 0.15 is below HIT_DISTANCE 0.5, a sub-step cannot
	 * carry the projectile past a still target without a check landing inside the 0.5 radius.
	 */
	private static final double SPEED_PER_TICK = 0.75D;
	private static final int SUB_STEPS = 5;
	private static final double HIT_DISTANCE = 0.5D;

	public RodAtosProjectileEntity(EntityType<? extends RodAtosProjectileEntity> type, Level level) {
		super(type, level);
		// No collision physics and no gravity.
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/**
	 * Stores the id and UUID from the same entity; null clears both.
	 */
	public void setTargetEntity(LivingEntity target) {
		if (target == null) {
			this.f_19804_.m_135381_(TARGET_ID, -1);
			this.f_19804_.m_135381_(TARGET_UUID, Optional.empty());
			return;
		}
		this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
		this.f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
	}

	/**
	 * Tries the id first. If that gives null or a non-living entity, the UUID is looked up
	 * (m_8791_ on a ServerLevel, m_46003_ elsewhere). Only a LivingEntity is returned, otherwise
	 * null.
	 */
	public LivingEntity resolveTargetEntity() {
		Entity targetEntity = null;
		int targetId = this.f_19804_.m_135370_(TARGET_ID);
		if (targetId != -1) {
			targetEntity = this.m_9236_().m_6815_(targetId);
		}
		if (!(targetEntity instanceof LivingEntity)) {
			Optional<UUID> target = this.f_19804_.m_135370_(TARGET_UUID);
			if (target.isPresent()) {
				if (this.m_9236_() instanceof ServerLevel serverLevel) {
					targetEntity = serverLevel.m_8791_(target.get());
				} else {
					targetEntity = this.m_9236_().m_46003_(target.get());
				}
			}
		}
		return targetEntity instanceof LivingEntity living ? living : null;
	}

	public void setRootDuration(int ticks) {
		// Never below 1: setRootDuration(0) or (-10) stores 1, while 60 stores 60.
		this.f_19804_.m_135381_(ROOT_DURATION, Math.max(1, ticks));
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
		this.f_19804_.m_135372_(TARGET_ID, -1);
		// The root duration stays 40 unless setRootDuration or a saved RootDuration changes it.
		this.f_19804_.m_135372_(ROOT_DURATION, 40);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		Optional<UUID> target = this.f_19804_.m_135370_(TARGET_UUID);
		target.ifPresent(uuid -> tag.m_128362_("Target", uuid));
		int targetId = this.f_19804_.m_135370_(TARGET_ID);
		if (targetId != -1) {
			tag.m_128405_("TargetId", targetId);
		}
		tag.m_128405_("RootDuration", this.f_19804_.m_135370_(ROOT_DURATION));
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_("Target")) {
			this.f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("Target")));
		}
		// TargetId is restored only without a saved Target UUID, leaving TARGET_ID at -1 so the
		// UUID lookup is used.
		if (tag.m_128441_("TargetId") && !tag.m_128441_("Target")) {
			this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("TargetId"));
		}
		if (tag.m_128441_("RootDuration")) {
			// Loaded durations are clamped to at least 1, as in setRootDuration.
			this.f_19804_.m_135381_(ROOT_DURATION, Math.max(1, tag.m_128451_("RootDuration")));
		}
	}

	@Override
	protected Item m_7881_() {
		return RpgRegistry.ROD_PROJECTILE_ITEM.get();
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Set again on every call after super.m_8119_(), as well as in the constructor.
		this.m_20242_(true);
		LivingEntity target = this.resolveTargetEntity();
		// A missing target, or one whose m_6084_ is false, leads to m_146870_ only where f_46443_
		// is false; the other side just returns.
		if (target == null || !target.m_6084_()) {
			if (!this.m_9236_().f_46443_) {
				this.m_146870_();
			}
			return;
		}

		// Home in on the target in sub-steps, stopping at solid blocks.
		for (int i = 0; i < SUB_STEPS; i++) {
			Vec3 from = this.m_20182_();
			// The aim point is recomputed each sub-step from the target's current m_20191_, so a
			// moving target is followed within a single call.
			Vec3 to = target.m_20191_().m_82399_();
			Vec3 delta = to.m_82546_(from);
			double distance = delta.m_82553_();
			// The distance check comes before the step, so normalizing never sees a zero-length
			// delta. Trace: a still target 3 away shrinks by 0.15 per sub-step and reaches 0.45
			// after 17 sub-steps. The hit therefore fires on the 18th check, during the fourth
			// call.
			if (distance <= HIT_DISTANCE) {
				// The root applies only where f_46443_ is false and the m_19749_ owner is a
				// ServerPlayer; m_146870_ follows on that side whether or not the root applied.
				if (!this.m_9236_().f_46443_ && this.m_19749_() instanceof ServerPlayer caster) {
					RpgEvents.applyRodOfAtosRoot(caster, target, this.f_19804_.m_135370_(ROOT_DURATION));
				}
				if (!this.m_9236_().f_46443_) {
					this.m_146870_();
				}
				return;
			}

			Vec3 step = delta.m_82541_().m_82490_(SPEED_PER_TICK / SUB_STEPS);
			Vec3 nextPos = from.m_82549_(step);
			// Traces from the current to the next position against block colliders, ignoring
			// fluids.
			BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(from, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
				BlockState state = this.m_9236_().m_8055_(blockHit.m_82425_());
				// A BLOCK hit ends the flight unless the hit state's m_60795_ is true, in which
				// case the sub-step goes ahead.
				if (!state.m_60795_()) {
					if (!this.m_9236_().f_46443_) {
						this.m_146870_();
					}
					return;
				}
			}
			// After each clear sub-step the position is placed directly at nextPos.
			this.m_6034_(nextPos.f_82479_, nextPos.f_82480_, nextPos.f_82481_);
		}
		this.m_20256_(Vec3.f_82478_);
		Vec3 p = this.m_20182_();
		// On a ServerLevel, m_8767_ sends 3 slightly spread particles plus one dust particle in a
		// fixed colour; any other level adds one particle through m_7106_.
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			serverLevel.m_8767_(ParticleTypes.f_123809_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.05D, 0.05D, 0.05D, 0.0D);
			serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.68F, 0.79F, 1.0F), 1.0F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.01D, 0.01D, 0.01D, 0.0D);
		} else {
			this.m_9236_().m_7106_(ParticleTypes.f_123809_, p.f_82479_, p.f_82480_, p.f_82481_, 0.0D, 0.0D, 0.0D);
		}

		// Call-count limits: the flight ends once f_19797_ passes 80 where f_46443_ is false, or
		// 120 where it is true.
		if (!this.m_9236_().f_46443_ && this.f_19797_ > 80) {
			this.m_146870_();
			return;
		}
		if (this.m_9236_().f_46443_ && this.f_19797_ > 120) {
			this.m_146870_();
			return;
		}
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		// Target contact is handled in the tick.
	}

	@Override
	protected float m_7139_() {
		return 0.0F;
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		// Block collisions are handled in the tick.
	}

	@Override
	protected void m_6532_(HitResult result) {
		// Default impact handling is disabled.
	}
}
