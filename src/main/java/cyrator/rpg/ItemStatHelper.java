/*
 * Computes a player's stat bonuses from the items in the custom inventory capability, then
 * combines them with the RPG level to produce effective stats. bonuses walks every slot through
 * forEachRelevantStack and converts each stack with bonusFromStack. It keeps only the best boots'
 * move speed, then adds Cloak magic resist and the best Dagon tier, both of which are counted
 * separately through countItem. effectiveStats reads the level and passes the summed Bonus to
 * fromLevelAndBonus. The lifesteal getters reuse the same slot scan together with the harmonic
 * diminishingSum.
 */
package cyrator.rpg;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.ICustomInventoryData;
import cyrator.items.DesolatorItem;
import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.ItemQualityUpgrade;
import cyrator.items.PowerTreadsItem;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Sums passive item bonuses from the first 20 slots of the player's custom inventory.
 */
public final class ItemStatHelper {
    /**
     * Multiplier for positive attack speed from item definitions: 0.1 turns a listed 30 into 3.0,
     * while zero and negative values pass through unscaled.
     */
    private static final float DIRECT_ATTACK_SPEED_GAIN_SCALE = 0.1f;

    private ItemStatHelper() {}

    // -------------------------------------------------------------------------
    // passive bonuses
    // -------------------------------------------------------------------------

    public static Bonus bonuses(Player player) {
        // Each total is a one-element array so the lambda below can add to it, since a Java lambda
        // may only capture effectively final locals.
        int[] bonusStr = {0};
        int[] bonusAgi = {0};
        int[] bonusInt = {0};
        float[] bonusMaxHp = {0.0f};
        float[] bonusHpRegen = {0.0f};
        float[] bonusManaRegen = {0.0f};
        float[] bonusManaMaxPct = {0.0f};
        float[] bonusAtkSpeed = {0.0f};
        float[] bonusMoveSpeed = {0.0f};
        float[] bonusArmor = {0.0f};
        int[] bonusDamage = {0};
        // Highest quality-scaled move speed among boot stacks, kept apart from the running sum so
        // that only one pair counts.
        float[] bootMoveSpeed = {0.0f};

        // Visits every slot, including empty ones, which bonusFromStack maps to Bonus.ZERO so they
        // add nothing.
        forEachRelevantStack(player, stack -> {
            Bonus b = bonusFromStack(stack);

            // boots: only strongest contributes move speed
            if (isBootItem(stack)) {
                // The boot speed is quality-scaled here, and the rebuilt Bonus sets move speed to
                // 0 so the general sum below does not add it again. With boots of 20 and 45 speed,
                // bootMoveSpeed ends at 45, and 45 is added once.
                bootMoveSpeed[0] = Math.max(bootMoveSpeed[0], ItemQualityUpgrade.scaleFloatStat(b.moveSpeed, stack));
                            b = new Bonus(b.str, b.agi, b.intel, b.maxHp, b.hpRegen, b.manaRegen, b.manaMaxPct, b.atkSpeed, 0.0f, b.armor, b.magicResist, b.damage);
            }

            // The stack's quality level scales each figure; without one the multiplier is 1.
            bonusStr[0] += ItemQualityUpgrade.scaleIntStat(b.str, stack);
            bonusAgi[0] += ItemQualityUpgrade.scaleIntStat(b.agi, stack);
            bonusInt[0] += ItemQualityUpgrade.scaleIntStat(b.intel, stack);
            bonusMaxHp[0] += ItemQualityUpgrade.scaleFloatStat(b.maxHp, stack);
            bonusHpRegen[0] += ItemQualityUpgrade.scaleFloatStat(b.hpRegen, stack);
            bonusManaRegen[0] += ItemQualityUpgrade.scaleFloatStat(b.manaRegen, stack);
            bonusManaMaxPct[0] += ItemQualityUpgrade.scaleFloatStat(b.manaMaxPct, stack);
            bonusAtkSpeed[0] += ItemQualityUpgrade.scaleFloatStat(b.atkSpeed, stack);
            bonusMoveSpeed[0] += ItemQualityUpgrade.scaleFloatStat(b.moveSpeed, stack);
            bonusArmor[0] += ItemQualityUpgrade.scaleFloatStat(b.armor, stack);
            bonusDamage[0] += ItemQualityUpgrade.scaleIntStat(b.damage, stack);
        });

        // Adds the single best boot speed after every stack has been seen; with no boots it adds
        // 0.
        bonusMoveSpeed[0] += bootMoveSpeed[0];

        // Cloak magic resist (diminishing returns)
        // This is not summed per stack, because stack bonuses always carry 0 magic resist. It is
        // set once from the Cloak count after the loop.
        float bonusMagicResist = computeCloakResist(player);

        // Dagon only provides passive bonuses from the single best owned tier.
        ItemDef bestDagon = getBestDagonDef(player);
        // Dagon figures are added exactly as the definition lists them, with no quality scaling;
        // only attack speed passes through scaleDirectAttackSpeedGain. bonusFromStack returns ZERO
        // for Dagon stacks, so no tier is counted twice.
        if (bestDagon != null) {
            bonusStr[0] += bestDagon.bonusStr();
            bonusAgi[0] += bestDagon.bonusAgi();
            bonusInt[0] += bestDagon.bonusInt();
            bonusMaxHp[0] += bestDagon.bonusMaxHp();
            bonusHpRegen[0] += bestDagon.bonusHpRegen();
            bonusManaRegen[0] += bestDagon.bonusManaRegen();
            bonusManaMaxPct[0] += bestDagon.bonusManaMaxPct();
            bonusAtkSpeed[0] += scaleDirectAttackSpeedGain(bestDagon.bonusAtkSpeed());
            bonusMoveSpeed[0] += bestDagon.bonusMoveSpeed();
            bonusArmor[0] += bestDagon.bonusArmor();
            bonusDamage[0] += bestDagon.bonusDamage();
        }

        // magicResist comes from the Cloak count alone, not from the per-stack sums.
        return new Bonus(bonusStr[0], bonusAgi[0], bonusInt[0], bonusMaxHp[0], bonusHpRegen[0],
            bonusManaRegen[0], bonusManaMaxPct[0], bonusAtkSpeed[0], bonusMoveSpeed[0], bonusArmor[0], bonusMagicResist,
                bonusDamage[0]);
    }

