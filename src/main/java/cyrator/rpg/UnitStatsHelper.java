/*
 * Computes unit stats for players and distance-scaled bonuses for mobs. A mob's distance step is
 * the floor of its horizontal distance from the world origin divided by 250. Each bonus, reward
 * and damage figure is built from the step, a per-step rate and a curve factor from
 * safeStepMultiplier, then capped. snapshot packs either a player's item-derived stats or a mob's
 * step bonuses, plus four live attribute values, into one immutable record. All helpers are static
 * and share no mutable state.
 */
package cyrator.rpg;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Централизованная формула статов юнитов/мобов по расстоянию.
 *
 *   - origin = (0, 0)
 *   - шаг расстояния = 250 блоков
 *   - радиус считается через Math.sqrt(x^2 + z^2)
 */
public final class UnitStatsHelper {

    private UnitStatsHelper() {}

    // ══════════════════════════════════════════════════════════════════════════
    //   КОНСТАНТЫ ДИСТАНЦИИ
    // ══════════════════════════════════════════════════════════════════════════

    /** Шаг расстояния в блоках. */
    private static final double DISTANCE_STEP = 250.0;

    /** Множитель на шаг для базовых статов. */
    private static final double MOB_STAT_COMPOUND = 1.30;

    /** Множитель на шаг для наград/EXP. */
    private static final double MOB_REWARD_COMPOUND = 1.22;

    // ══════════════════════════════════════════════════════════════════════════
    //   МАКСИМАЛЬНЫЕ ЗНАЧЕНИЯ (ЗАЩИТА ОТ INT/FLOAT OVERFLOW)
    // ══════════════════════════════════════════════════════════════════════════

    private static final double MAX_STAT_MULTIPLIER    = 1_000_000_000_000_000_000_000_000_000_000.0D;
    /**
     * This cap and the ones below are all 1e30; results are limited against them with Math.min or
     * clampNonNegative.
     */
    private static final double MAX_REWARD_MULTIPLIER  = 1_000_000_000_000_000_000_000_000_000_000.0D;
    private static final double MAX_HP_BONUS_PCT       = 1_000_000_000_000_000_000_000_000_000_000.0D;
    private static final double MAX_ARMOR_BONUS        = 1_000_000_000_000_000_000_000_000_000_000.0D;
    private static final double MAX_ATTACK_SPEED_BONUS = 1_000_000_000_000_000_000_000_000_000_000.0D;
    private static final double MAX_DAMAGE_MULTIPLIER  = 1_000_000_000_000_000_000_000_000_000_000.0D;

    /**
     * Math.exp overflows to infinity for arguments above about 709.78, so clamping at 700 keeps
     * safePow finite, at most about 1.01e304.
     */
    private static final double MAX_SAFE_EXP_ARG       = 700.0D;
    private static final int    MAX_DISTANCE_STEP      = Integer.MAX_VALUE;

    // ══════════════════════════════════════════════════════════════════════════
    //   МОБЬИ БОНУСЫ ЗА ШАГ
    // ══════════════════════════════════════════════════════════════════════════

    private static final float MOB_STAT_PER_STEP_STR       = 1.0f;
    private static final float MOB_STAT_PER_STEP_AGI       = 1.0f;
    private static final float MOB_STAT_PER_STEP_INT       = 1.0f;
    private static final float MOB_HP_PCT_PER_STEP         = 1.00f;
    private static final float MOB_ARMOR_PER_STEP          = 0.10f;
    private static final float MOB_MAGIC_RES_PER_STEP      = 0.10f;
    private static final float MOB_ATTACK_SPEED_PER_STEP   = 0.001f;
    private static final float MOB_DAMAGE_PCT_PER_STEP     = 0.60f;
    private static final float MOB_REWARD_PCT_PER_STEP     = 0.22f;
    private static final float MOB_EXP_REWARD_PCT_PER_STEP = 0.425f;

    // ══════════════════════════════════════════════════════════════════════════
    //   SNAPSHOT
    // ══════════════════════════════════════════════════════════════════════════

    /** Итоговые статы юнита. */
    public record Snapshot(
            int str, int agi, int intel,
            float hpRegen, float manaRegen, float magicResistPct, float armorDurabilityBonus,
            float armor, float moveSpeed, float attackSpeed, float attackDamage
    ) {}

