/*
 * Stores one player's gold and saves or loads it as the single "Gold" entry of a CompoundTag.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-player gold. Trades pass a negative amount to addGold; the total never goes below 0.
 */
public class GoldData implements IGoldData {

    private int gold = 0;

    @Override
    public int getGold() {
        return gold;
    }

    @Override
    public void setGold(int gold) {
        this.gold = Math.max(0, gold);
    }

    @Override
    public void addGold(int amount) {
        // Going through setGold applies the clamp to the sum. For example, with 30 gold,
        // addGold(-50) leaves 0, not -20.
        setGold(gold + amount);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Gold", gold);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Loading also goes through setGold, so a negative stored value loads as 0.
        setGold(tag.m_128451_("Gold"));
    }
}
