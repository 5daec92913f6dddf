package cyrator.rpg;
import cyrator.network.RpgNetwork;
import cyrator.network.StunSyncPacket;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    /**
     * Ghost, resistance and Discord are all multipliers, so their order does not change the
     * result. For example, 100 damage on a Ghost-active player with an effective resist of 25 and
     * Discord gives 100 × 1.3 × 0.75 × 1.15 ≈ 112.1.
     */
    public static float applyMagicDamageModifiers(LivingEntity target, float amount) {
        if (target instanceof ServerPlayer sp && isGhostActive(sp)) {
            amount *= 1.3f;
        }
        // A negative effective resist makes the multiplier exceed 1, so damage is amplified rather
        // than reduced.
        float resistPct = getEffectiveMagicResistPct(target);
        amount *= (1.0f - resistPct / 100.0f);

        if (hasDiscordDebuff(target)) {
            amount *= 1.15f;
        }

        return amount;
    }

    /**
     * A null target gets 0, meaning no reduction. Flat adjustments are summed before conversion.
     * For example, a raw 25 with Glimmer and Parasma corruption becomes 25 + 50 + pipe bonus − 20,
     * and only that sum goes through effectiveResistancePercent.
     */
    public static float getEffectiveMagicResistPct(LivingEntity target) {
        if (target == null) return 0.0f;
        float rawResistPct = UnitStatsHelper.snapshot(target).magicResistPct();
        if (isGlimmerActive(target)) rawResistPct += 50.0f;
        rawResistPct += getPipeMagicResistBonus(target);
        if (hasParasmaCorruption(target)) rawResistPct -= 20.0f;
        return DotaStats.effectiveResistancePercent(rawResistPct);
    }

    /**
     * Clears every Shadow Blade key and its speed modifier. The state check is taken before
     * removal, so a sync is sent only when something was actually cleared.
     */
    private static void clearShadowBlade(ServerPlayer player, boolean sync) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        boolean hadState = tag.m_128441_("d2w_sblade_pending_end") || tag.m_128471_("d2w_sblade_active") || tag.m_128441_("d2w_sblade_end");
        tag.m_128473_("d2w_sblade_pending_end");
        tag.m_128473_("d2w_sblade_end");
        tag.m_128473_("d2w_sblade_active");
        tag.m_128473_("d2w_sblade_speed");
        tag.m_128473_("d2w_sblade_break_bonus");
        tag.m_128473_("d2w_sblade_break_ready");
        removeShadowBladeSpeed(player);
        // Shadow Amulet and Glimmer share these two resets, so they are kept while either is still
        // active.
        if (!isShadowActive(player) && !isGlimmerActive(player)) {
            player.m_6842_(false);
            player.m_21195_(MobEffects.f_19609_);
        }
        // Phase Boots hold the same flag while active; clearing it here would cut their no-clip
        // short.
        if (!hasPhaseActive(player)) {
            player.f_19794_ = false;
        }
        if (sync && hadState) {
            sendShadowAmuletSync(player);
        }
    }

    private static void clearGhostScepter(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_ghost_end")) return;
        tag.m_128473_("d2w_ghost_end");
        sendGhostSync(target, 0L);
    }

    /**
     * Runs only if a Soul Ring end was stored. Stats are rebuilt from the level with every current
     * bonus, which drops the Soul Ring extra. The level falls back to 1 when the capability is
     * missing.
     */
    private static void clearSoulRing(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) return;
        tag.m_128473_("d2w_soul_ring_end");
        tag.m_128379_("d2w_mana_clamp_once", true);
        sendSoulRingSync(target);
        int lvl = target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float salveBonus = getSalveBonus(target);
        float tangoBonus = getTangoBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl,
                b.str, b.agi, b.intel, b.maxHp, b.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
                b.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, b.manaMaxPct, b.atkSpeed, b.moveSpeed,
                b.armor, b.damage
        );
        // Vitals go out after the rebuild so the client sees the recalculated values.
        sendVitalsTo(target);
    }

    /**
     * While the push lasts, horizontal motion is replaced each tick and vertical motion is kept.
     */
    private static void handleFalconBladePush(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_falcon_push_end")) return;
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_falcon_push_end");
        if (now >= end) {
            tag.m_128473_("d2w_falcon_push_end");
            tag.m_128473_("d2w_falcon_push_x");
            tag.m_128473_("d2w_falcon_push_z");
            return;
        }
        AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
        double moveSpeed = speedAttr != null ? speedAttr.m_22135_() : 0.10D;
        // With the 0.10 fallback, the speed is 0.8 per tick scaled by the stored direction.
        double speed = moveSpeed * 8.0D;
        double dx = tag.m_128459_("d2w_falcon_push_x");
        double dz = tag.m_128459_("d2w_falcon_push_z");
        // A zero speed or a zero direction ends the push at once, the same as expiry.
        if (speed <= 0.0D || (dx == 0.0D && dz == 0.0D)) {
            tag.m_128473_("d2w_falcon_push_end");
            tag.m_128473_("d2w_falcon_push_x");
            tag.m_128473_("d2w_falcon_push_z");
            return;
        }
        Vec3 motion = player.m_20184_();
        player.m_20334_(dx * speed, motion.f_82480_, dz * speed);
        player.f_19864_ = true;
        player.f_19812_ = true;
    }

    /**
     * Directions with a squared length under 1e-6 are ignored. The direction is normalised in 3D,
     * so any vertical part shortens the horizontal travel.
     */
    private static void pushForceStaffImmediate(LivingEntity entity, Vec3 dir) {
        if (entity == null || !(dir.m_82556_() > 1.0e-6D)) return;
        dir = dir.m_82541_();
        // Travel budget of 8 blocks, in steps of at most 0.25, so at most 32 steps.
        double remaining = 8.0D;
        new Vec3(dir.f_82479_, 0.0D, dir.f_82481_).m_82541_();
        Level level = entity.m_9236_();
        Vec3 pos = entity.m_20182_();
        AABB box = entity.m_20191_();
        // Advance in small steps, stepping up one block where the way ahead is blocked
        while (remaining > 0.0D) {
            double step = Math.min(0.25D, remaining);
            Vec3 delta = dir.m_82490_(step);
            AABB nextBox = box.m_82383_(delta);
            if (level.m_45756_(entity, nextBox)) {
                pos = pos.m_82549_(delta);
                box = nextBox;
                remaining -= step;
                continue;
            }
            // A climb uses only the horizontal step from the budget, so one push can rise several
            // blocks. Movement stops at the first step blocked both flat and raised.
            Vec3 stepUp = delta.m_82520_(0.0D, 1.0D, 0.0D);
            AABB stepBox = box.m_82383_(stepUp);
            if (level.m_45756_(entity, stepBox)) {
                pos = pos.m_82549_(stepUp);
                box = stepBox;
                remaining -= step;
                continue;
            }
            break;
        }
        // A net move under about 0.001 blocks is not applied.
        if (pos.m_82557_(entity.m_20182_()) < 1.0e-6D) return;
        if (entity instanceof ServerPlayer sp) {
            // Players are moved through their connection so the client accepts the new position;
            // other entities are placed directly.
            sp.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, sp.m_146908_(), sp.m_146909_());
        } else {
            entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        }
    }

    /**
     * Moves only when the whole box is clear at the destination; returns whether a move happened.
     */
    private static boolean tryMove(LivingEntity entity, Level level, Vec3 delta) {
        if (delta.m_82556_() < 1.0e-10D) return false;

        if (!level.m_45756_(entity, entity.m_20191_().m_82383_(delta))) {
            return false;
        }
        entity.m_6478_(MoverType.SELF, delta);
        entity.f_19812_ = true;
        return true;
    }

    // Phase Boots: duration countdown, speed and no-clip while active
    private static void handlePhaseBoots(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_phase_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_phase_end");

        if (now >= end) {
            tag.m_128473_("d2w_phase_end");
            tag.m_128473_("d2w_phase_speed");
            removePhaseSpeed(player);
            // Shadow Blade holds the same flag, so it is kept while that is active.
            if (!isShadowBladeActive(player)) {
                player.f_19794_ = false;
            }
            sendPhaseBootsSync(player);
        } else {
            // The speed fraction defaults to 0.1 when none is stored. It is reapplied every tick
            // while active.
            float speedPct = tag.m_128441_("d2w_phase_speed") ? tag.m_128457_("d2w_phase_speed") : 0.1f;
            applyPhaseSpeed(player, speedPct);
            player.f_19794_ = true;
        }
    }

    // Mask of Madness: duration + particle visual effect
    private static void handleMaskOfMadness(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_mom_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_mom_end");

        if (now >= end) {
            tag.m_128473_("d2w_mom_end");
            // The silence key is tied to the Mask duration and is cleared with it.
            tag.m_128473_("d2w_mom_silence");
            removeMaskOfMadnessStats(player);
            sendMomSync(player);
        } else {
            applyMaskOfMadnessStats(player);
            spawnMaskOfMadnessParticles(player);
        }
    }

    private static void handleEulsActionLock(ServerPlayer player) {
        if (!isEulsCycloned(player)) return;
        // Called every tick while cycloned so item use cannot continue
        player.m_5810_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * Same per-tick lock as the Eul's cyclone, driven by the basher stun end.
     */
    private static void handleBasherActionLock(ServerPlayer player) {
        if (!isBasherStunned(player)) return;
        player.m_5810_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * Works on the caller's tag. Mobs also have navigation stopped so pathing does not carry them
     * on.
     */
    private static void handleRodRoot(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || !tag.m_128441_("d2w_rod_end")) return;

        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_rod_end");

        if (now >= end) {
            tag.m_128473_("d2w_rod_end");
            removeRodEffect(entity);
        } else {
            // Forced movement takes priority over the root
            if (entity instanceof ServerPlayer sp && isForcedPushActive(sp)) return;

            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0f;
            entity.f_19864_ = true;
            if (entity instanceof Mob mob) mob.m_21573_().m_26573_();
        }
    }

    private static void applyBasherStun(LivingEntity target, int durationTicks) {
        if (target == null || durationTicks <= 0) return;
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        // A new stun only ever extends the stored end. For example, with an end of 120 stored, a
        // 10-tick stun at tick 100 leaves it at 120.
        long endTick = Math.max(tag.m_128454_("d2w_basher_stun_end"), now + durationTicks);
        tag.m_128356_("d2w_basher_stun_end", endTick);
        if (target instanceof ServerPlayer sp) {
            syncBasherStun(sp, true);
        }
        ensureBasherEffect(target, durationTicks);
        applyBasherBlindness(target, tag, endTick);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_19864_ = true;
        captureBasherLock(target, tag);
        applyBasherLockTransform(target, tag);
        if (target instanceof Mob mob) {
            // The prior flag is recorded only once, so repeated stuns do not overwrite it with the
            // forced value.
            if (!tag.m_128441_("d2w_basher_prev_noai")) tag.m_128379_("d2w_basher_prev_noai", mob.m_21525_());
            mob.m_21557_(true);
        }
    }

    /**
     * Micro-stuns use the full basher stun path.
     */
    public static void applyMicroStun(LivingEntity target, int durationTicks) {
        applyBasherStun(target, durationTicks);
    }

    private static void handleBasherStun(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || !tag.m_128441_("d2w_basher_stun_end")) return;
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_basher_stun_end");
        if (now >= end) {
            tag.m_128473_("d2w_basher_stun_end");
            removeBasherEffect(entity);
            clearBasherBlindness(entity, tag);
            if (entity instanceof Mob mob && tag.m_128441_("d2w_basher_prev_noai")) {
                // If an Eul's cyclone still holds the mob, its flag is not restored yet. The saved
                // key is dropped either way.
                if (!isEulsCycloned(entity)) mob.m_21557_(tag.m_128471_("d2w_basher_prev_noai"));
            }
            tag.m_128473_("d2w_basher_prev_noai");
            clearBasherLock(tag);
            if (entity instanceof ServerPlayer sp) {
                syncBasherStun(sp, false);
            }
        } else {
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19789_ = 0.0f;
            entity.f_19864_ = true;
            applyBasherLockTransform(entity, tag);
            applyBasherBlindness(entity, tag, end);
            if (entity instanceof ServerPlayer sp) {
                // Resent every tick, but syncBasherStun only sends when the state changes.
                syncBasherStun(sp, true);
                sp.m_5810_();
            }
            if (entity instanceof Mob mob) {
                if (!tag.m_128441_("d2w_basher_prev_noai")) tag.m_128379_("d2w_basher_prev_noai", mob.m_21525_());
                mob.m_21557_(true);
            }
        }
    }

    /**
     * Safe to call each tick. When the stun has ended, it clears the blindness and lock and tells
     * the client.
     */
    public static void keepBasherStunLocked(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        if (!isBasherStunned(player)) {
            clearBasherBlindness(player, tag);
            clearBasherLock(tag);
            syncBasherStun(player, false);
            return;
        }
        syncBasherStun(player, true);
        applyBasherLockTransform(player, tag);
        // Keep server-side velocity clamped while stunned
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0f;
        player.f_19864_ = true;
    }

    /**
     * The first capture wins, so the lock stays at the spot where the stun began until
     * clearBasherLock runs.
     */
    private static void captureBasherLock(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null || tag.m_128441_("d2w_basher_lock_x")) return;
        tag.m_128347_("d2w_basher_lock_x", entity.m_20185_());
        tag.m_128347_("d2w_basher_lock_y", entity.m_20186_());
        tag.m_128347_("d2w_basher_lock_z", entity.m_20189_());
        tag.m_128350_("d2w_basher_lock_yaw", entity.m_146908_());
        tag.m_128350_("d2w_basher_lock_pitch", entity.m_146909_());
    }

    private static void applyBasherLockTransform(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) return;
        captureBasherLock(entity, tag);
        double lockX = tag.m_128459_("d2w_basher_lock_x");
        double lockY = tag.m_128459_("d2w_basher_lock_y");
        double lockZ = tag.m_128459_("d2w_basher_lock_z");
        float lockYaw = tag.m_128457_("d2w_basher_lock_yaw");
        float lockPitch = tag.m_128457_("d2w_basher_lock_pitch");

        if (entity instanceof ServerPlayer sp) {
            sp.f_8906_.m_9774_(lockX, lockY, lockZ, lockYaw, lockPitch);
        } else {
            entity.m_7678_(lockX, lockY, lockZ, lockYaw, lockPitch);
        }
        // All rotation fields, including previous-tick ones, get the locked values so the head and
        // body do not turn or interpolate.
        entity.m_146922_(lockYaw);
        entity.f_19859_ = lockYaw;
        entity.m_146926_(lockPitch);
        entity.f_19860_ = lockPitch;
        entity.f_20883_ = lockYaw;
        entity.f_20884_ = lockYaw;
        entity.f_20885_ = lockYaw;
        entity.f_20886_ = lockYaw;
    }

    /**
     * Only while stunned. The capture runs first so yaw and pitch keys exist; then only the
     * position is moved.
     */
    public static void updateBasherStunLockPosition(LivingEntity entity, Vec3 pos) {
        if (entity == null || pos == null || !isBasherStunned(entity)) return;
        CompoundTag tag = entity.getPersistentData();
        captureBasherLock(entity, tag);
        tag.m_128347_("d2w_basher_lock_x", pos.f_82479_);
        tag.m_128347_("d2w_basher_lock_y", pos.f_82480_);
        tag.m_128347_("d2w_basher_lock_z", pos.f_82481_);
    }

    private static void applyBasherBlindness(LivingEntity entity, CompoundTag tag, long endTick) {
        if (entity == null || tag == null || endTick <= entity.m_9236_().m_46467_()) return;
        MobEffectInstance current = entity.m_21124_(MobEffects.f_19610_);
        boolean ownsBlindness = tag.m_128471_("d2w_basher_blind_owned");
        // Leave blindness from other sources untouched
        if (current != null && (!ownsBlindness || current.m_19564_() != 8)) return;

        // At least 40 ticks. For example, a stun ending in 5 ticks still applies 40, and it is
        // refreshed each tick until the stun ends.
        int remaining = Math.max(40, (int)(endTick - entity.m_9236_().m_46467_()));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, remaining, 8, false, true, true));
        tag.m_128379_("d2w_basher_blind_owned", true);
    }

    /**
     * The owned flag is cleared even if the blindness was replaced by another source's.
     */
    private static void clearBasherBlindness(LivingEntity entity, CompoundTag tag) {
        if (entity != null && tag != null && tag.m_128471_("d2w_basher_blind_owned")) {
            MobEffectInstance current = entity.m_21124_(MobEffects.f_19610_);
            if (current != null && current.m_19564_() == 8) {
                entity.m_21195_(MobEffects.f_19610_);
            }
        }
        if (tag != null) tag.m_128473_("d2w_basher_blind_owned");
    }

    private static void clearBasherLock(CompoundTag tag) {
        tag.m_128473_("d2w_basher_lock_x");
        tag.m_128473_("d2w_basher_lock_y");
        tag.m_128473_("d2w_basher_lock_z");
        tag.m_128473_("d2w_basher_lock_yaw");
        tag.m_128473_("d2w_basher_lock_pitch");
    }

    private static void syncBasherStun(ServerPlayer player, boolean active) {
        syncBasherStun(player, active, false);
    }

    private static void syncBasherStun(ServerPlayer player, boolean active, boolean force) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        // The flag records what the client was last told. It is updated even when no channel
        // exists, and packets are sent only on change unless forced.
        boolean synced = tag.m_128471_("d2w_basher_stun_client_synced");
        if (active) tag.m_128379_("d2w_basher_stun_client_synced", true);
        else tag.m_128473_("d2w_basher_stun_client_synced");
        if (RpgNetwork.CHANNEL == null || (!force && synced == active)) return;
        // While active, the client gets the locked view angles rather than the current ones.
        float yaw = active && tag.m_128441_("d2w_basher_lock_yaw") ? tag.m_128457_("d2w_basher_lock_yaw") : player.m_146908_();
        float pitch = active && tag.m_128441_("d2w_basher_lock_pitch") ? tag.m_128457_("d2w_basher_lock_pitch") : player.m_146909_();
        RpgNetwork.sendToClient(player, new StunSyncPacket(active, yaw, pitch));
    }


    private static void handleTranquilBoots(ServerPlayer player) {
        if (player == null) return;
        CompoundTag tag = player.getPersistentData();
        // Removing the boots also drops the cooldown, so re-equipping restarts the full wait.
        if (!hasTranquilBoots(player)) {
            if (tag.m_128471_("d2w_tranquil_active")) {
                tag.m_128379_("d2w_tranquil_active", false);
                removeTranquilStats(player);
            }
            setTranquilStackActive(player, false);
            tag.m_128473_("d2w_tranquil_cd");
            return;
        }

        if (!tag.m_128441_("d2w_tranquil_cd") && !tag.m_128471_("d2w_tranquil_active")) {
            // For example, boots first seen at tick 1000 become active at tick 1260.
            tag.m_128356_("d2w_tranquil_cd", player.m_9236_().m_46467_() + 260L);
        }

        long now = player.m_9236_().m_46467_();
        long cdUntil = tag.m_128454_("d2w_tranquil_cd");
        boolean active = tag.m_128471_("d2w_tranquil_active");
        if (now >= cdUntil) {
            if (!active) {
                tag.m_128379_("d2w_tranquil_active", true);
                applyTranquilStats(player);
            }
            setTranquilStackActive(player, true);
        } else {
            if (active) {
                tag.m_128379_("d2w_tranquil_active", false);
                removeTranquilStats(player);
            }
            setTranquilStackActive(player, false);
        }
    }

    /**
     * A fixed UUID lets the modifier be found and replaced instead of stacked.
     */
    private static final UUID TRANQUIL_MS_UUID = UUID.fromString("57f0c742-2e17-4c0c-8a84-7f9c339b9627");

    private static void applyTranquilStats(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(TRANQUIL_MS_UUID);
        // Any existing modifier is removed before adding, so repeated calls leave exactly one.
        if (existing != null) speed.m_22130_(existing);
        speed.m_22118_(new AttributeModifier(TRANQUIL_MS_UUID, "d2w_tranquil_active_ms", 0.009999999776482582, AttributeModifier.Operation.ADDITION));
    }

    private static void removeTranquilStats(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        AttributeModifier existing = speed.m_22111_(TRANQUIL_MS_UUID);
        if (existing != null) speed.m_22130_(existing);
    }

    private static void handleBuckler(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_buckler_end")) return;
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_buckler_end");
        if (now >= end) {
            tag.m_128473_("d2w_buckler_end");
            if (tag.m_128441_("d2w_buckler_effect")) {
                int id = tag.m_128451_("d2w_buckler_effect");
                // The effect entity is looked up by its stored id and is discarded only if it is
                // still found.
                Entity e = player.m_9236_().m_6815_(id);
                if (e != null) e.m_146870_();
                tag.m_128473_("d2w_buckler_effect");
            }
            sendBucklerSync(player);
        }
    }

    private static void handleBasiliusAura(ServerPlayer player) {
        if (player == null) return;

        if (!hasBasilius(player)) return;
        long now = player.m_9236_().m_46467_();
        double radius = 10.0;
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isBasiliusAlly(player, entity)) continue;
            CompoundTag tag = entity.getPersistentData();
            // Each tick refreshes a 40-tick window with a bonus of 3 for allies within 10 blocks
            // of the box. Allies keep the bonus for 40 ticks after leaving range.
            tag.m_128356_("d2w_basil_end", now + 40L);
            tag.m_128350_("d2w_basil_bonus", 3.0f);
        }
    }

}
