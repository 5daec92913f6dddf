// Plain stand-in of the host API for cyrator.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: 0 craft result, 1-4 craft grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 offhand (vanilla screen positions). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Container inventory) {
        NonNullList<ItemStack> craft = NonNullList.m_122780_(5, ItemStack.f_41583_);
        // This is a plain container, so no recipe ever fills the result slot, unlike Minecraft's
        // crafting grid.
        Container grid = new Container() {
            public int m_6643_() { return craft.size(); }
            public ItemStack m_8020_(int s) { return craft.get(s); }
            public void m_6836_(int s, ItemStack st) { craft.set(s, st); }
            public void m_6596_() {}
        };
        m_38897_(new Slot(grid, 0, 154, 28));
        for (int i = 1; i < 5; i++) m_38897_(new Slot(grid, i, 98 + (i - 1) % 2 * 18, 18 + (i - 1) / 2 * 18));
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }
}
