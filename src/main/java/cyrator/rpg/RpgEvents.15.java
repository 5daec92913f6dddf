package cyrator.rpg;

import com.mojang.logging.LogUtils;
import cyrator.network.BucklerSyncPacket;
import cyrator.network.ClaritySyncPacket;
import cyrator.network.GhostSyncPacket;
import cyrator.network.MomSyncPacket;
import cyrator.network.PhaseBootsSyncPacket;
import cyrator.network.RpgNetwork;
import cyrator.network.SalveSyncPacket;
import cyrator.network.ShadowAmuletSyncPacket;
import cyrator.network.SoulRingSyncPacket;
import cyrator.network.TangoSyncPacket;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.common.Mod;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "cyrator")
public class RpgEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The distance modifier is looked up by this fixed UUID; if it changes, the lookup misses and
     * the distance armor stays in the total.
     */
    private static final UUID MOB_DIST_ARMOR_UUID = UUID.fromString("5f45517f-66ac-4bd0-939c-1c46bf29f8f9");

    private static boolean hasAlly(ServerPlayer source, ServerPlayer target) {
        CompoundTag tag = source.getPersistentData();
        // Only the source's list is checked, so alliance here is one-way; ids are compared as
        // strings.
        ListTag list = tag.m_128437_("d2w_allies", 8); // 8 = string
        if (list.isEmpty()) return false;
        String id = target.m_20148_().toString();
        for (int i = 0; i < list.size(); i++) if (id.equals(list.m_128778_(i))) return true;
        return false;
    }

    private static String enemyTag(ServerPlayer attacker) {
        // Each attacker gets its own tag name.
        return "d2w_enemy_" + attacker.m_20148_();
    }

    private static void applyShadowInvisibility(LivingEntity entity) {
        entity.m_6842_(true);
        // 72000 ticks is one hour at 20 ticks per second; the false flags hide particles and the
        // icon.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 72000, 0, false, false, false));
    }

    private record CritGroup(float chance, float multiplier) {}


    // ----------------------------
    // DATA
    // ----------------------------

    private static class Provider implements ICapabilitySerializable<CompoundTag> {

        private final RpgData data = new RpgData();
        /**
         * One RpgData per provider; every lookup returns that same instance.
         */
        private final LazyOptional<IRpgData> opt = LazyOptional.of(() -> data);

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            // Any other capability gets an empty result.
            return cap == RpgCapabilities.RPG_DATA ? opt.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return data.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            data.deserializeNBT(nbt);
        }
    }

    private static void applySoulRingBonus(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128441_("d2w_soul_ring_end")) return;

        long now = player.m_9236_().m_46467_();
        long end = tag.m_128454_("d2w_soul_ring_end");
        // An expired ring is cleared, and mana is left untouched on this call.
        if (now >= end) {
            clearSoulRing(player);
            return;
        }

        // Max mana is set, not added to, so repeated calls do not stack. With baseMax 300 and
        // manaMaxPct 20: 360 + 150 = 510; the flat 150 is not scaled by the percent.
        player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
            // Without RPG data the level counts as 1.
            int lvl = player.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
            ItemStatHelper.Bonus b = ItemStatHelper.bonuses(player);
            int intel = DotaStats.intelFromLevel(lvl) + b.intel;

            float baseMax = DotaStats.maxMana(intel);
            baseMax *= (1.0F + (b.manaMaxPct / 100.0F));

            mana.setMaxMana(baseMax + 150.0F);
        });
    }

    private static void sendClaritySync(ServerPlayer player) {
        // Nothing is sent while the channel is null; a missing end key sends 0.
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_clarity_end")) {
            endTick = tag.m_128454_("d2w_clarity_end");
        }
        RpgNetwork.sendToClient(player, new ClaritySyncPacket(endTick));
    }

    private static void sendSalveSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_salve_end")) {
            endTick = tag.m_128454_("d2w_salve_end");
        }
        RpgNetwork.sendToClient(player, new SalveSyncPacket(endTick));
    }

    private static void sendTangoSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_tango_end")) {
            endTick = tag.m_128454_("d2w_tango_end");
        }
        RpgNetwork.sendToClient(player, new TangoSyncPacket(endTick));
    }

    private static void sendShadowAmuletSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();

        // Pending counts only while its end is still ahead of now; amulet and blade keys share one
        // packet.
        boolean pending = (tag.m_128441_("d2w_shadow_pending_end") && tag.m_128454_("d2w_shadow_pending_end") > now)
                || (tag.m_128441_("d2w_sblade_pending_end") && tag.m_128454_("d2w_sblade_pending_end") > now);

        boolean active = tag.m_128471_("d2w_shadow_active")
                || tag.m_128471_("d2w_sblade_active");

        // Sent to trackers as well as the player so others see the state.
        RpgNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ShadowAmuletSyncPacket(player.m_19879_(), pending, active));
    }

    private static void sendGhostSync(ServerPlayer player, long endTick) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        RpgNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new GhostSyncPacket(player.m_19879_(), endTick));
    }

    private static void sendSoulRingSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_soul_ring_end")) {
            endTick = tag.m_128454_("d2w_soul_ring_end");
        }
        RpgNetwork.sendToClient(player, new SoulRingSyncPacket(endTick));
    }

    private static void sendPhaseBootsSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_phase_end")) {
            endTick = tag.m_128454_("d2w_phase_end");
        }
        RpgNetwork.sendToClient(player, new PhaseBootsSyncPacket(endTick));
    }

    private static void sendMomSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_mom_end")) {
            endTick = tag.m_128454_("d2w_mom_end");
        }
        RpgNetwork.sendToClient(player, new MomSyncPacket(endTick));
    }

    private static void sendBucklerSync(ServerPlayer player) {
        if (cyrator.network.RpgNetwork.CHANNEL == null) return;
        long endTick = 0L;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128441_("d2w_buckler_end")) {
            endTick = tag.m_128454_("d2w_buckler_end");
        }
        RpgNetwork.sendToClient(player, new BucklerSyncPacket(endTick));
    }

    /**
     * NaN, zero and negatives give 0; 2.5 rounds to 3.
     */
    private static int safeRoundToPositiveInt(double v) {
        if (!Double.isNaN(v) && !(v <= 0.0)) {
            if (Double.isInfinite(v)) return Integer.MAX_VALUE;
            // Checked before rounding: Math.round gives a long, and casting one above
            // Integer.MAX_VALUE to int would wrap.
            if (v >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
            return (int) Math.round(v);
        }
        return 0;
    }

    private static double clampFiniteNonNegative(double v, double max) {
        if (Double.isNaN(v) || v <= 0.0) return 0.0;
        // Positive infinity maps to max; NaN and non-positives give 0.
        if (Double.isInfinite(v)) return max;
        return Math.min(v, max);
    }

    private static float safePositiveFloat(double v) {
        if (Double.isNaN(v) || v <= 0.0) return 0.0F;
        if (Double.isInfinite(v)) return Float.MAX_VALUE;
        // Clamped so narrowing to float never yields infinity.
        return (float) Math.min(v, (double) Float.MAX_VALUE);
    }

    private static float safePercentFromCurrentHp(LivingEntity entity, double pct, double flat) {
        if (entity == null) return safePositiveFloat(flat);
        double hp = clampFiniteNonNegative(getEffectiveCurrentHp(entity), 1e30D);
        // With 200 HP, pct 0.05 and flat 10 this gives 20; a negative sum gives 0.
        double result = hp * pct + flat;
        return safePositiveFloat(result);
    }

    private static float safePercentFromMaxHp(LivingEntity entity, double pct, double flat) {
        if (entity == null) return safePositiveFloat(flat);
        double hp = clampFiniteNonNegative(getEffectiveMaxHp(entity), 1e30D);
        double result = hp * pct + flat;
        return safePositiveFloat(result);
    }

    private static double getEffectiveCurrentHp(LivingEntity entity) {
        if (entity == null) return 0.0D;

        double base = clampFiniteNonNegative(entity.m_21223_(), 1e30D);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            // Mobs carry extra HP in persistent data; a missing key adds nothing, and the sum is
            // capped at 1e30.
            double extra = tag.m_128441_("d2w_mob_extra_hp_cur") ? tag.m_128459_("d2w_mob_extra_hp_cur") : 0.0D;
            extra = clampFiniteNonNegative(extra, 1e30D);
            return clampFiniteNonNegative(base + extra, 1e30D);
        }

        return base;
    }

    private static double getEffectiveMaxHp(LivingEntity entity) {
        if (entity == null) return 0.0D;

        double base = clampFiniteNonNegative(entity.m_21233_(), 1e30D);
        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            CompoundTag tag = mob.getPersistentData();
            double extra = tag.m_128441_("d2w_mob_extra_hp_max") ? tag.m_128459_("d2w_mob_extra_hp_max") : 0.0D;
            extra = clampFiniteNonNegative(extra, 1e30D);
            return clampFiniteNonNegative(base + extra, 1e30D);
        }

        return base;
    }

    private static double sanitizeArmorValue(double value) {
        if (!Double.isFinite(value)) {
            return value > 0.0D ? 1e30D : -1e30D;
        }
        return Math.max(-1e30D, Math.min(1e30D, value));
    }

    private static float applyPhysicalArmorReductionPreview(LivingEntity target, float amount) {
        if (target == null || amount <= 0.0F) return amount;

        double totalArmor = getEffectivePhysicalArmor(target);

        if (totalArmor == 0.0) return amount;

        // Positive armor reduces damage, negative armor amplifies it (capped at +200%)
        double multiplier;
        if (totalArmor >= 0.0) {
            // Armor 10 gives 0.6 / 1.6 = 0.375 reduction, so 100 damage becomes 62.5; the fraction
            // only nears 1 as armor grows.
            double reduction = (0.06 * totalArmor) / (1.0 + (0.06 * totalArmor));
            reduction = capDamageReductionFraction(reduction);
            multiplier = (1.0 - reduction);
        } else {
            // Negative armor uses the same curve as a bonus, so armor -10 turns 100 damage into
            // 137.5.
            double amp = (0.06 * -totalArmor) / (1.0 + (0.06 * -totalArmor));
            amp = Math.min(2.0, Math.max(0.0, amp));
            multiplier = (1.0 + amp);
        }

        // Fallback so a bad multiplier never zeroes or flips the damage.
        if (!Double.isFinite(multiplier) || multiplier <= 0.0) multiplier = 0.1;

        float out = (float) (amount * multiplier);
        // Floor so a hit is never reduced to nothing.
        if (out < 0.001F) out = 0.001F;
        return out;
    }

    private static double getEffectivePhysicalArmor(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(Attributes.f_22284_);
        double attrArmor = sanitizeArmorValue(armor != null ? armor.m_22135_() : 0.0D);
        double statArmor = sanitizeArmorValue(UnitStatsHelper.snapshot(target).armor());
        // The larger of the attribute value and the stat snapshot wins, so neither source can
        // lower the other.
        double totalArmor = Math.max(attrArmor, statArmor);

        // For mobs, swap the distance-scaling armor modifier for the bonus armor of their distance step
        if (target instanceof net.minecraft.world.entity.Mob mob) {
            int step = UnitStatsHelper.getDistanceStep(mob);
            AttributeModifier distArmor = armor != null ? armor.m_22111_(MOB_DIST_ARMOR_UUID) : null;
            // A missing distance modifier subtracts nothing.
            double distArmorAmount = distArmor != null ? distArmor.m_22218_() : 0.0D;
            double armorWithoutDistanceScaling = sanitizeArmorValue(attrArmor - distArmorAmount);
            totalArmor = sanitizeArmorValue(armorWithoutDistanceScaling + UnitStatsHelper.getMobBonusArmor(step));
        }

        return totalArmor;
    }

    private static double scaleDirectAttackSpeedGain(double value) {
        // Only gains are cut to a tenth, so 50 becomes 5; zero and losses pass unchanged.
        return value > 0.0D ? value * 0.1D : value;
    }

    /**
     * Capped just under 1 so the multiplier never reaches zero; NaN, infinite and non-positive
     * fractions count as no reduction.
     */
    private static double capDamageReductionFraction(double reduction) {
        if (!Double.isFinite(reduction) || reduction <= 0.0D) return 0.0D;
        return Math.min(0.9999900054931641D, reduction);
    }

}
