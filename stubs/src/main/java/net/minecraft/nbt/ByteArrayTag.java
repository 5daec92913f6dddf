// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
    final byte[] v;
    public ByteArrayTag(byte[] v) { this.v = v; }
    public byte m_7060_() { return TAG_BYTE_ARRAY; }
    public Tag m_6426_() { return new ByteArrayTag(v.clone()); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.v, v); }
    @Override public int hashCode() { return Arrays.hashCode(v); }
    /**
     * Prints [1, 2], not the game's SNBT form [B;1B,2B].
     */
    @Override public String toString() { return Arrays.toString(v); }
}
