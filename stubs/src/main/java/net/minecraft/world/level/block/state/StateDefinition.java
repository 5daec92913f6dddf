// Plain stand-in of the host API for cyrator.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, one state object each. */
public class StateDefinition<O, S extends StateDefinition.Holder<S>> {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S first;
    StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : combos)
                for (Comparable<?> v : p.m_6908_()) { Map<Property<?>, Comparable<?>> n = new LinkedHashMap<>(m); n.put(p, v); next.add(n); }
            combos = next;
        }
        S firstState = null;
        for (Map<Property<?>, Comparable<?>> m : combos) {
            S s = factory.apply(owner, java.util.Collections.unmodifiableMap(m));
            s.bind(this);
            states.put(m, s);
            if (firstState == null) firstState = s;
        }
        first = firstState;
    }
    public S m_61090_() { return first; }
    /**
     * Properties come back in the order they were added, while Minecraft returns them sorted by
     * name.
     */
    public Collection<Property<?>> m_61092_() { return properties; }
    S with(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    /** A state: its property values, and its definition for setValue. */
    public abstract static class Holder<S> {
        protected final Map<Property<?>, Comparable<?>> values;
        private StateDefinition<?, ?> definition;
        protected Holder(Map<Property<?>, Comparable<?>> values) { this.values = values; }
        void bind(StateDefinition<?, ?> d) { definition = d; }
        public <T extends Comparable<T>> T m_61143_(Property<T> p) {
            Comparable<?> v = values.get(p);
            if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
            return p.m_61709_().cast(v);
        }
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
            if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
            if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value);
            Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values); m.put(p, value);
            return (S) definition.with(m);
        }
        public <T extends Comparable<T>> T getValue(Property<T> p) { return m_61143_(p); }
        public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) { return m_61124_(p, value); }
    }

    public static class Builder<O, S extends Holder<S>> {
        private final O owner; private final List<Property<?>> properties = new ArrayList<>();
        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> m_61104_(Property<?>... ps) {
            // Only the same property object added twice is rejected here, while Minecraft also
            // rejects a repeated name, a name outside its allowed pattern and a property with
            // fewer than two values.
            for (Property<?> p : ps) { if (properties.contains(p)) throw new IllegalArgumentException("Duplicate property " + p); properties.add(p); }
            return this;
        }
        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