    public static EffectiveStats effectiveStats(ServerPlayer player) {
        // Falls back to level 1 when the player has no RPG data capability.
        int lvl = player.getCapability(RpgCapabilities.RPG_DATA).map(IRpgData::getLevel).orElse(1);
        Bonus bonus = bonuses(player);
        return fromLevelAndBonus(lvl, bonus.str, bonus.agi, bonus.intel,
            bonus.maxHp, bonus.hpRegen, bonus.manaRegen, bonus.manaMaxPct,
            bonus.atkSpeed, bonus.moveSpeed, bonus.armor, bonus.magicResist, bonus.damage);
    }

    /**
     * Returns physical lifesteal fraction (0..1).
     * Sources: Morbid Mask and Mask of Madness (diminishing stacking), plus a flat 20% while Vlad's aura is active.
     */
    public static float getPhysicalLifesteal(Player player) {
        // A null player gets no lifesteal.
        if (player == null) return 0.0f;
        float sum = 0.0f;

        int morbid = countItem(player, RpgRegistry.MORBID_MASK_ITEM.get());
        // Two Morbid Masks give 18 + 9 = 27 points. countItem sums stack sizes, so one slot
        // holding two masks also counts as two.
        if (morbid > 0) sum += diminishingSum(morbid, 18.0f);

        int mom;
        if ((mom = countItem(player, RpgRegistry.MOM_ITEM.get())) > 0) {
            // Mask of Madness stacks the same way from a base of 20 and adds to the Morbid Mask
            // total instead of replacing it.
            sum += diminishingSum(mom, 20.0f);
        }

        // Vlad's aura stacks with Morbid Mask while it is active.
        // The aura counts while the stored "d2w_vlad_end" value is still greater than the value
        // read from the player's level.
        if (player.getPersistentData().m_128454_("d2w_vlad_end")
                > player.m_9236_().m_46467_()) {
            // A flat 20 points, not reduced by the diminishing scheme.
            sum += 20.0f;
        }

        // Converts percent points to a fraction: one Morbid Mask, one Mask of Madness and the aura
        // give 18 + 20 + 20 = 58, returned as 0.58.
        return sum / 100.0f;
    }

