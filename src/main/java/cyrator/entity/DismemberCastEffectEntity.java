/*
 * An effect entity that sits on a target, or on its owner when no target resolves, and loops the
 * "dismember" animation until LIFE runs out. Owner and target are each stored as a numeric id plus
 * a UUID in synced data and resolved id-first. On the server, each m_8119_ call also picks a
 * facing direction: toward the owner, else the owner's look vector, else +Z. It converts that
 * direction to yaw and pitch in degrees and syncs them for getFacingYaw and getFacingPitch. The
 * entity is discarded when LIFE reaches 0, or on the server when neither owner nor target
 * resolves.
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
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DismemberCastEffectEntity extends Entity implements GeoEntity{
    
    /**
     * LIFE defaults to 20, and setLife keeps it at least 1.
     */
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The target mirrors the owner: an optional UUID plus an id where -1 means none.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Yaw and pitch are in degrees. They are written by the server branch of m_8119_ and by tag
     * loading, and read through the two getters.
     */
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.m_135353_(DismemberCastEffectEntity.class, EntityDataSerializers.f_135029_);

    private static final RawAnimation LOOP = RawAnimation.begin().thenLoop("dismember");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DismemberCastEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Both keys are set together; null resets them to -1 and empty.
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

    public void setTargetEntity(Entity target) {
        if (target == null) {
            this.f_19804_.m_135381_(TARGET_ID, -1);
            this.f_19804_.m_135381_(TARGET, Optional.empty());
        } else {
            this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
            this.f_19804_.m_135381_(TARGET, Optional.of(target.m_20148_()));
        }
    }

    /**
     * Tries the id, then the UUID, through ServerLevel.m_8791_ on a server level and m_46003_
     * elsewhere. Returns null if neither matches.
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

    /**
     * Same id-then-UUID order as the owner lookup. If the id misses and no UUID is stored it
     * returns null early; otherwise it returns the UUID lookup result directly, null included.
     */
    public Entity resolveTargetEntity() {
        Entity target = null;
        int id = this.f_19804_.m_135370_(TARGET_ID);
        if (id != -1) {
            target = this.m_9236_().m_6815_(id);
        }
        if (target == null) {
            Optional<UUID> opt = this.f_19804_.m_135370_(TARGET);
            if (opt.isEmpty()) {
                return null;
            }
            if (this.m_9236_() instanceof ServerLevel server) {
                return server.m_8791_(opt.get());
            } else {
                return this.m_9236_().m_46003_(opt.get());
            }
        }
        return target;
    }

    public float getFacingYaw() {
        return this.f_19804_.m_135370_(YAW);
    }

    public float getFacingPitch() {
        return this.f_19804_.m_135370_(PITCH);
    }

    public void setLife(int ticks) {
        // Clamped to 1, so setLife(0) or a negative value still gives one call of life. The entity
        // is then discarded on that first call, since 1-1 is 0.
        this.f_19804_.m_135381_(LIFE, Math.max(1, ticks));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFE, 20);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(TARGET, Optional.empty());
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(YAW, 0.0f);
        this.f_19804_.m_135372_(PITCH, 0.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Life")) this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        if (tag.m_128441_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        // Ids load only when the matching UUID key is absent, so a tag with both restores only the
        // UUIDs and the lookups go through them.
        if (tag.m_128441_("OwnerId") && !tag.m_128441_("Owner")) this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("OwnerId"));
        if (tag.m_128441_("Target")) this.f_19804_.m_135381_(TARGET, Optional.of(tag.m_128342_("Target")));
        if (tag.m_128441_("TargetId") && !tag.m_128441_("Target")) this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("TargetId"));
        if (tag.m_128441_("Yaw")) this.f_19804_.m_135381_(YAW, tag.m_128457_("Yaw"));
        if (tag.m_128441_("Pitch")) this.f_19804_.m_135381_(PITCH, tag.m_128457_("Pitch"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        this.f_19804_.m_135370_(OWNER).ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        int oid = this.f_19804_.m_135370_(OWNER_ID);
        if (oid != -1) tag.m_128405_("OwnerId", oid);
        this.f_19804_.m_135370_(TARGET).ifPresent(uuid -> tag.m_128362_("Target", uuid));
        int tid = this.f_19804_.m_135370_(TARGET_ID);
        if (tid != -1) tag.m_128405_("TargetId", tid);
        tag.m_128350_("Yaw", this.f_19804_.m_135370_(YAW));
        tag.m_128350_("Pitch", this.f_19804_.m_135370_(PITCH));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6478_(MoverType.SELF, this.m_20184_());

        Entity owner = resolveOwnerEntity();
        Entity target = resolveTargetEntity();
        // With nothing to anchor to, the server discards the entity; a client returns early
        // without moving it.
        if (owner == null && target == null) {
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }

        // The target wins as the anchor. Half of anchor.m_20206_() is added to the second
        // coordinate, so a value of 1.8 places the effect 0.9 above the anchor's base.
        Entity anchor = target != null ? target : owner;
        this.m_6034_(anchor.m_20185_(), anchor.m_20186_() + anchor.m_20206_() * 0.5D, anchor.m_20189_());

        if (!this.m_9236_().f_46443_) {
            // 方向は自身 -> owner の向き（なければ owner の視線、それもなければ +Z）を算出してクライアントへ同期
            Vec3 look = null;
            // Needs both entities. It aims from this entity's position, already moved onto the
            // target, toward the owner's point at the same half offset. The 1.0E-7 threshold
            // rejects a near-zero difference, as when owner and target coincide, which sends
            // control to the next fallback.
            if (target != null && owner != null) {
                Vec3 ownerPos = owner.m_20182_().m_82520_(0.0D, owner.m_20206_() * 0.5D, 0.0D);
                Vec3 targetPos = this.m_20182_();
                Vec3 dir = ownerPos.m_82546_(targetPos);
                if (dir.m_82556_() > 1.0E-7) look = dir.m_82541_();
            }
            // Used when only the owner resolves or the difference was too small; the owner's
            // m_20154_() vector is normalized.
            if (look == null && owner != null) {
                look = owner.m_20154_().m_82541_();
            }
            if (look == null) {
                // The last fallback, reached when only the target resolves.
                look = new Vec3(0.0D, 0.0D, 1.0D);
            }
            // Yaw/Pitch 計算
            double horiz = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
            // Yaw is atan2(x, z) in degrees, so +Z gives 0, +X gives 90 and (1,0,1) gives 45.
            // Pitch is the negated elevation, so straight up gives -90.
            float yawDeg = (float) (Math.atan2(look.f_82479_, look.f_82481_) * (180.0D / Math.PI));
            float pitchDeg = (float) -(Math.atan2(look.f_82480_, horiz) * (180.0D / Math.PI));
            this.f_19804_.m_135381_(YAW, yawDeg);
            this.f_19804_.m_135381_(PITCH, pitchDeg);
        }

        // Life decrements on both sides; with the default 20 the entity is discarded on the 20th
        // call.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(LIFE, life);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler sets the looping clip and returns CONTINUE each time it runs, so playback
        // lasts as long as the entity.
        controllers.add(new AnimationController<>(this, "dismember_cast_controller", 0, state -> {
            state.setAnimation(LOOP);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
