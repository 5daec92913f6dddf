package cyrator.rpg;
import cyrator.entity.BossPudgeEntity;
import cyrator.network.RpgNetwork;
import cyrator.worldgen.DungeSavedData;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    /**
     * Maxes are set from the level, and HP and mana are filled to full before item and buff
     * bonuses are applied. If the capability is missing, the level defaults to 1.
     */
    public static void reapplyPlayerStatsAndVitals(ServerPlayer p) {
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);

        p.getCapability(StatCapabilities.STATS).ifPresent(sd -> {
            sd.initializeMaxes(lvl);
            sd.setHealth(sd.getMaxHealth());
            sd.setMana(sd.getMaxMana());
        });

        ItemStatHelper.Bonus itemBonus = ItemStatHelper.bonuses(p);
        float clarityHp = getClarityBonus(p);
        float basiliusMana = getBasiliusBonus(p);
        float vladHpPct = getVladManaBonus(p);
        float salve = getSalveBonus(p);
        float tango = getTangoBonus(p);
        float headdress = getHeaddressBonus(p);
        float tranquil = getTranquilBonus(p);
        float atkSpeedBuff = getDrumAtkSpeedBonus(p);
        float moveSpeedBuff = getDrumMoveSpeedBonus(p);
        StatApplier.applyFromLevelWithBonuses(p, lvl,
                itemBonus.str, itemBonus.agi, itemBonus.intel,
                itemBonus.maxHp, itemBonus.hpRegen + salve + tango + headdress + tranquil, itemBonus.manaRegen + clarityHp + basiliusMana + vladHpPct, itemBonus.manaMaxPct,
                itemBonus.atkSpeed + atkSpeedBuff, itemBonus.moveSpeed + moveSpeedBuff,
                itemBonus.armor, itemBonus.damage);
        applySoulRingBonus(p);

        StatEvents.sendStats(p);
        sendVitalsTo(p);
    }

    // --- tick ---

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and the server side count, so this body runs once per player tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;

        long now = p.m_9236_().m_46467_();
        long reapplyAt = p.getPersistentData().m_128454_("d2w_respawn_stats_reapply_at");
        // A missing key reads as 0, so nothing is scheduled. The key is removed before the
        // reapply, so the full reset happens only once per scheduled respawn.
        if (reapplyAt > 0L && now >= reapplyAt) {
            p.getPersistentData().m_128473_("d2w_respawn_stats_reapply_at");
            reapplyPlayerStatsAndVitals(p);
        }
        syncExtendedHotbarProxy(p);

        handleTeleport(p);
        CastBarServer.syncTo(p);
        handleClarity(p);
        handleSalve(p);
        handleTango(p);
        handleSoulRing(p);
        handleGhostScepter(p);
        handleShadowAmulet(p);
        handleFalconBladePush(p);
        handlePhaseBoots(p);
        handleShadowBlade(p);
        handleMaskOfMadness(p);
        handleTranquilBoots(p);
        handleBuckler(p);
        handlePipeActive(p);
        handleEulsActionLock(p);
        handleBasherActionLock(p);

        // Auras are refreshed once per second, not every tick.
        if (p.f_19797_ % 20 == 0) {
            handleBasiliusAura(p);
            handleHeaddressAura(p);
            handleGreavesAura(p);
            handlePipeAura(p);
            handleVladAura(p);
        }

        // Refresh the attack speed override every 5 ticks.
        if (p.f_19797_ % 5 == 0) {
            int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(p);
            int effAgi = DotaStats.agiFromLevel(lvl) + bonus.agi;
            float atkSpeedBuff = getDrumAtkSpeedBonus(p);
            float effAtkSpeed = DotaStats.attackSpeed(effAgi) + bonus.atkSpeed + atkSpeedBuff;
            StatApplier.refreshAttackSpeedOverride(p, effAtkSpeed);
        }

        if (p.f_19797_ % 20 == 0) {
            int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(p);
            float clarityHp = getClarityBonus(p);
            float basiliusMana = getBasiliusBonus(p);
            float vladHpPct = getVladManaBonus(p);
            float salve = getSalveBonus(p);
            float tango = getTangoBonus(p);
            float headdress = getHeaddressBonus(p);
            float tranquil = getTranquilBonus(p);
            float atkSpeedBuff = getDrumAtkSpeedBonus(p);
            float moveSpeedBuff = getDrumMoveSpeedBonus(p);
            StatApplier.applyFromLevelWithBonuses(p, lvl,
                    bonus.str, bonus.agi, bonus.intel,
                    bonus.maxHp, bonus.hpRegen + salve + tango + headdress + tranquil, bonus.manaRegen + clarityHp + basiliusMana + vladHpPct, bonus.manaMaxPct,
                    bonus.atkSpeed + atkSpeedBuff, bonus.moveSpeed + moveSpeedBuff,
                    bonus.armor, bonus.damage);
            applySoulRingBonus(p);

            // Manual HP regen from level and item boosts.
            ItemStatHelper.EffectiveStats eff = ItemStatHelper.fromLevelAndBonus(lvl,
                    bonus.str, bonus.agi, bonus.intel,
                    bonus.maxHp, bonus.hpRegen + salve + tango + headdress + tranquil, bonus.manaRegen + clarityHp + basiliusMana + vladHpPct, bonus.manaMaxPct,
                    bonus.atkSpeed + atkSpeedBuff, bonus.moveSpeed + moveSpeedBuff,
                    bonus.armor, bonus.magicResist, bonus.damage);

            float hreg = eff.hpRegen;          // HP/sec from level + items
            hreg = applyVesselHealMultiplier(p, hreg);
            float frostPenalty = getOrbFrostRegenPenalty(p);
            // The penalties multiply rather than add. With 10 HP/s, a 0.3 frost penalty and a 0.2
            // corrosion penalty, the heal is 10 * 0.7 * 0.8 = 5.6. If the result is zero or below,
            // no heal is applied.
            if (frostPenalty > 0f) hreg *= (1f - frostPenalty);
            float corrosionPenalty = getOrbCorrosionRegenPenalty(p);
            if (corrosionPenalty > 0f) hreg *= (1f - corrosionPenalty);
            // This heal runs once every 20 ticks, so the per-second rate is applied directly.
            // Players already at max HP are skipped.
            if (hreg > 0f && p.m_21223_() < p.m_21233_()) {
                p.m_5634_(hreg); // every 20 ticks = 1 second
            }

            p.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                float mreg = 0f; // Natural mana regen disabled, only item-based
                if (mreg > 0f && mana.getMana() < mana.getMaxMana()) {
                    mana.addMana(mreg);
                }
            });

            if (RpgNetwork.CHANNEL != null) StatEvents.sendStats(p);
        }

        // Vitals are sent every tick, but the full stat sync goes out only once per second.
        if (RpgNetwork.CHANNEL != null) sendVitalsTo(p);

        // At 20 ticks per second, this gives 1 XP every 5 seconds and 1 gold every 10 seconds.
        if (p.f_19797_ % 100 == 0) giveExp(p, 1);  // +1 XP every 5 seconds
        if (p.f_19797_ % 200 == 0) giveGold(p, 1); // +1 gold every 10 seconds
    }

    // --- commands ---

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(RpgCommand.register());
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Player deaths give no rewards and have no boss handling.
        if (dead instanceof Player) return;
        if (dead.m_9236_().f_46443_) return;
        if (dead instanceof BossPudgeEntity) {
            Level level = dead.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                DungeSavedData.get(serverLevel).clearActiveBoss(dead.m_20148_());
            }
        }
        // Boss cleanup runs before the killer check, so a boss killed by a mob, the environment or
        // a non-player source is still cleared from the dungeon data. Only the rewards below need
        // a player killer.
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer killer)) return;

        // EXP based on mob type
        int expToAdd = getExpForEntity(dead);
        giveExp(killer, expToAdd);

        // Gold based on mob type
        int goldToAdd = getGoldForEntity(dead);
        giveGold(killer, goldToAdd);

        if (dead instanceof BossPudgeEntity) {
            dropBossSpheres(dead);
        }
    }

    private static void dropBossSpheres(LivingEntity dead) {
        // This is the horizontal distance from the world origin, using x and z only. Height does
        // not change the drop odds.
        double dist = Math.sqrt(dead.m_20185_() * dead.m_20185_() + dead.m_20189_() * dead.m_20189_());
        // Drop chances shift with horizontal distance from the world origin.
        double worldEnd = 30_000_000.0;
        // Each tier is rolled on its own, so one kill can drop several spheres. At distance 0 only
        // common can drop, at 100%. At 3,000,000 blocks common is 100 - 95 * 0.1 = 90.5%.
        double common = lerpByDistance(dist, 0.0, worldEnd, 100.0, 5.0);
        // Rare odds jump from 0 to 40% at 500 blocks, then fall toward 20% at the world edge.
        // Mythical and legendary also start at a nonzero value at their thresholds and rise from
        // there.
        double rare = dist < 500.0 ? 0.0 : lerpByDistance(dist, 500.0, worldEnd, 40.0, 20.0);
        double mythical = dist < 1500.0 ? 0.0 : lerpByDistance(dist, 1500.0, worldEnd, 15.0, 60.0);
        double legendary = dist < 4000.0 ? 0.0 : lerpByDistance(dist, 4000.0, worldEnd, 3.0, 30.0);

        if (rollPct(dead, common)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_COMMON_ITEM.get()));
        if (rollPct(dead, rare)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_RARE_ITEM.get()));
        if (rollPct(dead, mythical)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_MYTHICAL_ITEM.get()));
        if (rollPct(dead, legendary)) dead.m_19983_(new ItemStack(RpgRegistry.SPHERE_LEGENDARY_ITEM.get()));
    }

    /**
     * Percentages at or below 0 never drop and those at or above 100 always drop, whatever the
     * roll. For 37.5 the roll, scaled to 0 to 100, must fall below 37.5.
     */
    private static boolean rollPct(LivingEntity dead, double pct) {
        if (pct <= 0.0) return false;
        if (pct >= 100.0) return true;
        return dead.m_217043_().m_188500_() * 100.0 < pct;
    }

    /**
     * Outside the start and end range the result clamps to v0 or v1. Callers must pass end greater
     * than start, or t divides by zero.
     */
    private static double lerpByDistance(double distance, double start, double end, double v0, double v1) {
        if (distance <= start) return v0;
        if (distance >= end) return v1;
        double t = (distance - start) / (end - start);
        return v0 + (v1 - v0) * t;
    }

    @SubscribeEvent
    public static void onLivingDeathUrn(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().f_46443_) return;
        Level level = dead.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Only player and boss deaths charge urns.
        if (!(dead instanceof Player) && !isBossEntity(dead)) return;

        double radius = 50.0;
        AABB box = dead.m_20191_().m_82400_(radius);
        ServerPlayer chosen = null;
        double bestDist = Double.MAX_VALUE;
        // The nearest player holding a urn within 50 blocks gets the charge. On an equal distance,
        // the first player found keeps it.
        for (ServerPlayer p : serverLevel.m_45976_(ServerPlayer.class, box)) {
            // Allies of a dead player do not get a charge from that death.
            if (dead instanceof ServerPlayer deadP && isAllied(p, deadP)) continue;

            ItemStack candidateUrn = findPrimaryUrn(p);
            if (candidateUrn.m_41619_()) continue;

            double dist = p.m_20280_(dead);
            if (dist < bestDist) {
                bestDist = dist;
                chosen = p;
            }
        }

        if (chosen == null) return;
        // The urn is looked up again on the chosen player, because the loop stores only the
        // player, not the stack.
        ItemStack urn = findPrimaryUrn(chosen);
        if (urn.m_41619_()) return;
        addUrnCharge(urn, serverLevel.m_46467_());
        chosen.m_150109_().m_6596_();
    }

    /** Combat blink block: after a hit from another player, no blink for 3s. */
    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;
        // Self-inflicted damage does not block blink or break regen.
        if (attacker == target) return;
        // Only hits above 10 damage tag the target with the attacker's enemy tag.
        if (event.getAmount() > 10f) target.m_20049_(enemyTag(attacker));
        clearClarity(target);   // Dota: hitting a hero breaks Clarity
        clearSalve(target);     // Dota: Flask regen ends on damage
        // 3s block of blink after hit (60 ticks)
        target.getPersistentData().m_128356_("d2w_blink_block_until", target.m_9236_().m_46467_() + 60);
    }

    @SubscribeEvent
    public static void onLivingHurtTranquil(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        if (!hasTranquilBoots(target)) return;
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Any damage (player/mob/boss) starts a 13s cooldown for new stacking.
        tag.m_128356_("d2w_tranquil_cd", now + 260L);
        // Damage also breaks active stack immediately.
        if (tag.m_128471_("d2w_tranquil_active")) {
            tag.m_128379_("d2w_tranquil_active", false);
            // Stats are removed only when the active flag was set, so they are not removed twice.
            removeTranquilStats(target);
        }
        setTranquilStackActive(target, false);
    }

    // Urn and vessel heals end when the target is hurt by a non-allied player or by a boss.
    @SubscribeEvent
    public static void onLivingHurtUrnBreak(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        LivingEntity target = event.getEntity();
        CompoundTag tag = target.getPersistentData();
        // Entities with no urn or vessel heal running leave early.
        if (!tag.m_128441_("d2w_urn_heal_end") && !tag.m_128441_("d2w_vessel_heal_end")) return;
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer attacker) {
            if (!isUrnAlly(attacker, target)) {
                clearUrnHeal(tag);
                clearVesselHeal(tag);
            }
        } else if (source instanceof LivingEntity le && isBossEntity(le)) {
            clearUrnHeal(tag);
            clearVesselHeal(tag);
        }
    }

    // --- anti-ally protection ---

    /** Prevent friendly fire: players cannot damage allied players. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtAllies(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer target)) return;
        ServerPlayer attacker = getAttackingPlayer(event);
        // A null attacker means no player could be found by any path in getAttackingPlayer, so the
        // damage goes through.
        if (attacker == null || attacker == target) return;
        if (!isAllied(attacker, target)) return;
        // This runs at HIGHEST priority so later hurt listeners see the hit already zeroed and
        // cancelled. Events that were already cancelled are left untouched.
        event.setAmount(0f);
        event.setCanceled(true);
    }

    /** Dominated mobs take no damage from their owner or from the owner's allies. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtDominateOwner(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        CompoundTag tag = mob.getPersistentData();
        if (!tag.m_128403_("d2w_dom_owner")) return;
        UUID ownerId = tag.m_128342_("d2w_dom_owner");
        ServerPlayer attacker = getAttackingPlayer(event);
        // A direct match on the owner UUID needs no lookup. The ally check uses the owner resolved
        // from the server player list.
        if (attacker != null && (ownerId.equals(attacker.m_20148_()) || isAllied(attacker, resolveDominateOwner(mob, ownerId)))) {
            event.setCanceled(true);
            event.setAmount(0f);
        }
    }

    /**
     * The checks run in order: a player as the source entity, then the player who owns a
     * projectile, then resolveMagicOwner on the hurt entity.
     */
    private static ServerPlayer getAttackingPlayer(LivingHurtEvent event) {
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();

        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof ServerPlayer sp) attacker = sp;
        }

        if (attacker == null) {
            attacker = resolveMagicOwner(event.getEntity());
        }
        return attacker;
    }

    @Nullable
    private static ServerPlayer resolveDominateOwner(LivingEntity target, UUID ownerId) {
        if (target == null || ownerId == null) return null;
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return null;
        // This returns null when no player with that UUID is in the server player list.
        return serverLevel.m_7654_().m_6846_().m_11259_(ownerId);
    }

    @SubscribeEvent
    public static void onRightClickItemShadowAmulet(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Shadow Amulet breaks when casting.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onArrowLooseRequireFullCharge(ArrowLooseEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) return;
        ItemStack bow = event.getBow();
        if (bow == null || !(bow.m_41720_() instanceof BowItem)) return;

        int requiredCharge = getAttackSpeedIntervalTicks(serverPlayer);
        // The bow must be drawn at least as long as the attack-speed interval. Shorter draws are
        // cancelled with a red action-bar message.
        if (event.getCharge() < requiredCharge) {
            event.setCanceled(true);
            serverPlayer.m_5661_(Component.m_237113_("Bow must be fully charged").m_130940_(ChatFormatting.RED), true);
            return;
        }

        // Once threshold is reached, fire immediately.
        event.setCharge(20);
    }

    @SubscribeEvent
    public static void onRightClickBlockShadowAmulet(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Shadow Amulet breaks when casting on blocks.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onLeftClickBlockGlimmer(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Hitting a block breaks invisibility.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onRightClickEntityShadowAmulet(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Interacting with an entity breaks invisibility.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent
    public static void onAttackEntityGlimmer(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Entering combat breaks shadow/glimmer invisibility.
        breakShadowInvisibility(p, true);
        breakGlimmerInvisibility(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackEulsInvulnerable(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (isEulsCycloned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackActionLocked(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        Entity source = event.getSource().m_7639_();
        if (source instanceof LivingEntity attacker && isActionLocked(attacker)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttackBypassInvulnFrames(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!isDotaDrivenDamage(event) && resolvePhysicalOrDominatedAttacker(event) == null) return;
        // Dota-driven and player/dominated attacks ignore the vanilla hit cooldown.
        event.getEntity().f_19802_ = 0;
        event.getEntity().f_20916_ = 0;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntityEulsLocked(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        Entity target = event.getTarget();
        if (target instanceof LivingEntity le && isEulsCycloned(le)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttackEntityRequireFullCooldown(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        long now = p.m_9236_().m_46467_();
        var tag = p.getPersistentData();
        long last = tag.m_128454_("d2w_last_player_attack_tick");
        int interval = getAttackSpeedIntervalTicks(p);
        // A stored tick of 0 means no attack yet, so the first attack always passes. With an
        // interval of 15 and a last attack at tick 100, a swing at tick 110 is cancelled and one
        // at tick 115 is allowed.
        if (last > 0 && (now - last) < interval) {
            event.setCanceled(true);
            return;
        }
        // The timestamp is stored only for accepted attacks. Cancelled swings do not push the
        // cooldown further back.
        tag.m_128356_("d2w_last_player_attack_tick", now);
        forceFullVanillaAttackStrength(p);
        // Dota attacks are not gated by vanilla 0.5s victim invulnerability frames.
        Entity target = event.getTarget();
        if (target instanceof LivingEntity le) {
            le.f_19802_ = 0;
            le.f_20916_ = 0;
        }
    }
}
