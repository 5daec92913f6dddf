/*
 * Tracks quality upgrades stored on item stacks and turns them into stat scaling, name colors and
 * upgrade odds. Each stack keeps an integer level per tier plus a separate manual percent.
 * getBaseStatPercent adds the manual percent to each level times its tier's STAT_PERCENT, and
 * getTotalStatPercent multiplies that base by a threshold multiplier. getStatMultiplier then feeds
 * scaleIntStat and scaleFloatStat. The name-color methods put the same base percent into bands,
 * and chanceForSpheres maps a sphere count to a capped success chance. isUpgradeable gates only
 * the coloring here; the level and stat methods do not consult it.
 */
package cyrator.items;

import cyrator.rpg.RpgRegistry;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemQualityUpgrade {

    /**
     * Tier ids double as indexes into LEVEL_KEYS and STAT_PERCENT, so they must stay 0 to
     * TIER_COUNT-1 and in the same order as those arrays.
     */
    public static final int TIER_COMMON = 0;
    public static final int TIER_RARE = 1;
    public static final int TIER_MYTHICAL = 2;
    public static final int TIER_LEGENDARY = 3;
    public static final int TIER_COUNT = 4;
    /**
     * Upper bound, in percent, on what chanceForSpheres returns.
     */
    public static final float MAX_CHANCE = 80.0F;

    /**
     * Rate of the exponential chance curve in chanceForSpheres; a larger value reaches MAX_CHANCE
     * with fewer spheres.
     */
    private static final double CHANCE_K = 0.0161D;
    /**
     * Key under which the accumulated manual percent is written to the stack as a double.
     */
    private static final String MANUAL_PERCENT_KEY = "d2w_up_manual_percent";
    private static final int COLOR_GREEN = 0x55FF55;
    private static final int COLOR_BLUE = 0x55AAFF;
    private static final int COLOR_PURPLE = 0xAA55FF;
    private static final int COLOR_GOLD = 0xFFD34D;
    private static final int COLOR_RED = 0xFF5555;
    /**
     * One stored integer key per tier, indexed by the TIER_ constants.
     */
    private static final String[] LEVEL_KEYS = {
        "d2w_up_common",
        "d2w_up_rare",
        "d2w_up_mythical",
        "d2w_up_legendary"
    };
    /**
     * Percent that each level of a tier adds to the base stat percent; for example, one legendary
     * level adds 15.
     */
    private static final float[] STAT_PERCENT = {
        1.0F,
        3.0F,
        8.0F,
        15.0F
    };

    /**
     * get() is called on each supplier during every isUpgradeable check, not when this list is
     * built.
     */
    private static final List<Supplier<? extends Item>> NOT_UPGRADEABLE = List.of(
        RpgRegistry.TOWN_PORTAL_SCROLL_ITEM,
        RpgRegistry.FAERIE_FIRE_ITEM,
        RpgRegistry.CLARITY_ITEM,
        RpgRegistry.MANGO_ITEM,
        RpgRegistry.SALVE_ITEM,
        RpgRegistry.TANGO_ITEM,
        RpgRegistry.BLOOD_GRENADE_ITEM,
        RpgRegistry.RAINDROP_ITEM,
        RpgRegistry.RECIPE_ITEM,
        RpgRegistry.METKA_ITEM,
        RpgRegistry.SPHERE_COMMON_ITEM,
        RpgRegistry.SPHERE_RARE_ITEM,
        RpgRegistry.SPHERE_MYTHICAL_ITEM,
        RpgRegistry.SPHERE_LEGENDARY_ITEM
    );

    private ItemQualityUpgrade() {}

    /**
     * A stack qualifies only when it is non-null, passes the m_41619_() check, has an ItemDefs
     * entry for its item, and that item is not in NOT_UPGRADEABLE. The listed items, spheres
     * included, are excluded even when they have definitions.
     */
    public static boolean isUpgradeable(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (ItemDefs.getByItem(stack.m_41720_()) == null) {
            return false;
        }
        Item item = stack.m_41720_();
        for (Supplier<? extends Item> notUpgradeable : NOT_UPGRADEABLE) {
            if (notUpgradeable.get() == item) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a tier id to its sphere item; any id outside 0 to 3 gives null.
     */
    public static Item sphereItemForTier(int tier) {
        return switch (tier) {
            case TIER_COMMON -> RpgRegistry.SPHERE_COMMON_ITEM.get();
            case TIER_RARE -> RpgRegistry.SPHERE_RARE_ITEM.get();
            case TIER_MYTHICAL -> RpgRegistry.SPHERE_MYTHICAL_ITEM.get();
            case TIER_LEGENDARY -> RpgRegistry.SPHERE_LEGENDARY_ITEM.get();
            default -> null;
        };
    }

    /**
     * Returns 0 for null or m_41619_() stacks, for out-of-range tiers and when m_41782_() is
     * false. Negative stored values also read as 0 through the max below.
     */
    public static int getLevel(ItemStack stack, int tier) {
        if (stack == null || stack.m_41619_() || tier < 0 || tier >= TIER_COUNT) {
            return 0;
        }
        if (!stack.m_41782_()) {
            return 0;
        }
        return Math.max(0, stack.m_41784_().m_128451_(LEVEL_KEYS[tier]));
    }

    /**
     * Raises the tier's level by one, writing through m_41784_(). It stops at Integer.MAX_VALUE so
     * current + 1 cannot wrap to a negative count.
     */
    public static void addLevel(ItemStack stack, int tier) {
        if (stack == null || stack.m_41619_() || tier < 0 || tier >= TIER_COUNT) {
            return;
        }
        int current = getLevel(stack, tier);
        if (current < Integer.MAX_VALUE) {
            stack.m_41784_().m_128405_(LEVEL_KEYS[tier], current + 1);
        }
    }

    /**
     * Adds a positive finite percent to the stored manual percent; zero, negative, NaN and
     * infinite inputs are ignored. The sum is capped at Float.MAX_VALUE so later reads fit in a
     * float.
     */
    public static void addManualPercent(ItemStack stack, float percent) {
        if (stack == null || stack.m_41619_() || percent <= 0.0F || !Float.isFinite(percent)) {
            return;
        }
        double current = getManualPercent(stack);
        double next = current + percent;
        if (!Double.isFinite(next) || next > Float.MAX_VALUE) {
            next = Float.MAX_VALUE;
        }
        stack.m_41784_().m_128347_(MANUAL_PERCENT_KEY, next);
    }

    /**
     * Stored NaN, infinite, zero or negative values read as 0, and anything above Float.MAX_VALUE
     * is capped before narrowing to float.
     */
    public static float getManualPercent(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return 0.0F;
        }
        double percent = stack.m_41784_().m_128459_(MANUAL_PERCENT_KEY);
        if (!Double.isFinite(percent) || percent <= 0.0D) {
            return 0.0F;
        }
        return percent > Float.MAX_VALUE ? Float.MAX_VALUE : (float) percent;
    }

    public static float getTierStatPercent(int tier) {
        if (tier < 0 || tier >= TIER_COUNT) {
            return 0.0F;
        }
        return STAT_PERCENT[tier];
    }

    /**
     * Sums in double before clamping. For example, a manual 0.5, two rare levels and one legendary
     * level give 0.5 + 2×3 + 15 = 21.5.
     */
    public static float getBaseStatPercent(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0.0F;
        }
        double percent = getManualPercent(stack);
        for (int tier = 0; tier < TIER_COUNT; tier++) {
            percent += getLevel(stack, tier) * (double) STAT_PERCENT[tier];
        }
        if (!Double.isFinite(percent) || percent <= 0.0D) {
            return 0.0F;
        }
        return clampPercent(percent);
    }

    /**
     * Applies the threshold multiplier chosen from the base itself: a base of 21.5 gets ×1.5 to
     * reach 32.25, and a base of 100 gets ×5 to reach 500.
     */
    public static float getTotalStatPercent(ItemStack stack) {
        float base = getBaseStatPercent(stack);
        if (base <= 0.0F) {
            return 0.0F;
        }
        return clampPercent((double) base * getThresholdMultiplier(base));
    }

    public static float getThresholdBonusPercent(ItemStack stack) {
        return getThresholdBonusPercent(getBaseStatPercent(stack));
    }

    /**
     * Bands are checked from the top with inclusive lower bounds, so a base of 40 returns 150 and
     * 39.9 returns 50; below 10 there is no bonus.
     */
    public static float getThresholdBonusPercent(float basePercent) {
        if (basePercent >= 5_000.0F) {
            return 500_000.0F;
        }
        if (basePercent >= 1_000.0F) {
            return 50_000.0F;
        }
        if (basePercent >= 300.0F) {
            return 5_000.0F;
        }
        if (basePercent >= 100.0F) {
            return 500.0F;
        }
        if (basePercent >= 40.0F) {
            return 150.0F;
        }
        if (basePercent >= 10.0F) {
            return 50.0F;
        }
        return 0.0F;
    }

    public static float getThresholdMultiplier(ItemStack stack) {
        return getThresholdMultiplier(getBaseStatPercent(stack));
    }

    /**
     * Turns the band's bonus into a factor by dividing by 100. A bonus of 50 is special-cased to
     * 1.5, because dividing would give 0.5 and shrink the base. So bases from 10 and from 40 both
     * give ×1.5, 100 gives ×5, 300 gives ×50, 1000 gives ×500 and 5000 gives ×5000.
     */
    public static float getThresholdMultiplier(float basePercent) {
        float bonusPercent = getThresholdBonusPercent(basePercent);
        if (bonusPercent <= 0.0F) {
            return 1.0F;
        }
        if (bonusPercent == 50.0F) {
            return 1.5F;
        }
        return bonusPercent / 100.0F;
    }

    /**
     * Shared guard: non-finite or non-positive percents become 0, and values past Float.MAX_VALUE
     * are capped before narrowing.
     */
    private static float clampPercent(double percent) {
        if (!Double.isFinite(percent) || percent <= 0.0D) {
            return 0.0F;
        }
        return percent > Float.MAX_VALUE ? Float.MAX_VALUE : (float) percent;
    }

    /**
     * Converts the total percent into the factor 1 + pct/100, so 32.25 becomes 1.3225; with no
     * upgrades the factor is exactly 1.
     */
    public static float getStatMultiplier(ItemStack stack) {
        float pct = getTotalStatPercent(stack);
        if (pct <= 0.0F || !Float.isFinite(pct)) {
            return 1.0F;
        }
        double mult = 1.0D + pct / 100.0D;
        if (!Double.isFinite(mult) || mult <= 0.0D) {
            return 1.0F;
        }
        return mult > Float.MAX_VALUE ? Float.MAX_VALUE : (float) mult;
    }

    /**
     * Multiplies in double, saturates at the int range instead of wrapping, and rounds to the
     * nearest whole number: 10 × 1.3225 = 13.225 becomes 13. A zero value returns before the stack
     * is read.
     */
    public static int scaleIntStat(int value, ItemStack stack) {
        if (value == 0) {
            return 0;
        }
        double scaled = value * (double) getStatMultiplier(stack);
        if (!Double.isFinite(scaled)) {
            return value > 0 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        }
        if (scaled > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (scaled < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(scaled);
    }

    /**
     * Float counterpart of scaleIntStat, saturating at ±Float.MAX_VALUE. Magnitudes up to 1e-6 are
     * treated as zero and returned as 0 without scaling.
     */
    public static float scaleFloatStat(float value, ItemStack stack) {
        if (Math.abs(value) <= 1.0E-6F) {
            return 0.0F;
        }
        double scaled = value * (double) getStatMultiplier(stack);
        if (!Double.isFinite(scaled)) {
            return value > 0.0F ? Float.MAX_VALUE : -Float.MAX_VALUE;
        }
        if (scaled > Float.MAX_VALUE) {
            return Float.MAX_VALUE;
        }
        if (scaled < -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }
        return (float) scaled;
    }

    /**
     * Chance is 100·(1 − e^(−0.0161·n)), capped at MAX_CHANCE. Ten spheres give about 14.9, and
     * 100 spheres compute to about 80.01, which the cap cuts to 80.
     */
    public static float chanceForSpheres(int spheres) {
        if (spheres <= 0) {
            return 0.0F;
        }
        double chance = 100.0D * (1.0D - Math.exp(-CHANCE_K * spheres));
        if (!Double.isFinite(chance) || chance <= 0.0D) {
            return 0.0F;
        }
        return (float) Math.min(MAX_CHANCE, chance);
    }

    /**
     * Returns baseName unchanged for a null name, a stack that fails isUpgradeable, or a base at
     * or below every color band. Above 5000 the name is rebuilt with an animated red wave;
     * otherwise it takes the band color through m_6881_() and a style update.
     */
    public static Component coloredName(ItemStack stack, Component baseName) {
        if (stack == null || stack.m_41619_() || baseName == null || !isUpgradeable(stack)) {
            return baseName;
        }
        float basePercent = getBaseStatPercent(stack);
        if (basePercent > 5_000.0F) {
            return animatedRedName(baseName);
        }
        int color = staticTextColor(basePercent);
        if (color < 0) {
            return baseName;
        }
        return baseName.m_6881_().m_130938_(style -> style.m_131148_(TextColor.m_131266_(color)));
    }

    /**
     * Same banding for callers that want a plain RGB value. It falls back to defaultColor when the
     * stack does not qualify or sits at or below every band.
     */
    public static int staticTextColor(ItemStack stack, int defaultColor) {
        if (stack == null || stack.m_41619_() || !isUpgradeable(stack)) {
            return defaultColor;
        }
        int color = staticTextColor(getBaseStatPercent(stack));
        return color < 0 ? defaultColor : color;
    }

    /**
     * Bands use strict greater-than, so a base of exactly 10 gets the ×1.5 stat multiplier but no
     * color. -1 means no color, and anything above 1000 is static red up to the 5000 animation
     * point.
     */
    private static int staticTextColor(float basePercent) {
        if (basePercent > 1_000.0F) {
            return COLOR_RED;
        }
        if (basePercent > 300.0F) {
            return COLOR_GOLD;
        }
        if (basePercent > 100.0F) {
            return COLOR_PURPLE;
        }
        if (basePercent > 40.0F) {
            return COLOR_BLUE;
        }
        if (basePercent > 10.0F) {
            return COLOR_GREEN;
        }
        return -1;
    }

    /**
     * Splits the name into one component per code point so each character can take its own color
     * while keeping baseName's other style. An empty string is returned as is, and the time is
     * read once so all characters in one call share the same base.
     */
    private static Component animatedRedName(Component baseName) {
        String text = baseName.getString();
        if (text.isEmpty()) {
            return baseName;
        }

        Style baseStyle = baseName.m_7383_();
        MutableComponent out = Component.m_237119_();
        long time = Util.m_137550_();
        int charIndex = 0;
        // Steps by code point rather than char, so a surrogate pair stays one component and
        // charIndex counts code points.
        for (int offset = 0; offset < text.length();) {
            int codePoint = text.codePointAt(offset);
            int color = animatedRedColor(time, charIndex++);
            out.m_7220_(Component.m_237113_(new String(Character.toChars(codePoint))).m_130948_(baseStyle.m_131148_(TextColor.m_131266_(color))));
            offset += Character.charCount(codePoint);
        }
        return out;
    }

    /**
     * Maps a sine wave over time and character position to a red shade. The wave runs from 0 to 1,
     * giving red 180–255, green 24–68 and blue 28–64: (180,24,28) at the trough and (255,68,64) at
     * the peak. Each following character lags 0.65 radians, so the bright band moves along the
     * name as time grows.
     */
    private static int animatedRedColor(long timeMs, int charIndex) {
        double wave = (Math.sin((timeMs / 220.0D) - charIndex * 0.65D) + 1.0D) * 0.5D;
        int red = 180 + (int) Math.round(wave * 75.0D);
        int green = 24 + (int) Math.round(wave * 44.0D);
        int blue = 28 + (int) Math.round(wave * 36.0D);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Whole numbers within 0.0001 print without decimals. Other values print with two decimals,
     * then trailing zeros and a bare point are stripped: 12.5 gives "12.5", 0.333 gives "0.33",
     * and 12.999 gives "13.00", then "13". Locale.ROOT keeps the decimal separator a period.
     */
    public static String formatPercent(float value) {
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value));
        }
        String text = String.format(Locale.ROOT, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Multipliers print with the same rules as percents.
     */
    public static String formatMultiplier(float value) {
        return formatPercent(value);
    }
}