    /**
     * Returns magic lifesteal fraction (0..1).
     * Sources: Voodoo Mask (stacking), Dagon spell lifesteal passive.
     */
    public static float getMagicLifesteal(Player player) {
        if (player == null) return 0.0f;
        int count = countItem(player, RpgRegistry.VOODOO_MASK_ITEM.get());
        // A count of 0 makes diminishingSum return 0, which leaves only the Dagon part.
        float voodoo = diminishingSum(count, 12.0f);
        float dagon = getBestDagonSpellLifestealPct(player);
        // Three Voodoo Masks give 12 + 6 + 4 = 22, and a Dagon 5 adds 20, so the result is 0.42.
        return (voodoo + dagon) / 100.0f;
    }

    /**
     * Builds effective stats from an RPG level plus flat bonuses.
     */
    public static EffectiveStats fromLevelAndBonus(int level,
                                                   int bonusStr,
                                                   int bonusAgi,
                                                   int bonusInt,
                                                   float bonusMaxHp,
                                                   float bonusHpRegen,
                                                   float bonusManaRegen,
                                                   float bonusManaMaxPct,
                                                   float bonusAtkSpeed,
                                                   float bonusMoveSpeed,
                                                   float bonusArmor,
                                                   float bonusMagicResist,
                                                   int bonusDamage) {
        // Adds flat item bonuses to the level-derived base attributes; the totals, not the base
        // values, feed the regen, resist and durability formulas below.
        int str = DotaStats.strFromLevel(level) + bonusStr;
        int agi = DotaStats.agiFromLevel(level) + bonusAgi;
        int intel = DotaStats.intelFromLevel(level) + bonusInt;

        // Regen grows with total strength and mana regen with total intelligence, each plus its
        // flat item part.
        float hpRegen = DotaStats.hpRegen(str) + bonusHpRegen;
        float manaRegen = DotaStats.manaRegen(intel) + bonusManaRegen;
        // Sums magic resist in percent points: the base, the intelligence-derived part and the
        // item part such as Cloaks.
        float magicResistPct = DotaStats.BASE_MAGIC_RESIST_PCT + DotaStats.magicResistPercent(intel) + bonusMagicResist;
        float armorDurabilityBonus = DotaStats.armorDurabilityBonus(agi);

        // maxHp, manaMaxPct, attack speed, move speed, armor and damage pass through as item
        // bonuses only, with no level term added here.
        return new EffectiveStats(
                str,
                agi,
            intel,
            bonusMaxHp,
            hpRegen,
            manaRegen,
            magicResistPct,
            armorDurabilityBonus,
            bonusManaMaxPct,
            bonusAtkSpeed,
            bonusMoveSpeed,
            bonusArmor,
            bonusDamage);
    }

    // -------------------------------------------------------------------------
    // internals
    // -------------------------------------------------------------------------

