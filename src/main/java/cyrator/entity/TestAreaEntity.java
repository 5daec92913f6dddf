/*
 * Runs a stationary damage zone. On each tick the server counts down the zone's life and scatters
 * red dust across a disc around it, and on every twentieth tick it damages living entities nearby.
 * If the optional owner UUID resolves to an online server player, that player is passed to
 * RpgEvents.tagMagicOwner for each target before damage is dealt. Client copies only run the
 * countdown.
 */
package cyrator.entity;

import cyrator.rpg.RpgEvents;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Area of effect that runs particles and applies magic damage every 20 ticks (1 s).
 * Radius 3 • Damage 11 per application.
 */
public class TestAreaEntity extends Entity {

    // ─── Synced data ────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.m_135353_(TestAreaEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Owner of the area, stored as a UUID only; when it is empty, damage is still dealt but no
     * owner tagging is done.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(TestAreaEntity.class, EntityDataSerializers.f_135041_);

    // ─── Tunables ───────────────────────────────────────────────────────────
    private static final int   DAMAGE_INTERVAL = 20;   // ticks
    private static final float RADIUS          = 3.0f; // blocks
    private static final float DAMAGE          = 11.0f; // magic per application

    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1.5f);
    /**
     * Counts server ticks since the entity was created. It is not saved, so after a reload the
     * damage rhythm restarts from zero.
     */
    private int tickCounter = 0;

    private final Random rng = new Random();

    public TestAreaEntity(EntityType<?> type, Level world) {
        super(type, world);
        this.f_19794_ = true;
    }

    // ─── External setters ───────────────────────────────────────────────────
    public void setLife(int ticks)        { this.f_19804_.m_135381_(LIFE, ticks); }
    /**
     * A null UUID becomes an empty Optional, which clears the owner.
     */
    public void setOwner(UUID ownerUuid)  { this.f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid)); }

    // ─── Entity mechanics ───────────────────────────────────────────────────
    @Override
    protected void m_8097_() {
        // Default life of 400 ticks, about 20 seconds, unless setLife changes it after creation.
        this.f_19804_.m_135372_(LIFE, 400);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Life"))  this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
        if (tag.m_128441_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
        this.f_19804_.m_135370_(OWNER).ifPresent(u -> tag.m_128362_("Owner", u));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(0, 0, 0);
        m_6478_(MoverType.SELF, m_20184_());

        // Life is checked before the damage step, so no damage is dealt on the tick life reaches
        // 0. Example: with 400 life the counter runs 1 to 399, and damage lands at 20, 40 and so
        // on up to 380, 19 times in all.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        if (life <= 0) { m_146870_(); return; }
        this.f_19804_.m_135381_(LIFE, life);


        // Particles and damage run only on the server; the ServerLevel cast below depends on this
        // check.
        if (m_9236_().f_46443_) return;

        spawnParticles((ServerLevel) m_9236_());

        tickCounter++;

        if (tickCounter % DAMAGE_INTERVAL == 0){

            applyDamage();
        }
    }

    // ─── Helpers ────────────────────────────────────────────────────────────
    private void applyDamage() {
        // Coarse prefilter box: 3 blocks each way horizontally and 2 blocks vertically. The loop
        // then keeps only entities within 3 blocks by full 3D distance.
        AABB box = new AABB(m_20185_() - RADIUS, m_20186_() - 2, m_20189_() - RADIUS,
                m_20185_() + RADIUS, m_20186_() + 2, m_20189_() + RADIUS);

        List<LivingEntity> targets = m_9236_().m_45976_(LivingEntity.class, box);
        ServerPlayer ownerPlayer = null;
        Optional<UUID> o = this.f_19804_.m_135370_(OWNER);
        if (o.isPresent()) {
            // The owner is looked up among players only, so an offline or non-player owner leaves
            // ownerPlayer null.
            var p = m_9236_().m_46003_(o.get());
            ownerPlayer = (p instanceof ServerPlayer sp) ? sp : null;
        }
        for (LivingEntity le : targets) {
            // Compares squared distances (9 for radius 3), which avoids a square root.
            if (le.m_20280_(this) > RADIUS * RADIUS) continue;
            if (ownerPlayer != null) RpgEvents.tagMagicOwner(le, ownerPlayer, 25);
            le.m_6469_(m_269291_().m_269425_(), DAMAGE);
        }
    }

    private void spawnParticles(ServerLevel server) {
        int count = 60;
        for (int i = 0; i < count; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads the points evenly over the disc's
            // area instead of bunching them near the centre.
            double dist  = Math.sqrt(rng.nextDouble()) * RADIUS;
            double dx = m_20185_() + Math.cos(angle) * dist;
            double dz = m_20189_() + Math.sin(angle) * dist;
            double dy = m_20186_() + 0.05;
            // Sends one particle per call with no spread and no speed, so each lands exactly at
            // its computed point, just above the entity's feet.
            server.m_8767_(RED, dx, dy, dz, 1, 0, 0, 0, 0.0);
        }
    }

}
