// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long v;
    private LongTag(long v) { this.v = v; }
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_LONG; }
    public Tag m_6426_() { return this; }
}
