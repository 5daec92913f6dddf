package cyrator.rpg;

import com.mojang.logging.LogUtils;
import cyrator.entity.BoxingDummyEntity;
import cyrator.mixin.LivingEntityAttackStrengthAccessor;
import cyrator.network.DamageIndicatorPacket;
import cyrator.network.MissIndicatorPacket;
import cyrator.network.RpgNetwork;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Converts attack speed into ticks between attacks. A non-finite or non-positive speed falls
     * back to 4.0, so the division never sees zero.
     */
    public static int getAttackSpeedIntervalTicks(LivingEntity player) {
        double attackSpeed = player.m_21133_(Attributes.f_22283_);
        if (!Double.isFinite(attackSpeed) || attackSpeed <= 0.0D) {
            attackSpeed = 4.0D;
        }
        // For example, speed 4.0 gives ceil(20/4) = 5 ticks and 1.6 gives ceil(12.5) = 13. Speed
        // 20 gives 1, which the floor raises to 2.
        return Math.max(2, (int) Math.ceil(20.0D / attackSpeed));
    }

    /**
     * A null entity, or a speed that is non-finite or not above zero, yields 4.0, so callers can
     * always divide by the result.
     */
    public static double getPositiveAttackSpeed(LivingEntity entity) {
        double attackSpeed = entity != null ? entity.m_21133_(Attributes.f_22283_) : 4.0D;
        return Double.isFinite(attackSpeed) && attackSpeed > 0.0D ? attackSpeed : 4.0D;
    }

    /**
     * Only main-hand item modifiers for this attribute are removed. At HIGHEST priority this runs
     * first, so handlers that run later can still add their own.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemAttributeModifierRemoveVanillaAttackSpeed(ItemAttributeModifierEvent event) {
        if (event.getSlotType() != EquipmentSlot.MAINHAND) {
            return;
        }
        event.removeAttribute(Attributes.f_22283_);
    }

    /**
     * Raises the ticker to at least ceil(m_36333_()), and to at least 1. A higher ticker is left
     * as it is and never lowered. A null player is ignored.
     */
    private static void forceFullVanillaAttackStrength(ServerPlayer player) {
        if (player == null) {
            return;
        }
        int full = Math.max(1, (int) Math.ceil(player.m_36333_()));
        LivingEntityAttackStrengthAccessor accessor = (LivingEntityAttackStrengthAccessor) player;
        if (accessor.d2w$getAttackStrengthTicker() < full) {
            accessor.d2w$setAttackStrengthTicker(full);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCriticalHitDisableJumpCrit(CriticalHitEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // The multiplier is reset to 1.0 as well as denied, so a jump hit deals no extra damage.
        if (event.isVanillaCritical()) {
            event.setDamageModifier(1.0F);
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItemEulsLocked(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        // Active items are refused unless a custom active slot is selected; a negative slot means
        // none. This check runs before the action lock.
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        ItemStack stack = event.getItemStack();
        // Rooted players are only kept from using restricted items. Other right-click uses still
        // go through.
        if (isRodRooted(p) && isRodRestrictedItem(stack.m_41720_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlockEulsLocked(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteractEulsLocked(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isDotaActiveItem(event.getItemStack())
                && getSelectedActiveCustomSlot(p) < 0) {
            event.setCanceled(true);
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
            return;
        }
        Entity entity = event.getTarget();
        // Players cannot interact with a cycloned living target.
        if (entity instanceof LivingEntity target && isEulsCycloned(target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlockEulsLocked(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer p)) {
            return;
        }
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakBlockEulsLocked(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer p)) {
            return;
        }
        // Invisibility ends before the lock check, so an attempted break still reveals the player
        // even when it is cancelled.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlaceBlockEulsLocked(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        // As with breaking, a placement attempt reveals the player whether or not it is then
        // cancelled.
        breakShadowInvisibility(p, false);
        breakGlimmerInvisibility(p);
        if (isActionLocked(p)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurtShadowAmuletBreak(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            return;
        }
        // A hit counts as physical unless its source has one of the two damage types treated as
        // magic throughout this class.
        boolean physicalAttack = !event.getSource().m_276093_(DamageTypes.f_268515_)
                && !event.getSource().m_276093_(DamageTypes.f_268530_);
        breakShadowInvisibility(attacker, physicalAttack);
        CompoundTag attackerTag = attacker.getPersistentData();
        // One-shot bonus damage stored by the shadow blade break
        if (attackerTag.m_128441_("d2w_sblade_bonus_damage_once")) {
            float extra = attackerTag.m_128457_("d2w_sblade_bonus_damage_once");
            if (extra > 0.0F) {
                event.setAmount(event.getAmount() + extra);
            }
            // The bonus is removed after the first credited hit even if the stored value was zero
            // or negative. This handler does not skip events that are already cancelled.
            attackerTag.m_128473_("d2w_sblade_bonus_damage_once");
        }
        breakGlimmerInvisibility(attacker);
    }

    @SubscribeEvent
    public static void onLivingChangeTargetShadowAmulet(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob)) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        // While any of these states holds, mobs cannot pick this player as a new target. The tick
        // handler below also clears a target the mob already held.
        if (isShadowActive(sp) || isShadowBladeActive(sp) || isShadowBladePending(sp) || isGlimmerInvisible(sp)) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTargetDominate(LivingChangeTargetEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        LivingEntity target = event.getNewTarget();
        if (target == null) {
            return;
        }
        CompoundTag tag = mob.getPersistentData();
        // A mob is never allowed to target itself.
        if (target == mob) {
            event.setNewTarget(null);
            return;
        }
        // The owner is looked up by UUID. If the owner is offline the ally check is skipped, but
        // the owner-only check below still applies.
        if (tag.m_128403_("d2w_dom_owner") && target instanceof ServerPlayer targetPlayer) {
            Level level = mob.m_9236_();
            if (level instanceof ServerLevel serverLevel) {
                ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(
                        tag.m_128342_("d2w_dom_owner")
                );
                if (owner != null && isAllied(owner, targetPlayer)) {
                    event.setNewTarget(null);
                    return;
                }
            }
        }
        if (tag.m_128403_("d2w_dom_owner")
                && tag.m_128342_("d2w_dom_owner").equals(target.m_20148_())) {
            event.setNewTarget(null);
        }
    }

    @SubscribeEvent
    public static void onLivingHurtEvasion(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Evasion applies only to hits from a living source or a projectile. Magic-typed hits are
        // never evaded.
        if (!(event.getSource().m_7639_() instanceof LivingEntity)
                && !(event.getSource().m_7640_() instanceof Projectile)) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        float evasion = getEvasionChance(target);
        if (evasion <= 0.0F) {
            return;
        }
        float roll = target.m_217043_().m_188501_();
        // A hit is evaded when the roll is at or below the chance. With a chance of 0.25, about
        // one hit in four misses.
        if (roll > evasion) {
            return;
        }
        // Javelin and wb bonus hits stored for this game tick cannot be evaded. The javelin
        // handler records the tick right before its nested hurt call, and that call fires this
        // handler again.
        long javTick = target.getPersistentData().m_128454_("d2w_jav_proc_tick");
        if (javTick == target.m_9236_().m_46467_()) {
            return;
        }
        long wbTick = target.getPersistentData().m_128454_("d2w_wb_proc_tick");
        if (wbTick == target.m_9236_().m_46467_()) {
            return;
        }
        // The amount is zeroed as well as the event cancelled, so the LOW-priority indicator
        // handler returns early for misses.
        event.setAmount(0.0F);
        event.setCanceled(true);
        // Packets are sent only once the network channel exists.
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new MissIndicatorPacket(target.m_19879_()));
        }
    }

    @SubscribeEvent
    public static void onLivingTickShadowAmulet(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        LivingEntity target = mob.m_5448_();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        if (isShadowActive(sp) || isShadowBladeActive(sp) || isShadowBladePending(sp) || isGlimmerInvisible(sp)) {
            mob.m_6710_(null);
        }
    }

    /**
     * HIGHEST priority lets a ghost's immunity cancel the hit before evasion and lifesteal see it.
     * Magic-typed damage still lands.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtGhostImmunity(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (!(target instanceof ServerPlayer sp)) {
            return;
        }
        if (!isGhostActive(sp)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    /**
     * A ghost player, directly or through an owned projectile, cannot deal non-magic damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtGhostNoAttack(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            return;
        }
        if (!isGhostActive(attacker)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            event.setAmount(0.0F);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtJavelin(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity target = event.getEntity();
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        // The proc never fires on self-damage. The javelin count is checked before the damage
        // type.
        if (attacker == null || attacker == target) {
            return;
        }
        int javelins = countJavelins(attacker);
        if (javelins <= 0) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_) || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        // The chance depends on the number of javelins carried, with 0.25 as the base.
        float procChance = computeJavelinProcChance(javelins, 0.25f);
        if (attacker.m_217043_().m_188501_() > procChance) {
            return;
        }
        // This tick must be written before the nested hurt call so the evasion check inside it
        // lets the bonus hit through.
        target.getPersistentData().m_128356_("d2w_jav_proc_tick", target.m_9236_().m_46467_());
        target.f_19802_ = 0;
        // The magic lifesteal handler falls back to resolveMagicOwner when the source names no
        // player, so the owner is tagged before the hit.
        tagMagicOwner(target, attacker, 20);
        target.m_6469_(target.m_269291_().m_269425_(), 20.0f);
    }

    @SubscribeEvent
    public static void onLivingHurtRaindrop(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity livingEntity = event.getEntity();
        if (!(livingEntity instanceof ServerPlayer target)) {
            return;
        }
        boolean isMagic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        if (!isMagic) {
            return;
        }
        float amount = event.getAmount();
        // Only magic-typed hits above 10 damage against a player are reduced.
        if (amount <= 10.0F) {
            return;
        }
        ItemStack stack = findRaindropStack(target);
        if (stack == null || stack.m_41619_()) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        CompoundTag tag = stack.m_41784_();
        long cdEnd = tag.m_128454_("d2w_raindrop_cd");
        if (now < cdEnd) {
            return;
        }
        // A stack with no stored charges starts with 6.
        int charges = tag.m_128441_("d2w_raindrop_charges")
                ? tag.m_128451_("d2w_raindrop_charges")
                : 6;
        // A stack that is out of charges is used up without blocking anything.
        if (charges <= 0) {
            stack.m_41774_(1);
            return;
        }
        // Up to 40 is blocked, so 55 becomes 15 and 30 becomes 0.
        float blocked = Math.min(40.0F, amount);
        float newAmount = amount - blocked;
        if (newAmount < 0.0F) {
            newAmount = 0.0F;
        }
        event.setAmount(newAmount);
        // The next block is possible 140 game ticks later.
        tag.m_128356_("d2w_raindrop_cd", now + 140L);
        charges -= 1;
        // The last charge uses up the stack instead of storing 0.
        if (charges <= 0) {
            stack.m_41774_(1);
        } else {
            tag.m_128405_("d2w_raindrop_charges", charges);
        }
    }

    /**
     * LOW priority shows the amount after the normal and higher handlers have changed it. The
     * dummy records every hit, including zero-damage hits.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtDamageIndicators(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target instanceof BoxingDummyEntity dummy) {
            dummy.addDamage(event.getAmount());
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // Non-finite or very large amounts are logged but still sent as indicators.
        if (!Float.isFinite(amount) || amount > 10000.0f) {
            Entity src = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            String type = event.getSource().m_269150_().m_203543_()
                    .map(k -> k.m_135782_().toString()).orElse("unknown");
            LOGGER.warn(
                    "[D2W_DAMAGE_SPIKE] amount={} finite={} type={} src={} direct={} target={}",
                    amount,
                    Float.isFinite(amount),
                    type,
                    src == null ? "null" : src.m_6095_().toString(),
                    direct == null ? "null" : direct.m_6095_().toString(),
                    target.m_6095_().toString()
            );
        }
        boolean crit = isCriticalHit(event);
        boolean pure = isPureDamage(event);
        boolean magic = event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_);
        // The packet carries an armor-reduced preview for physical hits outside the f_268490_ tag,
        // not the final damage applied.
        if (!pure && !magic && !event.getSource().m_269533_(DamageTypeTags.f_268490_)) {
            amount = applyPhysicalArmorReductionPreview(target, amount);
        }
        if (RpgNetwork.CHANNEL != null) {
            RpgNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> target),
                    new DamageIndicatorPacket(target.m_19879_(), amount, crit, magic, pure));
        }
    }

    /**
     * LOWEST priority makes lifesteal use the amount after every other handler has adjusted it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtPhysicalLifesteal(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        if (event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }
        float pct = ItemStatHelper.getPhysicalLifesteal(attacker);
        if (pct <= 0.0F) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        // For example, 20 damage at 0.15 lifesteal heals 3, before the vessel multiplier is
        // applied.
        float heal = amount * pct;
        heal = applyVesselHealMultiplier(attacker, heal);
        if (heal <= 0.0F) {
            return;
        }
        attacker.m_5634_(heal);
        spawnVampirismEffect(attacker, 20, false);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtMagicLifesteal(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.isCanceled()) {
            return;
        }
        if (!event.getSource().m_276093_(DamageTypes.f_268515_)
                && !event.getSource().m_276093_(DamageTypes.f_268530_)) {
            return;
        }
        Entity sourceEntity = event.getSource().m_7639_();
        Entity directEntity = event.getSource().m_7640_();
        ServerPlayer attacker = null;
        if (sourceEntity instanceof ServerPlayer sp) {
            attacker = sp;
        } else if (directEntity instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
            attacker = sp;
        }
        if (attacker == null) {
            // Magic damage with no player source can still be credited to an owner tagged on the
            // target.
            attacker = resolveMagicOwner(event.getEntity());
        }
        if (attacker == null || attacker == event.getEntity()) {
            return;
        }
        float pct = ItemStatHelper.getMagicLifesteal(attacker);
        if (pct <= 0.0F) {
            return;
        }
        float amount = event.getAmount();
        if (amount <= 0.0F) {
            return;
        }
        float heal = amount * pct;
        heal = applyVesselHealMultiplier(attacker, heal);
        if (heal <= 0.0F) {
            return;
        }
        attacker.m_5634_(heal);
        spawnVampirismEffect(attacker, 20, true);
    }

}
