package cyrator.rpg;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    @SubscribeEvent
    public static void onLivingHurtRangedBonus(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        Entity direct = event.getSource().m_7640_();
        if (!(direct instanceof AbstractArrow)) return;

        Entity owner = ((Projectile) direct).m_19749_();
        if (!(owner instanceof ServerPlayer attacker)) return;

        // Damage of either type that the resist handler treats as magic gets no attribute bonus.
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        float extraDamage = 0f;
        // With no RPG data the attacker is treated as level 1.
        int lvl = attacker.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(attacker);
        int str = DotaStats.strFromLevel(lvl) + bonus.str;
        int agi = DotaStats.agiFromLevel(lvl) + bonus.agi;
        int intel = DotaStats.intelFromLevel(lvl) + bonus.intel;
        extraDamage += DotaStats.bonusDamage(str, agi, intel) + bonus.damage;

        if (hasPhaseBoots(attacker)) {
            extraDamage += 6f;
        }

        // Bonus damage scales with how far the bow was drawn.
        float drawPower = 1f;
        if (direct instanceof AbstractArrow arrow) {
            // The draw power is clamped to 0.05..1, so even a weak or unset draw keeps 5% of the
            // bonus. For example, a 20 bonus at 0.5 draw adds 10.
            drawPower = Math.max(0.05f, Math.min(1f, arrow.getPersistentData().m_128457_("d2w_draw_power")));
        }

        extraDamage *= drawPower;

        // Zero bonus means no attribute, item or boots bonus applied, so the amount is left as it
        // was.
        if (extraDamage == 0f) return;
        event.setAmount(event.getAmount() + extraDamage);
    }

    @SubscribeEvent
    public static void onLivingHurtDominatedRangedBonus(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        Entity direct = event.getSource().m_7640_();
        if (!(direct instanceof Projectile proj)) return;

        Entity owner = proj.m_19749_();
        if (!(owner instanceof Mob mob)) return;

        CompoundTag tag = mob.getPersistentData();
        if (!tag.m_128403_("d2w_dom_owner")) return;

        // A missing or non-positive bonus leaves the hit unchanged. Any projectile from a
        // dominated mob qualifies, not only arrows.
        float bonus = tag.m_128441_("d2w_dom_dmg_bonus") ? tag.m_128457_("d2w_dom_dmg_bonus") : 0f;
        if (bonus <= 0f) return;

        event.setAmount(event.getAmount() + bonus);
    }

    @SubscribeEvent
    public static void onLivingHurtBonusDamageMelee(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Projectile hits are handled by the ranged handler, whose boots bonus is 6 and scaled by
        // draw; melee gets a flat 10.
        if (event.getSource().m_7640_() instanceof Projectile) return;

        Entity src = event.getSource().m_7639_();
        if (!(src instanceof ServerPlayer attacker)) return;

        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        float extraDamage = 0f;
        if (hasPhaseBoots(attacker)) extraDamage += 10f;
        if (extraDamage == 0f) return;
        event.setAmount(event.getAmount() + extraDamage);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtCrystalysCrit(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        // Self-inflicted hits and zero damage never crit. A multiplier of 1 or less means the roll
        // failed.
        if (attacker == null || attacker == event.getEntity()) return;
        float baseAmount = event.getAmount();
        if (baseAmount <= 0.0f) return;
        float critMultiplier = rollCritMultiplier(attacker);
        if (critMultiplier <= 1.0f) return;
        // Crit and basher run at LOW priority, after the default-priority handlers, so the
        // multiplier here also scales the flat bonuses already added. For example, 10 base + 6
        // boots at a 2.0 multiplier gives 32.
        event.setAmount(baseAmount * critMultiplier);
        markCritical(event.getEntity(), event);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtBasher(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        if (attacker == null || attacker == event.getEntity()) return;
        if (!hasBasher(attacker)) return;
        Item basher = RpgRegistry.BASHER_ITEM.get();
        if (attacker.m_36335_().m_41519_(basher)) return;

        boolean rangedArrow = event.getSource().m_7640_() instanceof AbstractArrow;
        float chance = rangedArrow ? 0.10f : 0.25f;
        // A roll at or below the chance procs. That is 10% for arrows and 25% otherwise, and only
        // while the item cooldown is clear.
        if (attacker.m_217043_().m_188501_() > chance) return;

        event.setAmount(event.getAmount() + 30f);
        applyBasherStun(event.getEntity(), 24);
        // The stun lasts 24 ticks and the cooldown 120 ticks, both set only on a proc.
        addCooldown(attacker, basher, 120);
    }

    /**
     * At HIGHEST priority this runs before the flat bonuses are added. Those bonuses skip the same
     * two damage types, so they never pass through resist anyway.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtMagicResist(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) return;
        if (isPureDamage(event)) return;

        float amount = event.getAmount();
        if (amount <= 0.0f) return;

        if (event.getEntity() instanceof ServerPlayer player && isGhostActive(player)) {
            // The ghost increase applies before resist and the debuff increase after it. For
            // example, 100 damage with ghost, 25% resist and the debuff gives 100*1.3*0.75*1.15 =
            // 112.125.
            amount *= 1.30f;
        }

        float resistPct = getEffectiveMagicResistPct(event.getEntity());
        amount *= (1.0f - (resistPct / 100.0f));

        if (hasDiscordDebuff(event.getEntity())) {
            amount *= 1.15f;
        }

        event.setAmount(amount);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtArmorDiminishing(LivingHurtEvent event) {
    }

    /**
     * At LOWEST priority, on the damage event, this is the last step. It sees the amount after
     * every hurt handler has run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamageArmorDiminishing(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (isPureDamage(event)) return;

        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_);
        boolean isBypass = event.getSource().m_269533_(DamageTypeTags.f_268490_);
        if (isMagic || isBypass) return;

        float amount = event.getAmount();
        if (amount <= 0.0f) return;

        LivingEntity target = event.getEntity();

        amount = applyPhysicalArmorReductionPreview(target, amount);

        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbVenom(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        // If the source is not a player, the owner of the direct projectile is used as the
        // attacker.
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfVenom(attacker)) return;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        // Each hit overwrites these times, so the window restarts from this hit rather than
        // stacking.
        tag.m_128356_("d2w_ov_end", now + 60L);
        tag.m_128356_("d2w_ov_next", now + 20L);
        tag.m_128350_("d2w_ov_dmg", 2f);
        tagMagicOwner(target, attacker, 60);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbBlight(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfBlight(attacker)) return;
        // With Desolator present its own armor debuff is used instead, so the two never stack from
        // one attacker.
        if (hasDesolator(attacker)) return;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_ob_end", now + 60L);

        applyOrbBlightArmorDebuff(target);
    }

    @SubscribeEvent
    public static void onLivingHurtDesolator(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        ServerPlayer attacker = resolvePhysicalAttacker(event);
        if (attacker == null || attacker == event.getEntity()) return;
        if (!hasDesolator(attacker)) return;
        LivingEntity target = event.getEntity();

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_desol_end", now + 140L);
        // The owner UUID is stored with the end time so the debuff can be traced back to the
        // attacker who applied it.
        tag.m_128362_("d2w_desol_owner", attacker.m_20148_());

        applyDesolatorArmorDebuff(target);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbFrost(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfFrost(attacker)) return;

        boolean rangedTarget = isRangedTarget(target);
        // A ranged target gets twice the slow: 13% against 6%.
        float slowPct = rangedTarget ? 0.13f : 0.06f;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_of_end", now + 60L);
        tag.m_128350_("d2w_of_slow", slowPct);
        tag.m_128350_("d2w_of_regen", 0.13f);
        applyOrbFrostSlow(target, slowPct);
    }

    @SubscribeEvent
    public static void onLivingHurtOrbCorrosion(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        if (!hasOrbOfCorrosion(attacker)) return;

        boolean rangedTarget = isRangedTarget(target);
        // A ranged target gets twice the slow: 16% against 8%.
        float slowPct = rangedTarget ? 0.16f : 0.08f;

        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_oc_end", now + 60L);
        tag.m_128350_("d2w_oc_slow", slowPct);
        tag.m_128350_("d2w_oc_regen", 0.16f);
        applyOrbCorrosionSlow(target, slowPct);

        applyOrbCorrosionArmorDebuff(target);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtWitchBlade(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }

        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null || attacker == target) return;
        // Only the attacker's own swing or an arrow it owns counts. Other projectiles and indirect
        // damage do not trigger the proc.
        boolean basicMelee = directEntity == attacker;
        boolean basicArrow = directEntity instanceof AbstractArrow arrow && arrow.m_19749_() == attacker;
        if (!basicMelee && !basicArrow) return;
        boolean hasParasma = hasParasma(attacker);
        boolean hasWitchBlade = hasWitchBlade(attacker);
        if (!hasParasma && !hasWitchBlade) return;

        long now = attacker.m_9236_().m_46467_();

        // The Parasma mark is refreshed on every qualifying hit, even while the shared cooldown
        // below blocks the DoT.
        if (hasParasma) {
            target.getPersistentData().m_128356_("d2w_parasma_end", now + 80L);
        }

        // When attacker.m_7500_() is true, the cooldown is neither checked nor set, so every hit
        // procs.
        if (!attacker.m_7500_()) {
            long cd = attacker.getPersistentData().m_128454_("d2w_wb_cd");
            if (now < cd) return;

            // At 20 ticks per second this is 7 s with Parasma and 15 s without it.
            long cdTicks = hasParasma ? 140L : 300L;
            attacker.getPersistentData().m_128356_("d2w_wb_cd", now + cdTicks);
        }

        float intelStat = ItemStatHelper.effectiveStats(attacker).intel;
        float dotMultiplier = hasParasma ? 0.95f : 0.25f;
        // For example, intel 40 gives a 38 DoT with Parasma or 10 with Witch Blade. The floor
        // keeps a negative intel from healing.
        float dotDmg = Math.max(0f, intelStat * dotMultiplier);

        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_wb_end", now + 80L);
        tag.m_128356_("d2w_wb_next", now + 20L);
        tag.m_128350_("d2w_wb_dmg", dotDmg);
        tag.m_128350_("d2w_wb_slow", 0.25f);

        applyWitchBladeSlow(target, 0.25f);

        tag.m_128356_("d2w_wb_proc_tick", now);
        tagMagicOwner(target, attacker, 80);
    }

    @SubscribeEvent
    public static void onArrowJoinLevelWitchBlade(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof AbstractArrow arrow)) return;

        Entity ownerEntity = arrow.m_19749_();
        if (!(ownerEntity instanceof ServerPlayer owner)) return;

        applyAttackSpeedArrowVelocity(owner, arrow);

        // applyAttackSpeedArrowVelocity has already scaled the velocity, so a positive
        // attack-speed multiplier raises the measured draw power, capped at 1. A value already on
        // the arrow is kept.
        if (!arrow.getPersistentData().m_128441_("d2w_draw_power")) {
            double launchSpeed = arrow.m_20184_().m_82553_();
            // A full-draw bow arrow leaves at about 3.0, so this maps speed to a 0..1 draw
            // fraction. For example, a speed of 1.5 gives 0.5.
            float drawPower = (float) Math.max(0.0, Math.min(1.0, launchSpeed / 3.0));
            arrow.getPersistentData().m_128350_("d2w_draw_power", drawPower);
        }

        boolean hasParasma = hasParasma(owner);
        boolean hasWitchBlade = hasWitchBlade(owner);

        if (hasWitchBlade || hasParasma) {
            // The flag makes the speed tier and its entity tag get set only once per arrow.
            // Parasma takes tier 2 over Witch Blade.
            if (!arrow.getPersistentData().m_128471_("d2w_wb_arrow_speed")) {
                arrow.getPersistentData().m_128379_("d2w_wb_arrow_speed", true);
                arrow.m_20049_("d2w_wb_arrow_speed");

                if (hasParasma) {
                    arrow.getPersistentData().m_128405_("d2w_proj_speed_tier", 2);
                    arrow.m_20049_("d2w_proj_speed_2");
                } else {
                    arrow.getPersistentData().m_128405_("d2w_proj_speed_tier", 1);
                    arrow.m_20049_("d2w_proj_speed_1");
                }
            }
        }

        if (hasDesolator(owner)) {
            // This only marks the arrow; the flag is stored in the arrow's persistent data.
            arrow.getPersistentData().m_128379_("d2w_desol_proj", true);
        }
    }

    private static void applyAttackSpeedArrowVelocity(ServerPlayer owner, AbstractArrow arrow) {
        CompoundTag tag = arrow.getPersistentData();
        // Persistent data stays on the arrow, so this event can fire again for the same arrow. The
        // flag stops the velocity being multiplied a second time.
        if (tag.m_128471_("d2w_attack_speed_arrow_velocity")) return;

        double mult = getPositiveAttackSpeed(owner);
        Vec3 velocity = arrow.m_20184_();
        // The squared length is near zero, so scaling would have no effect and the flag stays
        // unset.
        if (velocity.m_82556_() <= 1.0E-8) return;

        arrow.m_20256_(velocity.m_82490_(mult));
        tag.m_128379_("d2w_attack_speed_arrow_velocity", true);
    }

    @SubscribeEvent
    public static void onLivingHurtQuellingBlade(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        // Players are never targets of this bonus. A damage source tagged as projectile counts as
        // ranged even without a projectile entity.
        if (target instanceof Player) return;

        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        boolean isProjectile = directEntity instanceof Projectile || event.getSource().m_269533_(DamageTypeTags.f_268524_);
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer) attacker = (ServerPlayer) sourceEntity;
        else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner)
            attacker = owner;
        if (attacker == null) return;
        if (!hasQuellingBlade(attacker)) return;

        // Ranged hits get half the bonus of direct hits: 4 against 8.
        float bonus = isProjectile ? 4f : 8f;
        event.setAmount(event.getAmount() + bonus);
    }

    private static boolean hasQuellingBlade(ServerPlayer player) {
        return countItem(player, RpgRegistry.QBLADE_ITEM.get()) > 0;
    }

    private static ItemStack findRaindropStack(ServerPlayer player) {
        return findFirstDotaSlotStack(player, RpgRegistry.RAINDROP_ITEM.get());
    }

    private static boolean hasOrbOfVenom(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_VENOM_ITEM.get()) > 0;
    }

    private static boolean hasOrbOfBlight(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_BLIGHT_ITEM.get()) > 0;
    }

    private static boolean hasOrbOfFrost(ServerPlayer player) {
        return countItem(player, RpgRegistry.ORB_FROST_ITEM.get()) > 0;
    }

    private static boolean hasPhaseBoots(ServerPlayer player) {
        return countItem(player, RpgRegistry.PHASE_BOOTS_ITEM.get()) > 0;
    }

    private static boolean hasTranquilBoots(ServerPlayer player) {
        return countItem(player, RpgRegistry.BOOTST_ITEM.get()) > 0;
    }

}
