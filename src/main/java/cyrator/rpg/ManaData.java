/*
 * Holds a player's mana, mana cap and regen rate, keeps mana between zero and the cap through the
 * clamped setters, and saves all three as float tags.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class ManaData implements IManaData, INBTSerializable<CompoundTag> {
    /**
     * A fresh player starts with 10 of 10 mana and 1.5 regen.
     */
    private float mana = 10.0f;
    private float maxMana = 10.0f;
    private float regen = 1.5f;

    @Override
    public float getMana() {
        return mana;
    }

    @Override
    public float getMaxMana() {
        return maxMana;
    }

    @Override
    public float getRegen() {
        return regen;
    }

    @Override
    public void setMana(float value) {
        mana = clamp(value, 0.0f, maxMana);
    }

    @Override
    public void setMaxMana(float value) {
        maxMana = Math.max(0.0f, value);
        if (mana > maxMana) mana = maxMana;
    }

    @Override
    public void setRegen(float value) {
        regen = Math.max(0.0f, value);
    }

    @Override
    public void set(float mana, float maxMana, float regen) {
        // The cap is set before mana is clamped, so set(15, 20, 1) keeps 15 even if the old cap
        // was 10.
        this.maxMana = Math.max(0.0f, maxMana);
        this.regen = Math.max(0.0f, regen);
        this.mana = clamp(mana, 0.0f, this.maxMana);
    }

    @Override
    public boolean trySpend(float amount) {
        // A zero or negative cost always succeeds and changes nothing; a cost above the current
        // mana fails and leaves mana untouched.
        if (amount <= 0.0f) return true;
        if (mana < amount) return false;
        mana -= amount;
        mana = clamp(mana, 0.0f, maxMana);
        return true;
    }

    @Override
    public void add(float amount) {
        // A negative amount drains mana, stopping at 0.
        if (amount == 0.0f) return;
        mana = clamp(mana + amount, 0.0f, maxMana);
    }

    /**
     * Unlike setMaxMana, this leaves mana unchanged, so mana can sit above the cap until a clamped
     * setter runs.
     */
    public void setMaxManaUnclamped(float value) {
        maxMana = Math.max(0.0f, value);
    }

    public void setManaUnclamped(float value) {
        mana = Math.max(0.0f, value);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("Mana", mana);
        tag.m_128350_("MaxMana", maxMana);
        tag.m_128350_("Regen", regen);
        return tag;
    }

    /**
     * Loading goes through set, so stored values get the same zero floor and cap clamp as live
     * updates.
     */
    @Override
    public void deserializeNBT(CompoundTag tag) {
        set(tag.m_128457_("Mana"), tag.m_128457_("MaxMana"), tag.m_128457_("Regen"));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
