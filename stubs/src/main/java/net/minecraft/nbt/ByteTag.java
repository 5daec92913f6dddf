// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte v;
    private ByteTag(byte v) { this.v = v; }
    /**
     * Builds a new tag on every call, unlike Minecraft, which returns a shared cached instance.
     */
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    public static ByteTag m_128273_(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_BYTE; }
    public Tag m_6426_() { return this; }
}
