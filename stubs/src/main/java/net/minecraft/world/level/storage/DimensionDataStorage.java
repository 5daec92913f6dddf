// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data per level, in memory: live objects by name, and the tags written by save() for reloads. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag t = saved.get(name);
            // Reloads only tags held in memory by m_78151_, where the game reads the named file
            // from the level's data folder.
            d = t != null ? load.apply(t.m_128469_("data").m_6426_()) : create.get();
            cache.put(name, d);
        }
        return (T) d;
    }
    /** Writes every dirty entry (as the host does on save) and clears its dirty flag. */
    public void m_78151_() {
        cache.forEach((name, d) -> {
            if (!d.m_77764_()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", d.m_7176_(new CompoundTag()));
            saved.put(name, root);
            d.m_77760_(false);
        });
    }
}
