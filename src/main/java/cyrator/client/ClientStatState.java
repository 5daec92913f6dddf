/*
 * Client mirror of three attribute values and five derived stats, all public and overwritten
 * together by set.
 */
package cyrator.client;

public final class ClientStatState {
    public static int str;
    public static int agi;
    public static int intel;
    public static float hpRegen;
    public static float manaRegen;
    public static float magicResistPct;
    public static float armorDurabilityBonus;
    public static float bonusDamage;

    private ClientStatState() {}

    /**
     * Unlike ClientRpgState.set, this stores values without clamping, so negative or out-of-range
     * inputs reach readers unchanged.
     */
    public static void set(int s, int a, int i, float hpR, float manaR, float mrPct, float armorDur, float dmgBonus) {
        str = s;
        agi = a;
        intel = i;
        hpRegen = hpR;
        manaRegen = manaR;
        magicResistPct = mrPct;
        armorDurabilityBonus = armorDur;
        bonusDamage = dmgBonus;
    }
}
