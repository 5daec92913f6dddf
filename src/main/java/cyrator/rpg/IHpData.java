/*
 * Declares current HP, maximum HP and per-second regeneration, which can be set together or
 * changed by an amount.
 */
package cyrator.rpg;

public interface IHpData {
    float getHp();
    float getMaxHp();
    float getRegenPerSec();

    void set(float hp, float maxHp, float regenPerSec);
    void addHp(float amount);
}
