/*
 * Attaches a short-lived animated visual to an owner entity: each tick it finds the owner from
 * synced data, moves to the owner's position and counts down a synced life value until it discards
 * itself. The owner is stored two ways, a runtime numeric id and a UUID. setOwnerEntity sets both,
 * and both are saved to the tag. resolveOwnerEntity tries the id first and falls back to the UUID.
 * A missing owner ends the effect on the server, and a life that reaches zero ends it on whichever
 * side is counting down.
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

public class RodEffectEntity extends Entity implements GeoEntity {
    /**
     * Played once rather than looped; the controller below slows it to an eighth of normal speed.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenPlay("Mana");

    /**
     * Remaining ticks, synced so client and server count down from the same value; defaults to 40.
     */
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(RodEffectEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(RodEffectEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Runtime numeric id of the owner, with -1 meaning none; setOwnerEntity sets it together with
     * OWNER.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(RodEffectEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RodEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Physics is turned off so the effect ignores block collision and can sit inside its
        // owner.
        this.f_19794_ = true;
    }

    /**
     * A null owner clears both keys, so resolveOwnerEntity then returns null and the next server
     * tick discards the effect.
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
     * Returns null when neither key matches a loaded entity. For the UUID fallback, a server level
     * can find any entity, while the client lookup only finds players.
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

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFE, 40);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(OWNER_ID, -1);
    }

    /**
     * Restores the state written by the save method below. A saved OwnerId is used only when no
     * Owner UUID was stored, because a UUID stays valid across reloads while numeric ids are
     * assigned anew.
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
    }

    /**
     * Per-tick update. Velocity is zeroed and then applied, so the entity never drifts on its own;
     * its position comes only from the owner.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0, 0, 0);
        m_6478_(MoverType.SELF, m_20184_());

        Entity ownerEntity = resolveOwnerEntity();
        // Only the server discards the effect when the owner is missing; the client just skips the
        // rest of this tick and leaves removal to the server.
        if (ownerEntity == null) {
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }

        this.m_6034_(ownerEntity.m_20185_(), ownerEntity.m_20186_(), ownerEntity.m_20189_());

        // Example: with the default 40, the effect is discarded on its 40th tick, when the
        // decremented value reaches 0.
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
            state.getController().setAnimationSpeed(0.125f);
            state.setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
