// Plain stand-in of the host API for cyrator.
package net.minecraft.world.item;

/**
 * Charging and firing are absent here, unlike the host crossbow.
 */
public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties p) { super(p); }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
}
