// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int v;
    private IntTag(int v) { this.v = v; }
    /**
     * Always builds a new tag, unlike Minecraft, which hands out cached instances for small
     * values.
     */
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    public static IntTag valueOf(int v) { return m_128679_(v); }
    public Number m_8103_() { return v; }
    public byte m_7060_() { return TAG_INT; }
    public Tag m_6426_() { return this; }
}
