// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double v;
    private DoubleTag(double v) { this.v = v; }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_DOUBLE; }
    public Tag m_6426_() { return this; }
}
