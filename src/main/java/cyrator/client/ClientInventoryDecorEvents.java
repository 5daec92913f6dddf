/*
 * Adds a 20-slot custom inventory grid and a skills column beside the player inventory screen, and
 * beside the creative screen when m_258017_ holds. The render-post handler draws the decor, the
 * equipped skill icons, the stacks from ClientCustomInventoryState and a tooltip. Press handlers
 * open the skills menu, send shift-move packets, or send click packets for custom slots, and they
 * cancel the event so vanilla ignores those clicks. Release events over custom slots are cancelled
 * too. Rendering and hit testing share slotX and slotY, so changes to the layout move both
 * together.
 */
package cyrator.client;

import cyrator.inventory.CustomInventoryServerLogic;
import cyrator.network.CustomInventoryClickPacket;
import cyrator.network.CustomInventoryShiftMovePacket;
import cyrator.network.RpgNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cyrator", value = {Dist.CLIENT})
public final class ClientInventoryDecorEvents {
    private static final ResourceLocation INVENTORY_DECOR = new ResourceLocation("cyrator", "textures/gui/inventoryd.png");
    private static final ResourceLocation SKILLS_BG = new ResourceLocation("cyrator", "textures/gui/skills.png");
    private static final ResourceLocation SKILL_ELEMENT = new ResourceLocation("cyrator", "textures/gui/skill_element.png");
    private static final ResourceLocation SPHERE_LEGENDARY_ICON = new ResourceLocation("cyrator", "textures/item/sphere_legendary.png");
    private static final ResourceLocation[] SKILL_ICONS = new ResourceLocation[]{
            new ResourceLocation("cyrator", "textures/skills/butcher/mhook.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/rot.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/msheld.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/dismember.png")
    };
    private static final ResourceLocation ROT_OFF_ICON = new ResourceLocation("cyrator", "textures/skills/butcher/rot_off.png");
    private static final int DECOR_W = 129;
    private static final int DECOR_H = 111;
    // 182 puts the decor to the right of the 176-wide vanilla panel, measured from the GUI left
    // edge.
    private static final int DECOR_OFFSET_X = 182;
    private static final int DECOR_OFFSET_Y = 28;
    private static final int SLOT_PAD = 7;
    private static final int SLOT_SIZE = 23;
    private static final int MAIN_ROWS = 3;
    private static final int MAIN_COLS = 5;
    private static final int ACTIVE_COLS = 5;
    private static final int GAP_Y = 4;
    private static final int ITEM_PAD = 3;
    // 131 leaves a 2 px gap after the 129-wide decor.
    private static final int SKILLS_PANEL_OFFSET_X = 131;
    private static final int SKILLS_PANEL_OFFSET_Y = 0;
    private static final int MENU_BTN_SIZE = 23;
    private static final int MENU_BTN_X_IN_PANEL = 8;
    // This equals the button size, so the button's bottom edge touches the top of the panel.
    private static final int MENU_BTN_Y_ABOVE_PANEL = 23;

    private ClientInventoryDecorEvents() {
    }

    @SubscribeEvent
    public static void onRenderScreen(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        if (!ClientInventoryDecorEvents.isPlayerInventoryScreen(screen)) {
            return;
        }
        GuiGraphics gg = event.getGuiGraphics();
        int left = ClientInventoryDecorEvents.getGuiLeft(screen);
        int top = ClientInventoryDecorEvents.getGuiTop(screen);
        int dx = left + DECOR_OFFSET_X;
        int dy = top + DECOR_OFFSET_Y;
        gg.m_280163_(INVENTORY_DECOR, dx, dy, 0.0f, 0.0f, DECOR_W, DECOR_H, DECOR_W, DECOR_H);
        ClientInventoryDecorEvents.renderSkillsPanel(gg, dx, dy);
        ClientInventoryDecorEvents.renderItems(gg, screen, event.getMouseX(), event.getMouseY(), dx, dy);
    }

