// Plain stand-in of the host API for cyrator.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Gui {
    protected final Minecraft f_92986_;

    public Gui(Minecraft minecraft) {
        this.f_92986_ = minecraft;
    }

    /**
     * Draws nothing in this stub, whereas the game's Gui draws the HUD from this method.
     */
    public void m_280421_(GuiGraphics gg, float partialTick) {}
}
