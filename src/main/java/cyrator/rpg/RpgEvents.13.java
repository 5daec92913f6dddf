package cyrator.rpg;
import cyrator.entity.BucklerEffectEntity;
import cyrator.entity.PipeEffectEntity;
import cyrator.entity.RodEffectEntity;
import cyrator.init.ModEntities;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {
    private static final UUID DOM_HP_UUID = UUID.fromString("d4ad1f34-5c9e-4b0c-8b6a-0d8e4c92c1a1");
    private static final UUID DOM_DMG_UUID = UUID.fromString("b2b3a2a6-7c7b-4a3b-9a6a-7f0e3d4a5c6d");
    private static final UUID DOM_ARM_UUID = UUID.fromString("f3b6a7d2-2c65-4a67-9e2d-7f78b2c6f0ab");
    private static final UUID DRUM_AS_UUID = UUID.fromString("1e5ef5a3-b51e-4c6f-8a2a-7c9b2c4d1c3b");
    private static final UUID DRUM_MS_UUID = UUID.fromString("7d1a8d72-0c66-4f25-9a6c-41cf2c9db6b2");
    private static final UUID BOOTS_BEARING_AS_UUID = UUID.fromString("8b40cc0b-bc89-4d8a-bf31-0f91f6570f8c");
    private static final UUID BOOTS_BEARING_MS_UUID = UUID.fromString("0e2a20e0-1b83-4bd4-8e52-d191e38fbf8b");

    private static final UUID VLAD_ARMOR_UUID = UUID.fromString("68a6b2f0-9c3c-4b35-9c4a-9e2b81bd7d21");

    /**
     * Checks run cheapest-first, and mana is spent only after the target passes every check, so a
     * rejected target costs nothing. Returns true only when the mob is now bound to this player.
     */
    public static boolean applyHelmDominator(ServerPlayer player, LivingEntity target, float manaCost) {
        if (player == null || target == null) {
            return false;
        }
        if (!(target instanceof Mob)) {
            return false;
        }
        if (!canMidasTarget(target)) {
            return false;
        }
        if (!trySpendMana(player, manaCost)) {
            return false;
        }
        Mob mob = (Mob) target;
        CompoundTag playerTag = player.getPersistentData();
        // A player keeps one dominated unit at a time, and its id is kept on the player.
        // Dominating a new mob first kills the previous one.
        if (playerTag.m_128403_("d2w_dom_owner_uuid") && player.m_9236_() instanceof ServerLevel serverLevel) {
            UUID previousId = playerTag.m_128342_("d2w_dom_owner_uuid");
            Entity previous = serverLevel.m_8791_(previousId);
            if (previous instanceof LivingEntity previousOwner) {
                // The huge damage lets the old unit die through normal death handling. If it is
                // still alive afterwards, it is removed outright so two units never share one
                // owner.
                previousOwner.m_6469_(previousOwner.m_269291_().m_269425_(), 999999.0F);
                if (previousOwner.m_6084_()) {
                    previousOwner.m_146870_();
                }
            }
        }
        // The link is kept on both sides: the player tag points to the mob, and the mob tag points
        // back to the owner. handleDominate and isBucklerAlly read the mob side.
        playerTag.m_128362_("d2w_dom_owner_uuid", mob.m_20148_());
        CompoundTag tag = mob.getPersistentData();
        tag.m_128362_("d2w_dom_owner", player.m_20148_());
        applyDominateStats(player, mob, tag);
        // Keeps the mob from despawning. Its current target is dropped so it stops fighting
        // whoever it was attacking, which may be the new owner.
        mob.m_21530_();
        mob.m_6710_(null);
        sendDominateSync(mob, player.m_20148_());
        return true;
    }

    /**
     * Per-call upkeep for a dominated mob. If the owner is offline or dead, the link is cleared.
     * Otherwise stats are re-synced to the owner, a target is picked, regen is applied and the mob
     * follows the owner.
     */
    private static void handleDominate(LivingEntity entity, CompoundTag tag) {
        if (!(entity instanceof Mob)) {
            return;
        }
        if (!tag.m_128403_("d2w_dom_owner")) {
            return;
        }
        Mob mob = (Mob) entity;
        Level level = mob.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(tag.m_128342_("d2w_dom_owner"));
        if (owner == null || !owner.m_6084_()) {
            clearDominate(mob, tag);
            return;
        }
        applyDominateStats(owner, mob, tag);
        mob.m_21530_();
        // The mob prefers the owner's own latest target and falls back to whoever last hurt the
        // owner. Allied players, the owner and the mob itself are never taken as targets.
        LivingEntity target = owner.m_21214_();
        if (target == null || !target.m_6084_()) {
            target = owner.m_21188_();
        }
        if (target instanceof ServerPlayer && isAllied(owner, (ServerPlayer) target)) {
            target = null;
        }
        if (target != null && target.m_6084_() && target != owner && target != mob) {
            mob.m_6710_(target);
        }
        float regen;
        regen = tag.m_128441_("d2w_dom_regen") ? tag.m_128457_("d2w_dom_regen") : 0.0F;
        if (regen > 0.0F && mob.m_21223_() < mob.m_21233_()) {
            // The stored regen is a per-second rate split into twentieths, so each call when run
            // every tick heals 1/20 of it. A regen of 4 heals 0.2 per call.
            mob.m_5634_(regen / 20.0F);
        }
        followOwner(mob, owner);
    }

    /**
     * Safe to call repeatedly. Each modifier uses a fixed UUID and is removed before it is
     * re-added, so values follow the owner's current stats. Adding a second modifier with the same
     * UUID would be rejected by the attribute.
     */
    private static void applyDominateStats(ServerPlayer owner, Mob mob, CompoundTag tag) {
        ItemStatHelper.Bonus bonus = ItemStatHelper.bonuses(owner);
        // Without the RPG capability the owner counts as level 1.
        int level = owner.getCapability(RpgCapabilities.RPG_DATA)
                .map(IRpgData::getLevel)
                .orElse(1);
        int str = DotaStats.strFromLevel(level) + bonus.str;
        int agi = DotaStats.agiFromLevel(level) + bonus.agi;
        int intel = DotaStats.intelFromLevel(level) + bonus.intel;
        float playerDamage = DotaStats.bonusDamage(str, agi, intel) + bonus.damage;
        // The mob gets 20% of the owner's bonus damage. Bonus damage of 50 gives +10 attack
        // damage.
        float dmgBonus = playerDamage * 0.2F;
        AttributeInstance maxHp = mob.m_21051_(Attributes.f_22276_);
        if (maxHp != null) {
            AttributeModifier existing = maxHp.m_22111_(DOM_HP_UUID);
            if (existing != null) {
                maxHp.m_22130_(existing);
            }
            // The mob gets 30% of the owner's max health. An owner with 20 max HP gives +6.
            double addHp = owner.m_21233_() * 0.30D;
            maxHp.m_22118_(new AttributeModifier(DOM_HP_UUID, "d2w_dom_hp", addHp, AttributeModifier.Operation.ADDITION));
            // Max health can drop when the owner's max HP falls, so current health is clamped to
            // the new maximum.
            if (mob.m_21223_() > mob.m_21233_()) {
                mob.m_21153_(mob.m_21233_());
            }
        }
        AttributeInstance dmg = mob.m_21051_(Attributes.f_22281_);
        if (dmg != null) {
            AttributeModifier existing = dmg.m_22111_(DOM_DMG_UUID);
            if (existing != null) {
                dmg.m_22130_(existing);
            }
            dmg.m_22118_(new AttributeModifier(DOM_DMG_UUID, "d2w_dom_dmg", dmgBonus, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existing = speed.m_22111_(DOM_ARM_UUID);
            if (existing != null) {
                speed.m_22130_(existing);
            }
            AttributeInstance ownerSpeed = owner.m_21051_(Attributes.f_22279_);
            // Falls back to 0.1 when the owner has no movement attribute. The mob gains half the
            // owner's speed: 0.1 gives +0.05.
            double ownerMove = ownerSpeed != null ? ownerSpeed.m_22135_() : 0.1D;
            double bonusMove = ownerMove * 0.5D;
            // A near-zero bonus is not added as a modifier, so the old one stays removed.
            if (Math.abs(bonusMove) > 1.0E-6D) {
                speed.m_22118_(new AttributeModifier(DOM_ARM_UUID, "d2w_dom_move_speed", bonusMove, AttributeModifier.Operation.ADDITION));
            }
        }
        // The mob gets half the owner's hp regen. It is stored in the tag for handleDominate to
        // read each call.
        float regen = ItemStatHelper.effectiveStats(owner).hpRegen * 0.5F;
        tag.m_128350_("d2w_dom_regen", regen);
        tag.m_128350_("d2w_dom_dmg_bonus", dmgBonus);
    }

    /**
     * Spreads the owner's active buckler to allies inside a box grown 6 blocks on each side. This
     * is a box, not a sphere, so corners reach farther. Nothing happens once the owner's end tick
     * is at or before now; a missing key reads as 0.
     */
    private static void applyBucklerAura(ServerPlayer owner, long now) {
        if (owner == null) {
            return;
        }
        double radius = 6.0D;
        Level level = owner.m_9236_();
        AABB box = owner.m_20191_().m_82400_(radius);
        CompoundTag ownerTag = owner.getPersistentData();
        long end = ownerTag.m_128454_("d2w_buckler_end");
        if (end <= now) {
            return;
        }
        // The remaining ticks are clamped into int range for the effect entity's life.
        int duration = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, end - now));
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isBucklerAlly(owner, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            // Every ally gets the owner's end tick, so all auras expire together.
            tag.m_128356_("d2w_buckler_aura_end", end);
            applyBucklerArmor(entity);
            // The owner gets the armor but no separate visual effect entity.
            if (entity == owner) {
                continue;
            }
            ensureBucklerAuraEffect(entity, duration);
        }
    }

    /**
     * Allies are the owner itself, players allied with the owner, and mobs dominated by this
     * owner.
     */
    private static boolean isBucklerAlly(ServerPlayer owner, LivingEntity entity) {
        if (entity == null || owner == null) {
            return false;
        }
        if (entity == owner) {
            return true;
        }
        if (entity instanceof ServerPlayer) {
            return isAllied(owner, (ServerPlayer) entity);
        }
        if (entity instanceof Mob) {
            CompoundTag tag = ((Mob) entity).getPersistentData();
            return tag.m_128403_("d2w_dom_owner")
                && tag.m_128342_("d2w_dom_owner").equals(owner.m_20148_());
        }
        return false;
    }

    /**
     * While the end tick is in the future, the armor is re-applied each call. Once it passes, or
     * if it was never set, the key, the armor and the visual entity are all cleared.
     */
    private static void handleBucklerAuraBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_buckler_aura_end");
        if (end > 0L && now < end) {
            applyBucklerArmor(entity);
            return;
        }
        tag.m_128473_("d2w_buckler_aura_end");
        removeBucklerArmor(entity);
        removeBucklerAuraEffect(entity);
    }

    private static void handleDrumBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_drum_end");
        if (end > 0L && now < end) {
            // The apply methods add a modifier only when it is absent, so calling them every tick
            // does not stack.
            applyDrumStats(entity);
            return;
        }
        tag.m_128473_("d2w_drum_end");
        removeDrumStats(entity);
    }

    private static void handleBootsBearingBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_bootsb_end");
        if (end > 0L && now < end) {
            applyBootsBearingStats(entity);
            if (isSlowImmuneFromBearing(entity)) {
                clearSlowEffects(entity);
            }
            return;
        }
        tag.m_128473_("d2w_bootsb_end");
        // The slow-immunity key is tied to the same buff and is dropped with it.
        tag.m_128473_("d2w_bootsb_slow_immune_end");
        removeBootsBearingStats(entity);
    }

    /**
     * Only works while the player carries the item. Each call pushes allies' end tick to now + 40,
     * so the buff lasts 40 ticks after an ally leaves the 10-block box or the item is gone.
     */
    private static void handleVladAura(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (!hasVlad(player)) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        double radius = 10.0D;
        Level level = player.m_9236_();
        AABB box = player.m_20191_().m_82400_(radius);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, box)) {
            if (!isVladAlly(player, entity)) {
                continue;
            }
            CompoundTag tag = entity.getPersistentData();
            tag.m_128356_("d2w_vlad_end", now + 40L);
            tag.m_128350_("d2w_vlad_mana", 1.0F);
            applyVladStats(entity);
        }
    }

    private static void handleVladAuraBuff(LivingEntity entity, CompoundTag tag) {
        if (entity == null || tag == null) {
            return;
        }
        long end = tag.m_128454_("d2w_vlad_end");
        if (end <= 0L) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        if (now >= end) {
            tag.m_128473_("d2w_vlad_end");
            tag.m_128473_("d2w_vlad_mana");
            removeVladStats(entity);
            return;
        }
        applyVladStats(entity);
    }

    private static boolean hasVlad(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        Item item = RpgRegistry.VLAD_ITEM.get();
        // Only the main inventory and the offhand are searched.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVladAlly(ServerPlayer owner, LivingEntity entity) {
        return isBasiliusAlly(owner, entity);
    }

    /**
     * The armor bonus is a fixed +2, added only if not already present.
     */
    private static void applyVladStats(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier existing = armor.m_22111_(VLAD_ARMOR_UUID);
            if (existing == null) {
                armor.m_22118_(new AttributeModifier(VLAD_ARMOR_UUID, "d2w_vlad_armor", 2.0D, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    private static void removeVladStats(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            AttributeModifier existing = armor.m_22111_(VLAD_ARMOR_UUID);
            if (existing != null) {
                armor.m_22130_(existing);
            }
        }
    }

    /**
     * Expiry is checked lazily here. An expired entry is deleted on read and counts as no bonus.
     */
    public static float getVladManaBonus(ServerPlayer player) {
        if (player == null) {
            return 0.0F;
        }
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_vlad_end")) {
            return 0.0F;
        }
        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_vlad_end");
        if (now >= end) {
            tag.m_128473_("d2w_vlad_end");
            tag.m_128473_("d2w_vlad_mana");
            return 0.0F;
        }
        return tag.m_128441_("d2w_vlad_mana") ? tag.m_128457_("d2w_vlad_mana") : 0.0F;
    }

    private static double getPhysicalDamageMultiplier(LivingEntity attacker) {
        if (attacker == null) {
            return 1.0D;
        }
        double mult = 1.0D;
        CompoundTag tag = attacker.getPersistentData();
        long end = tag.m_128454_("d2w_vlad_end");
        // An active Vlad buff raises physical damage by 18%. Mobs are then also scaled by their
        // distance step, so a step multiplier of 1.5 gives 1.18 × 1.5 = 1.77.
        if (end > attacker.m_9236_().m_46467_()) {
            mult *= 1.18F;
        }
        if (attacker instanceof Mob) {
            int step = UnitStatsHelper.getDistanceStep(attacker);
            mult *= UnitStatsHelper.getMobDamageMultiplier(step);
        }
        return mult;
    }

    private static void applyDrumStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(DRUM_MS_UUID);
            if (existingMove == null) {
                // MULTIPLY_TOTAL scales the final speed, so 0.25 means ×1.25.
                speed.m_22118_(new AttributeModifier(DRUM_MS_UUID, "d2w_drum_move_speed", 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        // The attack speed bonus goes only to non-players. Removal still clears it from any
        // entity.
        if (!(entity instanceof ServerPlayer)) {
            AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
            if (attackSpeed != null) {
                AttributeModifier existingAttack = attackSpeed.m_22111_(DRUM_AS_UUID);
                if (existingAttack == null) {
                    attackSpeed.m_22118_(new AttributeModifier(DRUM_AS_UUID, "d2w_drum_atk_speed", scaleDirectAttackSpeedGain(0.5D), AttributeModifier.Operation.ADDITION));
                }
            }
        }
    }

    private static void removeDrumStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(DRUM_MS_UUID);
            if (existingMove != null) {
                speed.m_22130_(existingMove);
            }
        }
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            AttributeModifier existingAttack = attackSpeed.m_22111_(DRUM_AS_UUID);
            if (existingAttack != null) {
                attackSpeed.m_22130_(existingAttack);
            }
        }
    }

    private static void applyBootsBearingStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(BOOTS_BEARING_MS_UUID);
            if (existingMove == null) {
                // 0.15 with MULTIPLY_TOTAL means final speed ×1.15.
                speed.m_22118_(new AttributeModifier(BOOTS_BEARING_MS_UUID, "d2w_bootsb_move_speed", 0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        }
        if (!(entity instanceof ServerPlayer)) {
            AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
            if (attackSpeed != null) {
                AttributeModifier existingAttack = attackSpeed.m_22111_(BOOTS_BEARING_AS_UUID);
                if (existingAttack == null) {
                    attackSpeed.m_22118_(new AttributeModifier(BOOTS_BEARING_AS_UUID, "d2w_bootsb_atk_speed", scaleDirectAttackSpeedGain(2.0D), AttributeModifier.Operation.ADDITION));
                }
            }
        }
    }

    private static void removeBootsBearingStats(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            AttributeModifier existingMove = speed.m_22111_(BOOTS_BEARING_MS_UUID);
            if (existingMove != null) {
                speed.m_22130_(existingMove);
            }
        }
        AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
        if (attackSpeed != null) {
            AttributeModifier existingAttack = attackSpeed.m_22111_(BOOTS_BEARING_AS_UUID);
            if (existingAttack != null) {
                attackSpeed.m_22130_(existingAttack);
            }
        }
    }

    /**
     * The visual entity is tracked by its numeric id in the target's tag. An id can point to
     * nothing, or to another kind of entity, for example after a reload. The type check catches
     * this, and the stale key is dropped before a new entity is spawned.
     */
    private static void ensureBucklerAuraEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_buckler_aura_effect")) {
            int id = tag.m_128451_("d2w_buckler_aura_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof BucklerEffectEntity) {
                BucklerEffectEntity effect = (BucklerEffectEntity) existing;
                // Reusing the existing entity only refreshes its owner and life, so repeated calls
                // keep a single visual per target.
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_buckler_aura_effect");
        }
        BucklerEffectEntity effect = new BucklerEffectEntity(ModEntities.BUCKLER_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        // Owner, life and position are set before the entity is added to the level, so it is
        // complete on its first tick.
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_buckler_aura_effect", effect.m_19879_());
    }

    /**
     * Does nothing if the target has no stored effect id. The key is removed even when no entity
     * is found under that id.
     */
    private static void removeBucklerAuraEffect(LivingEntity target) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_buckler_aura_effect")) {
            return;
        }
        int id = tag.m_128451_("d2w_buckler_aura_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) {
            existing.m_146870_();
        }
        tag.m_128473_("d2w_buckler_aura_effect");
    }

    private static void ensurePipeEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_pipe_effect")) {
            int id = tag.m_128451_("d2w_pipe_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof PipeEffectEntity) {
                PipeEffectEntity effect = (PipeEffectEntity) existing;
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_pipe_effect");
        }
        PipeEffectEntity effect = new PipeEffectEntity(ModEntities.PIPE_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_pipe_effect", effect.m_19879_());
    }

    private static void removePipeEffect(LivingEntity target) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_pipe_effect")) {
            return;
        }
        int id = tag.m_128451_("d2w_pipe_effect");
        Entity existing = serverLevel.m_6815_(id);
        if (existing != null) {
            existing.m_146870_();
        }
        tag.m_128473_("d2w_pipe_effect");
    }

    private static void ensureRodEffect(LivingEntity target, int durationTicks) {
        if (target == null) {
            return;
        }
        Level level = target.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;
        CompoundTag tag = target.getPersistentData();
        if (tag.m_128441_("d2w_rod_effect")) {
            int id = tag.m_128451_("d2w_rod_effect");
            Entity existing = serverLevel.m_6815_(id);
            if (existing instanceof RodEffectEntity) {
                RodEffectEntity effect = (RodEffectEntity) existing;
                effect.setOwnerEntity(target);
                effect.setLife(durationTicks);
                return;
            }
            tag.m_128473_("d2w_rod_effect");
        }
        RodEffectEntity effect = new RodEffectEntity(ModEntities.ROD_EFFECT.get(), serverLevel);
        effect.setOwnerEntity(target);
        effect.setLife(durationTicks);
        effect.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        serverLevel.m_7967_(effect);
        tag.m_128405_("d2w_rod_effect", effect.m_19879_());
    }
}
