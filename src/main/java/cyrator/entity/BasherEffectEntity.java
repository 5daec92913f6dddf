/*
 * A short-lived marker entity kept just above its owner's head each tick. It is removed when its
 * life counter runs out, or on the server when no owner can be found. Life and owner live in
 * synced entity data, and both are saved to and read from NBT. The owner is stored both as a
 * network id and as a UUID, so a lookup can fall back from one to the other.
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
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class BasherEffectEntity extends Entity implements GeoEntity {
    /**
     * Remaining lifetime in ticks, defaulting to 24 and counted down once per tick while an owner
     * exists.
     */
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(BasherEffectEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The owner is tracked two ways: a UUID, and an int id in OWNER_ID where -1 means none.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(BasherEffectEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(BasherEffectEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BasherEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Null clears both owner fields; otherwise both are set from the same entity, so they agree.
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

    // Looks the owner up by network id first, then falls back to its UUID
    public Entity resolveOwnerEntity() {
        Entity owner = null;
        int id = this.f_19804_.m_135370_(OWNER_ID);
        // The id is tried first; -1, or an id that finds no entity, falls through to the UUID
        // lookup.
        if (id != -1) {
            owner = this.m_9236_().m_6815_(id);
        }
        if (owner == null) {
            Optional<UUID> uuid = this.f_19804_.m_135370_(OWNER);
            if (uuid.isPresent()) {
                // The server level searches by UUID directly; on the client a different level
                // method is used for the same UUID.
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    owner = serverLevel.m_8791_(uuid.get());
                } else {
                    owner = this.m_9236_().m_46003_(uuid.get());
                }
            }
        }
        return owner;
    }

    /**
     * A value of 1 or less makes the next tick that finds an owner remove the entity.
     */
    public void setLife(int ticks) {
        this.f_19804_.m_135381_(LIFE, ticks);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFE, 24);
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
        // The saved id is restored only when no UUID was saved; otherwise it stays -1 and lookups
        // go through the UUID.
        if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) {
            this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        Optional<UUID> uuid = this.f_19804_.m_135370_(OWNER);
        uuid.ifPresent(value -> tag.m_128362_("Owner", value));
        int id = this.f_19804_.m_135370_(OWNER_ID);
        // The id is written only when set, so an entity with no owner saves no OwnerId key.
        if (id != -1) {
            tag.m_128405_("OwnerId", id);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Motion is zeroed before the move call, and the position is then set directly from the
        // owner.
        this.m_20334_(0.0, 0.0, 0.0);
        this.m_6478_(MoverType.SELF, this.m_20184_());

        Entity owner = resolveOwnerEntity();
        if (owner == null) {
            // Removal for a missing owner happens only on the server; a client copy just skips the
            // rest of the tick.
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }

        // Hover just above the owner's head
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + owner.m_20206_() + 0.35, owner.m_20189_());

        // Starting from 24, the count reads 23 after the first tick and reaches 0 on the 24th,
        // which removes the entity.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(LIFE, life);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The one controller's handler always returns STOP, so it plays no animation.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
