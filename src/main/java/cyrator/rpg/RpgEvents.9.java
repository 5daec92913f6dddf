package cyrator.rpg;
import cyrator.entity.RodAtosProjectileEntity;
import cyrator.init.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    /**
     * Returns false without side effects on null input, while the item is on cooldown, or if the
     * target is already cycloned. On success it stamps the target's persistent data and puts the
     * item on cooldown.
     */
    public static boolean applyEuls(ServerPlayer player, LivingEntity target, int durationTicks, int cooldownTicks, double liftHeight, Item item) {
        if (player == null || target == null || item == null) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        if (isEulsCycloned(target)) return false;

        // The end time is at least one tick after now, so a duration of 0 or less still gives a
        // one-tick cyclone.
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Remember the start position and prior gravity/AI state so they can be restored when the cyclone ends
        tag.m_128356_("d2w_euls_end", now + Math.max(1, durationTicks));
        tag.m_128347_("d2w_euls_x", target.m_20185_());
        tag.m_128347_("d2w_euls_y", target.m_20186_());
        tag.m_128347_("d2w_euls_z", target.m_20189_());
        // Negative lift heights are stored as 0.
        tag.m_128350_("d2w_euls_h", (float) Math.max(0.0, liftHeight));
        // Whether the target counts as an enemy is fixed at cast time, using the same ally rule as
        // the other items.
        tag.m_128379_("d2w_euls_enemy", !isDrumAlly(player, target));
        tag.m_128362_("d2w_euls_caster", player.m_20148_());
        tag.m_128379_("d2w_euls_prev_ng", target.m_20068_());
        // The prior AI flag is only saved for Mob targets, so restoring it must also check for the
        // key.
        if (target instanceof Mob mob) {
            tag.m_128379_("d2w_euls_prev_noai", mob.m_21525_());
        }

        // Motion and fall distance are cleared so the target starts the lift from rest and does
        // not carry earlier fall damage.
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0f;
        target.f_19864_ = true;
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The order matters: cooldown, self, range, ally and mana checks all run before mana is spent.
     * A failed check returns false and costs nothing.
     */
    public static boolean applyDagon(ServerPlayer player, LivingEntity target, float damage, double range, Item item) {
        if (player == null || target == null || item == null) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        if (target == player) return false;
        // Range is measured from the caster's eye position to the centre of the target's bounding
        // box.
        double effectiveRange = castRangeWithAetherLens(player, range);
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20191_().m_82399_();
        if (start.m_82554_(end) > effectiveRange) return false;
        if (isDrumAlly(player, target)) return false;
        if (!trySpendMana(player, 120f)) return false;

        spawnDagonBeam(player.m_9236_(), start, end);

        // Health is read before and after the hit so the lifesteal is based on damage actually
        // taken, not on the requested amount. Example: 200 damage on a target with 150 health
        // gives dealt 150 and a 112.5 heal before the vessel multiplier.
        float before = target.m_21223_();
        // This field is zeroed right before the hit, so a recent hit does not block this damage.
        target.f_19802_ = 0;
        tagMagicOwner(target, player, 20);
        target.m_6469_(target.m_269291_().m_269425_(), damage);
        float after = target.m_21223_();
        float dealt = Math.max(0f, before - after);
        if (dealt > 0f) {
            float heal = applyVesselHealMultiplier(player, dealt * 0.75f);
            if (heal > 0f) {
                player.m_5634_(heal);
                spawnVampirismEffect(player, 20, true);
            }
        }
        addCooldown(player, item, 700);
        return true;
    }

    /**
     * Replaces any running salve. It then recomputes the player's stats at once, passing
     * regenBonus directly as the salve term. The summed bonus list must match applyTango's, with
     * salve and tango swapped. A bonus added to one must also be added to the other.
     */
    public static boolean applySalve(ServerPlayer target, float regenBonus, int durationTicks) {
        if (target == null) {
            return false;
        }
        // Cleared first so an old salve's end time and bonus do not stack with the new one.
        clearSalve(target);
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_salve_end", now + durationTicks);
        tag.m_128350_("d2w_salve_bonus", regenBonus);
        sendSalveSync(target);

        int level = target.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel)
            .orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float tangoBonus = getTangoBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(
            target,
            level,
            bonus.str,
            bonus.agi,
            bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + regenBonus + tangoBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.damage
        );
        sendVitalsTo(target);
        return true;
    }

    /**
     * Mirror of applySalve for tango: regenBonus takes the tango slot and the stored salve bonus
     * is read instead.
     */
    public static boolean applyTango(ServerPlayer target, float regenBonus, int durationTicks) {
        if (target == null) {
            return false;
        }
        clearTango(target);
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_tango_end", now + durationTicks);
        tag.m_128350_("d2w_tango_bonus", regenBonus);
        sendTangoSync(target);

        int level = target.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel)
            .orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = getClarityBonus(target);
        float basiliusBonus = getBasiliusBonus(target);
        float vladManaBonus = getVladManaBonus(target);
        float salveBonus = getSalveBonus(target);
        float headdressBonus = getHeaddressBonus(target);
        float tranquilBonus = getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(
            target,
            level,
            bonus.str,
            bonus.agi,
            bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + salveBonus + regenBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.damage
        );
        sendVitalsTo(target);
        return true;
    }

    /**
     * The cooldown is kept both as a persisted timestamp and as an item cooldown. Players for whom
     * m_7500_ is true skip the timestamp check and never have it written.
     */
    public static boolean applyBuckler(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        if (!player.m_7500_()) {
            long cdUntil = player.getPersistentData().m_128454_("d2w_buckler_cd");
            if (now < cdUntil) {
                return false;
            }
        }
        // Mana is spent before any tag is written, so running out of mana leaves the buff and
        // cooldown untouched.
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        CompoundTag tag = player.getPersistentData();
        tag.m_128356_("d2w_buckler_end", now + durationTicks);
        if (!player.m_7500_()) {
            tag.m_128356_("d2w_buckler_cd", now + cooldownTicks);
        }
        spawnBucklerEffect(player, durationTicks);
        applyBucklerArmor(player);
        applyBucklerAura(player, now);
        addCooldown(player, item, cooldownTicks);
        sendBucklerSync(player);
        return true;
    }

    /**
     * Every ally in the box gets the same end tick and a fixed 25 magic-resist value. Casting
     * again overwrites earlier values rather than adding to them.
     */
    public static boolean applyPipe(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        CompoundTag ownerTag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        long cdUntil = ownerTag.m_128454_("d2w_pipe_cd");
        if (cdUntil > now && !player.m_7500_()) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        long end = now + durationTicks;
        if (!player.m_7500_()) {
            ownerTag.m_128356_("d2w_pipe_cd", now + cooldownTicks);
        }
        addCooldown(player, item, cooldownTicks);

        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : player.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (!isPipeAlly(player, target)) {
                continue;
            }
            CompoundTag tag = target.getPersistentData();
            tag.m_128356_("d2w_pipe_active_end", end);
            tag.m_128350_("d2w_pipe_active_mr", 25.0f);
            ensurePipeEffect(target, durationTicks);
        }
        return true;
    }

    /**
     * Only launches the projectile. The root itself is applied on impact through
     * applyRodOfAtosRoot.
     */
    public static boolean applyRodOfAtos(
        ServerPlayer player,
        LivingEntity target,
        int durationTicks,
        int cooldownTicks,
        double range,
        Item item
    ) {
        if (player == null || target == null || item == null) return false;
        if (target == player) return false;
        if (player.m_36335_().m_41519_(item)) return false;
        double effectiveRange = castRangeWithAetherLens(player, range);
        Vec3 start = player.m_146892_();
        Vec3 end = target.m_20191_().m_82399_();
        if (start.m_82554_(end) > effectiveRange) return false;
        if (isDrumAlly(player, target)) return false;

        Level level = player.m_9236_();
        if (!(level instanceof ServerLevel serverLevel)) return false;

        RodAtosProjectileEntity projectile = new RodAtosProjectileEntity(ModEntities.ROD_ATOS_PROJECTILE.get(), serverLevel);
        projectile.m_5602_(player);
        projectile.setTargetEntity(target);
        projectile.setRootDuration(durationTicks);
        // Spawned 0.1 below the caster's eye position.
        projectile.m_6034_(start.f_82479_, start.f_82480_ - 0.1, start.f_82481_);
        serverLevel.m_7967_(projectile);

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The ally check is made again here, at impact.
     */
    public static void applyRodOfAtosRoot(ServerPlayer caster, LivingEntity target, int durationTicks) {
        if (caster == null || target == null || durationTicks <= 0) return;
        if (isDrumAlly(caster, target)) return;
        CompoundTag tag = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        long end = now + durationTicks;
        // Keeps the later of the existing and new end ticks, so a short root never cuts a longer
        // one short. Example: stored end 1000, now 900, duration 40 gives new end 940, so 1000 is
        // kept.
        tag.m_128356_("d2w_rod_end", Math.max(tag.m_128454_("d2w_rod_end"), end));
        ensureRodEffect(target, durationTicks);
    }

    /**
     * Only player entities are restored. The caster is always included, and other players only
     * when isAllied holds.
     */
    public static boolean applyArcaneBoots(ServerPlayer player, int manaRestore, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (ServerPlayer target : level.m_45976_(ServerPlayer.class, box)) {
            if (target != player && !isAllied(player, target)) {
                continue;
            }
            target.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                // Restored mana is capped at the maximum. Example: max 500, current 400, restore
                // 160 gives 500.
                float newMana = Math.min(mana.getMaxMana(), mana.getMana() + manaRestore);
                mana.setMana(newMana);
            });
            sendVitalsTo(target);
        }
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyMekansm(ServerPlayer player, float healAmount, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, target)) {
                continue;
            }
            // The heal is scaled by each target's own vessel multiplier and then capped at that
            // target's maximum health.
            float finalHeal = applyVesselHealMultiplier(target, healAmount);
            float newHealth = Math.min(target.m_21233_(), target.m_21223_() + finalHeal);
            target.m_21153_(newHealth);
            if (target instanceof ServerPlayer sp) {
                sendVitalsTo(sp);
            }
        }
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyGreaves(ServerPlayer player, float healAmount, int manaRestore, double radius, int cooldownTicks, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, target)) {
                continue;
            }
            float finalHeal = applyVesselHealMultiplier(target, healAmount);
            float newHealth = Math.min(target.m_21233_(), target.m_21223_() + finalHeal);
            target.m_21153_(newHealth);
            if (target instanceof ServerPlayer sp) {
                sp.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                    float newMana = Math.min(mana.getMaxMana(), mana.getMana() + manaRestore);
                    mana.setMana(newMana);
                });
                sendVitalsTo(sp);
            }
        }
        // Only the caster is cleansed, not the allies it heals.
        clearNegativeEffects(player);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyDiscord(ServerPlayer player, float manaCost, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDiscordEnemy(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            // Casting again overwrites an enemy's end tick, even if the old one was later.
            tag.m_128356_("d2w_discord_end", now + durationTicks);
        }
        spawnDiscordEffect(player, durationTicks);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyGlimmer(
        ServerPlayer player,
        ItemStack stack,
        LivingEntity target,
        float manaCost,
        int durationTicks,
        int cooldownTicks,
        double range,
        Item item
    ) {
        if (player == null || target == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        double effectiveRange = castRangeWithAetherLens(player, range);
        // Squared distances are compared, so the range is squared here too.
        if (player.m_20280_(target) > effectiveRange * effectiveRange) {
            return false;
        }
        if (!isBasiliusAlly(player, target)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }

        long now = player.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_glimmer_end", now + durationTicks);
        // A short 8-tick window is stamped along with the main end tick.
        tag.m_128356_("d2w_glimmer_reapply_end", now + 8L);
        applyGlimmerSpeed(target);
        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyDrum(ServerPlayer player, int durationTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        long end = now + durationTicks;
        CompoundTag pTag = player.getPersistentData();
        // The caster's end tick and stats are set before the loop.
        pTag.m_128356_("d2w_drum_end", end);
        applyDrumStats(player);

        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_drum_end", end);
            applyDrumStats(entity);
        }

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    public static boolean applyBootsBearing(ServerPlayer player, int durationTicks, int slowImmuneTicks, int cooldownTicks, double radius, Item item) {
        if (player == null) {
            return false;
        }
        if (player.m_36335_().m_41519_(item)) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        long end = now + durationTicks;
        // A negative slow-immune duration is treated as 0, so immunity ends at once.
        long slowImmuneEnd = now + Math.max(0, slowImmuneTicks);
        CompoundTag pTag = player.getPersistentData();
        pTag.m_128356_("d2w_bootsb_end", end);
        pTag.m_128356_("d2w_bootsb_slow_immune_end", slowImmuneEnd);
        applyBootsBearingStats(player);
        clearSlowEffects(player);

        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isDrumAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_bootsb_end", end);
            tag.m_128356_("d2w_bootsb_slow_immune_end", slowImmuneEnd);
            applyBootsBearingStats(entity);
            clearSlowEffects(entity);
        }

        addCooldown(player, item, cooldownTicks);
        return true;
    }

    /**
     * The owner always counts as its own ally. Players go by isAllied, and mobs count only when
     * their stored dominator UUID equals the owner's. All other entities are not allies.
     */
    private static boolean isDrumAlly(ServerPlayer owner, LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        if (entity instanceof ServerPlayer other) {
            return isAllied(owner, other);
        }
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            // Dominated mobs count as allies of their owner
            CompoundTag tag = mob.getPersistentData();
            return tag.m_128403_("d2w_dom_owner") && tag.m_128342_("d2w_dom_owner").equals(owner.m_20148_());
        }
        return false;
    }

    private static void clearNegativeEffects(LivingEntity player) {
        if (player == null) {
            return;
        }
        // Effects are collected first and removed after the loop, so the effect collection is not
        // changed while it is being iterated.
        java.util.ArrayList<net.minecraft.world.effect.MobEffectInstance> toRemove = new java.util.ArrayList<>();
        for (net.minecraft.world.effect.MobEffectInstance eff : player.m_21220_()) {
            // Effects for which m_19486_ is true are kept.
            if (eff.m_19544_().m_19486_()) {
                continue;
            }
            toRemove.add(eff);
        }
        for (net.minecraft.world.effect.MobEffectInstance eff : toRemove) {
            player.m_21195_(eff.m_19544_());
        }
        // Each of these persistent-data debuffs must be listed here by key to be cleansed. A new
        // debuff key that is not added will survive Greaves.
        CompoundTag tag = player.getPersistentData();
        tag.m_128473_("d2w_bg_dot_end");
        tag.m_128473_("d2w_bg_dot_next");
        tag.m_128473_("d2w_bg_dot_damage");
        tag.m_128473_("d2w_ov_end");
        tag.m_128473_("d2w_ov_next");
        tag.m_128473_("d2w_ov_dmg");
        tag.m_128473_("d2w_ob_end");
        tag.m_128473_("d2w_desol_end");
        tag.m_128473_("d2w_desol_owner");
        tag.m_128473_("d2w_of_end");
        tag.m_128473_("d2w_of_slow");
        tag.m_128473_("d2w_of_regen");
        tag.m_128473_("d2w_oc_end");
        tag.m_128473_("d2w_oc_slow");
        tag.m_128473_("d2w_oc_regen");
        tag.m_128473_("d2w_wb_end");
        tag.m_128473_("d2w_wb_next");
        tag.m_128473_("d2w_wb_dmg");
        tag.m_128473_("d2w_wb_slow");
        tag.m_128473_("d2w_parasma_end");
        tag.m_128473_("d2w_discord_end");
        tag.m_128473_("d2w_urn_dot_end");
        tag.m_128473_("d2w_urn_dot_next");
        tag.m_128473_("d2w_urn_dot_dmg");
        tag.m_128473_("d2w_vessel_dot_end");
        tag.m_128473_("d2w_vessel_dot_next");
        tag.m_128473_("d2w_rod_end");
        // Attribute-based debuffs are removed through their own helpers, because removing the tags
        // alone does not undo them.
        removeOrbBlightArmorDebuff(player);
        removeDesolatorArmorDebuff(player);
        removeOrbFrostSlow(player);
        removeOrbCorrosionSlow(player);
        removeOrbCorrosionArmorDebuff(player);
        removeWitchBladeSlow(player);
        removeRodEffect(player);
    }

    public static boolean applyUrn(ServerPlayer player, ItemStack stack, LivingEntity target) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() != RpgRegistry.URN_ITEM.get()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // Charges live on the stack under the same key the vessel uses. A stack with no charge key
        // starts with 2.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges <= 0) {
            return false;
        }
        // With no target the caster uses it on itself.
        LivingEntity actualTarget = target != null ? target : player;
        double effectiveRange = castRangeWithAetherLens(player, 10.0);
        if (actualTarget.m_20280_(player) > effectiveRange * effectiveRange) {
            return false;
        }
        // Allies are healed and everyone else takes the damage-over-time.
        if (isUrnAlly(player, actualTarget)) {
            applyUrnHeal(actualTarget, now);
        } else {
            applyUrnDot(actualTarget, player, now);
        }
        charges = Math.max(0, charges - 1);
        tag.m_128405_("d2w_urn_charges", charges);
        // Schedule the next charge regain if none is pending
        if (charges < 99 && !tag.m_128441_("d2w_urn_next")) {
            tag.m_128356_("d2w_urn_next", now + 12000L);
        }
        addCooldown(player, stack.m_41720_(), 140);
        // Marks the inventory as changed, so the updated charge tag on the stack is picked up.
        player.m_150109_().m_6596_();
        return true;
    }

    /**
     * Works like applyUrn with vessel effects and a 500-tick cooldown. The range check runs only
     * when a target is given.
     */
    public static boolean applyVessel(ServerPlayer player, ItemStack stack, LivingEntity target) {
        if (player == null || stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() != RpgRegistry.VESSEL_ITEM.get()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges <= 0) {
            return false;
        }
        LivingEntity actualTarget = target != null ? target : player;
        double effectiveRange = castRangeWithAetherLens(player, 10.0);
        if (target != null && actualTarget.m_20280_(player) > effectiveRange * effectiveRange) {
            return false;
        }
        if (isUrnAlly(player, actualTarget)) {
            applyVesselHeal(actualTarget, now);
        } else {
            applyVesselDot(actualTarget, player, now);
        }
        charges = Math.max(0, charges - 1);
        tag.m_128405_("d2w_urn_charges", charges);
        if (charges < 99 && !tag.m_128441_("d2w_urn_next")) {
            tag.m_128356_("d2w_urn_next", now + 12000L);
        }
        addCooldown(player, stack.m_41720_(), 500);
        player.m_150109_().m_6596_();
        return true;
    }

}
