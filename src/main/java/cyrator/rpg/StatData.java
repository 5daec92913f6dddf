/*
 * Per-player storage of the three core attributes and the values derived from them. setFromLevel
 * recomputes all seven from a level through DotaStats, and the NBT methods save and restore the
 * same seven under matching keys, so a loaded instance holds whatever was last computed or saved.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class StatData implements IStatData, INBTSerializable<CompoundTag> {
    /**
     * Core attributes; only setFromLevel and deserializeNBT write them.
     */
    private int str, agi, intel;
    private float hpRegen, manaRegen, magicResistPct, armorDurabilityBonus;

    @Override public int getStr() { return str; }
    @Override public int getAgi() { return agi; }
    @Override public int getInt() { return intel; }

    @Override public float getHpRegen() { return hpRegen; }
    @Override public float getManaRegen() { return manaRegen; }
    @Override public float getMagicResistPct() { return magicResistPct; }
    @Override public float getArmorDurabilityBonus() { return armorDurabilityBonus; }

    @Override public void setFromLevel(int level) {
        this.str   = DotaStats.strFromLevel(level);
        this.agi   = DotaStats.agiFromLevel(level);
        this.intel = DotaStats.intelFromLevel(level);

        // Derived values read the fields just assigned, so the three core lines above must stay
        // first.
        this.hpRegen             = DotaStats.hpRegen(this.str);
        this.manaRegen           = DotaStats.manaRegen(this.intel);
        this.magicResistPct      = DotaStats.magicResistPercent(this.intel);
        this.armorDurabilityBonus= DotaStats.armorDurabilityBonus(this.agi);
    }

    @Override public CompoundTag serializeNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("Str", str);
        t.m_128405_("Agi", agi);
        t.m_128405_("Int", intel);
        t.m_128350_("HpRegen", hpRegen);
        t.m_128350_("ManaRegen", manaRegen);
        t.m_128350_("MagicResistPct", magicResistPct);
        t.m_128350_("ArmorDurabilityBonus", armorDurabilityBonus);
        return t;
    }

    @Override public void deserializeNBT(CompoundTag t) {
        // Keys and types must mirror serializeNBT; a renamed key on one side would load from a key
        // that was never written.
        this.str    = t.m_128451_("Str");
        this.agi    = t.m_128451_("Agi");
        this.intel  = t.m_128451_("Int");
        this.hpRegen= t.m_128457_("HpRegen");
        this.manaRegen = t.m_128457_("ManaRegen");
        this.magicResistPct = t.m_128457_("MagicResistPct");
        this.armorDurabilityBonus = t.m_128457_("ArmorDurabilityBonus");
    }
}