    private static Bonus bonusFromStack(ItemStack stack) {
        // Empty stacks, items with no definition and every Dagon tier contribute nothing here;
        // bonuses adds Dagon once, from the best owned tier.
        if (stack.m_41619_()) return Bonus.ZERO;
        ItemDef def = ItemDefs.getByItem(stack.m_41720_());
        if (def == null) return Bonus.ZERO;
        if (isDagonItem(stack.m_41720_())) return Bonus.ZERO;
        // By default every figure is multiplied by the stack size, so a stack of 3 of an item with
        // 5 strength gives 15.
        int count = stack.m_41613_();
        // Bonus effects that should not scale with stack size.
        if (def.item().get() == RpgRegistry.RAINDROP_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.BOOTS_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.BOOTST_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.BOOTSA_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.GREAVES_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.POWER_TREADS_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.PHASE_BOOTS_ITEM.get()) count = 1;
        // Each mask kind counts once per slot here, while the lifesteal getters count every item
        // in the stack through countItem.
        if (def.item().get() == RpgRegistry.MORBID_MASK_ITEM.get()
            || def.item().get() == RpgRegistry.VOODOO_MASK_ITEM.get()) count = 1;
        if (def.item().get() == RpgRegistry.GHOSTS_ITEM.get()) count = 1;
        // Power Treads ignore the definition's attributes and give 10 to the one attribute
        // selected on the stack; a value that matches none of the three gives no attribute bonus.
        if (def.item().get() == RpgRegistry.POWER_TREADS_ITEM.get()) {
            int attr = PowerTreadsItem.getAttr(stack);
            int str = attr == PowerTreadsItem.ATTR_STR ? 10 : 0;
            int agi = attr == PowerTreadsItem.ATTR_AGI ? 10 : 0;
            int intel = attr == PowerTreadsItem.ATTR_INT ? 10 : 0;
            // count is already 1 here, so the multiplications leave the definition figures
            // unchanged.
            return new Bonus(
                    str,
                    agi,
                    intel,
                    def.bonusMaxHp() * count,
                    def.bonusHpRegen() * count,
                    def.bonusManaRegen() * count,
                    def.bonusManaMaxPct() * count,
                    scaleDirectAttackSpeedGain(def.bonusAtkSpeed()) * count,
                    def.bonusMoveSpeed() * count,
                    def.bonusArmor() * count,
                    0.0f,
                    def.bonusDamage() * count);
        }
        if (def.item().get() == RpgRegistry.DESOLATOR_ITEM.get()) {
            // The stored counter is clamped to 0..MAX_STACKS, so a negative or oversized tag value
            // cannot push damage outside that band.
            int stacks = Math.max(0, Math.min(DesolatorItem.MAX_STACKS, stack.m_41784_().m_128451_("d2w_desol_stacks")));
            // Each stored stack adds 2 damage: with a base of 10 and 5 stacks, one item gives 20.
            int dynamicDamage = def.bonusDamage() + (stacks * 2);
            return new Bonus(
                    def.bonusStr() * count,
                    def.bonusAgi() * count,
                    def.bonusInt() * count,
                    def.bonusMaxHp() * count,
                    def.bonusHpRegen() * count,
                    def.bonusManaRegen() * count,
                    def.bonusManaMaxPct() * count,
                    scaleDirectAttackSpeedGain(def.bonusAtkSpeed()) * count,
                    def.bonusMoveSpeed() * count,
                    def.bonusArmor() * count,
                    0.0f,
                    dynamicDamage * count);
        }
        // Every path leaves magicResist at 0.0f, which is why bonuses takes magic resist from
        // Cloaks alone.
        return new Bonus(
                def.bonusStr() * count,
                def.bonusAgi() * count,
                def.bonusInt() * count,
                def.bonusMaxHp() * count,
                def.bonusHpRegen() * count,
                def.bonusManaRegen() * count,
                def.bonusManaMaxPct() * count,
                scaleDirectAttackSpeedGain(def.bonusAtkSpeed()) * count,
                def.bonusMoveSpeed() * count,
                def.bonusArmor() * count,
                0.0f,
                def.bonusDamage() * count);
    }

