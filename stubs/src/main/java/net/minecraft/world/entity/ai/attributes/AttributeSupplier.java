// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> defaults;
    AttributeSupplier(Map<Attribute, Double> defaults) { this.defaults = Map.copyOf(defaults); }
    boolean has(Attribute a) { return defaults.containsKey(a); }
    AttributeInstance create(Attribute a) {
        Double d = defaults.get(a);
        if (d == null) return null;
        AttributeInstance i = new AttributeInstance(a);
        i.m_22100_(d);
        return i;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();
        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; }
        public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; }
        /**
         * The real builder rejects additions once built; this one keeps taking them, and they
         * never reach a supplier already built.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
    public static Builder m_22244_() { return new Builder(); }
}
