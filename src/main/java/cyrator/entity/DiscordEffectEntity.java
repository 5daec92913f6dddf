/*
 * A stationary effect entity that, for the first 20 calls of its life, has the server emit dust
 * and a second particle type at random points inside an 8-block sphere around it. After that it
 * lingers until its life counter runs out. setLife writes the same value to LIFE and START_LIFE,
 * so their difference gives the entity's age; both are synced and saved. Each m_8119_ call zeroes
 * velocity, checks the age, then decrements LIFE and discards the entity at 0.
 */
package cyrator.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** ディスコード効果球（演出専用） */
public class DiscordEffectEntity extends Entity {
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(DiscordEffectEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the initial lifetime so that age can be computed as START_LIFE minus LIFE.
     */
    private static final EntityDataAccessor<Integer> START_LIFE = SynchedEntityData.m_135353_(DiscordEffectEntity.class, EntityDataSerializers.f_135028_);

    private static final double RADIUS = 8.0D;

    public DiscordEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Both counters are set together. Changing only LIFE would shift the computed age: LIFE 100
     * with START_LIFE 200 reads as age 100 and skips the burst.
     */
    public void setLife(int ticks) {
        this.f_19804_.m_135381_(LIFE, ticks);
        this.f_19804_.m_135381_(START_LIFE, ticks);
    }

    @Override
    protected void m_8097_() {
        // With these 200 defaults the entity emits on its first 20 calls, then exists for 180
        // more.
        this.f_19804_.m_135372_(LIFE, 200);
        this.f_19804_.m_135372_(START_LIFE, 200);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Life")) {
            this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        }
        if (tag.m_128441_("StartLife")) {
            this.f_19804_.m_135381_(START_LIFE, tag.m_128451_("StartLife"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        tag.m_128405_("StartLife", this.f_19804_.m_135370_(START_LIFE));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6478_(MoverType.SELF, this.m_20184_());

        // Particles are sent only from the server side, and spawnSphereParticles also requires a
        // ServerLevel.
        if (!this.m_9236_().f_46443_) {
            int start = this.f_19804_.m_135370_(START_LIFE);
            int remaining = this.f_19804_.m_135370_(LIFE);
            // Age is read before this call's decrement, so ages 0 through 19 emit, which is 20
            // calls.
            int age = start - remaining;
            if (age < 20) {
                spawnSphereParticles();
            }
        }

        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) {
            this.m_146870_();
        } else {
            this.f_19804_.m_135381_(LIFE, life);
        }
    }

    private void spawnSphereParticles() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        RandomSource rand = this.m_9236_().f_46441_;
        // Each emitting call places 80 points with two particles per point, so 20 calls make 3,200
        // particle sends.
        int count = 80;
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.2f, 0.0f, 0.3f), 1.2f);
        for (int i = 0; i < count; ++i) {
            // 球面上のランダム方向
            double u = rand.m_188500_();
            double v = rand.m_188500_();
            // A uniform u gives the azimuth and acos(2v-1) gives the polar angle, which spreads
            // directions evenly over the sphere instead of bunching them at the poles.
            double theta = 2.0 * Math.PI * u;
            double phi = Math.acos(2.0 * v - 1.0);
            // A draw of 0.125 gives r = 8 * cbrt(0.125) = 8 * 0.5 = 4.
            double r = RADIUS * Math.cbrt(rand.m_188500_()); // 体積上ランダムにするならcbrt
            double x = r * Math.sin(phi) * Math.cos(theta);
            double y = r * Math.cos(phi);
            double z = r * Math.sin(phi) * Math.sin(theta);
            double px = this.m_20185_() + x;
            // The 0.5 lifts the sphere's centre half a block above the entity's position.
            double py = this.m_20186_() + y + 0.5D;
            double pz = this.m_20189_() + z;
            // A count of 1 with zero offsets and zero speed places each particle exactly at its
            // computed point.
            level.m_8767_(dust, px, py, pz, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123799_, px, py, pz, 1, 0, 0, 0, 0);
        }
    }
}
