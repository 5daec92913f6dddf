// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float v;
    private FloatTag(float v) { this.v = v; }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_FLOAT; }
    public Tag m_6426_() { return this; }
}
