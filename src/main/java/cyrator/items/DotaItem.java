/*
 * Base class for the items shown here. It colours the name through ItemQualityUpgrade and builds
 * the tooltip from the ItemDef that ItemDefs maps to the stack's item. m_7373_ adds the
 * description line first, then addStats appends one blue line per nonzero stat and inserts a gold
 * header above them. Power Treads and Desolator values depend on data read from the stack itself,
 * so two stacks of the same item can show different numbers.
 */
package cyrator.items;

import cyrator.rpg.ItemStatHelper;
import cyrator.rpg.RpgRegistry;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class DotaItem extends Item {
    public DotaItem(Item.Properties props) {
        super(props);
    }

    /** An upgraded stack's name carries its quality tier colour. */
    @Override
    public Component m_7626_(ItemStack stack) {
        return ItemQualityUpgrade.coloredName(stack, super.m_7626_(stack));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        ItemDef def = ItemDefs.getByItem(stack.m_41720_());
        // Items with no ItemDef get no extra tooltip lines at all, not even the header.
        if (def == null) {
            return;
        }

        addLine(tooltip, def.descEn());
        addStats(tooltip, def, stack);
    }

    private static void addLine(List<Component> tooltip, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        tooltip.add(Component.m_237113_(text).m_130940_(ChatFormatting.GRAY));
    }

    private static void addStats(List<Component> tooltip, ItemDef def, ItemStack stack) {
        // Remembering the size puts the header below lines added earlier, such as the description,
        // instead of at the top of the list.
        int sizeBefore = tooltip.size();
        int bonusStr = def.bonusStr();
        int bonusAgi = def.bonusAgi();
        int bonusInt = def.bonusInt();
        int bonusDamage = damageBonusForTooltip(def, stack);

        if (def.item().get() == RpgRegistry.POWER_TREADS_ITEM.get()) {
            // Adds 10 to the attribute chosen on the stack: ATTR_AGI goes to agility, ATTR_INT to
            // intelligence, and any other value to strength. In that last case a def with bonusStr
            // 0 shows +10 strength.
            switch (PowerTreadsItem.getAttr(stack)) {
                case PowerTreadsItem.ATTR_AGI -> bonusAgi += 10;
                case PowerTreadsItem.ATTR_INT -> bonusInt += 10;
                default -> bonusStr += 10;
            }
        }

        addStat(tooltip, "tooltip.cyrator.stat.str", bonusStr);
        addStat(tooltip, "tooltip.cyrator.stat.agi", bonusAgi);
        addStat(tooltip, "tooltip.cyrator.stat.int", bonusInt);
        addStat(tooltip, "tooltip.cyrator.stat.health", def.bonusMaxHp());
        addStat(tooltip, "tooltip.cyrator.stat.hp_regen", def.bonusHpRegen());
        addStat(tooltip, "tooltip.cyrator.stat.mana_regen", def.bonusManaRegen());
        addPercentStat(tooltip, "tooltip.cyrator.stat.max_mana", def.bonusManaMaxPct());
        addStat(tooltip, "tooltip.cyrator.stat.attack_speed", ItemStatHelper.scaleDirectAttackSpeedGain(def.bonusAtkSpeed()));
        addMoveSpeedStat(tooltip, def.bonusMoveSpeed());
        addStat(tooltip, "tooltip.cyrator.stat.armor", def.bonusArmor());
        addStat(tooltip, "tooltip.cyrator.stat.damage", bonusDamage);

        // Shown as stacks/MAX_STACKS, for example 5/8, and left out at zero stacks.
        if (def.item().get() == RpgRegistry.DESOLATOR_ITEM.get()) {
            int stacks = DesolatorItem.clampedStacks(stack);
            if (stacks > 0) {
                addStatLine(tooltip, "tooltip.cyrator.stat.desolator_stacks", stacks + "/" + DesolatorItem.MAX_STACKS);
            }
        }

        // Header goes above the stat lines, only when at least one was added
        if (tooltip.size() > sizeBefore) {
            tooltip.add(sizeBefore, Component.m_237115_("tooltip.cyrator.stats").m_130940_(ChatFormatting.GOLD));
        }
    }

    private static void addStat(List<Component> tooltip, String labelKey, int value) {
        // Zero stats are skipped, so the tooltip lists only what the def grants.
        if (value == 0) {
            return;
        }
        addStatLine(tooltip, labelKey, formatSigned(value));
    }

    private static void addStat(List<Component> tooltip, String labelKey, float value) {
        // Values within 0.0001 of zero count as zero, which hides float noise.
        if (Math.abs(value) <= 0.0001F) {
            return;
        }
        addStatLine(tooltip, labelKey, formatSigned(value));
    }

    private static void addPercentStat(List<Component> tooltip, String labelKey, float value) {
        if (Math.abs(value) <= 0.0001F) {
            return;
        }
        addStatLine(tooltip, labelKey, formatSigned(value) + "%");
    }

    private static void addMoveSpeedStat(List<Component> tooltip, float value) {
        if (Math.abs(value) <= 0.0001F) {
            return;
        }
        // The value is multiplied by 100 before formatting, so 0.15 shows as +15%.
        addStatLine(tooltip, "tooltip.cyrator.stat.move_speed", formatSigned(value * 100.0F) + "%");
    }

    private static void addStatLine(List<Component> tooltip, String labelKey, String value) {
        // The line reads value, a space, then the labelKey component, for example "+10 " followed
        // by the strength label, all in blue.
        MutableComponent line = Component.m_237113_(value)
                .m_130946_(" ")
                .m_7220_(Component.m_237115_(labelKey));
        tooltip.add(line.m_130940_(ChatFormatting.BLUE));
    }

    private static int damageBonusForTooltip(ItemDef def, ItemStack stack) {
        // Desolator adds 2 damage per clamped stack, so bonusDamage 20 with 5 stacks shows +30.
        int damage = def.bonusDamage();
        if (def.item().get() == RpgRegistry.DESOLATOR_ITEM.get()) {
            damage += DesolatorItem.clampedStacks(stack) * 2;
        }
        return damage;
    }

    private static String formatSigned(int value) {
        // Positive values get a plus sign; negative values keep their own minus sign.
        return (value > 0 ? "+" : "") + value;
    }

    private static String formatSigned(float value) {
        return (value > 0 ? "+" : "") + formatNumber(value);
    }

    private static String formatNumber(float value) {
        // Values within 0.0001 of a whole number print as that integer, so 15.000001 prints as 15.
        if (Math.abs(value - Math.round(value)) < 0.0001F) {
            return Integer.toString(Math.round(value));
        }

        // Locale.ROOT keeps "." as the decimal separator. Because %.2f always gives two decimals,
        // stripping zeros stops at the point or a nonzero digit and never removes integer digits:
        // 2.996 becomes 3.00, then 3., then 3.
        String text = String.format(Locale.ROOT, "%.2f", value);
        while (text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }
}
