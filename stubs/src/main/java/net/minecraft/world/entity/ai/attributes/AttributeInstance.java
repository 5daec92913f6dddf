// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;
    private double cached;
    private boolean dirty = true;

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public Attribute m_22099_() { return attribute; }
    public double m_22115_() { return baseValue; }
    /**
     * Marking dirty here only clears the cache; the real instance also reports the change to its
     * owner map so it gets synced to clients.
     */
    public void m_22100_(double v) { if (v != baseValue) { baseValue = v; dirty = true; } }
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public AttributeModifier getModifier(UUID id) { return m_22111_(id); }

    private void add(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        dirty = true;
    }
    public void m_22118_(AttributeModifier m) { add(m); }
    public void addTransientModifier(AttributeModifier m) { m_22118_(m); }
    public void m_22125_(AttributeModifier m) { add(m); permanent.add(m.m_22209_()); }
    public void m_22130_(AttributeModifier m) { m_22120_(m.m_22209_()); }
    public void removeModifier(AttributeModifier m) { m_22130_(m); }
    public void m_22120_(UUID id) { if (modifiers.remove(id) != null) { permanent.remove(id); dirty = true; } }
    public void removeModifier(UUID id) { m_22120_(id); }

    public double m_22135_() {
        if (dirty) { cached = compute(); dirty = false; }
        return cached;
    }
    private double compute() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) v += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) v *= 1.0 + m.m_22218_();
        return attribute.m_6740_(v);
    }

    /** Takes another instance's base value and modifiers (the client's copy of a server entity). */
    void assign(AttributeInstance from) {
        baseValue = from.baseValue;
        modifiers.clear(); modifiers.putAll(from.modifiers);
        permanent.clear(); permanent.addAll(from.permanent);
        dirty = true;
    }

    /** Saved form: base value and the permanent modifiers. */
    Collection<AttributeModifier> permanentModifiers() { List<AttributeModifier> l = new ArrayList<>(); for (UUID id : permanent) l.add(modifiers.get(id)); return l; }
}
