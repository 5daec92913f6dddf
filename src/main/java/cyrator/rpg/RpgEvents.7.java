package cyrator.rpg;
import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    /**
     * These fixed UUIDs let applyScalingModifier find and remove this class's earlier modifier
     * before adding a new one, so repeated scaling replaces the bonus instead of stacking it. Each
     * UUID must stay unique per attribute.
     */
    private static final UUID MOB_DIST_HP_UUID = UUID.fromString("0bd2d4c0-4e8f-44be-b5ac-842f51fe7491");
    private static final UUID MOB_DIST_ARMOR_UUID = UUID.fromString("5f45517f-66ac-4bd0-939c-1c46bf29f8f9");
    private static final UUID MOB_DIST_AS_UUID = UUID.fromString("abb2a9c1-2454-4c03-95ff-e50be3ce03db");

    /**
     * Does nothing if the network channel is not set up yet. Consumable buffs are folded into the
     * item regen bonuses before the effective stats are derived.
     */
    public static void sendVitalsTo(ServerPlayer p) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) {
            return;
        }

        float hp = p.m_21223_();
        float maxHp = p.m_21233_();

        // Compute effective stats from level, item bonuses and active buffs
        int lvl = p.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        var bonus = ItemStatHelper.bonuses(p);
        float clarityBonus = getClarityBonus(p);
        float basiliusBonus2 = getBasiliusBonus(p);
        float vladManaBonus = getVladManaBonus(p);
        float salveBonus = getSalveBonus(p);
        float tangoBonus = getTangoBonus(p);
        float headdressBonus = getHeaddressBonus(p);
        float tranquilBonus = getTranquilBonus(p);
        ItemStatHelper.EffectiveStats eff = ItemStatHelper.fromLevelAndBonus(
            lvl,
            bonus.str, bonus.agi, bonus.intel,
            bonus.maxHp,
            bonus.hpRegen + salveBonus + tangoBonus + headdressBonus + tranquilBonus,
            bonus.manaRegen + clarityBonus + basiliusBonus2 + vladManaBonus,
            bonus.manaMaxPct,
            bonus.atkSpeed,
            bonus.moveSpeed,
            bonus.armor,
            bonus.magicResist,
            bonus.damage
        );
        float hpRegen = eff.hpRegen;
        // The frost penalty is a fraction that scales only HP regen. For example, regen 5.0 with
        // penalty 0.4 sends 3.0. A penalty of 0 or less leaves regen unchanged.
        float frostPenalty = getOrbFrostRegenPenalty(p);
        if (frostPenalty > 0.0f) {
            hpRegen *= (1.0f - frostPenalty);
        }

        float mana = 0f;
        float maxMana = 0f;
        float manaRegen = 0f;
        // A player without the mana capability is sent zero mana, max mana and regen.
        IManaData m = p.getCapability(ManaCapabilities.MANA_DATA).orElse(null);
        if (m != null) {
            mana = m.getMana();
            maxMana = m.getMaxMana();
            manaRegen = m.getRegen();
        }

        cyrator.network.RpgNetwork.CHANNEL.send(
            net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p),
            new cyrator.network.VitalsSyncPacket(
                hp,
                maxHp,
                hpRegen,
                mana,
                maxMana,
                manaRegen
            )
        );
    }

    /**
     * Splits a mob's scaled HP between the vanilla max HP attribute, whose bonus is capped at
     * 1000, and an extra pool kept in persistent NBT. Example with no other modifiers: base 1000
     * and pct 2.0 give a bonus of 2000 and a desired total of 3000. The attribute gets +1000, so
     * the vanilla max is 2000 and the pool max is 1000. This can run repeatedly on the same mob,
     * and each run also applies one regen tick.
     */
    private static void applyMobDistanceScaling(LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.Mob mob)) {
            return;
        }

        net.minecraft.nbt.CompoundTag tag = mob.getPersistentData();
        int step = UnitStatsHelper.getDistanceStep(mob);

        double hpBonusPct = UnitStatsHelper.getMobBonusMaxHpPct(step);
        double armorBonus = UnitStatsHelper.getMobBonusArmor(step);
        double asBonus = UnitStatsHelper.getMobBonusAttackSpeed(step);

        double baseMaxHp = clampFiniteNonNegative(mob.m_21172_(Attributes.f_22276_), 1.0e30);
        double hpBonus = clampFiniteNonNegative(baseMaxHp * hpBonusPct, 1.0e30);

        // Scale extra HP pool (from vanilla Max HP attribute only), then compute a fully-custom total HP.
        double desiredTotalHp = clampFiniteNonNegative(Math.max(1.0, baseMaxHp + hpBonus), 1.0e30);

        // Only part of the bonus goes onto the vanilla attribute; the rest lives in the extra pool.
        double hpBonusForAttribute = Math.min(hpBonus, 1000.0);
        // The HP modifier must be applied before the vanilla max is read below, because the pool
        // max is the remainder after it.
        applyScalingModifier(mob.m_21051_(Attributes.f_22276_), MOB_DIST_HP_UUID, "d2w_mob_dist_hp", hpBonusForAttribute);

        applyScalingModifier(mob.m_21051_(Attributes.f_22284_), MOB_DIST_ARMOR_UUID, "d2w_mob_dist_armor", armorBonus);
        applyScalingModifier(mob.m_21051_(Attributes.f_22283_), MOB_DIST_AS_UUID, "d2w_mob_dist_as", asBonus);

        // The extra pool covers whatever the vanilla max HP does not.
        double vanillaMaxHp = clampFiniteNonNegative(mob.m_21233_(), 1.0e30);

        double extraMax = clampFiniteNonNegative(Math.max(0.0, desiredTotalHp - vanillaMaxHp), 1.0e30);
        if (Double.isNaN(extraMax) || Double.isInfinite(extraMax)) {
            extraMax = 0.0;
        }

        // -1 means no pool was stored yet, so the pool starts full. Non-finite NBT values fall
        // back to the same defaults.
        double prevExtraMax = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : -1.0;
        double extraCur = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0;
        if (Double.isNaN(prevExtraMax) || Double.isInfinite(prevExtraMax)) {
            prevExtraMax = -1.0;
        }
        if (Double.isNaN(extraCur) || Double.isInfinite(extraCur)) {
            extraCur = 0.0;
        }

        // Adjust current extra pool proportionally if max changes.
        if (prevExtraMax < 0) {
            extraCur = extraMax;
        } else if (prevExtraMax > 0) {
            double ratio = extraCur / prevExtraMax;
            extraCur = extraMax * Math.max(0.0, Math.min(1.0, ratio));
        } else {
            extraCur = extraMax;
        }

        tag.m_128347_("d2w_mob_extra_hp_max", extraMax);
        tag.m_128347_("d2w_mob_extra_hp_cur", Math.max(0.0, Math.min(extraMax, extraCur)));

        // First scaling of this mob: start at full health and a full extra pool.
        int prevStep = tag.m_128441_("d2w_mob_scale_step") ? tag.m_128451_("d2w_mob_scale_step") : Integer.MIN_VALUE;
        // On the first scaling only, health is set to the new max and the pool is filled,
        // overriding the proportional result above.
        if (prevStep == Integer.MIN_VALUE) {
            mob.m_21153_(mob.m_21233_());
            tag.m_128347_("d2w_mob_extra_hp_cur", extraMax);
        }
        // The step is written after the first-scaling check so that the next call sees this mob as
        // already scaled.
        tag.m_128405_("d2w_mob_scale_step", step);

        // Mob HP regeneration: 1% of custom total Max HP (base HP * scaling)
        double regen = clampFiniteNonNegative(desiredTotalHp * 0.01, 1.0e30);
        tag.m_128347_("d2w_mob_hp_regen", regen);
        if (regen > 0.0) {
            // 1) Prefer healing the vanilla HP bar first (until it's full).
            double needVanilla = Math.max(0.0, mob.m_21233_() - mob.m_21223_());
            double toVanilla = Math.min(regen, needVanilla);
            if (toVanilla > 0.0) {
                mob.m_5634_(safePositiveFloat(toVanilla));
                regen -= toVanilla;
            }
            // 2) If there is still regen left, heal the custom extra pool.
            if (regen > 0.0) {
                // Re-read from the tag because the writes above may have changed the current and
                // max values.
                double cur = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0;
                double max = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : 0.0;
                cur = Math.min(max, cur + regen);
                tag.m_128347_("d2w_mob_extra_hp_cur", cur);
            }
        }

        // Keeps current health within the max after the HP modifier was replaced with a smaller
        // one.
        if (mob.m_21223_() > mob.m_21233_()) {
            mob.m_21153_(mob.m_21233_());
        }
    }

    /**
     * The old modifier is always removed. A value of 1.0E-4 or less, including a negative one,
     * leaves none in place. A null attribute or a non-finite value returns before removal, so any
     * existing modifier stays.
     */
    private static void applyScalingModifier(@Nullable AttributeInstance attr, UUID uuid, String name, double value) {
        if (attr == null) {
            return;
        }

        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }

        AttributeModifier old = attr.m_22111_(uuid);
        if (old != null) {
            attr.m_22130_(old);
        }

        if (value > 1.0E-4) {
            attr.m_22118_(new AttributeModifier(uuid, name, value, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Runs at the lowest priority so that the pool absorbs the amount after other handlers have
     * changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtMobExtraHpPool(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // Skip damage that was already canceled.
        if (event.isCanceled()) {
            return;
        }

        LivingEntity livingEntity = event.getEntity();
        if (!(livingEntity instanceof net.minecraft.world.entity.Mob mob)) {
            return;
        }

        net.minecraft.nbt.CompoundTag tag = mob.getPersistentData();
        float dmg = event.getAmount();
        if (Float.isNaN(dmg) || Float.isInfinite(dmg) || dmg <= 0.0F) {
            return;
        }

        // Mobs that were never scaled have no pool and take damage normally.
        if (!tag.m_128441_("d2w_mob_extra_hp_cur")) {
            return;
        }

        double cur = tag.m_128459_("d2w_mob_extra_hp_cur");
        if (Double.isNaN(cur) || Double.isInfinite(cur)) {
            cur = 0.0;
            tag.m_128347_("d2w_mob_extra_hp_cur", 0.0);
        }
        if (cur <= 0.0) {
            return;
        }

        // Apply full damage to the extra pool first.
        dmg = event.getAmount();
        if (Float.isNaN(dmg) || Float.isInfinite(dmg) || dmg <= 0.0F) {
            return;
        }

        // Example: a pool of 80 hit for 50 keeps 30, and the hit is reduced to 0.
        if (cur >= dmg) {
            tag.m_128347_("d2w_mob_extra_hp_cur", cur - dmg);
            event.setAmount(0.0F);
            return;
        }

        // Pool depleted: deplete it to 0, and let vanilla HP take the overflow.
        float left = (float) (dmg - cur);
        tag.m_128347_("d2w_mob_extra_hp_cur", 0.0);
        event.setAmount(Math.max(0.0F, left));
    }

    /**
     * A base of 0 or less stays 0, so zero-reward types are never raised to 1. Non-mobs and step 0
     * or less keep the base. Otherwise the scaled, rounded result is at least 1, e.g. base 4 × 1.5
     * gives 6.
     */
    private static int applyDistanceRewardScaling(LivingEntity entity, int base) {
        if (base <= 0) {
            return 0;
        }
        if (!(entity instanceof net.minecraft.world.entity.Mob)) {
            return base;
        }

        int step = UnitStatsHelper.getDistanceStep(entity);
        if (step <= 0) {
            return base;
        }

        double mult = UnitStatsHelper.getRewardMultiplier(step);
        return Math.max(1, safeRoundToPositiveInt((double) base * mult));
    }

    /**
     * Follows the same rules as applyDistanceRewardScaling, using the experience multiplier.
     */
    private static int applyDistanceExpScaling(LivingEntity entity, int base) {
        if (base <= 0) {
            return 0;
        }
        if (!(entity instanceof net.minecraft.world.entity.Mob)) {
            return base;
        }

        int step = UnitStatsHelper.getDistanceStep(entity);
        if (step <= 0) {
            return base;
        }

        double mult = UnitStatsHelper.getExpRewardMultiplier(step);
        return Math.max(1, safeRoundToPositiveInt((double) base * mult));
    }

    /**
     * Amounts of 0 or less are ignored, and players without the gold capability receive nothing.
     */
    public static void giveGold(ServerPlayer p, int amount) {
        if (amount <= 0) {
            return;
        }
        p.getCapability(GoldCapabilities.GOLD_DATA).ifPresent(gold -> _lambda$giveGold$25(amount, p, gold));
    }

    public static int getGoldForEntity(LivingEntity entity) {
        // Unlisted entity types get 4 gold. A base of 0 stays 0 after scaling.
        int baseGold = 4;
        if (entity.m_6095_() == EntityType.f_20501_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20524_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20558_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20479_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20566_) {
            baseGold = 15;
        } else if (entity.m_6095_() == EntityType.f_20551_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20453_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20526_) {
            baseGold = 3;
        } else if (entity.m_6095_() == EntityType.f_20468_) {
            baseGold = 5;
        } else if (entity.m_6095_() == EntityType.f_20495_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20513_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20481_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20458_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20509_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20562_) {
            baseGold = 10;
        } else if (entity.m_6095_() == EntityType.f_20511_) {
            baseGold = 8;
        } else if (entity.m_6095_() == EntityType.f_20512_) {
            baseGold = 12;
        } else if (entity.m_6095_() == EntityType.f_20497_) {
            baseGold = 15;
        } else if (entity.m_6095_() == EntityType.f_217015_) {
            baseGold = 50;
        } else if (entity.m_6095_() == EntityType.f_20565_) {
            baseGold = 250;
        } else if (entity.m_6095_() == EntityType.f_20496_) {
            baseGold = 100;
        } else if (entity.m_6095_() == EntityType.f_20557_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20520_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20555_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20510_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20549_) {
            baseGold = 1;
        } else if (entity.m_6095_() == EntityType.f_20480_) {
            baseGold = 2;
        } else if (entity.m_6095_() == EntityType.f_20451_) {
            baseGold = 0;
        }
        return applyDistanceRewardScaling(entity, baseGold);
    }

    public static int getExpForEntity(LivingEntity entity) {
        // Unlisted entity types get 5 experience.
        int baseExp = 5;
        if (entity.m_6095_() == EntityType.f_20501_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20524_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20558_) {
            baseExp = 20;
        } else if (entity.m_6095_() == EntityType.f_20479_) {
            baseExp = 10;
        } else if (entity.m_6095_() == EntityType.f_20566_) {
            baseExp = 20;
        } else if (entity.m_6095_() == EntityType.f_20551_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20453_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20526_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20468_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20495_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20513_) {
            baseExp = 25;
        } else if (entity.m_6095_() == EntityType.f_20481_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20458_) {
            baseExp = 15;
        } else if (entity.m_6095_() == EntityType.f_20509_) {
            baseExp = 30;
        } else if (entity.m_6095_() == EntityType.f_20562_) {
            baseExp = 12;
        } else if (entity.m_6095_() == EntityType.f_20511_) {
            baseExp = 25;
        } else if (entity.m_6095_() == EntityType.f_20512_) {
            baseExp = 40;
        } else if (entity.m_6095_() == EntityType.f_20565_) {
            baseExp = 1200;
        } else if (entity.m_6095_() == EntityType.f_20496_) {
            baseExp = 600;
        } else if (entity.m_6095_() == EntityType.f_217015_) {
            baseExp = 300;
        } else if (entity.m_6095_() == EntityType.f_20497_) {
            baseExp = 40;
        } else if (entity.m_6095_() == EntityType.f_20557_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20520_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20555_) {
            baseExp = 1;
        } else if (entity.m_6095_() == EntityType.f_20510_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20517_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20457_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20560_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20503_) {
            baseExp = 5;
        } else if (entity.m_6095_() == EntityType.f_20505_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20499_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20553_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20508_) {
            baseExp = 2;
        } else if (entity.m_6095_() == EntityType.f_20549_) {
            baseExp = 1;
        } else if (entity.m_6095_() == EntityType.f_20480_) {
            baseExp = 3;
        } else if (entity.m_6095_() == EntityType.f_20451_) {
            baseExp = 0;
        }
        return applyDistanceExpScaling(entity, baseExp);
    }

    /**
     * Runs while a teleport cast is pending. A root or stun interrupts it first. Switching either
     * hotbar slot cancels it. Until the end time, the player is held at the lock position. After
     * that, the player moves to the stored block.
     */
    private static void handleTeleport(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_tp_end")) {
            return;
        }
        // Interrupt if rooted by Rod of Atos or stunned
        if (isRodRooted(p) || isBasherStunned(p)) {
            interruptTeleportCast(p, tag, "Teleport interrupted");
            return;
        }
        // If the cast slots were not stored, the current slots are used, so their absence never
        // cancels the cast.
        int castVanillaSlot = tag.m_128441_("d2w_tp_slot_vanilla")
                ? tag.m_128451_("d2w_tp_slot_vanilla")
                : p.m_150109_().f_35977_;
        int castVirtualSlot = tag.m_128441_("d2w_tp_slot_virtual")
                ? tag.m_128451_("d2w_tp_slot_virtual")
                : p.getPersistentData().m_128451_("d2w_active_hotbar_slot");
        int currentVanillaSlot = p.m_150109_().f_35977_;
        int currentVirtualSlot = p.getPersistentData().m_128451_("d2w_active_hotbar_slot");
        if (castVanillaSlot != currentVanillaSlot || castVirtualSlot != currentVirtualSlot) {
            interruptTeleportCast(p, tag, "Teleport canceled");
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tp_end");
        if (now < end) {
            double lockX = tag.m_128459_("d2w_tp_lock_x");
            double lockY = tag.m_128459_("d2w_tp_lock_y");
            double lockZ = tag.m_128459_("d2w_tp_lock_z");
            // Velocity is zeroed and the player is re-placed at the lock point on every call, so
            // movement during the cast does not take effect.
            p.m_20334_(0.0, 0.0, 0.0);
            p.m_6858_(false);
            p.f_19864_ = true;
            ServerLevel current = p.f_8924_.m_129880_(p.m_9236_().m_46472_());
            if (current != null) {
                p.m_8999_(current, lockX, lockY, lockZ, p.m_146908_(), p.m_146909_());
            }
            return;
        }
        int x = tag.m_128451_("d2w_tp_x");
        int y = tag.m_128451_("d2w_tp_y");
        int z = tag.m_128451_("d2w_tp_z");
        String dimId = tag.m_128461_("d2w_tp_dim");
        // The cast bar and tags are cleared before the move, so the teleport fires only once.
        CastBarServer.clear(p, "teleport");
        clearTeleportTags(tag);
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimId));
        ServerLevel target = p.f_8924_.m_129880_(key);
        // An unknown dimension id falls back to Level.f_46428_.
        if (target == null) {
            target = p.f_8924_.m_129880_(Level.f_46428_);
        }
        // +0.5 centres the player on the block, and +0.1 lifts them slightly above its surface.
        p.m_8999_(target, (double) x + 0.5, (double) y + 0.1, (double) z + 0.5, p.m_146908_(), p.m_146909_());
    }

    /**
     * The effects must be removed before the tags are cleared, because their entity ids and
     * dimension are read from those tags.
     */
    private static void interruptTeleportCast(ServerPlayer player, CompoundTag tag, String message) {
        removeTeleportEffects(player, tag);
        CastBarServer.clear(player, "teleport");
        clearTeleportTags(tag);
        if (message != null && !message.isEmpty()) {
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /**
     * An id of 0 or less counts as no effect. The destination effect is looked up in the target
     * dimension, not the player's.
     */
    private static void removeTeleportEffects(ServerPlayer player, CompoundTag tag) {
        if (player == null || tag == null || player.f_8924_ == null) {
            return;
        }
        if (tag.m_128441_("d2w_tp_effect_src")) {
            int id = tag.m_128451_("d2w_tp_effect_src");
            if (id > 0) {
                Entity entity = player.m_9236_().m_6815_(id);
                if (entity != null) {
                    entity.m_146870_();
                }
            }
        }
        if (tag.m_128441_("d2w_tp_effect_dst") && tag.m_128441_("d2w_tp_dim")) {
            int id = tag.m_128451_("d2w_tp_effect_dst");
            if (id > 0) {
                String dimId = tag.m_128461_("d2w_tp_dim");
                ResourceLocation resource = ResourceLocation.m_135820_(dimId);
                if (resource != null) {
                    ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, resource);
                    ServerLevel target = player.f_8924_.m_129880_(key);
                    if (target != null) {
                        Entity entity = target.m_6815_(id);
                        if (entity != null) {
                            entity.m_146870_();
                        }
                    }
                }
            }
        }
    }

    /**
     * The clarity buff ends once world time reaches its stored end tick. With no end tag, nothing
     * happens.
     */
    private static void handleClarity(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end")) {
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_clarity_end");
        if (now >= end) {
            clearClarity(p);
        }
    }

    /**
     * The salve buff ends once world time reaches its stored end tick. With no end tag, nothing
     * happens.
     */
    private static void handleSalve(ServerPlayer p) {
        CompoundTag tag = p.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return;
        }
        long now = p.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_salve_end");
        if (now >= end) {
            clearSalve(p);
        }
    }

}
