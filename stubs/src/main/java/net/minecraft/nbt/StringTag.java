// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String v;
    private StringTag(String v) { this.v = v; }
    public static StringTag m_129297_(String v) { return new StringTag(v); }
    public static StringTag valueOf(String v) { return m_129297_(v); }
    public byte m_7060_() { return TAG_STRING; }
    public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return v; }
    /**
     * Unlike the game, backslashes stay unescaped and double quotes are always used.
     */
    @Override public String toString() { return '"' + v.replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.v.equals(v); }
    @Override public int hashCode() { return v.hashCode(); }
}
