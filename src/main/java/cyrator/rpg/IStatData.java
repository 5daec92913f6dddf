/*
 * Declares strength, agility and intelligence, plus HP and mana regeneration, magic resistance
 * percent and armor durability bonus, all set from a level through setFromLevel.
 */
package cyrator.rpg;

public interface IStatData {
    int getStr();
    int getAgi();
    int getInt();

    float getHpRegen();
    float getManaRegen();

    // Magic resistance %
    float getMagicResistPct();

    // Armor durability bonus
    float getArmorDurabilityBonus();

    void setFromLevel(int level);
}