    /**
     * Only positive gains are shrunk by DIRECT_ATTACK_SPEED_GAIN_SCALE; a penalty such as -10
     * stays -10 at full strength.
     */
    public static float scaleDirectAttackSpeedGain(float value) {
        return value > 0.0f ? value * DIRECT_ATTACK_SPEED_GAIN_SCALE : value;
    }

    /**
     * True for the six boot items whose move speed bonuses caps to the best one; an empty stack is
     * never a boot.
     */
    private static boolean isBootItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return stack.m_150930_(RpgRegistry.BOOTS_ITEM.get())
                || stack.m_150930_(RpgRegistry.BOOTST_ITEM.get())
                || stack.m_150930_(RpgRegistry.BOOTSA_ITEM.get())
                || stack.m_150930_(RpgRegistry.GREAVES_ITEM.get())
                || stack.m_150930_(RpgRegistry.POWER_TREADS_ITEM.get())
                || stack.m_150930_(RpgRegistry.PHASE_BOOTS_ITEM.get());
    }

    /**
     * Cloaks stack with diminishing returns from 20 points: three give 20 + 10 + 6.67 = 36.67
     * percent resist.
     */
    private static float computeCloakResist(Player player) {
        if (player == null) return 0.0f;
        int count = countItem(player, RpgRegistry.CLOAK_ITEM.get());
        return diminishingSum(count, 20.0f);
    }

    /**
     * Recognises the five Dagon tiers so that bonusFromStack can leave them out of the per-stack
     * sum.
     */
    private static boolean isDagonItem(net.minecraft.world.item.Item item) {
        return item == RpgRegistry.DAGON_1_ITEM.get()
                || item == RpgRegistry.DAGON_2_ITEM.get()
                || item == RpgRegistry.DAGON_3_ITEM.get()
                || item == RpgRegistry.DAGON_4_ITEM.get()
                || item == RpgRegistry.DAGON_5_ITEM.get();
    }

    /**
     * Checks from the highest tier down, so the first owned tier wins and lower tiers are ignored;
     * each check rescans all slots. Returns null with no Dagon, and bonuses skips that case.
     */
    private static ItemDef getBestDagonDef(Player player) {
        if (player == null) return null;
        if (countItem(player, RpgRegistry.DAGON_5_ITEM.get()) > 0) return ItemDefs.DAGON_5;
        if (countItem(player, RpgRegistry.DAGON_4_ITEM.get()) > 0) return ItemDefs.DAGON_4;
        if (countItem(player, RpgRegistry.DAGON_3_ITEM.get()) > 0) return ItemDefs.DAGON_3;
        if (countItem(player, RpgRegistry.DAGON_2_ITEM.get()) > 0) return ItemDefs.DAGON_2;
        if (countItem(player, RpgRegistry.DAGON_1_ITEM.get()) > 0) return ItemDefs.DAGON_1;
        return null;
    }

    /**
     * Uses the same top-down order as getBestDagonDef and returns percent points: 20, 15, 10, 5 or
     * 1 for tiers 5 down to 1, and 0 with no Dagon.
     */
    private static float getBestDagonSpellLifestealPct(Player player) {
        if (player == null) return 0.0f;
        if (countItem(player, RpgRegistry.DAGON_5_ITEM.get()) > 0) return 20.0f;
        if (countItem(player, RpgRegistry.DAGON_4_ITEM.get()) > 0) return 15.0f;
        if (countItem(player, RpgRegistry.DAGON_3_ITEM.get()) > 0) return 10.0f;
        if (countItem(player, RpgRegistry.DAGON_2_ITEM.get()) > 0) return 5.0f;
        if (countItem(player, RpgRegistry.DAGON_1_ITEM.get()) > 0) return 1.0f;
        return 0.0f;
    }

    private static int countItem(Player player, net.minecraft.world.item.Item item) {
        // Sums stack sizes, not slots: a slot of 3 and another of 2 give 5.
        int[] count = {0};
        forEachRelevantStack(player, stack -> {
            if (stack.m_150930_(item)) count[0] += stack.m_41613_();
        });
        return count[0];
    }

    /** 100, 50, 33.3, 25, ... × base. */
    private static float diminishingSum(int count, float base) {
        // The i-th copy adds base divided by i, and a count of 0 or less skips the loop and
        // returns 0. Two copies at base 20 give 20 + 10 = 30.
        float sum = 0.0f;
        for (int i = 1; i <= count; i++) {
            sum += base / i;
        }
        return sum;
    }

    private static void forEachRelevantStack(Player player, Consumer<ItemStack> consumer) {
        // With a null player, or one without the custom inventory capability, the consumer never
        // runs and every caller's total stays 0.
        if (player == null) return;

        // first 20 slots of the custom inventory
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            // Each slot's stack is passed as it is, so consumers must handle empty stacks.
            for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                consumer.accept(inv.getSlot(i));
            }
        });
    }

    // -------------------------------------------------------------------------
    // data classes
    // -------------------------------------------------------------------------

    public static final class Bonus {
        /**
         * Shared all-zero result for stacks that add nothing; instances are immutable, so one copy
         * serves every caller.
         */
        public static final Bonus ZERO = new Bonus(0, 0, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0);
        public final int str;
        public final int agi;
        public final int intel;
        public final float maxHp;
        public final float hpRegen;
        public final float manaRegen;
        public final float manaMaxPct;
        /**
         * Already reduced by scaleDirectAttackSpeedGain when built from item definitions.
         */
        public final float atkSpeed;
        public final float moveSpeed;
        public final float armor;
        /**
         * Zero on every per-stack Bonus; only the total from bonuses carries the Cloak value.
         */
        public final float magicResist;
        public final int damage;

        /**
         * Private, so only ItemStatHelper can build a Bonus.
         */
        private Bonus(int str, int agi, int intel, float maxHp, float hpRegen, float manaRegen,
                      float manaMaxPct, float atkSpeed, float moveSpeed, float armor, float magicResist, int damage) {
            this.str = str;
            this.agi = agi;
            this.intel = intel;
            this.maxHp = maxHp;
            this.hpRegen = hpRegen;
            this.manaRegen = manaRegen;
            this.manaMaxPct = manaMaxPct;
            this.atkSpeed = atkSpeed;
            this.moveSpeed = moveSpeed;
            this.armor = armor;
            this.magicResist = magicResist;
            this.damage = damage;
        }
    }

    /**
     * Immutable result of fromLevelAndBonus, combining level-derived attributes with item bonuses.
     */
    public static final class EffectiveStats {
        public final int str;
        public final int agi;
        public final int intel;
        /**
         * Item bonus only; no level-based health is included.
         */
        public final float maxHp;
        public final float hpRegen;
        public final float manaRegen;
        /**
         * In percent points, like the base and Cloak resist it sums.
         */
        public final float magicResistPct;
        public final float armorDurabilityBonus;
        public final float manaMaxPct;
        public final float atkSpeedBonus;
        public final float moveSpeedBonus;
        public final float armorBonus;
        public final int bonusDamage;

        private EffectiveStats(int str, int agi, int intel,
                               float maxHp, float hpRegen, float manaRegen, float magicResistPct,
                               float armorDurabilityBonus,
                               float manaMaxPct, float atkSpeedBonus, float moveSpeedBonus,
                               float armorBonus, int bonusDamage) {
            this.str = str;
            this.agi = agi;
            this.intel = intel;
            this.maxHp = maxHp;
            this.hpRegen = hpRegen;
            this.manaRegen = manaRegen;
            this.magicResistPct = magicResistPct;
            this.armorDurabilityBonus = armorDurabilityBonus;
            this.manaMaxPct = manaMaxPct;
            this.atkSpeedBonus = atkSpeedBonus;
            this.moveSpeedBonus = moveSpeedBonus;
            this.armorBonus = armorBonus;
            this.bonusDamage = bonusDamage;
        }
    }
}
