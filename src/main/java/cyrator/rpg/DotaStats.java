package cyrator.rpg;

/**
 * DotaStats — D2-style table.
 * Hero starts: STR 5, AGI 0, INT 1. Each level: STR +1, AGI +1, INT +1 (start level 1).
 *
 * STR: +4 max HP, +0.3 dmg, +0.1 HP regen per point
 * AGI: +0.07 attack speed, +0.1 armor, +0.3 dmg per point
 * INT: +30 max mana, +0.2 mana regen, +0.3 dmg, +99.999 magic resist (%) per point
 */
public final class DotaStats {

    private DotaStats() {}

    /** Hero base stats at level 1 (DotA2 style: STR 5, AGI 0, INT 1). */
    public static final int BASE_STR = 5;
    public static final int BASE_AGI = 0;
    public static final int BASE_INT = 1;

    /** Base derived stats. */
    public static final float BASE_MAX_HP = 0.0f;
    public static final float BASE_ATK_SPEED = 0.5f;
    public static final float BASE_ARMOR = 0.0f;
    public static final float BASE_MAGIC_RESIST_PCT = 25.0f;

    /** STR: +4 HP (above base 5), +0.3 dmg, +0.1 HP regen per point. */
    public static final float HP_PER_STR = 4.0f;
    public static final float HP_REGEN_PER_STR = 0.1f;
    public static final float DMG_PER_STR = 0.3f;

    /** AGI: +0.07 atk speed, +0.1 armor, +0.05% durability, +0.3 dmg per point. */
    public static final float ATK_SPEED_PER_AGI = 0.07f;
    public static final float ARMOR_PER_AGI = 0.10f;
    public static final float ARMOR_DUR_PER_AGI = 0.05f; // 0.05% per point -> ~5% at 100
    public static final float DMG_PER_AGI = 0.3f;

    /** INT: +30 max mana, +0.2 mana regen, +0.3 dmg, +99.999 magic resist % per point. */
    public static final float MANA_PER_INT = 30.0f;
    public static final float MANA_REGEN_PER_INT = 0.2f;
    public static final float DMG_PER_INT = 0.3f;
    /**
     * INT: +99.999 magic resistance per point.
     * Effective mitigation uses rawPct / (100 + rawPct), so raw 100 is about 50%,
     * raw 200 about 66.7%, and values approach but never become full immunity.
     */
    public static final float MAGIC_RESIST_PER_INT = 99.999f;

    public static final float MAX_EFFECTIVE_RESIST_PCT = 99.999f;

    /** Total STR from level. STR increases by 1 each level starting from level 1. */
    public static int strFromLevel(int level) {
        // Level 1 or below gives the base value; level 10 gives STR 14.
        return BASE_STR + Math.max(0, level - 1);
    }

    /** Total AGI from level. AGI increases by 1 each level starting from level 1. */
    public static int agiFromLevel(int level) {
        return BASE_AGI + Math.max(0, level - 1);
    }

    /** Total INT from level. INT increases by 1 each level starting from level 1. */
    public static int intelFromLevel(int level) {
        return BASE_INT + Math.max(0, level - 1);
    }

    public static float maxHp(int str) {
        // Only STR above the base adds HP: STR 5 gives 0, STR 14 gives 36.
        return BASE_MAX_HP + Math.max(0, str - BASE_STR) * HP_PER_STR;
    }

    public static float hpRegen(int str) {
        // Unlike maxHp, every STR point counts here: STR 5 gives 0.5 regen.
        return str * HP_REGEN_PER_STR;
    }

    public static float bonusDamage(int str, int agi, int intel) {
        return str * DMG_PER_STR + agi * DMG_PER_AGI + intel * DMG_PER_INT;
    }

    public static float attackSpeed(int agi) {
        // AGI 10 gives 0.5 + 0.7 = 1.2.
        return BASE_ATK_SPEED + agi * ATK_SPEED_PER_AGI;
    }

    public static float armor(int agi) {
        return BASE_ARMOR + agi * ARMOR_PER_AGI;
    }

    /** Durability bonus from Agility, in percent. */
    public static float armorDurabilityBonus(int agi) {
        // AGI 100 gives 5 (percent).
        return agi * ARMOR_DUR_PER_AGI;
    }

    public static float maxMana(int intel) {
        return intel * MANA_PER_INT;
    }

    public static float manaRegen(int intel) {
        return intel * MANA_REGEN_PER_INT;
    }

    /** Raw magic resistance percent; this is not the final damage reduction. */
    public static float magicResistPercent(int intel) {
        return intel * MAGIC_RESIST_PER_INT;
    }

    /** Converts raw magic resistance percent to endgame-safe effective mitigation percent. */
    public static float effectiveResistancePercent(float rawPercent) {
        // NaN, infinities, zero and negative inputs all give 0.
        if (!Float.isFinite(rawPercent) || rawPercent <= 0.0f) {
            return 0.0f;
        }
        double raw = rawPercent;
        double effective = 100.0D * raw / (100.0D + raw);
        if (!Double.isFinite(effective) || effective < 0.0D) {
            return 0.0f;
        }
        // The cap applies from a raw value of about 9,999,900; one INT point (raw 99.999) gives
        // about 49.99.
        return (float) Math.min(MAX_EFFECTIVE_RESIST_PCT, effective);
    }
}