    // Draws a 37x129 background, a menu button above it, then up to five skill icons at 23 px
    // steps starting 8 px down. An index outside SKILL_ICONS leaves that row as bare background.
    // Skill 1 shows ROT_OFF_ICON while ClientRotState reports it inactive for the local player.
    private static void renderSkillsPanel(GuiGraphics gg, int decorX, int decorY) {
        int iy;
        int skill;
        int x = decorX + SKILLS_PANEL_OFFSET_X;
        int y = decorY + SKILLS_PANEL_OFFSET_Y;
        gg.m_280163_(SKILLS_BG, x, y, 0.0f, 0.0f, 37, 129, 37, 129);
        int menuX = x + MENU_BTN_X_IN_PANEL;
        int menuY = y - MENU_BTN_Y_ABOVE_PANEL;
        gg.m_280163_(SKILL_ELEMENT, menuX, menuY, 0.0f, 0.0f, MENU_BTN_SIZE, MENU_BTN_SIZE, MENU_BTN_SIZE, MENU_BTN_SIZE);
        gg.m_280163_(SPHERE_LEGENDARY_ICON, menuX + 3, menuY + 3, 0.0f, 0.0f, 16, 16, 16, 16);
        for (int slot = 0; slot < 5; ++slot) {
            iy = y + 8 + slot * 23;
            skill = ClientHeroSkillState.getEquippedSkill(slot);
            if (skill < 0 || skill >= SKILL_ICONS.length) continue;
            ResourceLocation icon = SKILL_ICONS[skill];
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && skill == 1 && !ClientRotState.isActive(mc.f_91074_.m_19879_())) {
                icon = ROT_OFF_ICON;
            }
            gg.m_280163_(icon, x + 10, iy + 3, 0.0f, 0.0f, 16, 16, 16, 16);
            gg.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen screen = event.getScreen();
        if (!ClientInventoryDecorEvents.isPlayerInventoryScreen(screen)) {
            return;
        }
        int button = event.getButton();
        // Middle and other buttons pass through to vanilla untouched.
        if (button != 0 && button != 1) {
            return;
        }
        int left = ClientInventoryDecorEvents.getGuiLeft(screen);
        int top = ClientInventoryDecorEvents.getGuiTop(screen);
        int dx = left + DECOR_OFFSET_X;
        int dy = top + DECOR_OFFSET_Y;
        // The menu button is checked before the slots; a left click on it opens the screen and
        // consumes the event.
        if (button == 0 && ClientInventoryDecorEvents.isSkillsMenuButtonHit(event.getMouseX(), event.getMouseY(), dx, dy)) {
            HeroClient.openPudgeScreen(null);
            event.setCanceled(true);
            return;
        }
        int slot = ClientInventoryDecorEvents.findSlotIndex(event.getMouseX(), event.getMouseY(), dx, dy);
        // Shift plus left click moves a stack between the grids. A custom slot sends
        // fromCustom=true. Otherwise a hovered vanilla slot holding a qualifying item sends
        // fromCustom=false with its menu index. The handler returns even when nothing matched, so
        // vanilla still handles other shift-clicks. Shift plus right click falls through to the
        // normal click path.
        if (button == 0 && Screen.m_96638_()) {
            if (slot >= 0) {
                ClientInventoryDecorEvents.sendShiftMove(true, slot);
                event.setCanceled(true);
            } else {
                int vanillaMenuSlot = ClientInventoryDecorEvents.findHoveredVanillaDotaMenuSlot(screen, event.getMouseX(), event.getMouseY());
                if (vanillaMenuSlot >= 0) {
                    ClientInventoryDecorEvents.sendShiftMove(false, vanillaMenuSlot);
                    event.setCanceled(true);
                }
            }
            return;
        }
        if (slot < 0) {
            return;
        }
        // The server receives a copy of the stack on the cursor, or the empty stack when there is
        // no player or menu.
        if (RpgNetwork.CHANNEL != null) {
            Minecraft mc = Minecraft.m_91087_();
            ItemStack carried = mc.f_91074_ != null && mc.f_91074_.f_36096_ != null
                    ? mc.f_91074_.f_36096_.m_142621_().m_41777_()
                    : ItemStack.f_41583_;
            RpgNetwork.CHANNEL.sendToServer(new CustomInventoryClickPacket(slot, button, carried));
        }
        // The event is cancelled even when no channel exists, so a click over the custom grid
        // never reaches vanilla.
        event.setCanceled(true);
    }

    private static void sendShiftMove(boolean fromCustom, int slotIndex) {
        if (RpgNetwork.CHANNEL == null) {
            return;
        }
        RpgNetwork.CHANNEL.sendToServer(new CustomInventoryShiftMovePacket(fromCustom, slotIndex));
    }

