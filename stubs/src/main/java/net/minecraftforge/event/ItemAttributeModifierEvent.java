// Plain stand-in of the host API for cyrator.
package net.minecraftforge.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import java.util.Collection;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Posted when an item's attribute modifiers for a slot are read; listeners edit a copy of the original map. */
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    private final Multimap<Attribute, AttributeModifier> originalModifiers;
    private Multimap<Attribute, AttributeModifier> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        this.originalModifiers = modifiers;
    }

    private Multimap<Attribute, AttributeModifier> mutable() {
        if (modifiers == null) modifiers = HashMultimap.create(originalModifiers);
        return modifiers;
    }

    public Multimap<Attribute, AttributeModifier> getModifiers() {
        return Multimaps.unmodifiableMultimap(modifiers != null ? modifiers : originalModifiers);
    }

    /**
     * This stub only offers removal; Forge's event also has addModifier, removeModifier,
     * clearModifiers and getOriginalModifiers.
     */
    public Collection<AttributeModifier> removeAttribute(Attribute attribute) {
        return mutable().removeAll(attribute);
    }

    public EquipmentSlot getSlotType() {
        return slotType;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
