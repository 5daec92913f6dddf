// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept here, so keys iterate and are written in the order they were put;
     * the game's compound uses a HashMap with no such order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    public CompoundTag() {}
    public byte m_7060_() { return TAG_COMPOUND; }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); tags.forEach((k, v) -> c.tags.put(k, v.m_6426_())); return c; }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public Tag m_128365_(String k, Tag v) { if (v == null) throw new IllegalArgumentException("Invalid null NBT value with key " + k); return tags.put(k, v); }
    public void m_128344_(String k, byte v) { tags.put(k, ByteTag.m_128266_(v)); }
    public void m_128376_(String k, short v) { tags.put(k, ShortTag.m_129258_(v)); }
    public void m_128405_(String k, int v) { tags.put(k, IntTag.m_128679_(v)); }
    public void m_128356_(String k, long v) { tags.put(k, LongTag.m_128882_(v)); }
    public void m_128350_(String k, float v) { tags.put(k, FloatTag.m_128566_(v)); }
    public void m_128347_(String k, double v) { tags.put(k, DoubleTag.m_128500_(v)); }
    public void m_128359_(String k, String v) { tags.put(k, StringTag.m_129297_(v)); }
    public void m_128379_(String k, boolean v) { tags.put(k, ByteTag.m_128273_(v)); }
    public void m_128388_(String k, long[] v) { tags.put(k, new LongArrayTag(v)); }
    public void m_128362_(String k, UUID id) {
        tags.put(k, new IntArrayTag(new int[] {(int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
            (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()}));
    }
    public UUID m_128342_(String k) {
        int[] a = m_128465_(k);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
    public boolean m_128403_(String k) { return tags.get(k) instanceof IntArrayTag t && t.v.length == 4; }
    public Tag m_128423_(String k) { return tags.get(k); }
    public byte m_128435_(String k) { Tag t = tags.get(k); return t == null ? TAG_END : t.m_7060_(); }
    public boolean m_128441_(String k) { return tags.containsKey(k); }
    public boolean m_128425_(String k, int type) {
        int t = m_128435_(k);
        return t == type || type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE;
    }
    private NumericTag num(String k) { return tags.get(k) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7046_(); }
    public float m_128457_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7057_(); }
    public double m_128459_(String k) { NumericTag n = num(k); return n == null ? 0 : n.m_7061_(); }
    public boolean m_128471_(String k) { return m_128445_(k) != 0; }
    public String m_128461_(String k) { return tags.get(k) instanceof StringTag s ? s.m_7916_() : ""; }
    public int[] m_128465_(String k) { return tags.get(k) instanceof IntArrayTag t ? t.v : new int[0]; }
    public long[] m_128467_(String k) { return tags.get(k) instanceof LongArrayTag t ? t.v : new long[0]; }
    public CompoundTag m_128469_(String k) { return tags.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String k, int type) {
        if (tags.get(k) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type)) return l;
        return new ListTag();
    }
    public void m_128473_(String k) { tags.remove(k); }
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag oc && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(oc);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }
    // Mojang names (used by the files that call the host by Mojang names)
    public CompoundTag copy() { return m_6426_(); }
    public Tag put(String k, Tag v) { return m_128365_(k, v); }
    public void putShort(String k, short v) { m_128376_(k, v); }
    public void putInt(String k, int v) { m_128405_(k, v); }
    public void putLong(String k, long v) { m_128356_(k, v); }
    public void putFloat(String k, float v) { m_128350_(k, v); }
    public void putDouble(String k, double v) { m_128347_(k, v); }
    public void putString(String k, String v) { m_128359_(k, v); }
    public void putBoolean(String k, boolean v) { m_128379_(k, v); }
    public void putUUID(String k, UUID v) { m_128362_(k, v); }
    public UUID getUUID(String k) { return m_128342_(k); }
    public boolean hasUUID(String k) { return m_128403_(k); }
    public Tag get(String k) { return m_128423_(k); }
    public boolean contains(String k) { return m_128441_(k); }
    public boolean contains(String k, int type) { return m_128425_(k, type); }
    public int getInt(String k) { return m_128451_(k); }
    public long getLong(String k) { return m_128454_(k); }
    public float getFloat(String k) { return m_128457_(k); }
    public double getDouble(String k) { return m_128459_(k); }
    public boolean getBoolean(String k) { return m_128471_(k); }
    public String getString(String k) { return m_128461_(k); }
    public CompoundTag getCompound(String k) { return m_128469_(k); }
    public ListTag getList(String k, int type) { return m_128437_(k, type); }
    public void remove(String k) { m_128473_(k); }
    public boolean isEmpty() { return m_128456_(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are never quoted and values print through these stubs' toString methods, so the text
     * differs from the game's SNBT, which quotes keys holding characters other than letters,
     * digits and ._+-.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
