// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/** The creative screen over the player's inventory menu; only the inventory tab is modelled as a tab switch. */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private boolean inventoryTab;

    public CreativeModeInventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237119_());
        this.f_97726_ = 195;
        this.f_97727_ = 136;
    }

    public void selectInventoryTab(boolean inventoryTab) {
        this.inventoryTab = inventoryTab;
    }

    public boolean m_258017_() {
        // Minecraft derives this from the selected tab; here only selectInventoryTab sets it.
        return inventoryTab;
    }
}