    /**
     * For a ServerPlayer the first seven fields come from ItemStatHelper.effectiveStats. For any
     * other entity they come from the distance step, with both regens and durability left at zero.
     * In both branches the last four fields are read through getAttr into the armor, moveSpeed,
     * attackSpeed and attackDamage slots in that order. The attackSpeed slot falls back to 0.5 and
     * the others fall back to 0.
     */
    public static Snapshot snapshot(LivingEntity e) {
        if (e instanceof ServerPlayer sp) {
            var eff = ItemStatHelper.effectiveStats(sp);
            return new Snapshot(eff.str, eff.agi, eff.intel,
                    eff.hpRegen, eff.manaRegen, eff.magicResistPct, eff.armorDurabilityBonus,
                    (float) getAttr(e, Attributes.f_22284_, 0),
                    (float) getAttr(e, Attributes.f_22279_, 0),
                    (float) getAttr(e, Attributes.f_22283_, 0.5),
                    (float) getAttr(e, Attributes.f_22281_, 0));
        }
        // Моб: бонусы за шаг расстояния.
        int step = getDistanceStep(e);
        // statMul is about 1.0 for any positive step, because safeStepMultiplier multiplies a
        // power by its own reciprocal. Each primary stat is therefore roughly the step: a mob at
        // (600, 800) is 1000 blocks out, which is step 4, so str, agi and intel are 4 after
        // rounding.
        double statMul = getStatMultiplier(step);
        double bonusStr   = MOB_STAT_PER_STEP_STR * step * statMul;
        double bonusAgi   = MOB_STAT_PER_STEP_AGI * step * statMul;
        double bonusInt   = MOB_STAT_PER_STEP_INT * step * statMul;
        float  bonusHpReg = 0f;
        float  bonusManaReg = 0f;
        // At the 0.10 rate the same step-4 mob gets 0.1 * 4 * ~1.0 = 0.4.
        double bonusMagicRes = getMobBonusMagicResist(step);
        float  bonusDur   = 0f;
        return new Snapshot(
            safeToInt(bonusStr), safeToInt(bonusAgi), safeToInt(bonusInt),
            bonusHpReg, bonusManaReg, safeToFloat(bonusMagicRes), bonusDur,
            (float) getAttr(e, Attributes.f_22284_, 0),
            (float) getAttr(e, Attributes.f_22279_, 0),
            (float) getAttr(e, Attributes.f_22283_, 0.5),
            (float) getAttr(e, Attributes.f_22281_, 0)
        );
    }

    /**
     * Returns fb when the entity or attribute is null or the entity has no instance of that
     * attribute; otherwise returns the instance's current value.
     */
    private static double getAttr(LivingEntity e, Attribute a, double fb) {
        if (e == null || a == null) return fb;
        AttributeInstance inst = e.m_21051_(a);
        return inst != null ? inst.m_22135_() : fb;
    }

    // ══════════════════════════════════════════════════════════════════════════
    //   ГЕОМЕТРИЯ
    // ══════════════════════════════════════════════════════════════════════════

    public static int getDistanceStep(LivingEntity e) {
        if (e == null) return 0;
        double dx = e.m_20185_(), dz = e.m_20189_();
        double radius = Math.sqrt(dx * dx + dz * dz);
        // Radius 0 to 249.99 gives step 0 and 250 to 499.99 gives step 1. A huge radius saturates
        // the int cast at Integer.MAX_VALUE.
        int step = Math.max(0, (int) Math.floor(radius / DISTANCE_STEP));
        return Math.min(step, MAX_DISTANCE_STEP);
    }

    /**
     * Безопасный множитель для базовых статов.
     */
    public static double getStatMultiplier(int step) {
        // Mobs inside the first 250 blocks, and any non-positive step, keep the neutral 1.0.
        if (step <= 0) return 1.0;
        return Math.min(MAX_STAT_MULTIPLIER, safeStepMultiplier(MOB_STAT_COMPOUND, step));
    }

    /**
     * Множитель наград за шаг расстояния: 1 + 0.22 * step * curve.
     */
    public static double getRewardMultiplier(int step) {
        if (step <= 0) return 1.0;
        // The curve is about 1.0, so the result is close to 1 + 0.22 * step; step 4 gives about
        // 1.88.
        double curve = safeStepMultiplier(MOB_REWARD_COMPOUND, step);
        return Math.min(MAX_REWARD_MULTIPLIER, 1.0 + MOB_REWARD_PCT_PER_STEP * step * curve);
    }

    /**
     * Множитель опыта за шаг расстояния: 1 + 0.425 * step * curve.
     */
    public static double getExpRewardMultiplier(int step) {
        if (step <= 0) return 1.0;
        // Step 4 gives about 1 + 0.425 * 4 = 2.7.
        double curve = safeStepMultiplier(MOB_REWARD_COMPOUND, step);
        return Math.min(MAX_REWARD_MULTIPLIER, 1.0 + MOB_EXP_REWARD_PCT_PER_STEP * step * curve);
    }

