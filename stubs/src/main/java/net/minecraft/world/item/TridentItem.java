// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

/**
 * No use or release behaviour here, unlike the host trident, which is charged and thrown.
 */
public class TridentItem extends Item {
    public TridentItem(Item.Properties p) { super(p); }
    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.SPEAR; }
}
