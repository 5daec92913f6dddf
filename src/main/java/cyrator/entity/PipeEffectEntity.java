/*
 * GeckoLib-animated entity that stays on its owner's position and counts down a synced LIFE value.
 * It uses the same id-then-UUID owner lookup, save keys and per-call flow as
 * ManaRegenEffectEntity. It differs in two ways: resolveOwnerEntity rejects an id match whose UUID
 * disagrees with the stored OWNER, and m_7378_ restores OwnerId even when an Owner UUID is
 * present. LIFE defaults to 160, and getOwnerEntityId exposes the raw OWNER_ID, which is -1 when
 * unset.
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

public class PipeEffectEntity extends Entity implements GeoEntity {
	/**
	 * Named AURA but plays the animation called Mana, the same name ManaRegenEffectEntity uses.
	 */
	private static final RawAnimation AURA = RawAnimation.begin().thenPlay("Mana");

	/**
	 * OWNER_ID -1 means no numeric id, and an empty OWNER means no UUID; setOwnerEntity sets both
	 * from one entity.
	 */
	private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(PipeEffectEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PipeEffectEntity.class, EntityDataSerializers.f_135041_);
	private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(PipeEffectEntity.class, EntityDataSerializers.f_135028_);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public PipeEffectEntity(EntityType<?> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	/**
	 * Returns the stored number as is, -1 when none was set, without checking that an entity with
	 * that id still exists.
	 */
	public int getOwnerEntityId() {
		return this.f_19804_.m_135370_(OWNER_ID);
	}

	/**
	 * OWNER_ID is tried first via m_6815_, but the match is dropped when a UUID is stored and
	 * differs from the entity's m_20148_. For example, id 42 resolving to an entity whose UUID is
	 * not OWNER counts as no match. A null result falls back to the UUID lookup (m_8791_ on a
	 * ServerLevel, m_46003_ elsewhere). With no UUID stored, an id match is accepted unchecked.
	 */
	public Entity resolveOwnerEntity() {
		Entity ownerEntity = null;
		int ownerId = this.f_19804_.m_135370_(OWNER_ID);
		Optional<UUID> owner = this.f_19804_.m_135370_(OWNER);
		if (ownerId != -1) {
			ownerEntity = this.m_9236_().m_6815_(ownerId);
			if (ownerEntity != null && owner.isPresent() && !owner.get().equals(ownerEntity.m_20148_())) {
				ownerEntity = null;
			}
		}
		if (ownerEntity == null) {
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

	/**
	 * Changes only the UUID and leaves OWNER_ID untouched, so an id set earlier stays in use only
	 * while its entity's UUID matches the new value.
	 */
	public void setOwner(UUID ownerUuid) {
		this.f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid));
	}

	/**
	 * Sets both keys from one entity, or clears both for null.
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

	public void setLife(int ticks) {
		this.f_19804_.m_135381_(LIFE, ticks);
	}

	@Override
	protected void m_8097_() {
		// Defaults are LIFE 160, no UUID and OWNER_ID -1.
		this.f_19804_.m_135372_(LIFE, 160);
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
		// OwnerId is read even when Owner is present; the UUID check in resolveOwnerEntity then
		// rejects a saved id that resolves to an entity with a different UUID.
		if (tag.m_128441_("OwnerId")) {
			this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
		}
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		// Only Life is written every time; absent Owner or OwnerId keys leave the m_8097_ defaults
		// on load.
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

		// With no resolvable owner, m_146870_ is called only where f_46443_ is false, then the
		// call returns without following or counting down.
		Entity ownerEntity = this.resolveOwnerEntity();
		if (ownerEntity == null) {
			if (!this.m_9236_().f_46443_) {
				this.m_146870_();
			}
			return;
		}

		this.m_6034_(ownerEntity.m_20185_(), ownerEntity.m_20186_(), ownerEntity.m_20189_());

		// Decrements on every call with an owner, on both sides. From 160 the 160th call yields 0
		// and reaches m_146870_, and any stored value of 1 or less ends on the next call.
		int life = this.f_19804_.m_135370_(LIFE) - 1;
		if (life <= 0) {
			this.m_146870_();
		} else {
			this.f_19804_.m_135381_(LIFE, life);
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Holds the animation at 0.1 speed and returns CONTINUE on every update.
		controllers.add(new AnimationController<>(this, "controller", 0, state -> {
			state.getController().setAnimationSpeed(0.1F);
			state.setAnimation(AURA);
			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
