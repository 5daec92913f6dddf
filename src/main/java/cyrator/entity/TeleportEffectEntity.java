/*
 * Plays a one-shot teleport animation at a fixed spot and removes itself after a synced tick
 * countdown, which defaults to 110 ticks.
 */
package cyrator.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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

public class TeleportEffectEntity extends Entity implements GeoEntity {
    /**
     * Played once; the controller below runs it at 2.5 times normal speed.
     */
    private static final RawAnimation TELEPORT = RawAnimation.begin().thenPlay("teleport");

    /**
     * Remaining ticks, synced between sides and saved under "Life", so a reloaded effect resumes
     * its countdown.
     */
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(TeleportEffectEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TeleportEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Physics is turned off so the effect ignores block collision.
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFE, 110);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Life")) {
            this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
    }

    /**
     * Velocity is reset before the move, so the entity stays where it was spawned.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0, 0, 0);
        m_6478_(MoverType.SELF, m_20184_());

        // Counts down once per tick on each side. With the default 110 the entity is discarded on
        // its 110th tick, and a loaded Life of 1 or less ends it on the first tick.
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
            // A factor of 2.5 makes the animation play faster than its authored length.
            state.getController().setAnimationSpeed(2.5f);
            state.setAnimation(TELEPORT);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
