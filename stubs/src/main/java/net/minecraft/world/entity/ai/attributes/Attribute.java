// Plain stand-in of the host API for cyrator.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;
    protected Attribute(String descriptionId, double defaultValue) { this.descriptionId = descriptionId; this.defaultValue = defaultValue; }
    public double m_22082_() { return defaultValue; }
    public double m_6740_(double value) { return value; }
    public String m_22087_() { return descriptionId; }
    @Override public String toString() { return descriptionId; }
}
