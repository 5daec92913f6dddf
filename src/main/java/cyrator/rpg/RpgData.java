/*
 * Holds a player's level, current experience and the experience needed for the next level. addExp
 * carries leftover experience through as many level-ups as it covers. Saving writes three int
 * keys, and loading routes them back through set, so loaded values get the same clamping as direct
 * calls.
 */
package cyrator.rpg;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class RpgData implements IRpgData, INBTSerializable<CompoundTag> {

    /**
     * A fresh record is level 1 with 0 experience and 200 needed.
     */
    private int level = 1;
    private int exp = 0;
    private int nextReq = 200;

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getExp() {
        return exp;
    }

    @Override
    public int getNextReq() {
        return nextReq;
    }

    @Override
    public void addExp(int amount) {
        // Zero or negative grants are ignored, so experience never decreases here.
        if (amount <= 0) return;

        exp += amount;
        // Loops so that one grant can cross several levels. Each step raises the requirement to
        // floor(req * 1.5 + 200): 200, 500, 950, 1625. Adding 800 at level 1 leaves level 3 with
        // 100 experience and 950 needed.
        while (exp >= nextReq) {
            exp -= nextReq;
            level++;
            nextReq = (int) Math.floor((nextReq * 1.5f) + 200);
        }
    }

    @Override
    public void set(int level, int exp, int nextReq) {
        // Clamps to level at least 1, experience at least 0 and requirement at least 1. At level 1
        // the requirement is also raised to at least 200.
        this.level = Math.max(1, level);
        this.exp = Math.max(0, exp);
        this.nextReq = Math.max(1, nextReq);

        if (this.level == 1 && this.nextReq < 200) {
            this.nextReq = 200;
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Level", level);
        tag.m_128405_("Exp", exp);
        tag.m_128405_("NextReq", nextReq);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        set(tag.m_128451_("Level"), tag.m_128451_("Exp"), tag.m_128451_("NextReq"));
        if (nextReq <= 0) nextReq = 200;
    }
}
