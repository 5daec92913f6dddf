package cyrator.rpg;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Timed effects keep an absolute end tick in the entity's persistent data under "d2w_" keys. Most
 * checks treat now >= end as expired, so the end tick itself is already past the effect.
 */
@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    /**
     * With no tango end stored there is nothing to expire. Once reached, clearTango runs on this
     * call.
     */
    private static void handleTango(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tango_end");
        if (now >= end) clearTango(sp);
    }

    private static void handleSoulRing(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_soul_ring_end");
        if (now >= end) clearSoulRing(sp);
    }

    private static void handleGhostScepter(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_ghost_end")) {
            return;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_ghost_end");
        if (now >= end) clearGhostScepter(sp);
    }

    private static void handleShadowAmulet(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        long now = sp.m_9236_().m_46467_();
        int bx = tag.m_128451_("d2w_shadow_block_x");
        int by = tag.m_128451_("d2w_shadow_block_y");
        int bz = tag.m_128451_("d2w_shadow_block_z");
        // All three lines build the same block from the same coordinates. samePos compares it to
        // the block stored by applyShadowAmulet.
        int cx = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123341_();
        int cy = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123342_();
        int cz = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_()).m_123343_();
        boolean samePos = bx == cx && by == cy && bz == cz;
        // Leaving the block the amulet was used on cancels it
        if (!samePos && (tag.m_128441_("d2w_shadow_pending_end") || tag.m_128471_("d2w_shadow_active"))) {
            clearShadowAmulet(sp);
            return;
        }
        // The pending key is removed in the same step that sets active. The switch to active and
        // its sync therefore happen only once.
        if (tag.m_128441_("d2w_shadow_pending_end")) {
            long end = tag.m_128454_("d2w_shadow_pending_end");
            if (now >= end) {
                tag.m_128473_("d2w_shadow_pending_end");
                tag.m_128379_("d2w_shadow_active", true);
                applyShadowInvisibility(sp);
                sendShadowAmuletSync(sp);
            }
        }
        // Invisibility is restored on every call while active, so losing it another way does not
        // end the amulet.
        if (tag.m_128471_("d2w_shadow_active")) {
            if (!sp.m_20145_() || !sp.m_21023_(MobEffects.f_19609_)) {
                applyShadowInvisibility(sp);
            }
        }
    }

    /**
     * Adds a stack only when all of these hold: the victim is a player or boss, its desolator
     * debuff has not expired, and the killer is the player recorded as owner. The killer is either
     * the attacker or the owner of the projectile that hit.
     */
    @SubscribeEvent
    public static void onLivingDeathDesolator(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        if (!(victim instanceof Player) && !isBossEntity(victim)) return;
        CompoundTag vtag = victim.getPersistentData();
        if (vtag.m_128441_("d2w_desol_end") && vtag.m_128403_("d2w_desol_owner")) {
            long now = victim.m_9236_().m_46467_();
            // Here end == now already counts as expired, matching the >= checks used elsewhere.
            if (vtag.m_128454_("d2w_desol_end") <= now) return;
            ServerPlayer owner = null;
            Entity attacker = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            if (attacker instanceof ServerPlayer sp) {
                owner = sp;
            } else if (direct instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) {
                owner = sp;
            }
            if (owner == null) return;
            // A kill by any player other than the one who applied the debuff adds nothing.
            if (!vtag.m_128342_("d2w_desol_owner").equals(owner.m_20148_())) return;
            ItemStack desolator = findPrimaryDesolator(owner);
            if (desolator.m_41619_()) return;
            addDesolatorStack(desolator);
            owner.m_150109_().m_6596_();
        }
    }

    /**
     * While fading, the player is kept visible. After the pending tick the blade becomes active
     * until "d2w_sblade_end", which applyShadowBlade sets to fade + active ticks.
     */
    private static void handleShadowBlade(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        long now = sp.m_9236_().m_46467_();
        if (tag.m_128441_("d2w_sblade_pending_end")) {
            long pending = tag.m_128454_("d2w_sblade_pending_end");
            if (now >= pending) {
                tag.m_128473_("d2w_sblade_pending_end");
                tag.m_128379_("d2w_sblade_active", true);
                applyShadowInvisibility(sp);
                sendShadowAmuletSync(sp);
            } else {
                sp.m_6842_(false);
                sp.m_21195_(MobEffects.f_19609_);
            }
        }
        if (!tag.m_128471_("d2w_sblade_active")) return;
        long end = tag.m_128454_("d2w_sblade_end");
        if (now >= end) {
            clearShadowBlade(sp, true);
            return;
        }
        if (!sp.m_20145_() || !sp.m_21023_(MobEffects.f_19609_)) {
            applyShadowInvisibility(sp);
        }
        // Falls back to 0.2 when no speed was stored.
        float speed = tag.m_128441_("d2w_sblade_speed") ? tag.m_128457_("d2w_sblade_speed") : 0.2f;
        applyShadowBladeSpeed(sp, speed);
        sp.f_19794_ = true;
        sp.m_6858_(false);
    }

    /**
     * Null target or tag is ignored. Lost invisibility is restored only when the reapply tick is 0
     * or already reached. The key is removed after restoring, so a later loss restores at once
     * unless it is set again.
     */
    private static void handleGlimmerBuff(LivingEntity target, CompoundTag tag) {
        if (target == null || tag == null) return;
        if (!tag.m_128441_("d2w_glimmer_end")) return;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_glimmer_end");
        if (now >= end) {
            clearGlimmer(target, tag);
            return;
        }
        applyGlimmerSpeed(target);
        long reapply = tag.m_128454_("d2w_glimmer_reapply_end");
        if (!target.m_20145_() || !target.m_21023_(MobEffects.f_19609_)) {
            if (reapply == 0L || now >= reapply) {
                applyShadowInvisibility(target);
                tag.m_128473_("d2w_glimmer_reapply_end");
            }
        }
    }

    /**
     * Expiry has a side effect: clearClarity runs, so any later call also returns 0.
     */
    public static float getClarityBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_clarity_end")) {
            return 0.0f;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_clarity_end");
        if (now >= end) {
            clearClarity(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_clarity_bonus") ? tag.m_128457_("d2w_clarity_bonus") : 0.0f;
    }

    /**
     * Expired Basilius entries are removed here. The greaves mana bonus is added whether or not
     * Basilius is running.
     */
    public static float getBasiliusBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_basil_end")) {
            long now = sp.m_9236_().m_46467_();
            long end = tag.m_128454_("d2w_basil_end");
            if (now >= end) {
                tag.m_128473_("d2w_basil_end");
                tag.m_128473_("d2w_basil_bonus");
            } else {
                bonus += tag.m_128441_("d2w_basil_bonus") ? tag.m_128457_("d2w_basil_bonus") : 0.0f;
            }
        }
        bonus += getGreavesManaBonus(sp);
        return bonus;
    }

    /**
     * The total also includes the greaves HP bonus and the pipe regen bonus.
     */
    public static float getHeaddressBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_headdress_end")) {
            long now = sp.m_9236_().m_46467_();
            long end = tag.m_128454_("d2w_headdress_end");
            if (now >= end) {
                tag.m_128473_("d2w_headdress_end");
                tag.m_128473_("d2w_headdress_bonus");
            } else {
                bonus += tag.m_128441_("d2w_headdress_bonus") ? tag.m_128457_("d2w_headdress_bonus") : 0.0f;
            }
        }
        bonus += getGreavesHpBonus(sp);
        bonus += getPipeHpRegenBonus(sp);
        return bonus;
    }

    /**
     * Unlike the clarity and tango getters, this never clears expired entries. It only returns 0.
     */
    public static float getPipeHpRegenBonus(ServerPlayer sp) {
        if (sp == null) return 0.0f;
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_pipe_aura_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_pipe_aura_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_pipe_aura_hp") ? tag.m_128457_("d2w_pipe_aura_hp") : 0.0f;
    }

    /**
     * The aura and the active part each count only while their own end tick lies ahead, and they
     * add with no cap. Example: aura 0.1 + active 0.2 = 0.3.
     */
    public static float getPipeMagicResistBonus(LivingEntity entity) {
        if (entity == null) return 0.0f;
        CompoundTag tag = entity.getPersistentData();
        long now = entity.m_9236_().m_46467_();
        float bonus = 0.0f;
        if (tag.m_128441_("d2w_pipe_aura_end") && now < tag.m_128454_("d2w_pipe_aura_end")) {
            bonus += tag.m_128441_("d2w_pipe_aura_mr") ? tag.m_128457_("d2w_pipe_aura_mr") : 0.0f;
        }
        if (tag.m_128441_("d2w_pipe_active_end") && now < tag.m_128454_("d2w_pipe_active_end")) {
            bonus += tag.m_128441_("d2w_pipe_active_mr") ? tag.m_128457_("d2w_pipe_active_mr") : 0.0f;
        }
        return bonus;
    }

    public static float getGreavesHpBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_greaves_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_greaves_end");
        if (now >= end) return 0.0f;
        float bonus = tag.m_128441_("d2w_greaves_hp") ? tag.m_128457_("d2w_greaves_hp") : 0.0f;
        // Extra regen while below 15% health
        if (hasGreaves(sp)) {
            // The max > 0 guard prevents dividing by zero. Example: max 40, health 5 → 12.5% <
            // 15%, so 40 * 0.03 = 1.2 is added.
            float max = sp.m_21233_();
            if (max > 0.0f && (sp.m_21223_() / max) < 0.15f) {
                bonus += max * 0.03f;
            }
        }
        return bonus;
    }

    /**
     * Shares "d2w_greaves_end" with getGreavesHpBonus, so both bonuses expire together.
     */
    public static float getGreavesManaBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_greaves_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_greaves_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_greaves_mana") ? tag.m_128457_("d2w_greaves_mana") : 0.0f;
    }

    public static float getSalveBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_salve_end")) {
            return 0.0f;
        }
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_salve_end");
        if (now >= end) {
            clearSalve(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_salve_bonus") ? tag.m_128457_("d2w_salve_bonus") : 0.0f;
    }

    public static float getTangoBonus(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_("d2w_tango_end")) return 0.0f;
        long now = sp.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_tango_end");
        if (now >= end) {
            clearTango(sp);
            return 0.0f;
        }
        return tag.m_128441_("d2w_tango_bonus") ? tag.m_128457_("d2w_tango_bonus") : 0.0f;
    }

    /**
     * Only server players can evade. Sources are grouped by base chance, and copies of one source
     * are merged into a count. The result is clamped to 0..1.
     */
    private static float getEvasionChance(LivingEntity target) {
        if (!(target instanceof ServerPlayer sp)) return 0.0f;
        HashMap<Float, Integer> chances = new HashMap<>();
        int tal = countItem(sp, (Item)RpgRegistry.TALISMAN_EVASION_ITEM.get());
        if (tal > 0) chances.merge(0.15f, tal, Integer::sum);
        if (chances.isEmpty()) return 0.0f;
        float total = 0.0f;
        // Independent sources combine multiplicatively
        for (Map.Entry<Float, Integer> e : chances.entrySet()) {
            float v = combineChanceDiminishing(e.getKey(), e.getValue());
            // Example: sources of 0.15 and 0.2 give 1 - 0.85 * 0.8 = 0.32, not 0.35.
            total = 1.0f - (1.0f - total) * (1.0f - v);
        }
        return Math.min(1.0f, Math.max(0.0f, total));
    }

    public static float getOrbFrostRegenPenalty(ServerPlayer target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_of_end")) return 0.0f;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_of_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_of_regen") ? tag.m_128457_("d2w_of_regen") : 0.0f;
    }

    public static float getOrbCorrosionRegenPenalty(LivingEntity target) {
        CompoundTag tag = target.getPersistentData();
        if (!tag.m_128441_("d2w_oc_end")) return 0.0f;
        long now = target.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_oc_end");
        if (now >= end) return 0.0f;
        return tag.m_128441_("d2w_oc_regen") ? tag.m_128457_("d2w_oc_regen") : 0.0f;
    }

    /**
     * Clearing first means a repeat use replaces the bonus rather than stacking. Stats are then
     * reapplied at once, with the new bonus added directly to mana regen. The level defaults to 1
     * when the RPG capability is absent.
     */
    public static boolean applyClarity(ServerPlayer sp, float bonus, int ticks) {
        if (sp == null) return false;
        clearClarity(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_clarity_end", now + ticks);
        tag.m_128350_("d2w_clarity_bonus", bonus);
        int effId = spawnClarityEffect(sp, ticks);
        // The effect id is kept only when the spawn gives something other than -1.
        if (effId != -1) {
            tag.m_128405_("d2w_clarity_effect", effId);
        }
        sendClaritySync(sp);
        int level = (Integer)sp.getCapability(RpgCapabilities.RPG_DATA)
            .map(IRpgData::getLevel).orElse(1);
        ItemStatHelper.Bonus b = ItemStatHelper.bonuses(sp);
        // These getters may clear their own expired effects while stats are rebuilt.
        float salveBonus = getSalveBonus(sp);
        float tangoBonus = getTangoBonus(sp);
        float headBonus = getHeaddressBonus(sp);
        float tranquilBonus = getTranquilBonus(sp);
        float basilBonus = getBasiliusBonus(sp);
        float vladBonus = getVladManaBonus(sp);
        StatApplier.applyFromLevelWithBonuses(
            sp, level,
            b.str, b.agi, b.intel,
            b.maxHp,
            b.hpRegen + salveBonus + tangoBonus + headBonus + tranquilBonus,
            b.manaRegen + bonus + basilBonus + vladBonus,
            b.manaMaxPct,
            b.atkSpeed, b.moveSpeed,
            b.armor,
            b.damage);
        sendVitalsTo(sp);
        return true;
    }

    /**
     * The amulet becomes active after a 40-tick delay, and only if the player stays on the block
     * recorded here. handleShadowAmulet cancels it on any block change.
     */
    public static boolean applyShadowAmulet(ServerPlayer sp) {
        if (sp == null) return false;
        clearShadowAmulet(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        BlockPos pos = BlockPos.m_274561_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        tag.m_128405_("d2w_shadow_block_x", pos.m_123341_());
        tag.m_128405_("d2w_shadow_block_y", pos.m_123342_());
        tag.m_128405_("d2w_shadow_block_z", pos.m_123343_());
        tag.m_128356_("d2w_shadow_pending_end", now + 40L);
        tag.m_128379_("d2w_shadow_active", false);
        sendShadowAmuletSync(sp);
        return true;
    }

    public static boolean applyShadowBlade(ServerPlayer sp, float manaCost, int activeTicks, int fadeTicks, int cooldownTicks, float speedBonus, float breakBonus, Item item) {
        if (sp == null || item == null) return false;
        if (sp.m_36335_().m_41519_(item)) return false;
        // Mana is spent before any existing effect is cleared. A failed spend therefore leaves the
        // current state untouched.
        if (!trySpendMana(sp, manaCost)) return false;
        clearShadowBlade(sp, false);
        clearShadowAmulet(sp);
        breakGlimmerInvisibility(sp);
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        // Both phases last at least one tick. Example: now 1000, fade 0, active 100 → pending end
        // 1001, end 1101.
        int fade = Math.max(1, fadeTicks);
        int active = Math.max(1, activeTicks);
        tag.m_128356_("d2w_sblade_pending_end", now + fade);
        tag.m_128356_("d2w_sblade_end", now + fade + active);
        tag.m_128379_("d2w_sblade_active", false);
        tag.m_128350_("d2w_sblade_speed", speedBonus);
        tag.m_128350_("d2w_sblade_break_bonus", breakBonus);
        tag.m_128379_("d2w_sblade_break_ready", true);
        sp.m_6842_(false);
        sp.m_21195_(MobEffects.f_19609_);
        addCooldown(sp, item, cooldownTicks);
        sendShadowAmuletSync(sp);
        return true;
    }

    public static boolean applySoulRing(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_soul_ring_end", now + 200L);
        // Costs 50 health but never takes the player below 1. Example: 30 health → 1.
        float newHp = sp.m_21223_() - 50.0f;
        if (newHp < 1.0f) newHp = 1.0f;
        sp.m_21153_(newHp);
        sp.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> _lambda$applySoulRing$26(sp, mana));
        sendSoulRingSync(sp);
        sendVitalsTo(sp);
        return true;
    }

    public static boolean applyGhostScepter(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_ghost_end", now + 80L);
        sendGhostSync(sp, tag.m_128454_("d2w_ghost_end"));
        return true;
    }

    public static boolean applyPhaseBoots(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        float bonus = 0.1f;
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_phase_end", now + 60L);
        tag.m_128350_("d2w_phase_speed", bonus);
        applyPhaseSpeed(sp, bonus);
        sp.f_19794_ = true;
        sendPhaseBootsSync(sp);
        return true;
    }

    public static boolean applyMaskOfMadness(ServerPlayer sp) {
        if (sp == null) return false;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        // This player check bypasses the cooldown both when testing and when storing it. The
        // cooldown is 260 ticks from activation, which outlasts the 120-tick effect by 140.
        if (!sp.m_7500_() && now < tag.m_128454_("d2w_mom_cd")) return false;
        tag.m_128356_("d2w_mom_end", now + 120L);
        if (!sp.m_7500_()) tag.m_128356_("d2w_mom_cd", now + (60L + 200L));
        tag.m_128379_("d2w_mom_silence", true);
        applyMaskOfMadnessStats(sp);
        sendMomSync(sp);
        return true;
    }

    public static boolean applyFalconBladePush(ServerPlayer sp) {
        if (sp == null) return false;
        Vec3 look = sp.m_20154_();
        // Only the horizontal part of the look direction is used. Looking almost straight up or
        // down leaves length < 1e-4, so the push is refused.
        Vec3 dir = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        double len = dir.m_82553_();
        if (len < 1e-4D) return false;
        dir = dir.m_82490_(1.0D / len);
        double moveSpeed = 0.1D;
        AttributeInstance speedAttr = sp.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            moveSpeed = speedAttr.m_22135_();
        }
        double speed = moveSpeed * 8.0D;
        if (speed <= 0.0D) return false;
        // Ticks needed to cover about four blocks at this speed
        long ticks = (long) Math.ceil(4.0D / speed);
        if (ticks < 1L) ticks = 1L;
        long now = sp.m_9236_().m_46467_();
        CompoundTag tag = sp.getPersistentData();
        tag.m_128356_("d2w_falcon_push_end", now + ticks);
        tag.m_128347_("d2w_falcon_push_x", dir.f_82479_);
        tag.m_128347_("d2w_falcon_push_z", dir.f_82481_);
        return true;
    }

    public static boolean applyForceStaff(ServerPlayer sp, LivingEntity target, int cooldownTicks, Item item) {
        if (sp == null || target == null) return false;
        if (sp.m_36335_().m_41519_(item)) return false;
        // The direction comes from the target's yaw with zero pitch, so the push is always
        // horizontal. The cooldown is added only after a push.
        Vec3 dir = Vec3.m_82498_(0.0F, target.m_146908_());
        if (dir.m_82556_() < 1.0E-6D) return false;
        pushForceStaffImmediate(target, dir);
        addCooldown(sp, item, cooldownTicks);
        return true;
    }
}