    // ══════════════════════════════════════════════════════════════════════════
    //   БОНУСЫ МОБОВ ЗА ШАГ
    // ══════════════════════════════════════════════════════════════════════════

    public static double getMobBonusMaxHp(int step) {
        if (step <= 0) return 0;
        return 0.0;
    }

    public static double getMobBonusMaxHpPct(int step) {
        if (step <= 0) return 0;
        // The rate is 1.0 per step, so step 4 gives about 4.0.
        return clampNonNegative(MOB_HP_PCT_PER_STEP * step * getStatMultiplier(step), MAX_HP_BONUS_PCT);
    }

    public static double getMobBonusArmor(int step) {
        if (step <= 0) return 0;
        return clampNonNegative(MOB_ARMOR_PER_STEP * step * getStatMultiplier(step), MAX_ARMOR_BONUS);
    }

    public static double getMobBonusMagicResist(int step) {
        if (step <= 0) return 0;
        return clampNonNegative(MOB_MAGIC_RES_PER_STEP * step * getStatMultiplier(step), MAX_ARMOR_BONUS);
    }

    public static double getMobBonusAttackSpeed(int step) {
        if (step <= 0) return 0;
        return clampNonNegative(MOB_ATTACK_SPEED_PER_STEP * step * getStatMultiplier(step), MAX_ATTACK_SPEED_BONUS);
    }

    /**
     * Мульт урона мобов: 1 + 0.6 * step * stat_mult.
     */
    public static double getMobDamageMultiplier(int step) {
        // Step 4 gives about 1 + 0.6 * 4 = 3.4.
        if (step <= 0) return 1.0;
        return Math.min(MAX_DAMAGE_MULTIPLIER,
                1.0 + MOB_DAMAGE_PCT_PER_STEP * step * getStatMultiplier(step));
    }

    // ══════════════════════════════════════════════════════════════════════════
    //   ВСПОМОГАТЕЛЬНЫЕ
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Возвращает base^step через exp(step * log(base)) с ограничением
     * аргумента exp, чтобы не получить переполнение double.
     */
    private static double safePow(double base, int step) {
        if (step <= 0) return 1.0;
        // Working in log space lets the exponent be clamped before exp is called. For base 1.30
        // the log is about 0.262, so the 700 limit is reached near step 2668, and every larger
        // step returns exp(700).
        double expArg = step * Math.log(base);
        if (expArg > MAX_SAFE_EXP_ARG) expArg = MAX_SAFE_EXP_ARG;
        else if (expArg < -MAX_SAFE_EXP_ARG) expArg = -MAX_SAFE_EXP_ARG;
        return Math.exp(expArg);
    }

    /**
     * Возвращает base^step * (1 / base^step), то есть множитель, нейтрализованный к ~1.0.
     * При нефинитном или неположительном значении возвращает 1.0.
     */
    private static double safeStepMultiplier(double base, int step) {
        if (step <= 0) return 1.0D;
        double forward = safePow(base, step);
        if (!Double.isFinite(forward) || forward <= 0.0D) return 1.0D;
        double inverse = 1.0D / forward;
        // For base 1.22 at step 4, forward is about 2.215 and result is about 1.0. The stat and
        // reward formulas therefore grow roughly linearly in step.
        double result = forward * inverse;
        if (!Double.isFinite(result) || result <= 0.0D) return 1.0D;
        return result;
    }

    private static double clampNonNegative(double value, double max) {
        // NaN, zero and negative values give 0, positive infinity gives the cap, and finite
        // positive values are capped at max.
        if (Double.isNaN(value) || value <= 0.0D) return 0.0D;
        if (Double.isInfinite(value)) return max;
        return Math.min(value, max);
    }

    private static int safeToInt(double value) {
        if (Double.isNaN(value)) return 0;
        // Values outside the int range saturate instead of wrapping. In-range values round half
        // up, so 2.5 becomes 3 and -2.5 becomes -2.
        if (value >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (value <= Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) Math.round(value);
    }

    private static float safeToFloat(double value) {
        if (Double.isNaN(value)) return 0.0f;
        // Magnitudes at or beyond Float.MAX_VALUE saturate to plus or minus Float.MAX_VALUE.
        if (value >= Float.MAX_VALUE) return Float.MAX_VALUE;
        if (value <= -Float.MAX_VALUE) return -Float.MAX_VALUE;
        return (float) value;
    }
}
