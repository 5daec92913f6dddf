// Plain stand-in of the host API for cyrator.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    @Override public Tag createString(String value) { return StringTag.m_129297_(value); }
}
