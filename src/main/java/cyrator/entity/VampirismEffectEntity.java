/*
 * Shows a brief vampirism animation pinned to an owner entity. Each tick it finds the owner, moves
 * to 30% of the owner's height above the owner's feet, reapplies a fixed random yaw and counts
 * down a synced life value. Owner lookup tries a numeric id first and a UUID second; setOwner sets
 * only the UUID, while setOwnerEntity sets both. A synced MAGIC flag is stored and saved so
 * callers can read it through isMagic.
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

/**
 * Visual effect for vampirism.
 * Always stays attached to its owner and disappears automatically.
 */
public class VampirismEffectEntity extends Entity implements GeoEntity {
    private static final RawAnimation VAMPIRISM =
            RawAnimation.begin().thenPlay("animation");

    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.m_135353_(VampirismEffectEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(VampirismEffectEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(VampirismEffectEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced and saved under "Magic"; this class only stores the flag and does not use it in its
     * own logic.
     */
    private static final EntityDataAccessor<Boolean> MAGIC =
            SynchedEntityData.m_135353_(VampirismEffectEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    // --- Random initial yaw, locked for the whole lifetime ---
    private final float randomYaw;

    /**
     * The yaw is drawn from the level's random when the object is built, so each constructed
     * instance, including a reloaded one, gets its own value from 0 up to 360 degrees.
     */
    public VampirismEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;

        // pick once on spawn
        this.randomYaw = level.f_46441_.m_188501_() * 360f;
        this.m_146922_(randomYaw);
    }

    /**
     * Sets only the UUID and leaves OWNER_ID as it was, so unless an id was set earlier,
     * resolution goes through the UUID lookup.
     */
    public void setOwner(UUID uuid) {
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(uuid));
    }

    /**
     * Null clears both keys, and the next server tick then discards the effect.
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
     * Tries the id lookup first, then the UUID: the server searches all its entities by UUID,
     * while the client searches only players. Returns null if nothing loaded matches.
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

    public void setMagic(boolean magic) {
        this.f_19804_.m_135381_(MAGIC, magic);
    }

    public boolean isMagic() {
        return this.f_19804_.m_135370_(MAGIC);
    }

    @Override
    protected void m_8097_() {
        // Default life of 20 ticks, one second.
        this.f_19804_.m_135372_(LIFE, 20);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(MAGIC, false);
    }

    /**
     * An OwnerId is restored only when no Owner UUID was saved, so a saved UUID always takes
     * precedence over a numeric id from an earlier session.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Life")) {
            this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        }
        if (tag.m_128441_("Owner")) {
            this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) {
            this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        }
        if (tag.m_128441_("Magic")) {
            this.f_19804_.m_135381_(MAGIC, tag.m_128471_("Magic"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        Optional<UUID> owner = this.f_19804_.m_135370_(OWNER);
        owner.ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        int ownerId = this.f_19804_.m_135370_(OWNER_ID);
        if (ownerId != -1) {
            tag.m_128405_("OwnerId", ownerId);
        }
        tag.m_128379_("Magic", this.f_19804_.m_135370_(MAGIC));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0, 0, 0);
        m_6478_(MoverType.SELF, m_20184_());

        // Without an owner, the server discards the effect, while the client skips the tick and
        // leaves removal to the server.
        Entity ownerEntity = resolveOwnerEntity();
        if (ownerEntity == null) {
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }

        // Example: an owner 1.8 blocks tall puts the effect 0.54 blocks above the owner's feet.
        this.m_6034_(ownerEntity.m_20185_(), ownerEntity.m_20186_() + ownerEntity.m_20206_() * 0.3, ownerEntity.m_20189_());

        // keep random yaw locked (both client and server)
        this.m_146922_(randomYaw);

        // With the default 20, the effect is discarded on its 20th tick even if the owner is still
        // present.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(LIFE, life);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            state.setAnimation(VAMPIRISM);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