    // Returns the position of the hovered slot in the player's f_36096_ slot list, found by
    // identity, or -1. The slot must hold an item, belong to the player's own inventory, and pass
    // isDotaInventoryItem.
    private static int findHoveredVanillaDotaMenuSlot(Screen screen, double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91074_.f_36096_ == null) {
            return -1;
        }
        Slot hovered = ClientInventoryDecorEvents.resolveHoveredSlot(screen, mouseX, mouseY);
        if (hovered == null || !hovered.m_6657_()) {
            return -1;
        }
        if (hovered.f_40218_ != mc.f_91074_.m_150109_()) {
            return -1;
        }
        if (!CustomInventoryServerLogic.isDotaInventoryItem(hovered.m_7993_())) {
            return -1;
        }
        for (int i = 0; i < mc.f_91074_.f_36096_.f_38839_.size(); ++i) {
            if (mc.f_91074_.f_36096_.f_38839_.get(i) != hovered) continue;
            return i;
        }
        return -1;
    }

    // Returns the first active slot whose 16x16 box, offset by the GUI left and top, contains the
    // mouse. It returns null for screens that are not container screens.
    private static Slot resolveHoveredSlot(Screen screen, double mouseX, double mouseY) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            int left = containerScreen.getGuiLeft();
            int top = containerScreen.getGuiTop();
            for (Slot slot : containerScreen.m_6262_().f_38839_) {
                if (!slot.m_6659_()) continue;
                int x = left + slot.f_40220_;
                int y = top + slot.f_40221_;
                if (mouseX < x || mouseX >= x + 16 || mouseY < y || mouseY >= y + 16) continue;
                return slot;
            }
            return null;
        }
        return null;
    }

    // Any button released over a custom slot is cancelled, matching the presses that were
    // consumed.
    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        Screen screen = event.getScreen();
        if (!ClientInventoryDecorEvents.isPlayerInventoryScreen(screen)) {
            return;
        }
        int left = ClientInventoryDecorEvents.getGuiLeft(screen);
        int top = ClientInventoryDecorEvents.getGuiTop(screen);
        int dx = left + DECOR_OFFSET_X;
        int dy = top + DECOR_OFFSET_Y;
        int slot = ClientInventoryDecorEvents.findSlotIndex(event.getMouseX(), event.getMouseY(), dx, dy);
        if (slot >= 0) {
            event.setCanceled(true);
        }
    }

    // Stacks are drawn 3 px inside each 23 px cell, with their decorations. Hover uses the whole
    // cell, and the tooltip is drawn after the loop so it sits above every item.
    private static void renderItems(GuiGraphics gg, Screen screen, double mouseX, double mouseY, int dx, int dy) {
        int hovered = -1;
        for (int i = 0; i < 20; ++i) {
            int sx = ClientInventoryDecorEvents.slotX(i, dx);
            int sy = ClientInventoryDecorEvents.slotY(i, dy);
            ItemStack stack = ClientCustomInventoryState.getSlot(i);
            if (!stack.m_41619_()) {
                gg.m_280480_(stack, sx + ITEM_PAD, sy + ITEM_PAD);
                gg.m_280370_(Minecraft.m_91087_().f_91062_, stack, sx + ITEM_PAD, sy + ITEM_PAD);
            }
            if (mouseX < sx || mouseX >= sx + SLOT_SIZE || mouseY < sy || mouseY >= sy + SLOT_SIZE) continue;
            hovered = i;
        }
        ItemStack slotStack;
        if (hovered >= 0 && !(slotStack = ClientCustomInventoryState.getSlot(hovered)).m_41619_()) {
            gg.m_280153_(Minecraft.m_91087_().f_91062_, slotStack, (int) mouseX, (int) mouseY);
        }
    }

    private static int findSlotIndex(double mouseX, double mouseY, int dx, int dy) {
        for (int i = 0; i < 20; ++i) {
            int sx = ClientInventoryDecorEvents.slotX(i, dx);
            int sy = ClientInventoryDecorEvents.slotY(i, dy);
            if (!(mouseX >= sx) || !(mouseX < sx + SLOT_SIZE) || !(mouseY >= sy) || !(mouseY < sy + SLOT_SIZE))
                continue;
            return i;
        }
        return -1;
    }

    private static boolean isSkillsMenuButtonHit(double mouseX, double mouseY, int decorX, int decorY) {
        int panelX = decorX + SKILLS_PANEL_OFFSET_X;
        int panelY = decorY + SKILLS_PANEL_OFFSET_Y;
        int btnX = panelX + MENU_BTN_X_IN_PANEL;
        int btnY = panelY - MENU_BTN_Y_ABOVE_PANEL;
        return mouseX >= btnX
                && mouseX < btnX + MENU_BTN_SIZE
                && mouseY >= btnY
                && mouseY < btnY + MENU_BTN_SIZE;
    }

    // Indexes 0-14 form a 3x5 main grid and 15-19 form one active row. Index 7 is column 2, giving
    // x = dx+7+46; index 17 is also column 2.
    private static int slotX(int index, int dx) {
        int col = index < 15 ? index % MAIN_COLS : (index - 15) % ACTIVE_COLS;
        return dx + SLOT_PAD + col * SLOT_SIZE;
    }

    // Index 7 is row 1, giving y = dy+7+23. Active slots all use y = dy+80, because 5 indexes in 5
    // columns make a single row.
    private static int slotY(int index, int dy) {
        if (index < 15) {
            int row = index / MAIN_COLS;
            return dy + SLOT_PAD + row * SLOT_SIZE;
        }
        // 80 equals SLOT_PAD + MAIN_ROWS*SLOT_SIZE + GAP_Y (7+69+4), but it is written as a
        // literal. Any change to those constants has to be repeated here.
        int rowBase = 80;
        int row = (index - 15) / ACTIVE_COLS;
        return dy + rowBase + row * SLOT_SIZE;
    }

    private static int getGuiLeft(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            return containerScreen.getGuiLeft();
        }
        // For screens that are not container screens, a 176-wide panel is centred.
        return (screen.f_96543_ - 176) / 2;
    }

    private static int getGuiTop(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            return containerScreen.getGuiTop();
        }
        // Likewise, a 166-tall panel is centred.
        return (screen.f_96544_ - 166) / 2;
    }

    private static boolean isPlayerInventoryScreen(Screen screen) {
        if (screen instanceof InventoryScreen) {
            return true;
        }
        return screen instanceof CreativeModeInventoryScreen creativeScreen
                && creativeScreen.m_258017_();
    }
}
