// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
    }

    /** Draws the entity through its registered renderer at (x, y), looking toward the mouse; kept as an "entity" op. */
    public static void m_274545_(GuiGraphics gg, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        // The mouse position is ignored, unlike Minecraft, which turns the entity's body and head
        // toward it.
        PoseStack pose = gg.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 50);
        pose.m_85841_(scale, scale, -scale);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91290_().m_114384_(entity, 0, 0, 0, 0, 1.0F, pose, mc.m_91269_().m_110104_(), 0xF000F0);
        pose.m_85849_();
        gg.ops.add(new GuiGraphics.Op("entity", entity.m_7755_().getString(), x - scale / 2, y - scale * 2, scale, scale * 2, 0xFFFFFFFF));
    }
}
