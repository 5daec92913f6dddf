// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Binary NBT: gzipped files (structure templates) and plain streams (packets). */
public class NbtIo {
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(new GZIPInputStream(in));
        byte type = d.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound tag");
        d.readUTF();
        return (CompoundTag) read(d, type, 0);
    }
    public static CompoundTag read(DataInput d) throws IOException {
        byte type = d.readByte();
        // Returns null on a TAG_END root, where the game's NbtIo.read throws for any root that is
        // not a compound.
        if (type == Tag.TAG_END) return null;
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound tag");
        d.readUTF();
        return (CompoundTag) read(d, type, 0);
    }
    public static void write(CompoundTag tag, DataOutput d) throws IOException { d.writeByte(Tag.TAG_COMPOUND); d.writeUTF(""); writePayload(tag, d); }
    private static void writePayload(Tag t, DataOutput d) throws IOException {
        switch (t.m_7060_()) {
            case Tag.TAG_BYTE -> d.writeByte(((NumericTag) t).m_7063_());
            case Tag.TAG_SHORT -> d.writeShort(((NumericTag) t).m_7053_());
            case Tag.TAG_INT -> d.writeInt(((NumericTag) t).m_7047_());
            case Tag.TAG_LONG -> d.writeLong(((NumericTag) t).m_7046_());
            case Tag.TAG_FLOAT -> d.writeFloat(((NumericTag) t).m_7057_());
            case Tag.TAG_DOUBLE -> d.writeDouble(((NumericTag) t).m_7061_());
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = ((ByteArrayTag) t).v; d.writeInt(a.length); d.write(a); }
            case Tag.TAG_STRING -> d.writeUTF(t.m_7916_());
            case Tag.TAG_LIST -> { ListTag l = (ListTag) t; d.writeByte(l.isEmpty() ? Tag.TAG_END : l.m_7264_()); d.writeInt(l.size()); for (Tag e : l) writePayload(e, d); }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) t;
                for (String k : c.m_128431_()) { Tag v = c.m_128423_(k); d.writeByte(v.m_7060_()); d.writeUTF(k); writePayload(v, d); }
                d.writeByte(Tag.TAG_END);
            }
            case Tag.TAG_INT_ARRAY -> { int[] a = ((IntArrayTag) t).v; d.writeInt(a.length); for (int i : a) d.writeInt(i); }
            case Tag.TAG_LONG_ARRAY -> { long[] a = ((LongArrayTag) t).v; d.writeInt(a.length); for (long i : a) d.writeLong(i); }
            default -> throw new IOException("Bad NBT tag type " + t.m_7060_());
        }
    }
    private static Tag read(DataInput d, byte type, int depth) throws IOException {
        // Too-deep input fails here with an IOException; the game throws a RuntimeException at the
        // same depth of 512.
        if (depth > 512) throw new IOException("NBT too deep");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.m_128266_(d.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(d.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(d.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(d.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(d.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(d.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[d.readInt()]; d.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: return StringTag.m_129297_(d.readUTF());
            case Tag.TAG_LIST: {
                byte et = d.readByte(); int n = d.readInt(); ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(read(d, et, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = d.readByte()) != Tag.TAG_END; ) { String k = d.readUTF(); c.m_128365_(k, read(d, t, depth + 1)); }
                return c;
            }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[d.readInt()]; for (int i = 0; i < a.length; i++) a[i] = d.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[d.readInt()]; for (int i = 0; i < a.length; i++) a[i] = d.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Bad NBT tag type " + type);
        }
    }
}
