// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;
    public ListTag() {}
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }
    private void check(Tag t) {
        if (type != TAG_END && t.m_7060_() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        type = t.m_7060_();
    }
    public byte m_7264_() { return type; } // getElementType
    public byte m_7060_() { return TAG_LIST; }
    public ListTag m_6426_() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.m_6426_()); return c; }
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String m_128778_(int i) { if (i < 0 || i >= size()) return ""; Tag t = get(i); return t instanceof StringTag ? t.m_7916_() : t.toString(); }
    public int m_128763_(int i) { return i >= 0 && i < size() && get(i) instanceof IntTag n ? n.m_7047_() : 0; }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof DoubleTag n ? n.m_7061_() : 0; }
    public CompoundTag getCompound(int i) { return m_128728_(i); }
    public String getString(int i) { return m_128778_(i); }
    /**
     * List.toString puts a space after each comma, where the game's SNBT uses a bare comma, as in
     * [1,2].
     */
    @Override public String toString() { return list.toString(); }
}
