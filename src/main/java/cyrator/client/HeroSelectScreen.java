/*
 * Shows a centered hero picker: a 157x244 background with one 26 px slot and a 16 px Pudge icon
 * centered inside it. Hovering the slot adds a one-pixel frame and a tooltip. A left click inside
 * the slot opens the Pudge training screen through HeroClient, and every other click goes to the
 * default Screen handling. Rendering and hit testing both work from left and top, which are
 * recomputed in m_7856_.
 */
package cyrator.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class HeroSelectScreen extends Screen {
    private static final ResourceLocation BG = new ResourceLocation("cyrator", "textures/gui/skills_vse.png");
    private static final ResourceLocation HERO_SLOT = new ResourceLocation("cyrator", "textures/gui/skill_element.png");
    private static final ResourceLocation PUDGE_ICON = new ResourceLocation("cyrator", "textures/heroes/butcher/pudge_ico.png");

    private static final int BG_W = 157;
    private static final int BG_H = 244;
    private static final int SLOT_X = 9;
    private static final int SLOT_Y = 9;
    private static final int SLOT_SIZE = 26;
    private static final int ICON_SIZE = 16;
    /**
     * (26 - 16) / 2 = 5, so the icon sits 5 px in from each slot edge.
     */
    private static final int ICON_OFFSET = (SLOT_SIZE - ICON_SIZE) / 2;

    /**
     * These stay 0 until m_7856_ runs, so drawing and hit testing both depend on it having run.
     */
    private int left;
    private int top;

    public HeroSelectScreen(Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        // Integer division centers the background, e.g. width 427 gives (427 - 157) / 2 = 135.
        left = (this.f_96543_ - BG_W) / 2;
        top = (this.f_96544_ - BG_H) / 2;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Layers draw back to front: this call, the background, the slot, the icon, and last the
        // hover frame and tooltip, so each later layer covers the earlier ones.
        this.m_280273_(gg);
        gg.m_280163_(BG, left, top, 0.0F, 0.0F, BG_W, BG_H, BG_W, BG_H);

        int slotX = left + SLOT_X;
        int slotY = top + SLOT_Y;
        gg.m_280163_(HERO_SLOT, slotX, slotY, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
        gg.m_280163_(PUDGE_ICON, slotX + ICON_OFFSET, slotY + ICON_OFFSET, 0.0F, 0.0F,
                ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

        if (isPudgeSlot(mouseX, mouseY)) {
            // Highlight frame around the hovered slot
            gg.m_280509_(slotX, slotY, slotX + SLOT_SIZE, slotY + 1, 0xFFDFB77A);
            // The four 1 px rectangles are the top, bottom, left and right edges, all kept inside
            // the slot bounds.
            gg.m_280509_(slotX, slotY + SLOT_SIZE - 1, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFFDFB77A);
            gg.m_280509_(slotX, slotY, slotX + 1, slotY + SLOT_SIZE, 0xFFDFB77A);
            gg.m_280509_(slotX + SLOT_SIZE - 1, slotY, slotX + SLOT_SIZE, slotY + SLOT_SIZE, 0xFFDFB77A);
            gg.m_280557_(this.f_96547_, Component.m_237115_("hero.cyrator.pudge"), mouseX, mouseY);
        }

        // Default Screen rendering runs after the custom layers.
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 inside the slot is consumed; everything else falls through to the default
        // handler.
        if (button == 0 && isPudgeSlot(mouseX, mouseY)) {
            HeroClient.openPudgeTrainingScreen();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean isPudgeSlot(double mouseX, double mouseY) {
        int slotX = left + SLOT_X;
        int slotY = top + SLOT_Y;
        // Bounds are half-open: a slot at x 144 covers 144 up to but not including 170.
        return mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                && mouseY >= slotY && mouseY < slotY + SLOT_SIZE;
    }
}
