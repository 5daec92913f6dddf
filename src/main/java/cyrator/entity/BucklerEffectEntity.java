/*
 * An effect entity that sits on an owner's position and plays the "Mana" animation until its life
 * counter runs out. The owner is held twice in synced data: a numeric entity id, tried first, and
 * a UUID as fallback, which setOwnerEntity writes together. Each m_8119_ call zeroes velocity,
 * resolves the owner, copies its coordinates and decrements LIFE. The entity discards itself when
 * life reaches 0, or on the server when no owner resolves. LIFE, the owner UUID and the owner id
 * persist through the tag methods.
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

/** オーナーに追従するマナ演出エンティティ */
public class BucklerEffectEntity extends Entity implements GeoEntity {

    private static final RawAnimation AURA = RawAnimation.begin()
        .thenPlay("Mana");

    /**
     * LIFE counts remaining calls; the default registered in m_8097_ is 500, and setLife
     * overwrites it.
     */
    private static final EntityDataAccessor<Integer> LIFE =
        SynchedEntityData.m_135353_(BucklerEffectEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
        SynchedEntityData.m_135353_(BucklerEffectEntity.class, EntityDataSerializers.f_135041_);
    /**
     * -1 means no owner id; both resolveOwnerEntity and the save method treat -1 as absent.
     */
    private static final EntityDataAccessor<Integer> OWNER_ID =
        SynchedEntityData.m_135353_(BucklerEffectEntity.class, EntityDataSerializers.f_135028_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BucklerEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // 当たり判定なし
    }

    /**
     * Changes only the UUID and leaves OWNER_ID as it was, so a previously stored id still wins in
     * resolveOwnerEntity. A null uuid clears the UUID.
     */
    public void setOwner(UUID uuid) {
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(uuid));
    }

    /**
     * Writes both keys together so the id and the UUID refer to the same entity; null resets them
     * to -1 and empty.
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
     * The numeric id is tried first, then the UUID, through ServerLevel.m_8791_ on a server level
     * and m_46003_ elsewhere. Returns null when neither finds anything.
     */
    public Entity resolveOwnerEntity() {
        Entity owner = null;
        int id = this.f_19804_.m_135370_(OWNER_ID);
        if (id != -1) {
            owner = this.m_9236_().m_6815_(id);
        }
        if (owner == null) {
            Optional<UUID> opt = this.f_19804_.m_135370_(OWNER);
            if (opt.isPresent()) {
                if (this.m_9236_() instanceof ServerLevel server) {
                    owner = server.m_8791_(opt.get());
                } else {
                    owner = this.m_9236_().m_46003_(opt.get());
                }
            }
        }
        return owner;
    }

    public void setLife(int ticks) {
        this.f_19804_.m_135381_(LIFE, ticks);
    }

    @Override
    protected void m_8097_() {
        // With these defaults, an entity created without setting an owner is discarded by its
        // first server-side m_8119_ call.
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
        // The id is loaded only when no UUID key exists. A tag holding both therefore restores
        // only the UUID, leaving OWNER_ID at -1 so resolution goes through the UUID.
        if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) {
            this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        Optional<UUID> opt = this.f_19804_.m_135370_(OWNER);
        if (opt.isPresent()) {
            tag.m_128362_("Owner", opt.get());
        }
        int ownerId = this.f_19804_.m_135370_(OWNER_ID);
        if (ownerId != -1) {
            tag.m_128405_("OwnerId", ownerId);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is zeroed first so the move call receives a zero vector; the position comes
        // only from copying the owner below.
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6478_(MoverType.SELF, this.m_20184_());

        Entity owner = resolveOwnerEntity();
        if (owner == null) {
            // Only the server discards an orphaned effect. A client that cannot resolve the owner
            // just skips this call.
            if (!this.m_9236_().f_46443_) {
                this.m_146870_();
            }
            return;
        }

        // 常にオーナーの位置に追従
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

        // Life drops after following. setLife(3) keeps the entity through two calls and removes it
        // on the third: 3 to 2, 2 to 1, then 1-1=0.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(LIFE, life);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Each time it runs, the handler sets the speed to 0.1 and the AURA clip again and returns
        // CONTINUE, so this controller never stops the clip.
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
