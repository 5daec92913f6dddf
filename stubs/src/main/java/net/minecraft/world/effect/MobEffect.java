// Plain stand-in of the host API for cyrator.
package net.minecraft.world.effect;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private Attribute attribute;
    private UUID modifierId;
    private double amountPerLevel;
    private AttributeModifier.Operation operation;

    /**
     * The color is dropped here; Minecraft's getColor returns it.
     */
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; }

    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    MobEffect withModifier(Attribute attribute, String uuid, double amountPerLevel, AttributeModifier.Operation op) {
        this.attribute = attribute; this.modifierId = UUID.fromString(uuid); this.amountPerLevel = amountPerLevel; this.operation = op;
        return this;
    }
    /** Applies this effect's attribute modifier (amount x (amplifier + 1)) while the effect is active. */
    public void m_6385_(LivingEntity entity, int amplifier) {
        if (attribute == null) return;
        AttributeInstance i = entity.m_21051_(attribute);
        if (i == null) return;
        i.m_22120_(modifierId);
        i.m_22118_(new AttributeModifier(modifierId, "effect", amountPerLevel * (amplifier + 1), operation));
    }
    public void m_6386_(LivingEntity entity) {
        if (attribute == null) return;
        AttributeInstance i = entity.m_21051_(attribute);
        if (i != null) i.m_22120_(modifierId);
    }
}
