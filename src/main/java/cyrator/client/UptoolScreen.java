/*
 * Draws and drives the item quality upgrade screen. On the left is a grid of upgradeable stacks
 * from the 20 slots of ClientCustomInventoryState; on the right is a panel with four tier rows, a
 * sphere-amount slider and an upgrade button. Each frame first polls
 * ClientUptoolUpgradeResultState, then rebuilds visibleEntries while drawing the grid, and later
 * clicks and tooltips hit-test against those stored positions. The button sends an
 * UpgradeItemQualityPacket. A result is noticed only as a changed result sequence, which starts a
 * 1600 ms success or failure animation over the selected item.
 */
package cyrator.client;

import cyrator.items.ItemQualityUpgrade;
import cyrator.network.RpgNetwork;
import cyrator.network.UpgradeItemQualityPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class UptoolScreen extends Screen {

    private static final ResourceLocation BG =
            new ResourceLocation("cyrator", "textures/gui/skills_vse.png");

    private static final ResourceLocation SLOT =
            new ResourceLocation("cyrator", "textures/gui/skill_element.png");

    private static final ResourceLocation LOT =
            new ResourceLocation("cyrator", "textures/gui/lot.png");

    private static final ResourceLocation[] SPHERE_ICONS = new ResourceLocation[] {
            new ResourceLocation("cyrator", "textures/item/sphere_common.png"),
            new ResourceLocation("cyrator", "textures/item/sphere_rare.png"),
            new ResourceLocation("cyrator", "textures/item/sphere_mythical.png"),
            new ResourceLocation("cyrator", "textures/item/sphere_legendary.png")
    };

    /**
     * The background is 157×244 and the panel sits GAP pixels to its right, so the whole layout is
     * 157 + 8 + 196 = 361 pixels wide.
     */
    private static final int BG_W = 157;
    private static final int BG_H = 244;
    private static final int PANEL_W = 196;
    private static final int GAP = 8;

    /**
     * Slots are 26 pixels wide but placed 32 apart, leaving a 6-pixel gap between neighbours.
     */
    private static final int SLOT_SIZE = 26;
    private static final int SLOT_STEP = 32;

    /**
     * The grid shows 4×6 = 24 cells at once, and MAX_SPHERES caps the slider however many spheres
     * are owned.
     */
    private static final int LIST_COLS = 4;
    private static final int LIST_ROWS = 6;
    private static final int MAX_SPHERES = 100;

    /**
     * Tier rows start 116 pixels below top, are 16 pixels tall and sit at an 18-pixel pitch;
     * getTierAt repeats this geometry for clicks.
     */
    private static final int TIER_ROWS_Y = 116;
    private static final int TIER_ROW_H = 16;
    private static final int TIER_ROW_STEP = 18;

    private static final long UPGRADE_ANIMATION_MS = 1600L;

    private int left;
    private int top;

    /**
     * -1 means no selection; getSelectedStack treats it, and any value outside 0..19, as an empty
     * stack.
     */
    private int selectedSlot = -1;
    private int selectedTier = 0;
    private int sphereAmount = 0;
    private int scrollRow = 0;

    private boolean draggingSlider;

    /**
     * Starts at the sequence current when the screen is built, so results that existed before
     * opening do not animate.
     */
    private int seenResultSequence;
    /**
     * Holds a start time taken from Util.m_137550_(), or -1 while no animation runs.
     */
    private long upgradeAnimationStartMs = -1L;
    private boolean upgradeAnimationSuccess;
    private int upgradeAnimationTier;
    private float upgradeAnimationChance;

    /**
     * Screen positions of the grid cells drawn in the last frame, used for click and tooltip hit
     * tests. The list is empty until the first render.
     */
    private final List<ItemEntry> visibleEntries = new ArrayList<>();

    public UptoolScreen(Component title) {
        super(title);
        this.seenResultSequence = ClientUptoolUpgradeResultState.sequence();
    }

    @Override
    protected void m_7856_() {
        // For example, a 480-wide screen gives left = (480 - 361) / 2 = 59; top centres the
        // 244-pixel background vertically the same way.
        final int totalW = BG_W + GAP + PANEL_W;
        this.left = (this.f_96543_ - totalW) / 2;
        this.top = (this.f_96544_ - BG_H) / 2;

        // If the current selection reads as empty, picks the first upgradeable slot, then keeps
        // sphereAmount within the slider limit.
        ensureSelectedSlot();
        clampSphereAmount();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Polled before drawing, so a result that arrived since the last frame already switches
        // selectedTier and hides the static item in this frame.
        pollUpgradeResult();

        m_280273_(gg);

        gg.m_280163_(BG, left, top, 0.0F, 0.0F, BG_W, BG_H, BG_W, BG_H);

        // Rebuilds visibleEntries as a side effect of drawing.
        renderItemList(gg, mouseX, mouseY);
        renderUpgradePanel(gg, mouseX, mouseY);

        super.m_88315_(gg, mouseX, mouseY, partialTick);

        // Drawn after everything else so the tooltip covers the widgets.
        renderHoverTooltip(gg, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        // Targets are tested in a fixed order: grid cell, tier row, slider strip, upgrade button.
        // The first match consumes the click.
        ItemEntry entry = getEntryAt(mouseX, mouseY);

        if (entry != null) {
            selectedSlot = entry.slot();
            clampSphereAmount();
            return true;
        }

        int tier = getTierAt(mouseX, mouseY);

        if (tier >= 0) {
            selectedTier = tier;
            clampSphereAmount();
            return true;
        }

        // The slider hit box is 12 pixels tall starting at sliderY. Pressing it starts a drag and
        // also jumps the amount to the clicked position.
        if (isInside(mouseX, mouseY, sliderX(), sliderY(), sliderW(), 12)) {
            draggingSlider = true;
            updateSlider(mouseX);
            return true;
        }

        if (isInside(mouseX, mouseY, buttonX(), buttonY(), buttonW(), 16)) {
            requestUpgrade();
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The amount follows the mouse only while a drag that began on the slider is active; the
        // release handler clears draggingSlider.
        if (button == 0 && draggingSlider) {
            updateSlider(mouseX);
            return true;
        }

        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingSlider) {
            draggingSlider = false;
            return true;
        }

        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Rows needed are ceil(entries / 4) minus the 6 visible rows. With at most 20 entries that
        // is 5 - 6, clamped to 0, so the event goes to the superclass.
        int maxRow = Math.max(
                0,
                (getUpgradeableEntries().size() + LIST_COLS - 1) / LIST_COLS - LIST_ROWS
        );

        if (maxRow <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }

        // A positive delta moves one row up and a negative delta one row down, and the result
        // stays within 0..maxRow.
        scrollRow = Math.max(0, Math.min(maxRow, scrollRow - (int) Math.signum(delta)));
        return true;
    }

    private void renderItemList(GuiGraphics gg, int mouseX, int mouseY) {
        visibleEntries.clear();

        List<ItemEntry> entries = getUpgradeableEntries();
        // For example, scrollRow 1 starts at entry 4 and shows at most 24 entries from there.
        int start = scrollRow * LIST_COLS;
        int max = Math.min(entries.size(), start + LIST_COLS * LIST_ROWS);

        for (int index = start; index < max; index++) {
            ItemEntry entry = entries.get(index);
            int local = index - start;
            int col = local % LIST_COLS;
            int row = local / LIST_COLS;

            // Cell index 5 falls in column 1, row 1, so it is drawn at left + 41, top + 70.
            int x = left + 9 + col * SLOT_STEP;
            int y = top + 38 + row * SLOT_STEP;

            gg.m_280163_(SLOT, x, y, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            // The +5 offset centres a 16-pixel item inside the 26-pixel cell.
            gg.m_280480_(entry.stack(), x + 5, y + 5);

            // The selected cell gets the brighter yellow outline and a hovered cell a paler one;
            // when a cell is both, selection wins.
            if (entry.slot() == selectedSlot || isInside(mouseX, mouseY, x, y, SLOT_SIZE, SLOT_SIZE)) {
                highlightRect(
                        gg,
                        x,
                        y,
                        SLOT_SIZE,
                        SLOT_SIZE,
                        entry.slot() == selectedSlot ? 0xFFFFD54A : 0xFFDFB77A
                );
            }

            // Stored with its on-screen position so getEntryAt can map the mouse back to this
            // slot.
            visibleEntries.add(new ItemEntry(entry.slot(), entry.stack(), x, y));
        }

        if (entries.isEmpty()) {
            Component none = Component.m_237115_("screen.cyrator.uptool.no_items");
            // Centred across the background width using the measured text width.
            gg.m_280614_(f_96547_, none, left + (BG_W - f_96547_.m_92852_(none)) / 2, top + 112, 0xFFFF6B6B, true);
        }
    }

    private void renderUpgradePanel(GuiGraphics gg, int mouseX, int mouseY) {
        int x = panelX();
        int y = top;

        // A translucent fill plus a 1-pixel outline frame the panel over the full background
        // height.
        gg.m_280509_(x, y, x + PANEL_W, y + BG_H, 0x99333333);
        highlightRect(gg, x, y, PANEL_W, BG_H, 0xFF6F5A3A);

        Component title = Component.m_237115_("screen.cyrator.uptool.title");
        gg.m_280614_(f_96547_, title, x + (PANEL_W - f_96547_.m_92852_(title)) / 2, y + 8, 0xFFFFFFFF, true);

        ItemStack selected = getSelectedStack();

        // With nothing selected only the hint is drawn; the tier rows, slider, button and
        // animation are skipped.
        if (selected.m_41619_()) {
            Component hint = Component.m_237115_("screen.cyrator.uptool.select_item");
            gg.m_280614_(f_96547_, hint, x + 12, y + 42, 0xFFBDB39E, false);
            return;
        }

        gg.m_280163_(LOT, x + 50, y + 29, 0.0F, 0.0F, 95, 55, 95, 55);

        // While the result animation runs, renderUpgradeAnimation draws the item instead, shaken
        // or lifted.
        if (!isUpgradeAnimationActive()) {
            renderScaledItem(gg, selected, x + 89, y + 48, 1.75F);
        }

        Component name = selected.m_41786_();
        gg.m_280614_(f_96547_, name, x + (PANEL_W - f_96547_.m_92852_(name)) / 2, y + 90, 0xFFE7D8B7, true);

        String total = "+" + ItemQualityUpgrade.formatPercent(
                ItemQualityUpgrade.getTotalStatPercent(selected)
        ) + "%";

        gg.m_280614_(
                f_96547_,
                Component.m_237110_("screen.cyrator.uptool.total", total),
                x + 12,
                y + 105,
                0xFFFF00FF,
                false
        );

        renderTierRows(gg, x, y, mouseX, mouseY, selected);
        renderSlider(gg, x, y);
        renderUpgradeButton(gg, x, y);
        // Drawn last so the animation overlays the rest of the panel.
        renderUpgradeAnimation(gg, x, y, selected);
    }

    /* ---------- Тиры ---------- */

    private void renderTierRows(GuiGraphics gg, int panelX, int panelY, int mouseX, int mouseY, ItemStack selected) {
        // There are four tiers, matching the four SPHERE_ICONS entries and the loop in getTierAt.
        // selectedTier only ever receives values in 0..3, so the icon index stays valid.
        for (int tier = 0; tier < 4; tier++) {
            int rowX = panelX + 10;
            int rowY = panelY + TIER_ROWS_Y + tier * TIER_ROW_STEP;
            boolean active = tier == selectedTier;
            boolean hover = isInside(mouseX, mouseY, rowX, rowY, PANEL_W - 20, TIER_ROW_H);

            gg.m_280509_(rowX, rowY, rowX + PANEL_W - 20, rowY + TIER_ROW_H, active ? 0xB304F0E6 : 0xAA000000);

            if (hover || active) {
                highlightRect(
                        gg,
                        rowX,
                        rowY,
                        PANEL_W - 20,
                        TIER_ROW_H,
                        active ? 0xFFFFD54A : 0xFFDFB77A
                );
            }

            gg.m_280163_(SPHERE_ICONS[tier], rowX + 3, rowY, 0.0F, 0.0F, 16, 16, 16, 16);

            Component label = Component.m_237115_("screen.cyrator.uptool.tier." + tier);
            gg.m_280614_(f_96547_, label, rowX + 23, rowY + 4, 0xFFFFFFFF, false);

            // The right column shows the per-tier bonus followed by x and the selected stack's
            // level for that tier.
            String value = "+" + ItemQualityUpgrade.formatPercent(
                    ItemQualityUpgrade.getTierStatPercent(tier)
            ) + "% x" + ItemQualityUpgrade.getLevel(selected, tier);

            int width = f_96547_.m_92895_(value);

            // Right-aligned: subtracting the width makes the text end 5 pixels before the row's
            // right edge at rowX + PANEL_W - 20.
            gg.m_280056_(
                    f_96547_,
                    value,
                    rowX + PANEL_W - 25 - width,
                    rowY + 4,
                    0xFF8BC34A,
                    false
            );
        }
    }

    /* ---------- Слайдер ---------- */

    private void renderSlider(GuiGraphics gg, int panelX, int panelY) {
        int sx = sliderX();
        int sy = sliderY();
        int sw = sliderW();

        // Read before clamping, so the label shows the live sphere total for the tier.
        int available = getAvailableSpheres(selectedTier);
        int max = sliderMax();

        // Clamped every frame, so the amount drops when the owned spheres fall below it.
        clampSphereAmount();

        gg.m_280509_(sx, sy + 5, sx + sw, sy + 7, 0xFF807F80);

        // For example, 25 spheres out of a limit of 100 place the knob 43 pixels (25 / 100 × 172)
        // from the start. With a limit of 0 the knob stays at the start.
        int knobX = max <= 0
                ? sx
                : sx + Math.round((float) sphereAmount / (float) max * sw);

        // The knob is 5 pixels wide and straddles knobX.
        gg.m_280509_(knobX - 2, sy + 1, knobX + 3, sy + 11, 0xFFFFD54A);

        // The chance shown is the one chanceForSpheres gives for the chosen amount, not for the
        // total available.
        String chance = ItemQualityUpgrade.formatPercent(
                ItemQualityUpgrade.chanceForSpheres(sphereAmount)
        ) + "%";

        Component label = Component.m_237110_(
                "screen.cyrator.uptool.spheres",
                sphereAmount,
                available,
                chance
        );

        gg.m_280614_(f_96547_, label, panelX + 10, sy + 15, 0xFFFFFFFF, false);
    }

    /* ---------- Кнопка улучшения ---------- */

    private void renderUpgradeButton(GuiGraphics gg, int panelX, int panelY) {
        int x = buttonX();
        int y = buttonY();

        // Shown as enabled only with a selection, a positive amount and at least that many spheres
        // of the selected tier.
        boolean enabled =
                !getSelectedStack().m_41619_()
                        && sphereAmount > 0
                        && getAvailableSpheres(selectedTier) >= sphereAmount;

        gg.m_280509_(x, y, x + buttonW(), y + 16, enabled ? 0xAA877678 : 0xA9000000);

        highlightRect(gg, x, y, buttonW(), 16, enabled ? 0xFF8BC34A : 0xFF807F80);

        Component text = Component.m_237115_("screen.cyrator.uptool.upgrade");

        gg.m_280614_(
                f_96547_,
                text,
                x + (buttonW() - f_96547_.m_92852_(text)) / 2,
                y + 5,
                enabled ? 0xFFFFFFFF : 0xFFA0A0A0,
                false
        );
    }

    /* ---------- Анимация ---------- */

    private void renderUpgradeAnimation(GuiGraphics gg, int panelX, int panelY, ItemStack selected) {
        if (!isUpgradeAnimationActive() || selected.m_41619_()) {
            return;
        }

        // Progress t runs from 0 to 1 over 1600 ms, and fade runs from 1 to 0.
        long elapsed = Util.m_137550_() - upgradeAnimationStartMs;
        float t = Math.max(0.0F, Math.min(1.0F, elapsed / (float) UPGRADE_ANIMATION_MS));
        float fade = 1.0F - t;

        int centerX = panelX + PANEL_W / 2;
        int centerY = panelY + 58;
        int rgb = upgradeAnimationSuccess ? 0x55FF66 : 0xFF5555;
        // Alpha follows fade but never drops below 40. At 800 ms fade is 0.5, giving alpha 85;
        // from about t = 0.77 onward it stays at 40.
        int color = (Math.max(40, (int) (fade * 170.0F)) << 24) | rgb;

        // The outline grows from 36 to 88 pixels square, centred on the item.
        int pulse = 18 + (int) (t * 26.0F);
        highlightRect(gg, centerX - pulse, centerY - pulse, pulse * 2, pulse * 2, color);

        // Ten sparks are spread evenly, rotating by 1.5π over the animation while their radius
        // grows from 13 to 39. The 0.55 factor flattens the ring into an ellipse.
        for (int i = 0; i < 10; i++) {
            double angle = (Math.PI * 2.0 * i / 10.0) + t * Math.PI * 1.5;
            double radius = 13.0 + t * 26.0;

            int sparkX = centerX + (int) Math.round(Math.cos(angle) * radius);
            int sparkY = centerY + (int) Math.round(Math.sin(angle) * radius * 0.55);

            gg.m_280509_(sparkX - 1, sparkY - 1, sparkX + 2, sparkY + 2, color);
        }

        // Failures shake sideways by up to 3 pixels, damped by fade. Successes lift up to 9 pixels
        // at mid-animation and then settle back.
        int shake = upgradeAnimationSuccess
                ? 0
                : (int) Math.round(Math.sin(elapsed / 22.0) * 3.0 * fade);

        int lift = upgradeAnimationSuccess
                ? (int) Math.round(Math.sin(t * Math.PI) * 9.0)
                : 0;

        // Subtracting 8 puts the 16-pixel item's centre on the animation centre before scaling.
        renderScaledItem(gg, selected, centerX - 8 + shake, centerY - 8 - lift, 1.55F);

        // Reports the chance captured from the result, formatted the same way as the slider's
        // chance.
        Component result = Component.m_237110_(
                upgradeAnimationSuccess
                        ? "screen.cyrator.uptool.result.success"
                        : "screen.cyrator.uptool.result.fail",
                ItemQualityUpgrade.formatPercent(upgradeAnimationChance) + "%"
        );

        int textColor = upgradeAnimationSuccess ? 0x66FF77 : 0xFF7777;

        gg.m_280614_(
                f_96547_,
                result,
                centerX - f_96547_.m_92852_(result) / 2,
                panelY + 22,
                textColor,
                true
        );
    }

    private boolean isUpgradeAnimationActive() {
        // A negative start time means idle.
        if (upgradeAnimationStartMs < 0L) {
            return false;
        }

        // Expiry is detected lazily here and resets the start time, so this check has a side
        // effect during rendering.
        if (Util.m_137550_() - upgradeAnimationStartMs >= UPGRADE_ANIMATION_MS) {
            upgradeAnimationStartMs = -1L;
            return false;
        }

        return true;
    }

    private void renderHoverTooltip(GuiGraphics gg, int mouseX, int mouseY) {
        ItemEntry entry = getEntryAt(mouseX, mouseY);

        if (entry != null) {
            gg.m_280153_(f_96547_, entry.stack(), mouseX, mouseY);
            return;
        }

        ItemStack selected = getSelectedStack();

        // The hover box covers the item scaled by 1.75. Its centre is at x + 97, y + 56, so about
        // 28 pixels span x + 83..x + 111, inside the 32-pixel box starting at x + 82.
        if (!selected.m_41619_() && isInside(mouseX, mouseY, panelX() + 82, top + 41, 32, 32)) {
            gg.m_280153_(f_96547_, selected, mouseX, mouseY);
        }
    }

    /**
     * The +8 offset, the scale and the -8 offset make scaling pivot on the centre of the 16-pixel
     * item drawn at 0,0, so x and y keep meaning its unscaled top-left corner.
     */
    private void renderScaledItem(GuiGraphics gg, ItemStack stack, int x, int y, float scale) {
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(x + 8, y + 8, 0.0F);
        gg.m_280168_().m_85841_(scale, scale, 1.0F);
        gg.m_280168_().m_252880_(-8.0F, -8.0F, 0.0F);

        gg.m_280480_(stack, 0, 0);

        gg.m_280168_().m_85849_();
    }

    /* ---------- Сеть ---------- */

    private void requestUpgrade() {
        ItemStack selected = getSelectedStack();

        // Returns without sending when nothing is selected, the amount is zero or
        // RpgNetwork.CHANNEL is null. This method never reads a reply; pollUpgradeResult picks up
        // results by sequence.
        if (selected.m_41619_() || sphereAmount <= 0 || RpgNetwork.CHANNEL == null) {
            return;
        }

        // Sends the slot index rather than the stack, together with the tier and the amount.
        RpgNetwork.CHANNEL.sendToServer(
                new UpgradeItemQualityPacket(selectedSlot, selectedTier, sphereAmount)
        );
    }

    private void pollUpgradeResult() {
        int sequence = ClientUptoolUpgradeResultState.sequence();

        // An unchanged sequence means no new result, so each new sequence value starts the
        // animation once.
        if (sequence == seenResultSequence) {
            return;
        }

        seenResultSequence = sequence;
        upgradeAnimationSuccess = ClientUptoolUpgradeResultState.success();
        upgradeAnimationTier = ClientUptoolUpgradeResultState.tier();
        upgradeAnimationChance = ClientUptoolUpgradeResultState.chance();
        // Clamped to 0..3 so the result switches the tier rows to a valid tier.
        selectedTier = Math.max(0, Math.min(3, upgradeAnimationTier));
        upgradeAnimationStartMs = Util.m_137550_();
    }

    /* ---------- Выбор предмета ---------- */

    private void ensureSelectedSlot() {
        // A selection that still reads as an upgradeable stack is kept; otherwise the first
        // upgradeable slot is chosen, or -1 if there is none.
        if (!getSelectedStack().m_41619_()) {
            return;
        }

        List<ItemEntry> entries = getUpgradeableEntries();
        selectedSlot = entries.isEmpty() ? -1 : entries.get(0).slot();
    }

    private ItemStack getSelectedStack() {
        // Valid slots are 0..19, the same 20 slots read from ClientCustomInventoryState.
        if (selectedSlot < 0 || selectedSlot >= 20) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = ClientCustomInventoryState.getSlot(selectedSlot);
        // A slot whose stack is no longer upgradeable reads as empty, which hides the panel
        // contents and disables the button.
        return ItemQualityUpgrade.isUpgradeable(stack) ? stack : ItemStack.f_41583_;
    }

    private List<ItemEntry> getUpgradeableEntries() {
        List<ItemEntry> out = new ArrayList<>();

        for (int slot = 0; slot < 20; slot++) {
            ItemStack stack = ClientCustomInventoryState.getSlot(slot);

            if (ItemQualityUpgrade.isUpgradeable(stack)) {
                // Positions are 0 here; renderItemList sets real ones when it builds
                // visibleEntries.
                out.add(new ItemEntry(slot, stack.m_41777_(), 0, 0));
            }
        }

        return out;
    }

    private ItemEntry getEntryAt(double mouseX, double mouseY) {
        // The first cell containing the point wins. Cells cannot overlap, since they are 26 pixels
        // wide at a 32-pixel pitch.
        for (ItemEntry entry : visibleEntries) {
            if (isInside(mouseX, mouseY, entry.x(), entry.y(), SLOT_SIZE, SLOT_SIZE)) {
                return entry;
            }
        }

        return null;
    }

    private int getTierAt(double mouseX, double mouseY) {
        int panelX = panelX();

        for (int tier = 0; tier < 4; tier++) {
            if (isInside(
                    mouseX,
                    mouseY,
                    panelX + 10,
                    top + TIER_ROWS_Y + tier * TIER_ROW_STEP,
                    PANEL_W - 20,
                    TIER_ROW_H
            )) {
                return tier;
            }
        }

        return -1;
    }

    private int getAvailableSpheres(int tier) {
        Item sphere = ItemQualityUpgrade.sphereItemForTier(tier);

        // Without a tier item, a client or a player the count is 0, which also makes sliderMax 0.
        if (sphere == null || f_96541_ == null || f_96541_.f_91074_ == null) {
            return 0;
        }

        // The stored count is a long: values above Integer.MAX_VALUE are capped and negatives
        // become 0 before inventory stacks are added.
        long stored = ClientHeroSkillState.getSphereCount(tier);
        int count = stored > Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) Math.max(0L, stored);

        // Matching stacks in the player's f_35974_ and f_35976_ lists and in the 20 custom slots
        // are all added to the stored count.
        for (ItemStack stack : f_96541_.f_91074_.m_150109_().f_35974_) {
            if (stack.m_150930_(sphere)) {
                count += stack.m_41613_();
            }
        }

        for (ItemStack stack : f_96541_.f_91074_.m_150109_().f_35976_) {
            if (stack.m_150930_(sphere)) {
                count += stack.m_41613_();
            }
        }

        for (int i = 0; i < 20; i++) {
            ItemStack stack = ClientCustomInventoryState.getSlot(i);

            if (stack.m_150930_(sphere)) {
                count += stack.m_41613_();
            }
        }

        return Math.max(0, count);
    }

    private void updateSlider(double mouseX) {
        int max = sliderMax();

        if (max <= 0) {
            sphereAmount = 0;
            return;
        }

        // For example, a press halfway along (86 of 172 pixels) with a limit of 40 gives t = 0.5
        // and 20 spheres. Positions past either end clamp to 0 or to the limit.
        double t = (mouseX - sliderX()) / (double) sliderW();

        if (t < 0.0) {
            t = 0.0;
        }

        if (t > 1.0) {
            t = 1.0;
        }

        sphereAmount = Math.round((float) t * max);
        clampSphereAmount();
    }

    /**
     * Keeps sphereAmount within 0..sliderMax(). It is called after each selection, tier or drag
     * change, on init and on every slider draw.
     */
    private void clampSphereAmount() {
        int max = sliderMax();

        if (sphereAmount > max) {
            sphereAmount = max;
        }

        if (sphereAmount < 0) {
            sphereAmount = 0;
        }
    }

    /**
     * The limit is the smaller of 100 and the spheres owned for the selected tier.
     */
    private int sliderMax() {
        return Math.min(MAX_SPHERES, getAvailableSpheres(selectedTier));
    }

    private int panelX() {
        return left + BG_W + GAP;
    }

    private int sliderX() {
        return panelX() + 12;
    }

    private int sliderY() {
        return top + 194;
    }

    private int sliderW() {
        return 172;
    }

    private int buttonX() {
        return panelX() + 36;
    }

    private int buttonY() {
        return top + 224;
    }

    private int buttonW() {
        return PANEL_W - 72;
    }

    /**
     * Draws a 1-pixel outline as four thin fills along the top, bottom, left and right edges
     * inside the w × h box.
     */
    private void highlightRect(GuiGraphics gg, int x, int y, int w, int h, int color) {
        gg.m_280509_(x, y, x + w, y + 1, color);
        gg.m_280509_(x, y + h - 1, x + w, y + h, color);
        gg.m_280509_(x, y, x + 1, y + h, color);
        gg.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open test: the right and bottom edges are excluded, so a 26-pixel box covers x
        // through x + 25.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * x and y are real screen positions only in visibleEntries; the full list from
     * getUpgradeableEntries uses 0.
     */
    private record ItemEntry(int slot, ItemStack stack, int x, int y) {
    }
}
