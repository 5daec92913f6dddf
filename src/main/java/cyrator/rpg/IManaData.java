/*
 * Declares mana, maximum mana and regeneration, each settable alone or together, plus an attempted
 * spend that reports success and an add.
 */
package cyrator.rpg;

public interface IManaData {
    float getMana();
    float getMaxMana();
    float getRegen();

    void set(float mana, float maxMana, float regen);

    void setMana(float mana);
    void setMaxMana(float maxMana);
    void setRegen(float regen);

    boolean trySpend(float amount);
    void add(float amount);
}
