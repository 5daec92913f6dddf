// Plain stand-in of the host API for cyrator.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The HUD pass: RenderGuiEvent.Pre, then per layer RenderGuiOverlayEvent.Pre (cancelable), the layer, Post; then RenderGuiEvent.Post. */
public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    @Override
    public void m_280421_(GuiGraphics gg, float partialTick) {
        var window = f_92986_.m_91268_();
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, gg, partialTick))) return;
        int w = window.m_85445_(), h = window.m_85446_();
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, gg, partialTick, overlay))) continue;
            overlay.overlay().render(this, gg, partialTick, w, h);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, gg, partialTick, overlay));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, gg, partialTick));
    }
}
