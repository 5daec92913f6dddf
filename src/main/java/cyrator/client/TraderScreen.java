/*
 * Runs a trader's shop screen: a fixed 1180x700 panel scaled to fit the window, with BUY and SELL
 * tabs, a scrollable grid of item lots, a scroll slider and, once a lot is chosen, a detail slot
 * along the bottom. Each draw recomputes the layout and then renders. In BUY mode rendering also
 * rebuilds lotEntries, which the click handler later searches, so hit testing uses the positions
 * from the last drawn frame. Mouse positions are mapped into panel units before any hit test.
 * Buying and selling only send the item's lotId to the server; the prices, counts and discounts
 * shown come from the local inventory.
 */
package cyrator.client;

import cyrator.items.ItemDef;
import cyrator.items.ItemDefs;
import cyrator.items.RecipeIngredient;
import cyrator.network.RpgNetwork;
import cyrator.network.TradeBuyPacket;
import cyrator.network.TradeSellPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class TraderScreen extends Screen {
    private static final ResourceLocation MAGAZ = new ResourceLocation("cyrator", "textures/gui/magaz.png");
    private static final ResourceLocation LOT = new ResourceLocation("cyrator", "textures/gui/lot.png");
    private static final ResourceLocation SLIDER = new ResourceLocation("cyrator", "textures/gui/polzunok.png");
    private static final ResourceLocation SLOT = new ResourceLocation("cyrator", "textures/gui/slot.png");
    private static final ResourceLocation GOLD_ICON = new ResourceLocation("cyrator", "textures/gui/goldtrade.png");
    private static final ResourceLocation CAT_CONSUMABLES = new ResourceLocation("cyrator", "textures/item/itemcat_consumables.png");
    private static final ResourceLocation CAT_ATTRIBUTES = new ResourceLocation("cyrator", "textures/item/itemcat_attributes.png");
    private static final ResourceLocation CAT_ARMAMENTS = new ResourceLocation("cyrator", "textures/item/itemcat_armaments.png");
    private static final ResourceLocation CAT_ARCANE = new ResourceLocation("cyrator", "textures/item/itemcat_arcane.png");
    private static final ResourceLocation CAT_COMMON = new ResourceLocation("cyrator", "textures/item/itemcat_common.png");
    private static final ResourceLocation CAT_SUPPORT = new ResourceLocation("cyrator", "textures/item/itemcat_support.png");
    private static final ResourceLocation CAT_CASTER = new ResourceLocation("cyrator", "textures/item/itemcat_caster.png");
    private static final ResourceLocation CAT_WEAPONS = new ResourceLocation("cyrator", "textures/item/itemcat_weapons.png");
    private static final ResourceLocation CAT_ARMOR = new ResourceLocation("cyrator", "textures/item/itemcat_armor.png");
    private static final ResourceLocation CAT_ARTIFACTS = new ResourceLocation("cyrator", "textures/item/itemcat_artifacts.png");
    private static final ResourceLocation CAT_SECRET = new ResourceLocation("cyrator", "textures/item/itemcat_secret.png");

    /**
     * Texture sizes in pixels. Panel units equal MAGAZ texture pixels, so all layout below is
     * expressed in that 1180x700 space.
     */
    private static final int MAGAZ_W = 1180;
    private static final int MAGAZ_H = 700;
    private static final int LOT_W = 95;
    private static final int LOT_H = 55;
    private static final int SLIDER_W = 22;
    private static final int SLIDER_H = 173;
    private static final int SLOT_W = 1180;
    private static final int SLOT_H = 150;
    private static final int GOLD_W = 18;
    private static final int GOLD_H = 12;
    private static final int CAT_W = 48;
    private static final int CAT_H = 48;

    /**
     * Spacing shared by layout and hit tests. Changing LOT_W or LOT_GAP_X changes the column count
     * in recalcLayout, renderSection and computeBuyContentHeight together.
     */
    private static final int INNER_PAD = 40;
    private static final int LOT_GAP_X = 14;
    private static final int LOT_GAP_Y = 14;
    private static final int SECTION_GAP = 18;

    /**
     * Position of the enlarged item icon in the detail slot, relative to slotY. It is 32x32
     * because the 16-unit item is drawn at 2x, and isOverSelectedSlotItem tests this same box.
     */
    private static final int SLOT_ITEM_X = 64;
    private static final int SLOT_ITEM_Y_OFFSET = 24;
    private static final int SLOT_ITEM_W = 32;
    private static final int SLOT_ITEM_H = 32;

    /**
     * Box of the next-upgrade panel inside the detail slot, used by both renderUpgradePreview and
     * handleUpgradeClick.
     */
    private static final int UPGRADE_X = 840;
    private static final int UPGRADE_Y_OFFSET = 20;
    private static final int UPGRADE_W = 300;
    private static final int UPGRADE_H = 106;

    /**
     * Scroll offset in panel units, kept within 0..maxScrollPx. dragging and dragOffsetY track a
     * slider grab started by a left click.
     */
    private float scrollPx = 0.0f;
    private boolean dragging = false;
    private int dragOffsetY = 0;

    /**
     * selectedDef also changes the layout: when it is set, recalcLayout ends the lot area above
     * the detail slot, and the content height grows by SLOT_H + INNER_PAD.
     */
    private ItemDef selectedDef;
    private Mode mode = Mode.BUY;
    /**
     * Sell-mode lot list in display order; getDefAt indexes into it with row * columns + col.
     */
    private List<ItemDef> currentDefs = List.of();

    /**
     * Buy-mode hit-test list, cleared and refilled on each BUY render.
     */
    private final List<LotEntry> lotEntries = new ArrayList<>();

    /**
     * Screen placement of the scaled panel, written by recalcLayout.
     */
    private float scale = 1.0f;
    private int guiLeftScreen;
    private int guiTopScreen;

    /**
     * Lot area, slider and track bounds in panel units. maxScrollPx is set while the lots are
     * rendered, so it reflects the last drawn frame.
     */
    private int lotAreaLeft;
    private int lotAreaTop;
    private int lotAreaRight;
    private int lotAreaBottom;
    private int sliderX;
    private int trackTop;
    private int trackBottom;
    private int maxScrollPx;

    private int columns;
    private int slotY;

    public TraderScreen(Component title) {
        super(title);
    }

    public boolean m_7043_() {
        return false;
    }

    /**
     * Each wheel step moves 20 panel units, and a positive delta scrolls up. When the content
     * fits, the event goes to the superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScrollPx <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        scrollPx = Mth.m_14036_(scrollPx - (float) delta * 20.0f, 0.0f, maxScrollPx);
        return true;
    }

    /**
     * The order of the tests matters. The upgrade panel is checked first, then a right click on
     * the detail icon, which trades the selected item, then the tabs, the slider and the lots. A
     * left click on a lot selects it; a right click trades it at once in the current mode.
     * Coordinates are first converted to panel units, because everything was drawn under the scale
     * transform: with scale 0.5 and guiLeftScreen 0, a mouse x of 300 becomes 600.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        double uiX = toUiX(mouseX);
        double uiY = toUiY(mouseY);

        if (button == 0 && handleUpgradeClick(uiX, uiY)) {
            return true;
        }

        if (button == 1 && selectedDef != null && isOverSelectedSlotItem(uiX, uiY)) {
            if (mode == Mode.BUY) {
                requestBuy(selectedDef);
            } else {
                requestSell(selectedDef);
            }
            return true;
        }

        if (button == 0 && handleTabClick(uiX, uiY)) {
            return true;
        }

        if (button == 0 && isOverSlider(uiX, uiY)) {
            dragging = true;
            // Remembers where on the slider it was grabbed, so dragging keeps that point under the
            // cursor instead of snapping the slider top to the mouse.
            dragOffsetY = (int) uiY - getSliderY();
            return true;
        }

        if (button == 0 && isOverLotArea(uiX, uiY)) {
            ItemDef clicked = getDefAt(uiX, uiY);
            if (clicked != null) {
                selectedDef = clicked;
                return true;
            }
        }

        if (button == 1 && isOverLotArea(uiX, uiY)) {
            ItemDef rightClicked = getDefAt(uiX, uiY);
            if (rightClicked != null) {
                if (mode == Mode.BUY) {
                    requestBuy(rightClicked);
                } else {
                    requestSell(rightClicked);
                }
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Only the left button ends a slider drag, matching the button that starts it.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            dragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Converts the slider's position back to a scroll offset. Track travel is the track length
     * minus the slider height: 660 - 40 - 173 = 447. Dragging the slider top to 264 gives t = 224
     * / 447, about 0.5, so with maxScrollPx 1229 the offset becomes about 616. The max(1, ...)
     * keeps the divisor nonzero on a short track.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && maxScrollPx > 0) {
            int trackTravel = Math.max(1, trackBottom - trackTop - SLIDER_H);
            int newSliderY = (int) toUiY(mouseY) - dragOffsetY;
            newSliderY = Mth.m_14045_(newSliderY, trackTop, trackTop + trackTravel);
            float t = (float) (newSliderY - trackTop) / (float) trackTravel;
            scrollPx = Mth.m_14036_(t * maxScrollPx, 0.0f, maxScrollPx);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Draws the whole screen. Layout is recomputed every frame, so window resizes and selection
     * changes take effect immediately.
     */
    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg);
        recalcLayout();

        // Up to the matching call at the end, everything is drawn in panel units: the pose stack
        // is shifted to the panel's screen origin and scaled.
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(guiLeftScreen, guiTopScreen, 0.0f);
        gg.m_280168_().m_85841_(scale, scale, 1.0f);

        gg.m_280163_(MAGAZ, 0, 0, 0.0f, 0.0f, MAGAZ_W, MAGAZ_H, MAGAZ_W, MAGAZ_H);
        renderTabs(gg);

        // The clip rectangle is given in screen pixels, so the lot area bounds are converted by
        // hand with the same origin and scale. Lots scrolled partly outside the area are cut at
        // its edge.
        int scLeft = Math.round(guiLeftScreen + lotAreaLeft * scale);
        int scTop = Math.round(guiTopScreen + lotAreaTop * scale);
        int scRight = Math.round(guiLeftScreen + lotAreaRight * scale);
        int scBottom = Math.round(guiTopScreen + lotAreaBottom * scale);
        gg.m_280588_(scLeft, scTop, scRight, scBottom);
        renderLots(gg);
        gg.m_280618_();

        // The slider is drawn after the clip ends, so it is not cut by the lot area.
        gg.m_280163_(SLIDER, sliderX, getSliderY(), 0.0f, 0.0f, SLIDER_W, SLIDER_H, SLIDER_W, SLIDER_H);

        // The detail slot, its text and the upgrade panel appear only while an item is selected.
        if (selectedDef != null) {
            gg.m_280163_(SLOT, 0, slotY, 0.0f, 0.0f, SLOT_W, SLOT_H, SLOT_W, SLOT_H);
            renderSlotText(gg);
            renderUpgradePreview(gg);
        }

        gg.m_280168_().m_85849_();
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private void renderLots(GuiGraphics gg) {
        if (mode == Mode.BUY) {
            renderBuyLots(gg);
        } else {
            renderSellLots(gg);
        }
    }

    /**
     * Lays out the fixed buy catalogue section by section, each section starting where the
     * previous one returned. The scroll range comes from computeBuyContentHeight before any
     * drawing, because the sections only learn their heights as they are drawn. With 9 columns and
     * nothing selected, the content is 1849 units and the visible area 620, so maxScrollPx is
     * 1229.
     */
    private void renderBuyLots(GuiGraphics gg) {
        lotEntries.clear();

        int visibleHeight = lotAreaBottom - lotAreaTop;
        int contentHeight = computeBuyContentHeight();
        maxScrollPx = Math.max(0, contentHeight - visibleHeight);
        // Clamping here keeps an offset left over from an earlier, larger range from scrolling
        // past the end.
        scrollPx = Mth.m_14036_(scrollPx, 0.0f, maxScrollPx);

        // y starts above the area by the scroll offset; renderSection skips lots that fall outside
        // the area.
        int y = lotAreaTop - (int) scrollPx;

        y = renderSection(gg, y, CAT_CONSUMABLES, List.of(
            ItemDefs.TOWN_PORTAL_SCROLL,
            ItemDefs.CLARITY,
            ItemDefs.FAERIE_FIRE,
            ItemDefs.MANGO,
            ItemDefs.SALVE,
            ItemDefs.TANGO,
            ItemDefs.BLOOD_GRENADE
        ));

        y = renderSection(gg, y, CAT_ATTRIBUTES, List.of(
            ItemDefs.IRON_BRANCH,
            ItemDefs.GAUNTLETS,
            ItemDefs.SLIPPERS,
            ItemDefs.MANTLE_INT,
            ItemDefs.CIRCLET,
            ItemDefs.BELT,
            ItemDefs.BAND,
            ItemDefs.ROBE,
            ItemDefs.CROWN,
            ItemDefs.OGRE_AXE,
            ItemDefs.BLADE_AGI,
            ItemDefs.STAFF,
            ItemDefs.DIADEM
        ));

        y = renderSection(gg, y, CAT_ARMAMENTS, List.of(
            ItemDefs.QBLADE,
            ItemDefs.RING_PROTECTION,
            ItemDefs.RAINDROP,
            ItemDefs.ORB_VENOM,
            ItemDefs.ORB_BLIGHT,
            ItemDefs.BLADES_ATTACK,
            ItemDefs.ORB_FROST,
            ItemDefs.GLOVES_HASTE,
            ItemDefs.CHAINMAIL,
            ItemDefs.HELM_IRON_WILL,
            ItemDefs.BROADSWORD,
            ItemDefs.BLITZ_KNUCKLES,
            ItemDefs.JAVELIN,
            ItemDefs.CLAYMORE,
            ItemDefs.MITHRIL_HAMMER
        ));

        y = renderSection(gg, y, CAT_ARCANE, List.of(
            ItemDefs.RING_REGEN,
            ItemDefs.SAGE_MASK,
            ItemDefs.HAT,
            ItemDefs.WIND_LACE,
            ItemDefs.CLOAK,
            ItemDefs.BOOTS,
            ItemDefs.GEM,
            ItemDefs.MORBID_MASK,
            ItemDefs.VOODOO_MASK,
            ItemDefs.AMULETS,
            ItemDefs.GHOSTS,
            ItemDefs.DAGGERB,
            ItemDefs.RING_HEALTH,
            ItemDefs.VOID_STONE
        ));

        y = renderSection(gg, y, CAT_COMMON, List.of(
            ItemDefs.NULL_TALISMAN,
            ItemDefs.WRAITH_BAND,
            ItemDefs.BRACER,
            ItemDefs.SOUL_RING,
            ItemDefs.ORB_CORROSION,
            ItemDefs.FALCON_BLADE,
            ItemDefs.POWER_TREADS,
            ItemDefs.PHASE_BOOTS,
            ItemDefs.OBLIVION_STAFF,
            ItemDefs.PERSEVERANCE,
            ItemDefs.MOM,
            ItemDefs.MIDAS,
            ItemDefs.HELM_DOM
        ));

        y = renderSection(gg, y, CAT_SUPPORT, List.of(
            ItemDefs.BUCKLER,
            ItemDefs.BASIL,
            ItemDefs.HEADDRESS,
            ItemDefs.URN,
            ItemDefs.BOOTST,
            ItemDefs.BOOTSA,
            ItemDefs.EULS,
            ItemDefs.DRUM,
            ItemDefs.BOOTS_BEARING,
            ItemDefs.PARASMA,
            ItemDefs.AETHER_LENS,
            ItemDefs.ROD_ATOS,
            ItemDefs.MEKA,
            ItemDefs.VLAD,
            ItemDefs.PIPE,
            ItemDefs.VESSEL,
            ItemDefs.GREAVES
        ));

        y = renderSection(gg, y, CAT_CASTER, List.of(
            ItemDefs.DISCORD,
            ItemDefs.GLIMMER,
            ItemDefs.FORCE_STAFF,
            ItemDefs.SHADOW_BLADE,
            ItemDefs.DESOLATOR,
            ItemDefs.WITCH_BLADE,
            ItemDefs.DAGON_1
        ));

        y = renderSection(gg, y, CAT_WEAPONS, List.of(
            ItemDefs.CRYSTALYS,
            ItemDefs.BASHER
        ));

        // Empty sections still take up an icon row of 74 units, and computeBuyContentHeight counts
        // them as 0 items.
        y = renderSection(gg, y, CAT_ARMOR, List.of());
        y = renderSection(gg, y, CAT_ARTIFACTS, List.of());

        // The last section's return value is not needed, since nothing follows it.
        renderSection(gg, y, CAT_SECRET, List.of(
            ItemDefs.RING_TARRASQUE,
            ItemDefs.TIARA_SELEMENE,
            ItemDefs.CORNUCOPIA,
            ItemDefs.ENERGY_BOOSTER,
            ItemDefs.VITALITY_BOOSTER,
            ItemDefs.POINT_BOOSTER,
            ItemDefs.TALISMAN_EVASION,
            ItemDefs.PLATEMAIL,
            ItemDefs.HYPERSTONE,
            ItemDefs.ULTIMATE_ORB,
            ItemDefs.DEMON_EDGE,
            ItemDefs.MYSTIC_STAFF,
            ItemDefs.REAVER,
            ItemDefs.EAGLESONG,
            ItemDefs.SACRED_RELIC
        ));

    }

    /**
     * Sell mode shows one lot per distinct sellable item in the inventory, laid out as a plain
     * grid with no section headers. For example, 20 items in 9 columns take 3 rows, 3 * 55 + 2 *
     * 14 = 193 units tall. Lots fully outside the visible band are skipped, and the clip handles
     * partly visible ones.
     */
    private void renderSellLots(GuiGraphics gg) {
        currentDefs = collectSellDefs();
        int total = currentDefs.size();
        // columns is at least 1 from recalcLayout, so the divisor is never zero. With no sellable
        // items, rows is 0 and the content height is 0, so nothing scrolls.
        int rows = (int) Math.ceil((double) total / (double) columns);
        int contentHeight = rows * LOT_H + Math.max(0, rows - 1) * LOT_GAP_Y;
        if (selectedDef != null) {
            contentHeight += SLOT_H + INNER_PAD;
        }

        int visibleHeight = lotAreaBottom - lotAreaTop;
        maxScrollPx = Math.max(0, contentHeight - visibleHeight);
        scrollPx = Mth.m_14036_(scrollPx, 0.0f, maxScrollPx);

        for (int i = 0; i < total; i++) {
            int row = i / columns;
            int col = i % columns;
            int x = lotAreaLeft + col * (LOT_W + LOT_GAP_X);
            int y = lotAreaTop + row * (LOT_H + LOT_GAP_Y) - (int) scrollPx;
            if (y + LOT_H < lotAreaTop || y > lotAreaBottom) {
                continue;
            }
            ItemDef def = currentDefs.get(i);
            renderLot(gg, def, x, y);
        }
    }

    /**
     * Draws one category icon followed by its lots in rows of rowItems, records each lot's
     * position in lotEntries and returns the y where the next section starts. The height is the
     * icon (48 + 8), plus 69 per started row, plus 18. For 13 lots in 9 columns that is 56 + 138 +
     * 18 = 212, the same figure computeSectionHeight produces.
     */
    private int renderSection(GuiGraphics gg, int startY, ResourceLocation icon, List<ItemDef> defs) {
        int y = startY;

        if (y + CAT_H >= lotAreaTop && y <= lotAreaBottom) {
            gg.m_280163_(icon, lotAreaLeft, y, 0.0f, 0.0f, CAT_W, CAT_H, CAT_W, CAT_H);
        }

        y += CAT_H + 8;

        int rowHeight = LOT_H + LOT_GAP_Y;
        int usableW = lotAreaRight - lotAreaLeft;
        int rowItems = Math.max(1, (usableW + LOT_GAP_X) / (LOT_W + LOT_GAP_X));
        int col = 0;

        for (ItemDef def : defs) {
            int drawX = lotAreaLeft + col * (LOT_W + LOT_GAP_X);
            int drawY = y;

            // Lots within one lot height outside the visible band are still recorded but not
            // drawn; lots further out are neither drawn nor recorded. Clicks reach entries only
            // after isOverLotArea passes, so the extra entries are not hit outside the area.
            if (drawY + LOT_H < lotAreaTop || drawY > lotAreaBottom) {
                if (drawY + LOT_H >= lotAreaTop - LOT_H && drawY <= lotAreaBottom + LOT_H) {
                    lotEntries.add(new LotEntry(def, drawX, drawY));
                }
            } else {
                renderLot(gg, def, drawX, drawY);
                lotEntries.add(new LotEntry(def, drawX, drawY));
            }

            col++;
            if (col >= rowItems) {
                col = 0;
                y += rowHeight;
            }
        }

        // A partly filled last row still needs its height; a full last row has already advanced y
        // inside the loop.
        if (col != 0) {
            y += rowHeight;
        }

        return y + SECTION_GAP;
    }

    /**
     * Draws the lot frame, the item scaled about its centre, and the price. The item is sized to
     * 72% of the lot's shorter side: 55 * 0.72 = 39.6 units, a factor of 2.475 over the 16-unit
     * item. Translating to the item centre, scaling, then shifting back by 8 keeps that centre at
     * (x + 47, y + 27), the middle of the 95x55 frame.
     */
    private void renderLot(GuiGraphics gg, ItemDef def, int x, int y) {
        gg.m_280163_(LOT, x, y, 0.0f, 0.0f, LOT_W, LOT_H, LOT_W, LOT_H);
        int itemX = x + 39;
        int itemY = y + 19;
        ItemStack stack = getLotItem(def);
        if (!stack.m_41619_()) {
            float target = Math.min(LOT_W, LOT_H) * 0.72f;
            float scaleItem = target / 16.0f;
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_252880_(itemX + 8f, itemY + 8f, 0.0f);
            gg.m_280168_().m_85841_(scaleItem, scaleItem, 1.0f);
            gg.m_280168_().m_252880_(-8f, -8f, 0.0f);
            gg.m_280480_(stack, 0, 0);
            gg.m_280168_().m_85849_();
        }
        if (def != null) {
            // The sell price is half the def price with integer division, so an item priced 125
            // sells for 62.
            int price = mode == Mode.BUY ? def.price() : Math.max(0, def.price() / 2);
            renderLotPrice(gg, x, y, price);
        }
    }

    /**
     * The counts must equal the lengths of the lists in renderBuyLots, in the same order. If a
     * list changes without this, the scroll range no longer matches what is drawn, and either the
     * end of the catalogue cannot be reached or blank space appears. With 9 columns: three 1-row
     * sections at 143, six 2-row sections at 212 and two empty ones at 74 sum to 1849.
     */
    private int computeBuyContentHeight() {
        int usableW = lotAreaRight - lotAreaLeft;
        int rowItems = Math.max(1, (usableW + LOT_GAP_X) / (LOT_W + LOT_GAP_X));
        int total = 0;
        total += computeSectionHeight(7, rowItems);
        total += computeSectionHeight(13, rowItems);
        total += computeSectionHeight(15, rowItems);
        total += computeSectionHeight(14, rowItems);
        total += computeSectionHeight(13, rowItems);
        total += computeSectionHeight(17, rowItems);
        total += computeSectionHeight(7, rowItems);
        total += computeSectionHeight(2, rowItems);
        total += computeSectionHeight(0, rowItems);
        total += computeSectionHeight(0, rowItems);
        total += computeSectionHeight(15, rowItems);
        if (selectedDef != null) {
            total += SLOT_H + INNER_PAD;
        }
        return total;
    }

    /**
     * Mirrors renderSection's height arithmetic. An empty section gives 48 + 8 + 0 + 18 = 74.
     */
    private int computeSectionHeight(int itemCount, int rowItems) {
        int rows = (int) Math.ceil((double) itemCount / (double) rowItems);
        int itemsHeight = rows > 0 ? rows * (LOT_H + LOT_GAP_Y) : 0;
        return CAT_H + 8 + itemsHeight + SECTION_GAP;
    }

    /**
     * Fits the panel into the window without enlarging it and centres it, then sets every
     * panel-space bound. On a 1920x1080 window the scale stays 1 and the panel sits at (370, 190);
     * on a 590x350 window the scale is 0.5 and the panel fills the window. The lot area spans
     * 40..1078 horizontally, giving (1038 + 14) / 109 = 9 columns. It ends at 660, or at 510 when
     * the detail slot is shown.
     */
    private void recalcLayout() {
        float scaleW = (float) this.f_96543_ / (float) MAGAZ_W;
        float scaleH = (float) this.f_96544_ / (float) MAGAZ_H;
        this.scale = Math.min(1.0f, Math.min(scaleW, scaleH));
        int scaledW = Math.round((float) MAGAZ_W * this.scale);
        int scaledH = Math.round((float) MAGAZ_H * this.scale);
        this.guiLeftScreen = (this.f_96543_ - scaledW) / 2;
        this.guiTopScreen = (this.f_96544_ - scaledH) / 2;

        this.sliderX = MAGAZ_W - INNER_PAD - SLIDER_W;
        this.trackTop = INNER_PAD;
        this.trackBottom = MAGAZ_H - INNER_PAD;
        this.slotY = MAGAZ_H - SLOT_H;
        this.lotAreaLeft = INNER_PAD;
        this.lotAreaTop = INNER_PAD;
        this.lotAreaRight = this.sliderX - INNER_PAD;
        this.lotAreaBottom = selectedDef != null ? this.slotY - INNER_PAD : this.trackBottom;

        int usableWidth = this.lotAreaRight - this.lotAreaLeft;
        this.columns = Math.max(1, (usableWidth + LOT_GAP_X) / (LOT_W + LOT_GAP_X));
    }

    /**
     * Maps the scroll fraction onto the slider's 447-unit travel, so half scrolled puts the slider
     * top at 40 + 224 = 264. With nothing to scroll, the slider rests at the top.
     */
    private int getSliderY() {
        if (maxScrollPx <= 0) {
            return trackTop;
        }
        int trackTravel = Math.max(1, trackBottom - trackTop - SLIDER_H);
        float t = scrollPx / (float) maxScrollPx;
        return trackTop + Math.round(t * trackTravel);
    }

    private boolean isOverSlider(double mouseX, double mouseY) {
        int sy = getSliderY();
        return mouseX >= sliderX && mouseX <= sliderX + SLIDER_W && mouseY >= sy && mouseY <= sy + SLIDER_H;
    }

    private void renderSlotText(GuiGraphics gg) {
        int textX = 160;
        int textY = slotY + 22;
        int color = 0xFFFFFFFF;

        ItemDef def = selectedDef;
        ItemStack stack = getLotItem(def);
        if (!stack.m_41619_()) {
            gg.m_280168_().m_85836_();
            gg.m_280168_().m_252880_(SLOT_ITEM_X, slotY + SLOT_ITEM_Y_OFFSET, 0.0f);
            gg.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
            gg.m_280480_(stack, 0, 0);
            gg.m_280168_().m_85849_();
        }

        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(textX, textY, 0.0f);
        gg.m_280168_().m_85841_(1.35f, 1.35f, 1.0f);
        if (def != null) {
            gg.m_280056_(this.f_96547_, def.nameEn(), 0, 0, color, false);
            gg.m_280056_(this.f_96547_, def.descEn(), 0, 14, color, false);
            if (mode == Mode.BUY) {
                renderCraftLine(gg, def, 0, 28, color);
            } else {
                int sellPrice = Math.max(0, def.price() / 2);
                gg.m_280056_(this.f_96547_, "Sell: " + sellPrice, 0, 28, 0xFFFFD54A, false);
            }
        } else {
            gg.m_280056_(this.f_96547_, "Description: (placeholder)", 0, 0, color, false);
            gg.m_280056_(this.f_96547_, "Craft: (placeholder)", 0, 14, color, false);
        }
        gg.m_280168_().m_85849_();
    }

    /**
     * Shown only for items that have a next level in getNextUpgrade. The panel's geometry must
     * match handleUpgradeClick.
     */
    private void renderUpgradePreview(GuiGraphics gg) {
        ItemDef next = getNextUpgrade(selectedDef);
        if (next == null) {
            return;
        }
        int x = UPGRADE_X;
        int y = slotY + UPGRADE_Y_OFFSET;
        int bg = 0xAA1A1A1A;
        gg.m_280509_(x, y, x + UPGRADE_W, y + UPGRADE_H, bg);
        gg.m_280509_(x + 1, y + 1, x + UPGRADE_W - 1, y + UPGRADE_H - 1, 0x66101010);

        gg.m_280056_(this.f_96547_, "Next upgrade", x + 10, y + 8, 0xFFFFD54A, false);
        gg.m_280480_(new ItemStack(next.item().get()), x + 10, y + 28);
        gg.m_280056_(this.f_96547_, next.nameEn(), x + 34, y + 30, 0xFFFFFFFF, false);
        gg.m_280056_(this.f_96547_, "LMB: select this level", x + 10, y + 62, 0xFF8BC34A, false);
        gg.m_280056_(this.f_96547_, "RMB on left icon: buy selected", x + 10, y + 76, 0xFFFFB74D, false);
    }

    /**
     * A left click inside the upgrade panel moves the selection one level up the chain, so
     * repeated clicks step through the levels. It is tested before any other click.
     */
    private boolean handleUpgradeClick(double mouseX, double mouseY) {
        if (selectedDef == null) {
            return false;
        }
        ItemDef next = getNextUpgrade(selectedDef);
        if (next == null) {
            return false;
        }

        int x = UPGRADE_X;
        int y = slotY + UPGRADE_Y_OFFSET;
        if (mouseX >= x && mouseX <= x + UPGRADE_W && mouseY >= y && mouseY <= y + UPGRADE_H) {
            selectedDef = next;
            return true;
        }
        return false;
    }

    /**
     * Hit box of the 2x icon in the detail slot; a right click here trades selectedDef.
     */
    private boolean isOverSelectedSlotItem(double mouseX, double mouseY) {
        if (selectedDef == null) {
            return false;
        }
        int x = SLOT_ITEM_X;
        int y = slotY + SLOT_ITEM_Y_OFFSET;
        return mouseX >= x && mouseX <= x + SLOT_ITEM_W && mouseY >= y && mouseY <= y + SLOT_ITEM_H;
    }

    /**
     * Fixed chain from DAGON_1 to DAGON_5, compared by identity. DAGON_5 and every other item
     * return null, which hides the upgrade panel.
     */
    private ItemDef getNextUpgrade(ItemDef def) {
        if (def == ItemDefs.DAGON_1) {
            return ItemDefs.DAGON_2;
        }
        if (def == ItemDefs.DAGON_2) {
            return ItemDefs.DAGON_3;
        }
        if (def == ItemDefs.DAGON_3) {
            return ItemDefs.DAGON_4;
        }
        if (def == ItemDefs.DAGON_4) {
            return ItemDefs.DAGON_5;
        }
        return null;
    }

    private boolean isOverLotArea(double mouseX, double mouseY) {
        return mouseX >= lotAreaLeft && mouseX <= lotAreaRight && mouseY >= lotAreaTop && mouseY <= lotAreaBottom;
    }

    /**
     * BUY mode searches the positions recorded by the last render, and the first match wins. SELL
     * mode computes the cell arithmetically, adding the scroll offset back. For example, localX
     * 120 falls in column 1 at 11 units in, while localX 100 is column 0 at 100, inside the
     * 14-unit gap, so nothing is hit. Indices past the end of currentDefs also return null.
     */
    private ItemDef getDefAt(double mouseX, double mouseY) {
        if (mode == Mode.BUY) {
            int mx = (int) mouseX;
            int my = (int) mouseY;
            for (LotEntry entry : lotEntries) {
                if (mx >= entry.x && mx <= entry.x + LOT_W && my >= entry.y && my <= entry.y + LOT_H) {
                    return entry.def;
                }
            }
            return null;
        }
        int localX = (int) (mouseX - lotAreaLeft);
        int localY = (int) (mouseY - lotAreaTop + (int) scrollPx);

        int cellW = LOT_W + LOT_GAP_X;
        int cellH = LOT_H + LOT_GAP_Y;
        int col = localX / cellW;
        int row = localY / cellH;
        if (col < 0 || col >= columns || row < 0) {
            return null;
        }
        int inCellX = localX % cellW;
        int inCellY = localY % cellH;
        if (inCellX >= LOT_W || inCellY >= LOT_H) {
            return null;
        }
        int index = row * columns + col;
        return index < currentDefs.size() ? currentDefs.get(index) : null;
    }

    /**
     * A null def gives the empty stack, which callers check before drawing.
     */
    private ItemStack getLotItem(ItemDef def) {
        if (def == null) {
            return ItemStack.f_41583_;
        }
        return new ItemStack(def.item().get());
    }

    /**
     * The price is right-aligned: the gold icon sits 4 units in from the lot's bottom-right
     * corner, at (x + 73, y + 39), and the text ends 4 units left of it.
     */
    private void renderLotPrice(GuiGraphics gg, int x, int y, int price) {
        String txt = Integer.toString(price);
        int pad = 4;
        int iconX = x + LOT_W - pad - GOLD_W;
        int iconY = y + LOT_H - pad - GOLD_H;
        gg.m_280163_(GOLD_ICON, iconX, iconY, 0.0f, 0.0f, GOLD_W, GOLD_H, GOLD_W, GOLD_H);
        int textW = this.f_96547_.m_92895_(txt);
        int textX = iconX - pad - textW;
        int textY = iconY + 2;
        gg.m_280056_(this.f_96547_, txt, textX, textY, 0xFFFFD54A, false);
    }

    /**
     * Lays out the recipe on one line, advancing curX by each piece's width. For each ingredient
     * it draws the icon, a have/need count (green when the inventory holds enough, red otherwise),
     * a gold cost for recipe ingredients with a price override, and a plus between ingredients. An
     * arrow and the result follow. The price line below subtracts the client-side discount from
     * def.price() and never goes below 0.
     */
    private void renderCraftLine(GuiGraphics gg, ItemDef def, int x, int y, int color) {
        if (def.recipe().isEmpty()) {
            gg.m_280056_(this.f_96547_, "Craft: none", x, y, color, false);
            return;
        }
        int curX = x;
        gg.m_280056_(this.f_96547_, "Craft:", curX, y, color, false);
        curX += this.f_96547_.m_92895_("Craft:") + 8;
        for (int i = 0; i < def.recipe().size(); i++) {
            RecipeIngredient ing = def.recipe().get(i);
            ItemStack stack = new ItemStack(ing.def().item().get());
            int have = getClientCount(ing.def());
            int need = ing.count();
            int countColor = have >= need ? 0xFF8BC34A : 0xFFFF6B6B;
            gg.m_280480_(stack, curX, y - 2);
            gg.m_280056_(this.f_96547_, have + "/" + need, curX + 18, y, countColor, false);
            curX += 18 + this.f_96547_.m_92895_("x" + ing.count()) + 6;
            if (ing.def() == ItemDefs.RECIPE && ing.priceOverride() > 0) {
                gg.m_280163_(GOLD_ICON, curX, y + 1, 0.0f, 0.0f, GOLD_W, GOLD_H, GOLD_W, GOLD_H);
                String price = Integer.toString(ing.priceOverride());
                gg.m_280056_(this.f_96547_, price, curX + GOLD_W + 2, y, 0xFFFFD54A, false);
                curX += GOLD_W + 2 + this.f_96547_.m_92895_(price) + 6;
            }
            if (i < def.recipe().size() - 1) {
                gg.m_280056_(this.f_96547_, "+", curX, y, color, false);
                curX += this.f_96547_.m_92895_("+") + 6;
            }
        }
        gg.m_280056_(this.f_96547_, "->", curX, y, color, false);
        gg.m_280480_(new ItemStack(def.item().get()), curX + this.f_96547_.m_92895_("->") + 6, y - 2);

        int total = def.price();
        int discount = computeClientDiscount(def);
        int finalCost = Math.max(0, total - discount);
        String priceTxt = "Price: " + finalCost;
        int priceY = y + 16;
        // The gold icon is placed after the measured width of the price text, so it follows the
        // number whatever its length.
        gg.m_280163_(GOLD_ICON, x + this.f_96547_.m_92895_(priceTxt) + 4, priceY + 1, 0.0f, 0.0f, GOLD_W, GOLD_H, GOLD_W, GOLD_H);
        gg.m_280056_(this.f_96547_, priceTxt, x, priceY, 0xFFFFD54A, false);
    }

    /**
     * Sums the sizes of matching stacks across both inventory lists scanned. Returns 0 when
     * f_96541_ or its f_91074_ is null, or when def is null.
     */
    private int getClientCount(ItemDef def) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || def == null) {
            return 0;
        }
        int count = 0;
        Inventory inv = this.f_96541_.f_91074_.m_150109_();
        for (ItemStack stack : inv.f_35974_) {
            if (stack.m_150930_(def.item().get())) {
                count += stack.m_41613_();
            }
        }
        for (ItemStack stack : inv.f_35976_) {
            if (stack.m_150930_(def.item().get())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Credits the value of ingredients already held, capped at the amount the recipe needs.
     * Example: an ingredient priced 300, needed twice and held once, gives 300 off, so a
     * 1000-price item shows 700. A positive priceOverride replaces the ingredient's own price.
     */
    private int computeClientDiscount(ItemDef def) {
        int discount = 0;
        for (RecipeIngredient ing : def.recipe()) {
            int have = getClientCount(ing.def());
            int use = Math.min(have, ing.count());
            int price = ing.priceOverride() > 0 ? ing.priceOverride() : ing.def().price();
            discount += price * use;
        }
        return discount;
    }

    /**
     * Sends only the lotId. Nothing happens when the channel is not set up or def is null.
     */
    private void requestBuy(ItemDef def) {
        if (RpgNetwork.CHANNEL == null) {
            return;
        }
        if (def == null) {
            return;
        }
        RpgNetwork.CHANNEL.sendToServer(new TradeBuyPacket(def.lotId()));
    }

    private void requestSell(ItemDef def) {
        if (RpgNetwork.CHANNEL == null) {
            return;
        }
        if (def == null) {
            return;
        }
        RpgNetwork.CHANNEL.sendToServer(new TradeSellPacket(def.lotId()));
    }

    /**
     * Inverse of the render transform: the screen position minus the panel origin, divided by
     * scale.
     */
    private double toUiX(double mouseX) {
        return (mouseX - guiLeftScreen) / scale;
    }

    private double toUiY(double mouseY) {
        return (mouseY - guiTopScreen) / scale;
    }

    private enum Mode {
        BUY,
        SELL
    }

    /**
     * Hit test for the two tab buttons; its geometry must match renderTabs. BUY spans x 40..130
     * and SELL x 140..230, both at y 10..30. Switching tabs clears the selection and the scroll,
     * so an item or offset from one mode does not carry into the other.
     */
    private boolean handleTabClick(double mouseX, double mouseY) {
        int btnW = 90;
        int btnH = 20;
        int topY = 10;
        int buyX = INNER_PAD;
        int sellX = buyX + btnW + 10;
        if (mouseY < topY || mouseY > topY + btnH) {
            return false;
        }
        if (mouseX >= buyX && mouseX <= buyX + btnW) {
            mode = Mode.BUY;
            selectedDef = null;
            scrollPx = 0.0f;
            return true;
        }
        if (mouseX >= sellX && mouseX <= sellX + btnW) {
            mode = Mode.SELL;
            selectedDef = null;
            scrollPx = 0.0f;
            return true;
        }
        return false;
    }

    /**
     * Distinct sellable items in the order they are first met in the inventory; stacks with no def
     * or a price of 0 are left out. The map also sums counts, but only its keys are returned.
     */
    private List<ItemDef> collectSellDefs() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return List.of();
        }
        LinkedHashMap<ItemDef, Integer> map = new LinkedHashMap<>();
        Inventory inv = this.f_96541_.f_91074_.m_150109_();
        for (ItemStack stack : inv.f_35974_) {
            if (stack.m_41619_()) {
                continue;
            }
            ItemDef def = ItemDefs.getByItem(stack.m_41720_());
            if (def != null && def.price() > 0) {
                map.put(def, map.getOrDefault(def, 0) + stack.m_41613_());
            }
        }
        for (ItemStack stack : inv.f_35976_) {
            if (stack.m_41619_()) {
                continue;
            }
            ItemDef def = ItemDefs.getByItem(stack.m_41720_());
            if (def != null && def.price() > 0) {
                map.put(def, map.getOrDefault(def, 0) + stack.m_41613_());
            }
        }
        return new ArrayList<>(map.keySet());
    }

    /**
     * The active tab gets the darker, more opaque background.
     */
    private void renderTabs(GuiGraphics gg) {
        int btnW = 90;
        int btnH = 20;
        int topY = 10;
        int buyX = INNER_PAD;
        int sellX = buyX + btnW + 10;
        int buyBg = mode == Mode.BUY ? 0xCC2B1A0E : 0x99333333;
        int sellBg = mode == Mode.SELL ? 0xCC2B1A0E : 0x99333333;
        gg.m_280509_(buyX, topY, buyX + btnW, topY + btnH, buyBg);
        gg.m_280509_(sellX, topY, sellX + btnW, topY + btnH, sellBg);
        gg.m_280056_(this.f_96547_, "BUY", buyX + 28, topY + 6, 0xFFFFFFFF, true);
        gg.m_280056_(this.f_96547_, "SELL", sellX + 24, topY + 6, 0xFFFFFFFF, true);
    }

    /**
     * Top-left corner of a drawn lot in panel units.
     */
    private record LotEntry(ItemDef def, int x, int y) {
    }
}
