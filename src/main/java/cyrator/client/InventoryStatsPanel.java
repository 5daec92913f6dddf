/*
 * After the player inventory screen renders, draws a 137x200 stats panel to its left and writes
 * seven values in a column. Those values are strength, agility, intelligence and magic resist from
 * ClientStatState, plus three attribute values read from the player. The creative screen counts
 * only when its m_258017_ check passes. All numbers are formatted with Locale.US, so the decimal
 * separator is always a dot.
 */
package cyrator.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = Dist.CLIENT)
public final class InventoryStatsPanel {
    private static final ResourceLocation TEX =
            new ResourceLocation("cyrator", "textures/gui/stats.png");

    private static final int TEX_W = 137;
    private static final int TEX_H = 200;

    private InventoryStatsPanel() {}

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post e) {
        Screen screen = e.getScreen();
        // Other screens, including other container screens, get no panel.
        if (!isPlayerInventoryScreen(screen)) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        GuiGraphics gg = e.getGuiGraphics();

        int left = getGuiLeft(screen);
        int top = getGuiTop(screen);

        // The panel's right edge sits 8 px left of the GUI's left edge, e.g. left 200 gives panelX
        // 55.
        int panelX = left - TEX_W - 8;
        int panelY = top + 18;

        RenderSystem.enableBlend();
        gg.m_280163_(TEX, panelX, panelY, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);
        Font f = mc.f_91062_;

        // The values form a column 66 px into the panel, with rows 26 px apart from 18 to 174 to
        // line up with the texture.
        int textX = panelX + 66;
        int str = ClientStatState.str;
        int agi = ClientStatState.agi;
        int intel = ClientStatState.intel;
        float magicResistPct = ClientStatState.magicResistPct;
        double armor = mc.f_91074_.m_21133_(Attributes.f_22284_);
        // The value is scaled by 100 and shown without decimals, e.g. 0.1 becomes "10".
        double moveSpeed = mc.f_91074_.m_21133_(Attributes.f_22279_) * 100.0;
        double attackSpeed = mc.f_91074_.m_21133_(Attributes.f_22283_);

        drawText(gg, f, Integer.toString(str), textX, panelY + 18);
        drawText(gg, f, Integer.toString(agi), textX, panelY + 44);
        drawText(gg, f, Integer.toString(intel), textX, panelY + 70);
        drawText(gg, f, fmtPct(magicResistPct), textX, panelY + 96);
        drawText(gg, f, fmt1(armor), textX, panelY + 122);
        drawText(gg, f, fmt0(moveSpeed), textX, panelY + 148);
        drawText(gg, f, fmt1(attackSpeed), textX, panelY + 174);
    }

    private static void drawText(GuiGraphics gg, Font f, String text, int x, int y) {
        gg.m_280056_(f, text, x, y, 0xFFFFFFFF, false);
    }

    private static String fmt1(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    private static String fmt0(double v) {
        return String.format(Locale.US, "%.0f", v);
    }

    private static String fmtPct(float pct) {
        // The value is already a percentage and is only rounded, e.g. 25.4 becomes "25%".
        return String.format(Locale.US, "%.0f%%", pct);
    }

    private static boolean isPlayerInventoryScreen(Screen screen) {
        if (screen instanceof InventoryScreen) {
            return true;
        }
        if (screen instanceof CreativeModeInventoryScreen creative) {
            return creative.m_258017_();
        }
        return false;
    }

    private static int getGuiLeft(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            return containerScreen.getGuiLeft();
        }
        // Screens that are not containers fall back to centering the standard 176x166 size, e.g.
        // width 427 gives (427 - 176) / 2 = 125.
        return (screen.f_96543_ - 176) / 2;
    }

    private static int getGuiTop(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            return containerScreen.getGuiTop();
        }
        return (screen.f_96544_ - 166) / 2;
    }
}
