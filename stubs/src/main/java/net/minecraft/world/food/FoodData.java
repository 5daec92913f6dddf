// Plain stand-in of the host API for cyrator.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

/**
 * No exhaustion or tick timer here, so saves hold only level and saturation.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    public int m_38702_() { return foodLevel; }
    public int getFoodLevel() { return foodLevel; }
    public void m_38705_(int v) { foodLevel = v; }
    public float m_38722_() { return saturationLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void m_38717_(float v) { saturationLevel = v; }
    public void m_38715_(CompoundTag tag) { if (tag.m_128441_("foodLevel")) { foodLevel = tag.m_128451_("foodLevel"); saturationLevel = tag.m_128457_("foodSaturationLevel"); } }
    public void m_38719_(CompoundTag tag) { tag.m_128405_("foodLevel", foodLevel); tag.m_128350_("foodSaturationLevel", saturationLevel); }
}
