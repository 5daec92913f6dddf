// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short v;
    private ShortTag(short v) { this.v = v; }
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_SHORT; }
    public Tag m_6426_() { return this; }
}
