// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public AttributeInstance m_22146_(Attribute a) { return instances.computeIfAbsent(a, supplier::create); }
    /**
     * Falls back to the attribute's default when the supplier lacks it; the real map throws
     * IllegalArgumentException there.
     */
    public double m_22181_(Attribute a) { AttributeInstance i = m_22146_(a); return i == null ? a.m_22082_() : i.m_22135_(); }

    /** The host's attribute sync: this map (a client copy) takes each attribute's base value and modifiers from the server entity's map. */
    public void assignValues(AttributeMap from) {
        for (AttributeInstance i : from.instances.values()) {
            AttributeInstance mine = i == null ? null : m_22146_(i.m_22099_());
            if (mine != null) mine.assign(i);
        }
    }

    /** Saves base values and permanent modifiers of each attribute the supplier knows, keyed by description id. */
    public ListTag m_22180_() {
        ListTag out = new ListTag();
        for (AttributeInstance i : instances.values()) {
            if (i == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", i.m_22099_().m_22087_());
            t.m_128347_("Base", i.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : i.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.m_22209_()); mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_()); mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.add(mt);
            }
            t.m_128365_("Modifiers", mods);
            out.add(t);
        }
        return out;
    }
    /**
     * Reads back only these eight attributes, matched by description id; the real map resolves any
     * registered attribute by registry name.
     */
    public void m_22168_(ListTag list) {
        for (int k = 0; k < list.size(); k++) {
            CompoundTag t = list.m_128728_(k);
            String name = t.m_128461_("Name");
            for (Attribute a : List.of(Attributes.f_22276_, Attributes.f_22277_, Attributes.f_22278_, Attributes.f_22279_, Attributes.f_22281_, Attributes.f_22283_, Attributes.f_22284_, Attributes.f_22285_)) {
                if (!a.m_22087_().equals(name)) continue;
                AttributeInstance i = m_22146_(a);
                if (i == null) continue;
                i.m_22100_(t.m_128459_("Base"));
                ListTag mods = t.m_128437_("Modifiers", Tag.TAG_COMPOUND);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.m_128728_(j);
                    UUID id = mt.m_128342_("UUID");
                    i.m_22120_(id);
                    i.m_22125_(new AttributeModifier(id, mt.m_128461_("Name"), mt.m_128459_("Amount"), AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
                }
            }
        }
    }
}
