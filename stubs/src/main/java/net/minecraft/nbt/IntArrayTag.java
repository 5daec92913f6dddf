// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    final int[] v;
    public IntArrayTag(int[] v) { this.v = v; }
    public byte m_7060_() { return TAG_INT_ARRAY; }
    public Tag m_6426_() { return new IntArrayTag(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
    /**
     * Prints [1, 2], not the game's SNBT form [I;1,2].
     */
    @Override public String toString() { return Arrays.toString(v); }
}
