/*
 * Declares a player's whole-number gold amount, with set and add operations and saving to and
 * loading from a compound tag.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;

public interface IGoldData {
    int getGold();
    void setGold(int gold);
    void addGold(int amount);

    CompoundTag serializeNBT();
    void deserializeNBT(CompoundTag tag);
}
