/*
 * Holds a hero's current HP, maximum HP and regeneration per second, which default to 1605, 1605
 * and 5.2, and saves them as three float entries. Loading goes through set, so stored values get
 * the same clamping as live updates.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * 英雄血量数据
 */
public class HpData implements IHpData, INBTSerializable<CompoundTag> {
    private float hp = 1605;
    private float maxHp = 1605;
    private float regenPerSec = 5.2f;

    @Override
    public float getHp() {
        return hp;
    }

    @Override
    public float getMaxHp() {
        return maxHp;
    }

    @Override
    public float getRegenPerSec() {
        return regenPerSec;
    }

    @Override
    public void set(float hp, float maxHp, float regenPerSec) {
        // Max is set before hp is clamped to it; e.g. set(2000, 1500, -1) gives max 1500, regen 0
        // and hp 1500.
        this.maxHp = Math.max(1, maxHp);
        this.regenPerSec = Math.max(0, regenPerSec);
        this.hp = clamp(hp, 0, this.maxHp);
    }

    @Override
    public void addHp(float amount) {
        if (amount == 0) return;
        // Healing and damage both clamp into 0 to max, so overheal and overkill are cut off.
        this.hp = clamp(this.hp + amount, 0, this.maxHp);
    }

    private static float clamp(float v, float a, float b) {
        return Math.max(a, Math.min(b, v));
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("Hp", hp);
        tag.m_128350_("MaxHp", maxHp);
        tag.m_128350_("Regen", regenPerSec);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Each missing key falls back to its own default, independently of the others.
        float hp = tag.m_128441_("Hp") ? tag.m_128457_("Hp") : 1605;
        float max = tag.m_128441_("MaxHp") ? tag.m_128457_("MaxHp") : 1605;
        float regen = tag.m_128441_("Regen") ? tag.m_128457_("Regen") : 5.2f;
        set(hp, max, regen);
    }
}
