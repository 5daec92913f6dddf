/*
 * GeckoLib-animated effect entity that follows an owner entity and counts down a LIFE value kept
 * in its SynchedEntityData. setOwnerEntity records the owner both as a numeric id and as a UUID.
 * resolveOwnerEntity tries the id first and falls back to the UUID. m_8119_ calls it on every run,
 * copies the owner's coordinates and decrements LIFE. m_7380_ and m_7378_ write and read the same
 * three values under the tag keys Life, Owner and OwnerId.
 */
package cyrator.entity;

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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ManaRegenEffectEntity extends Entity implements GeoEntity {
	/**
	 * Built with thenPlay, not the thenLoop that PudgeEntity uses, for the animation named Mana.
	 */
	private static final RawAnimation MANA = RawAnimation.begin().thenPlay("Mana");

	/**
	 * LIFE is the remaining count, OWNER the owner's UUID and OWNER_ID the owner's numeric id,
	 * where -1 means no id (see m_8097_).
	 */
	private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(ManaRegenEffectEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(ManaRegenEffectEntity.class,
			EntityDataSerializers.f_135041_);
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(ManaRegenEffectEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * One GeckoLib instance cache per entity, created with the entity and handed out by
	 * getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public ManaRegenEffectEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	/**
	 * Sets only the UUID, and a null argument stores an empty Optional; OWNER_ID keeps whatever it
	 * held, and resolveOwnerEntity checks that id before the UUID.
	 */
	public void setOwner(UUID ownerUuid) {
		this.f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid));
	}

	/**
	 * Keeps the two owner keys in step: a null owner clears them to -1 and empty, otherwise both
	 * come from the same entity.
	 */
	public void setOwnerEntity(Entity owner) {
		if (owner == null) {
			this.f_19804_.m_135381_(OWNER_ID, -1);
			this.f_19804_.m_135381_(OWNER, Optional.empty());
			return;
		}
		this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
		this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
	}

	/**
	 * Returns null when neither key finds an entity. The numeric id is tried via m_6815_ when it
	 * is not -1. Only if that yields null is the UUID looked up, with m_8791_ on a ServerLevel and
	 * m_46003_ on any other level. An id match is not compared with the stored UUID.
	 */
	public Entity resolveOwnerEntity() {
		Entity ownerEntity = null;
		int ownerId = this.f_19804_.m_135370_(OWNER_ID);
		if (ownerId != -1) {
			ownerEntity = this.m_9236_().m_6815_(ownerId);
		}
		if (ownerEntity == null) {
			Optional<UUID> owner = this.f_19804_.m_135370_(OWNER);
			if (owner.isPresent()) {
				if (this.m_9236_() instanceof ServerLevel serverLevel) {
					ownerEntity = serverLevel.m_8791_(owner.get());
				} else {
					ownerEntity = this.m_9236_().m_46003_(owner.get());
				}
			}
		}
		return ownerEntity;
	}

	public void setLife(int ticks) {
		this.f_19804_.m_135381_(LIFE, ticks);
	}

	/**
	 * Defaults are LIFE 500, no owner UUID and OWNER_ID -1, the sentinel that resolveOwnerEntity
	 * and m_7380_ skip.
	 */
	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(LIFE, 500);
		this.f_19804_.m_135372_(OWNER, Optional.empty());
		this.f_19804_.m_135372_(OWNER_ID, -1);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Life")) {
			this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
		}
		if (tag.m_128441_("Owner")) {
			this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
		}
		// OwnerId is restored only when no Owner UUID was saved; with both present, OWNER_ID keeps
		// its -1 default and resolveOwnerEntity goes straight to the UUID lookup.
		if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) {
			this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
		}
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		// Life is always written, Owner and OwnerId only when set, so on load the missing keys
		// leave the m_8097_ defaults in place.
		tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
		Optional<UUID> owner = this.f_19804_.m_135370_(OWNER);
		if (owner.isPresent()) {
			tag.m_128362_("Owner", owner.get());
		}
		int ownerId = this.f_19804_.m_135370_(OWNER_ID);
		if (ownerId != -1) {
			tag.m_128405_("OwnerId", ownerId);
		}
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20334_(0, 0, 0);
		this.m_6478_(MoverType.SELF, this.m_20184_());

		// Without an owner the run stops here: m_146870_ is called only where f_46443_ is false,
		// and on the other side the call just returns without moving or counting down.
		Entity ownerEntity = this.resolveOwnerEntity();
		if (ownerEntity == null) {
			if (!this.m_9236_().f_46443_) {
				this.m_146870_();
			}
			return;
		}

		// Keep the entity attached to its owner.
		this.m_6034_(ownerEntity.m_20185_(), ownerEntity.m_20186_(), ownerEntity.m_20189_());

		// Counts down on every call with an owner, on both sides. From the default 500 the values
		// go 499 … 1, and the 500th call yields 0 and reaches m_146870_. setLife(1), 0 or a
		// negative value ends it on the next call.
		int life = this.f_19804_.m_135370_(LIFE) - 1;
		if (life <= 0) {
			this.m_146870_();
		} else {
			this.f_19804_.m_135381_(LIFE, life);
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Runs on each animation update, keeping the Mana animation at a tenth of normal speed and
		// returning CONTINUE so the controller keeps playing it.
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			state.getController().setAnimationSpeed(0.1F);
			state.setAnimation(MANA);
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
