/*
 * Turns a player's level, and optionally item bonuses, into live attribute modifiers and mana
 * values. Both apply methods reset the stat capability from the level and derive HP, armor, damage
 * and attack speed from the resulting strength, agility and intelligence. Each value goes into an
 * ADDITION modifier keyed by a fixed UUID, so every call replaces what the previous call added
 * instead of stacking. Mana is then rescaled inside the mana capability, using the soul ring end
 * time and a one-shot clamp flag from the player's persistent data, plus flat max-mana items
 * counted in the custom inventory.
 */
package cyrator.rpg;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.ICustomInventoryData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class StatApplier {
    private StatApplier() {}

    /**
     * Persistent-data key holding the game time at which the soul ring bonus ends; read by
     * isSoulRingActive.
     */
    private static final String SOUL_RING_END = "d2w_soul_ring_end";
    /**
     * Each UUID names the one modifier this class owns on its attribute, letting later calls find
     * and remove it before adding the new amount.
     */
    private static final UUID D2W_HP_UUID =
            UUID.fromString("7f8d4b9e-1d67-4a4a-b1b7-0d99f5fb0a11");
    private static final UUID D2W_DMG_UUID =
            UUID.fromString("2c10d6c2-3e7e-4d86-8c06-7b0e616c2d52");
    private static final UUID D2W_AS_UUID =
            UUID.fromString("c7f9a4cc-43a0-4c33-9e2b-7efc0e0e6a31");

    // move speed + armor
    private static final UUID D2W_MS_UUID =
            UUID.fromString("8a6ed606-2ef2-4b03-82ac-8ee8b54a2bf2");
    private static final UUID D2W_ARM_UUID =
            UUID.fromString("d2e84a73-3c88-4efb-8c1b-8f0dd12a5f1d");

    /**
     * Level-only variant: same steps as applyFromLevelWithBonuses with item bonuses taken as zero,
     * except the flat mana items, which are counted in both; nothing happens if the player lacks
     * the stats capability.
     */
    public static void applyFromLevel(ServerPlayer player, int level) {
        player.getCapability(StatCapabilities.STATS).ifPresent(stats -> {
            // Base stats
            stats.setFromLevel(level);

            // Read only after setFromLevel, so the derived values below use the new level.
            int str = stats.getStr();
            int agi = stats.getAgi();
            int intel = stats.getInt();

            // ====== MAX HP ======
            float maxHp   = DotaStats.maxHp(str);

            // apply HP as additive modifier so it stacks with items
            float vanillaBase = 0.0f;
            // With vanillaBase at 0 the modifier equals the full formula value, and the
            // attribute's own base is still added on top of it.
            double bonusHp = maxHp - vanillaBase;
            applyAdditivePermanent(player.m_21051_(Attributes.f_22276_), D2W_HP_UUID, "d2w_max_hp", bonusHp);

            // clamp current HP to the new max
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }

            // ====== ARMOR ======
            float dotaArmor = DotaStats.armor(agi);
            applyAdditivePermanent(player.m_21051_(Attributes.f_22284_), D2W_ARM_UUID, "d2w_armor", dotaArmor);

            // ====== BONUS DAMAGE ======
            float bonusDotaDmg = DotaStats.bonusDamage(str, agi, intel);
            applyAdditivePermanent(player.m_21051_(Attributes.f_22281_), D2W_DMG_UUID, "d2w_damage", bonusDotaDmg);

            // ====== ATTACK SPEED (Dota UI vs MC base) ======
            float desiredAtkSpeed = DotaStats.attackSpeed(agi);
            // Attack speed is set as an absolute target, unlike the additive stats above; see
            // refreshAttackSpeedOverride.
            refreshAttackSpeedOverride(player, desiredAtkSpeed);

            // ====== MANA ======
            player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                // Old values are captured before setMaxMana so the current fill ratio can be
                // carried over.
                float oldMax = mana.getMaxMana();
                float oldMana = mana.getMana();
                float newMax = DotaStats.maxMana(intel) + getFlatManaBonus(player);
                float newRegen = DotaStats.manaRegen(intel);

                boolean soulActive = isSoulRingActive(player);
                // One-shot flag: when set, this pass keeps the mana amount (capped) instead of
                // rescaling it, and the flag is removed at the end.
                boolean clampOnce = player.getPersistentData().m_128471_("d2w_mana_clamp_once");
                if (soulActive) {
                    // An active soul ring raises the max by a flat 150 on top of the formula and
                    // items.
                    newMax += 150f;
                }
                mana.setMaxMana(newMax);
                mana.setRegen(newRegen);
                float newMana;
                // With the ring or the flag, 80 mana stays 80 unless the new max is lower;
                // otherwise the ratio is kept, e.g. 50 of 100 becomes 100 of a new 200; a zero old
                // max gives no ratio, so it falls back to capping.
                if (soulActive || clampOnce) {
                    newMana = Math.min(oldMana, newMax);
                } else if (oldMax > 0f) {
                    float pct = oldMana / oldMax;
                    newMana = pct * newMax;
                } else {
                    newMana = Math.min(oldMana, newMax);
                }
                // Final clamp keeps mana within 0..newMax whichever branch ran, e.g. a negative
                // stored value or a ratio above 1.
                if (newMana < 0f) {
                    newMana = 0f;
                }
                if (newMana > newMax) {
                    newMana = newMax;
                }
                mana.setMana(newMana);
                if (clampOnce) {
                    // Cleared only after use, so the clamp affects exactly one recompute.
                    player.getPersistentData().m_128473_("d2w_mana_clamp_once");
                }
            });

        });
    }


    /**
     * Applies level stats plus item bonuses to HP, armor, move speed, damage, attack speed and mana.
     */
    public static void applyFromLevelWithBonuses(ServerPlayer player, int level,
                                                 int bonusStr, int bonusAgi, int bonusInt,
                                                 float bonusMaxHp, float bonusHpRegen,
                                                 float bonusManaRegen, float bonusManaMaxPct,
                                                 float bonusAtkSpeed, float bonusMoveSpeed,
                                                 float bonusArmor, int bonusDamage) {
        // Item attributes are added after setFromLevel, so the capability keeps level-only values
        // while everything below uses the totals.
        player.getCapability(StatCapabilities.STATS).ifPresent(stats -> {
            // Base stats
            stats.setFromLevel(level);

            int str   = stats.getStr() + bonusStr;
            int agi   = stats.getAgi() + bonusAgi;
            int intel = stats.getInt() + bonusInt;

            // ====== MAX HP with item bonus ======
            float maxHp = DotaStats.maxHp(str) + bonusMaxHp;
            float vanillaBase = 0.0f;
            double bonusHp = maxHp - vanillaBase;
            applyAdditivePermanent(player.m_21051_(Attributes.f_22276_), D2W_HP_UUID, "d2w_max_hp", bonusHp);

            // clamp current HP to the new max
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }

            // ====== ARMOR (Dota base + item) ======
            float dotaArmor = DotaStats.armor(agi) + bonusArmor;
            applyAdditivePermanent(player.m_21051_(Attributes.f_22284_), D2W_ARM_UUID, "d2w_armor", dotaArmor);

            // ====== MOVE SPEED (item) ======
            // Holds only the item bonus; a zero bonus leaves no move speed modifier at all.
            applyAdditivePermanent(player.m_21051_(Attributes.f_22279_), D2W_MS_UUID, "d2w_move_speed", bonusMoveSpeed);

            // ====== BONUS DAMAGE (Dota formula + item) ======
            float bonusDotaDmg = DotaStats.bonusDamage(str, agi, intel) + bonusDamage;
            applyAdditivePermanent(player.m_21051_(Attributes.f_22281_), D2W_DMG_UUID, "d2w_damage", bonusDotaDmg);

            // ====== ATTACK SPEED (Dota UI vs MC base + item) ======
            float desiredAtkSpeed = DotaStats.attackSpeed(agi) + bonusAtkSpeed;
            refreshAttackSpeedOverride(player, desiredAtkSpeed);

            // ====== MANA ======
            player.getCapability(ManaCapabilities.MANA_DATA).ifPresent(mana -> {
                float oldMax = mana.getMaxMana();
                float oldMana = mana.getMana();

                float baseMax = DotaStats.maxMana(intel);
                // The percent scales only the intelligence-based max, not the flat items or the
                // ring: base 300 with 20% gives 360, then flat items, then 150 more if the ring is
                // active.
                float newMax = baseMax * (1f + bonusManaMaxPct / 100f) + getFlatManaBonus(player);
                float newRegen = DotaStats.manaRegen(intel) + bonusManaRegen;

                boolean soulActive = isSoulRingActive(player);
                boolean clampOnce = player.getPersistentData().m_128471_("d2w_mana_clamp_once");
                if (soulActive) {
                    newMax += 150f;
                }
                mana.setMaxMana(newMax);
                mana.setRegen(newRegen);
                float newMana;
                // Same mana selection and clamping as applyFromLevel, including removal of the
                // one-shot flag.
                if (soulActive || clampOnce) {
                    newMana = Math.min(oldMana, newMax);
                } else if (oldMax > 0f) {
                    float pct = oldMana / oldMax;
                    newMana = pct * newMax;
                } else {
                    newMana = Math.min(oldMana, newMax);
                }
                if (newMana < 0f) {
                    newMana = 0f;
                }
                if (newMana > newMax) {
                    newMana = newMax;
                }
                mana.setMana(newMana);
                if (clampOnce) {
                    player.getPersistentData().m_128473_("d2w_mana_clamp_once");
                }
            });
        });
    }

    /** Keeps an ADDITION modifier so (vanilla_base + bonus) == desiredAtkSpeed */
    public static void refreshAttackSpeedOverride(ServerPlayer player, float desiredAtkSpeed) {
        // Works on the attack speed attribute; when the player has none, nothing changes.
        AttributeInstance as = player.m_21051_(Attributes.f_22283_);
        if (as == null) return;

        // Our earlier modifier is removed first so the value read next excludes it; otherwise each
        // call would correct against its own previous result.
        AttributeModifier old = as.m_22111_(D2W_AS_UUID);
        if (old != null) as.m_22130_(old);

        // Example: the attribute reads 4.0 without ours and 1.7 is wanted, so -2.3 is added,
        // making the total 1.7 as long as the other modifiers stay as they are now.
        double withoutUs = as.m_22135_();
        double amountToAdd = (double) desiredAtkSpeed - withoutUs;
        // A difference within 1e-9 leaves no modifier at all.
        if (Math.abs(amountToAdd) < 1.0e-9) return;

        AttributeModifier mod = new AttributeModifier(
                D2W_AS_UUID, "d2w_attack_speed_override", amountToAdd, AttributeModifier.Operation.ADDITION
        );
        as.m_22125_(mod);
    }

    /** Replaces the ADDITION modifier with the given uuid by one of the given amount (none if zero) */
    private static void applyAdditivePermanent(AttributeInstance inst, UUID uuid, String name, double amount) {
        // Missing attribute instance: silently skipped, so that stat simply isn't applied.
        if (inst == null) return;
        AttributeModifier old = inst.m_22111_(uuid);
        // Removing by UUID first makes each call a replacement; repeating a call leaves one
        // modifier, not two.
        if (old != null) inst.m_22130_(old);
        // Near-zero amounts remove the stat's modifier and add none.
        if (Math.abs(amount) < 1.0e-9) return;

        AttributeModifier mod = new AttributeModifier(
                uuid, name, amount, AttributeModifier.Operation.ADDITION
        );
        inst.m_22125_(mod);
    }

    private static boolean isSoulRingActive(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        CompoundTag tag = player.getPersistentData();
        // No stored end time counts as inactive.
        if (!tag.m_128441_(SOUL_RING_END)) {
            return false;
        }
        long end = tag.m_128454_(SOUL_RING_END);
        // Active while the stored end time is later than the world's current game time; an equal
        // time counts as expired.
        return end > player.m_9236_().m_46467_();
    }

    private static float getFlatManaBonus(ServerPlayer player) {
        if (player == null) {
            return 0f;
        }
        // Each matching item adds its whole stack count, e.g. one energy booster and two point
        // boosters give 250 + 2×175 = 600 extra max mana.
        int energy = countItem(player, RpgRegistry.ENERGY_BOOSTER_ITEM.get());
        int point = countItem(player, RpgRegistry.POINT_BOOSTER_ITEM.get());
        int lens = countItem(player, RpgRegistry.AETHER_LENS_ITEM.get());
        return (energy * 250f) + (point * 175f) + (lens * 300f);
    }

    private static int countItem(ServerPlayer player, Item item) {
        if (player == null || item == null) {
            return 0;
        }
        // Single-element array lets the lambda accumulate; if the custom inventory capability is
        // absent the count stays 0.
        int[] count = new int[] {0};
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY)
                .ifPresent(inv -> {
                    // Scans every slot index below SLOT_COUNT, summing stacks of the item wherever
                    // they sit.
                    for (int i = 0; i < ICustomInventoryData.SLOT_COUNT; i++) {
                        ItemStack stack = inv.getSlot(i);
                        if (stack.m_150930_(item)) {
                            count[0] += stack.m_41613_();
                        }
                    }
                });
        return count[0];
    }
}
