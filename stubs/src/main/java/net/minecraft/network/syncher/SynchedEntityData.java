// Plain stand-in of the host API for cyrator.
package net.minecraft.network.syncher;

import java.util.*;
import net.minecraft.world.entity.Entity;

/** Map-backed entity data; packDirty/assignValues let the host copy changes to the client-side copy. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new TreeMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /**
     * No upper limit here, where the game throws for an id past 254; the ids go on from the
     * nearest ancestor's last id, e.g. 0 for a class with no registered ancestor.
     */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) id = ID_COUNTS.get(clazz) + 1;
        else {
            int base = -1;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass())
                if (ID_COUNTS.containsKey(c)) { base = ID_COUNTS.get(c); break; }
            id = base + 1;
        }
        ID_COUNTS.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
        items.put(key.id(), new DataItem<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<T> it = (DataItem<T>) items.get(key.id());
        if (it == null) throw new IllegalArgumentException("Unknown data id " + key.id() + " on " + entity);
        return it;
    }
    public <T> T m_135370_(EntityDataAccessor<T> key) { return item(key).value; }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        DataItem<T> it = item(key);
        if (!Objects.equals(it.value, value)) {
            it.value = value; it.dirty = true; dirty = true;
            entity.m_7350_(key);
        }
    }

    /**
     * Gives an empty list when nothing changed, where the game gives null.
     */
    public List<DataValue> packDirty() {
        List<DataValue> out = new ArrayList<>();
        for (DataItem<?> it : items.values()) if (it.dirty) { it.dirty = false; out.add(new DataValue(it.key.id(), it.value)); }
        dirty = false;
        return out;
    }
    /**
     * Gives every defined value and never null; the game gives only values changed from their
     * defaults, or null when there are none.
     */
    public List<DataValue> getNonDefaultValues() {
        List<DataValue> out = new ArrayList<>();
        for (DataItem<?> it : items.values()) out.add(new DataValue(it.key.id(), it.value));
        return out;
    }
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue> values) {
        for (DataValue v : values) {
            DataItem<Object> it = (DataItem<Object>) items.get(v.id());
            if (it != null && !Objects.equals(it.value, v.value())) { it.value = v.value(); entity.m_7350_(it.key); }
        }
    }

    public record DataValue(int id, Object value) { }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> key; T value; boolean dirty;
        DataItem(EntityDataAccessor<T> key, T value) { this.key = key; this.value = value; }
    }
}
