package cyrator.rpg;
import cyrator.entity.BoxingDummyEntity;
import cyrator.entity.BucklerEffectEntity;
import cyrator.entity.ManaRegenEffectEntity;
import cyrator.entity.VampirismEffectEntity;
import cyrator.init.ModEntities;
import cyrator.network.DamageIndicatorPacket;
import cyrator.network.RpgNetwork;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    /**
     * Vessel stacks always win over urns; within one kind the stack with the oldest creation tick
     * wins, and a tie keeps the first one found. Every scanned stack without a creation tick gets
     * one stamped here, so this lookup writes to item tags.
     */
    public static ItemStack findPrimaryUrn(ServerPlayer player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        long now = player.m_9236_().m_46467_();
        ItemStack bestVessel = ItemStack.f_41583_;
        long bestVesselTime = Long.MAX_VALUE;
        for (ItemStack stack : getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.VESSEL_ITEM.get()) continue;
            long created = RpgEvents.ensureUrnCreated(stack, now);
            if (created >= bestVesselTime) continue;
            bestVesselTime = created;
            bestVessel = stack;
        }
        if (!bestVessel.m_41619_()) {
            return bestVessel;
        }
        long bestTime = Long.MAX_VALUE;
        ItemStack best = ItemStack.f_41583_;
        for (ItemStack stack : RpgEvents.getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.URN_ITEM.get()) continue;
            long created = RpgEvents.ensureUrnCreated(stack, now);
            if (created >= bestTime) continue;
            bestTime = created;
            best = stack;
        }
        return best;
    }

    /**
     * The first call stamps the current tick and later calls return it unchanged, so the urn and
     * vessel order stays stable while the items are held.
     */
    private static long ensureUrnCreated(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_("d2w_urn_created")) return tag.m_128454_("d2w_urn_created");
        tag.m_128356_("d2w_urn_created", now);
        return tag.m_128454_("d2w_urn_created");
    }

    /**
     * A stack with no charge count starts at 2 before the increment, so its first charge gives 3.
     * The count stops at 99; reaching it, as in 98 to 99, drops the next-charge tick.
     */
    private static void addUrnCharge(ItemStack stack, long now) {
        if (stack == null || stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_("d2w_urn_created")) {
            tag.m_128356_("d2w_urn_created", now);
        }
        if (!tag.m_128441_("d2w_urn_charges")) {
            tag.m_128405_("d2w_urn_charges", 2);
        }
        int charges = tag.m_128451_("d2w_urn_charges");
        if (charges >= 99) {
            return;
        }
        charges = Math.min(99, charges + 1);
        tag.m_128405_("d2w_urn_charges", charges);
        if (charges >= 99) {
            tag.m_128473_("d2w_urn_next");
        }
    }

    private static ItemStack findPrimaryDesolator(ServerPlayer player) {
        if (player == null) {
            return ItemStack.f_41583_;
        }
        for (ItemStack stack : RpgEvents.getDotaSlotStacks(player)) {
            if (stack.m_41720_() != RpgRegistry.DESOLATOR_ITEM.get()) continue;
            return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * The stored count is clamped to 0..8 before use. A stored -3 becomes 0 and writes 1; a stored
     * 12 becomes 8 and returns without writing, so the 12 stays on the stack.
     */
    private static void addDesolatorStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        if (stack.m_41720_() != RpgRegistry.DESOLATOR_ITEM.get()) return;
        CompoundTag tag = stack.m_41784_();
        int stacks = tag.m_128441_("d2w_desol_stacks") ? tag.m_128451_("d2w_desol_stacks") : 0;
        stacks = Math.max(0, Math.min(8, stacks));
        if (stacks >= 8) return;
        tag.m_128405_("d2w_desol_stacks", stacks + 1);
    }

    /**
     * The owner always counts as its own ally. A mob counts only through the player stored as its
     * dominate owner, and other living entities never count.
     */
    private static boolean isUrnAlly(ServerPlayer owner, LivingEntity target) {
        if (target == null || owner == null) return false;
        if (target == owner) return true;
        if (target instanceof ServerPlayer targetPlayer) {
            return RpgEvents.isAllied(owner, targetPlayer);
        }
        if (target instanceof Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            if (!tag.m_128403_("d2w_dom_owner")) return false;
            UUID ownerId = tag.m_128342_("d2w_dom_owner");
            ServerPlayer domOwner = resolveDominateOwner(mob, ownerId);
            return domOwner != null && RpgEvents.isAllied(owner, domOwner);
        }
        return false;
    }

    /**
     * Heal and damage over time are exclusive, so the damage keys are cleared first. The heal runs
     * 160 ticks with its first tick 20 ticks in, giving up to 8 ticks of healing.
     */
    private static void applyUrnHeal(LivingEntity target, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_urn_dot_end");
        tag.m_128473_("d2w_urn_dot_next");
        tag.m_128473_("d2w_urn_dot_dmg");
        float regen = RpgEvents.safePercentFromMaxHp(target, 0.02, 2.0);
        tag.m_128356_("d2w_urn_heal_end", now + 160L);
        tag.m_128356_("d2w_urn_heal_next", now + 20L);
        tag.m_128350_("d2w_urn_heal_rate", regen);
    }

    /**
     * The magic owner is tagged for the same 160 ticks, so damage from this effect can be traced
     * back to the source.
     */
    private static void applyUrnDot(LivingEntity target, ServerPlayer source, long now) {
        CompoundTag tag = target.getPersistentData();
        RpgEvents.clearUrnHeal(tag);
        float dmg = RpgEvents.safePercentFromMaxHp(target, 0.01, 2.0);
        tag.m_128356_("d2w_urn_dot_end", now + 160L);
        tag.m_128356_("d2w_urn_dot_next", now + 20L);
        tag.m_128350_("d2w_urn_dot_dmg", dmg);
        if (source != null) {
            RpgEvents.tagMagicOwner(target, source, 160);
        }
    }

    /**
     * The vessel heal rate is fixed at 40, unlike the urn's share of max HP.
     */
    private static void applyVesselHeal(LivingEntity target, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_vessel_dot_end");
        tag.m_128473_("d2w_vessel_dot_next");
        tag.m_128356_("d2w_vessel_heal_end", now + 160L);
        tag.m_128356_("d2w_vessel_heal_next", now + 20L);
        tag.m_128350_("d2w_vessel_heal_rate", 40.0f);
    }

    /**
     * Only the end and next keys are set, because vessel damage per tick is not stored on the
     * target.
     */
    private static void applyVesselDot(LivingEntity target, ServerPlayer source, long now) {
        CompoundTag tag = target.getPersistentData();
        tag.m_128473_("d2w_vessel_heal_end");
        tag.m_128473_("d2w_vessel_heal_next");
        tag.m_128473_("d2w_vessel_heal_rate");
        tag.m_128356_("d2w_vessel_dot_end", now + 160L);
        tag.m_128356_("d2w_vessel_dot_next", now + 20L);
        if (source != null) {
            RpgEvents.tagMagicOwner(target, source, 160);
        }
    }

    /**
     * While the vessel damage effect is running, healing is cut to 30%, so 10 becomes 3. A missing
     * key reads as 0 and never counts as running.
     */
    private static float applyVesselHealMultiplier(LivingEntity target, float amount) {
        if (target == null) return amount;
        CompoundTag tag = target.getPersistentData();
        long end = tag.m_128454_("d2w_vessel_dot_end");
        if (end > target.m_9236_().m_46467_()) {
            return amount * 0.3f;
        }
        return amount;
    }

    /**
     * Returns -1 when the level cannot be resolved; otherwise it returns the new entity's id.
     */
    private static int spawnClarityEffect(ServerPlayer target, int durationTicks) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return -1;
        }
        ManaRegenEffectEntity effect = new ManaRegenEffectEntity((EntityType)ModEntities.MANA_REGEN_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
        return effect.m_19879_();
    }

    private static int spawnBucklerEffect(ServerPlayer target, int durationTicks) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return -1;
        }
        BucklerEffectEntity effect = new BucklerEffectEntity((EntityType)ModEntities.BUCKLER_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
        // The id is stored so the buckler effect entity can be found again later.
        target.getPersistentData().m_128405_("d2w_buckler_effect", effect.m_19879_());
        return effect.m_19879_();
    }

    public static void tagMagicOwner(LivingEntity target, ServerPlayer attacker, int durationTicks) {
        if (target == null || attacker == null) return;
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = target.getPersistentData();
        tag.m_128362_("d2w_magic_owner", attacker.m_20148_());
        tag.m_128356_("d2w_magic_owner_until", now + (long)durationTicks);
    }

    /**
     * An until value of 0 means no expiry. An expired owner is removed on read.
     */
    private static ServerPlayer resolveMagicOwner(LivingEntity target) {
        ServerLevel level;
        Level level2;
        if (target == null || !((level2 = target.m_9236_()) instanceof ServerLevel)) {
            return null;
        }
        level = (ServerLevel)level2;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128403_("d2w_magic_owner")) {
            return null;
        }
        long until = tag.m_128454_("d2w_magic_owner_until");
        long now = level.m_46467_();
        if (until > 0L && now > until) {
            tag.m_128473_("d2w_magic_owner");
            tag.m_128473_("d2w_magic_owner_until");
            return null;
        }
        return level.m_7654_().m_6846_().m_11259_(tag.m_128342_("d2w_magic_owner"));
    }

    private static void spawnVampirismEffect(ServerPlayer target, int durationTicks, boolean magic) {
        ServerLevel level = target.f_8924_.m_129880_(target.m_9236_().m_46472_());
        if (level == null) {
            return;
        }
        VampirismEffectEntity effect = new VampirismEffectEntity((EntityType)ModEntities.VAMPIRISM_EFFECT.get(), level);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.setMagic(magic);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        level.m_7967_(effect);
    }

    /**
     * The cleared item's bonus is left out of the sums, while every other timed bonus is added
     * back. A new timed bonus has to be added to each clear method's sums, or clearing one item
     * drops it. Level falls back to 1 without the capability.
     */
    private static void clearClarity(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end") && !tag.m_128441_("d2w_clarity_effect")) {
            return;
        }
        // The stored id may point to an entity that is already gone, so a null lookup is skipped.
        if (tag.m_128441_("d2w_clarity_effect")) {
            int id = tag.m_128451_("d2w_clarity_effect");
            Entity e = target.m_9236_().m_6815_(id);
            if (e != null) {
                e.m_146870_();
            }
        }
        tag.m_128473_("d2w_clarity_end");
        tag.m_128473_("d2w_clarity_bonus");
        tag.m_128473_("d2w_clarity_effect");
        RpgEvents.sendClaritySync(target);
        int lvl = (Integer)target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float salveBonus = RpgEvents.getSalveBonus(target);
        float tangoBonus = RpgEvents.getTangoBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus, bonus.manaRegen + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearSalve(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return;
        }
        tag.m_128473_("d2w_salve_end");
        tag.m_128473_("d2w_salve_bonus");
        RpgEvents.sendSalveSync(target);
        int lvl = (Integer)target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = RpgEvents.getClarityBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        float tangoBonus = RpgEvents.getTangoBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + tangoBonus + headdressBonus + tranquilBonus, bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearTango(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) {
            return;
        }
        tag.m_128473_("d2w_tango_end");
        tag.m_128473_("d2w_tango_bonus");
        RpgEvents.sendTangoSync(target);
        int lvl = (Integer)target.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(target);
        float clarityBonus = RpgEvents.getClarityBonus(target);
        float basiliusBonus = RpgEvents.getBasiliusBonus(target);
        float vladManaBonus = RpgEvents.getVladManaBonus(target);
        float salveBonus = RpgEvents.getSalveBonus(target);
        float headdressBonus = RpgEvents.getHeaddressBonus(target);
        float tranquilBonus = RpgEvents.getTranquilBonus(target);
        StatApplier.applyFromLevelWithBonuses(target, lvl, bonus.str, bonus.agi, bonus.intel, bonus.maxHp, bonus.hpRegen + salveBonus + headdressBonus + tranquilBonus, bonus.manaRegen + clarityBonus + basiliusBonus + vladManaBonus, bonus.manaMaxPct, bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.damage);
        RpgEvents.sendVitalsTo(target);
    }

    private static void clearShadowAmulet(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!(tag.m_128441_("d2w_shadow_pending_end") || tag.m_128471_("d2w_shadow_active"))) {
            return;
        }
        tag.m_128473_("d2w_shadow_pending_end");
        tag.m_128473_("d2w_shadow_active");
        tag.m_128473_("d2w_shadow_block_x");
        tag.m_128473_("d2w_shadow_block_y");
        tag.m_128473_("d2w_shadow_block_z");
        // Shadow blade shares this state, so it is only reset when shadow blade is not also
        // active.
        if (!RpgEvents.isShadowBladeActive(target)) {
            target.m_6842_(false);
            target.m_21195_(MobEffects.f_19609_);
        }
        // An active glimmer is scheduled for reapply 8 ticks later.
        if (RpgEvents.isGlimmerActive(target)) {
            tag.m_128356_("d2w_glimmer_reapply_end", target.m_9236_().m_46467_() + 8L);
        }
        RpgEvents.sendShadowAmuletSync(target);
    }

    /**
     * A zero, negative or non-finite amount clears the expected value, so the hurt listener keeps
     * the event's own amount while the entity still counts as marked.
     */
    private static void markPureDamage(LivingEntity target, float expectedAmount) {
        if (target == null) return;
        CompoundTag tag = target.getPersistentData();
        tag.m_128356_("d2w_pure_damage_mark_tick", target.m_9236_().m_46467_());
        if (expectedAmount > 0.0f && Float.isFinite(expectedAmount)) {
            tag.m_128350_("d2w_pure_damage_expected_amount", expectedAmount);
        } else {
            tag.m_128473_("d2w_pure_damage_expected_amount");
        }
    }

    /**
     * The mark is not consumed on use, so every hurt event on this target within the window counts
     * as pure. An expired mark is removed lazily here.
     */
    private static boolean isPureDamage(LivingEntity target) {
        if (target == null) return false;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_pure_damage_mark_tick")) return false;
        long markTick = tag.m_128454_("d2w_pure_damage_mark_tick");
        long now = target.m_9236_().m_46467_();
        // The mark expires after 40 ticks
        if (now - markTick > 40L) {
            tag.m_128473_("d2w_pure_damage_mark_tick");
            tag.m_128473_("d2w_pure_damage_expected_amount");
            return false;
        }
        return true;
    }

    /**
     * HIGHEST priority lets this reset the amount before lower-priority listeners run, so they see
     * the expected pure amount. Client-side and already cancelled events are left alone.
     */
    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public static void onLivingHurtEnforcePureAmount(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.isCanceled()) return;
        if (!RpgEvents.isPureDamage(event)) return;
        CompoundTag tag = event.getEntity().getPersistentData();
        if (!tag.m_128441_("d2w_pure_damage_expected_amount")) return;
        float expected = tag.m_128457_("d2w_pure_damage_expected_amount");
        if (!Float.isFinite(expected) || expected <= 0.0f) return;
        event.setAmount(expected);
    }

    private static boolean isPureDamage(LivingHurtEvent event) {
        return RpgEvents.isPureDamage(event.getEntity());
    }

    private static boolean isPureDamage(LivingDamageEvent event) {
        return RpgEvents.isPureDamage(event.getEntity());
    }

    public static boolean applyPureDamage(@Nullable ServerPlayer attacker, LivingEntity target, float damage) {
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        // The mark must be written before the hurt call so the HIGHEST listener finds it during
        // that call.
        RpgEvents.markPureDamage(target, damage);
        return target.m_6469_(target.m_269291_().m_269425_(), damage);
    }

    /**
     * Same as the three-argument form; direct is not used.
     */
    public static boolean applyPureDamage(@Nullable ServerPlayer attacker, @Nullable Entity direct, LivingEntity target, float damage) {
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        target.f_19802_ = 0;
        target.f_20916_ = 0;
        RpgEvents.markPureDamage(target, damage);
        return target.m_6469_(target.m_269291_().m_269425_(), damage);
    }

    /**
     * Health is set directly rather than through the hurt call that applyPureDamage uses, so no
     * pure mark is written. Extra mob HP absorbs damage first: 5 extra HP and 8 damage leave 0
     * extra and take 3 from health. The indicator still shows all 8.
     */
    public static boolean applyPureFixedHookDamage(@Nullable ServerPlayer attacker, LivingEntity target, float damage) {
        CompoundTag tag;
        if (target == null || !target.m_6084_() || damage <= 0.0f) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        float left = damage;
        // Extra mob HP absorbs damage before real health
        if (target instanceof Mob) {
            Mob mob = (Mob)target;
            tag = mob.getPersistentData();
            if (tag.m_128441_("d2w_mob_extra_hp_cur")) {
                double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
                // A NaN, infinite or negative value counts as 0, and it is only rewritten when
                // damage was actually absorbed.
                if (Double.isNaN(cur) || Double.isInfinite(cur) || cur < 0.0) {
                    cur = 0.0;
                }
                if (cur > 0.0 && left > 0.0f) {
                    double consumed = Math.min(cur, (double)left);
                    left = (float)((double)left - consumed);
                    tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, cur -= consumed));
                }
            }
        }
        // Damage is already known to be positive here, so this is true for every call that passes
        // the checks above.
        boolean applied = damage > 0.0f;
        if (left > 0.0f) {
            float hp = target.m_21223_();
            float next = hp - left;
            if (next <= 0.0f) {
                target.m_21153_(0.0f);
                target.m_6074_();
            } else {
                target.m_21153_(next);
                target.f_20916_ = 10;
                target.f_19802_ = 0;
            }
        }
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), new DamageIndicatorPacket(target.m_19879_(), damage, false, false, true));
        }
        return applied;
    }

    /**
     * Modifiers run before anything else, and a result that is not positive or not finite aborts
     * with no side effects. Past that point the call always returns true.
     */
    public static boolean applySilentMagicDamage(@Nullable ServerPlayer attacker, LivingEntity target, float baseDamage) {
        CompoundTag tag;
        if (target == null || !target.m_6084_() || baseDamage <= 0.0f || !Float.isFinite(baseDamage)) {
            return false;
        }
        if (attacker != null && target.m_9236_() != attacker.m_9236_()) {
            return false;
        }
        float damage = RpgEvents.applyMagicDamageModifiers(target, baseDamage);
        if (damage <= 0.0f || !Float.isFinite(damage)) {
            return false;
        }
        // The dummy records the modified amount even when extra mob HP absorbs all of it.
        if ((Object) target instanceof BoxingDummyEntity dummy) {
            dummy.addDamage(damage);
        }
        float left = damage;
        // Extra mob HP absorbs damage before real health
        if (target instanceof Mob) {
            Mob mob = (Mob)target;
            tag = mob.getPersistentData();
            if (tag.m_128441_("d2w_mob_extra_hp_cur")) {
                double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
                if (!Double.isFinite(cur) || cur < 0.0) {
                    cur = 0.0;
                }
                if (cur > 0.0 && left > 0.0f) {
                    double consumed = Math.min(cur, (double)left);
                    left = (float)((double)left - consumed);
                    tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, cur - consumed));
                }
            }
        }
        if (left > 0.0f) {
            float next = target.m_21223_() - left;
            if (next <= 0.0f) {
                target.m_21153_(0.0f);
                target.m_6074_();
            } else {
                target.m_21153_(next);
            }
        }
        // These counters are zeroed after health changes, and this happens even when no health was
        // lost.
        target.f_20916_ = 0;
        target.f_20917_ = 0;
        target.f_19802_ = 0;
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target), new DamageIndicatorPacket(target.m_19879_(), damage, false, true, false));
        }
        return true;
    }

}
