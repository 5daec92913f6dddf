/*
 * Shows a scroll texture that widens outward from the screen center over about ten ticks. Once the
 * scroll is mostly open, it writes the ClientStatState values on it. Each tick advances open, and
 * rendering interpolates between ticks with partialTicks, eases the value and squeezes the full
 * texture to that width. Closing hands the stored parent screen back to Minecraft.
 */
package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Animated scroll that unrolls horizontally, with a background texture.
 * Texture: assets/cyrator/textures/gui/scroll.png (192x256).
 */
public class ScrollScreen extends Screen {
    private static final ResourceLocation SCROLL =
            new ResourceLocation("cyrator", "textures/gui/scroll.png");

    // Texture size:
    private static final int TEX_W = 192;
    private static final int TEX_H = 256;

    // Draw size
    private static final int DRAW_W = 192;
    private static final int DRAW_H = 256;

    private final Screen parent;
    private float open = 0.0f; // 0..1 animation

    public ScrollScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    @Override
    public void m_86600_() {
        // Adding 0.1 per tick, capped at 1, fully opens the scroll after ten ticks.
        open = Math.min(1f, open + 0.1f);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // Closing the screen shows the parent again instead of leaving no screen open.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gg);

        // Smooth easing
        float t = Mth.m_14036_(open + partialTicks * 0.1f, 0f, 1f);
        // The partialTicks term matches the per-tick step, and 1 - (1 - t)^2 eases the motion out,
        // so t = 0.5 gives 0.75.
        float eased = 1 - (1 - t) * (1 - t);

        // Center on screen
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // Width grows with the animation
        int w = Math.max(2, (int)(DRAW_W * eased));
        // Both widths scale by the same eased factor, and the minimum of 2 keeps the draw size
        // nonzero at the start: eased 0.75 gives 144 for each.
        int texW = Math.max(2, (int)(TEX_W * eased));

        int h = DRAW_H;

        // Only the width animates, while the height stays at the full 256, and x is recomputed so
        // the scroll stays centered as it grows.
        int x = cx - w / 2;
        int y = cy - h / 2;

        // Draw the whole texture squeezed to the current width
        gg.m_280163_(SCROLL,
                x, y, 0.0F, 0.0F,
                w, h,
                texW, TEX_H);

        // Draw stats once the scroll is mostly open
        if (eased > 0.85f) {
            // Text appears once eased is above 0.85, which means t is above about 0.61, roughly
            // the seventh tick.
            int tx = x + 18;
            int ty = y + 28;
            int col = 0xFF2B1A0E; // dark brown ink
            gg.m_280056_(Minecraft.m_91087_().f_91062_, "Strength: " + ClientStatState.str, tx, ty, col, false);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, "Agility: " + ClientStatState.agi, tx, ty + 12, col, false);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, "Intelligence: " + ClientStatState.intel, tx, ty + 24, col, false);

            // Extra stats under the basics
            gg.m_280056_(Minecraft.m_91087_().f_91062_, String.format("HP regen: %.1f", ClientStatState.hpRegen), tx, ty + 40, col, false);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, String.format("Mana regen: %.1f", ClientStatState.manaRegen), tx, ty + 52, col, false);
            // The doubled percent sign prints a literal percent after the value.
            gg.m_280056_(Minecraft.m_91087_().f_91062_, String.format("Magic resist: %.1f%%", ClientStatState.magicResistPct), tx, ty + 64, col, false);
            gg.m_280056_(Minecraft.m_91087_().f_91062_, String.format("Armor durab: %.2f", ClientStatState.armorDurabilityBonus), tx, ty + 76, col, false);
        }

        // Drawing through super after the scroll puts any widgets on top of it.
        super.m_88315_(gg, mouseX, mouseY, partialTicks);
    }
}
