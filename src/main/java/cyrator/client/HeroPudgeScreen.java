/*
 * Draws and drives a Pudge skill screen in one of two layouts, chosen at construction. The main
 * layout has a centred 244×244 background, a four-slot skill bar, a description panel with buy and
 * upgrade buttons, a pannable upgrade tree and a preview entity whose head follows the cursor. The
 * standalone layout has a sphere counter column, a skill bank grid, a five-slot loadout and its
 * own description panel. Game data is read from and written through ClientHeroSkillState on every
 * frame or press; this class holds only UI state (selected skill and tree nodes, scroll positions,
 * map offset and drag flags). The standalone positions are computed while drawing and reused by
 * the press, scroll and release handlers, so those handlers rely on a frame having been drawn
 * first.
 */
package cyrator.client;

import cyrator.entity.PudgeEntity;
import cyrator.init.ModEntities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class HeroPudgeScreen extends Screen {

    /**
     * Main-layout background, drawn at full TEX_W×TEX_H size and centred on the screen.
     */
    private static final ResourceLocation BG =
            new ResourceLocation("cyrator", "textures/gui/text.png");

    /**
     * Slot frame drawn SKILL_SLOT_SIZE square under every icon in the bar, bank, tree nodes and
     * the dragged-skill ghost.
     */
    private static final ResourceLocation SKILL_ELEMENT =
            new ResourceLocation("cyrator", "textures/gui/skill_element.png");

    /**
     * Drawn only while the upgrade tree is open; isInsideBackButton tests the same
     * BACK_X/BACK_Y/BACK_W/BACK_H rectangle.
     */
    private static final ResourceLocation BACK =
            new ResourceLocation("cyrator", "textures/gui/back.png");

    /**
     * Backdrop for the bank grid and sphere column, drawn 157×244.
     */
    private static final ResourceLocation SKILLS_VSE_BG =
            new ResourceLocation("cyrator", "textures/gui/skills_vse.png");

    /**
     * Loadout column texture, drawn 37×129; its five slots are 23 px apart.
     */
    private static final ResourceLocation SKILLS_BG =
            new ResourceLocation("cyrator", "textures/gui/skills.png");

    /**
     * Sphere textures are sampled as 16×16 and drawn shrunk to 8 px on cost badges and 11 px in
     * the sphere column; renderSphereStorage passes their order (common, rare, mythical,
     * legendary) as the index to getSphereCount.
     */
    private static final ResourceLocation SPHERE_COMMON_ICON =
            new ResourceLocation("cyrator", "textures/item/sphere_common.png");
    private static final ResourceLocation SPHERE_RARE_ICON =
            new ResourceLocation("cyrator", "textures/item/sphere_rare.png");
    private static final ResourceLocation SPHERE_MYTHICAL_ICON =
            new ResourceLocation("cyrator", "textures/item/sphere_mythical.png");
    private static final ResourceLocation SPHERE_LEGENDARY_ICON =
            new ResourceLocation("cyrator", "textures/item/sphere_legendary.png");

    /**
     * The array index is the skill id used by every other method, 0 to 3 to match SKILL_COUNT;
     * skillKind treats 2 as passive and 3 as ultimate, and getSkillDesc and renderSkillTree single
     * out 0 and 1.
     */
    private static final ResourceLocation[] SKILL_ICONS = {
            new ResourceLocation("cyrator", "textures/skills/butcher/mhook.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/rot.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/msheld.png"),
            new ResourceLocation("cyrator", "textures/skills/butcher/dismember.png"),
    };

    /**
     * Drawing, the press handler and the scroll handler all derive left/top as (screen size − 244)
     * / 2, so hit tests only match the drawing while these stay shared.
     */
    private static final int TEX_W = 244;
    private static final int TEX_H = 244;

    /**
     * Slot i of the bar starts at SKILL_SLOT_X + i*26, so the four slots span 104 px with no gap,
     * and a 16 px icon is centred with a 5 px inset ((26 − 16) / 2).
     */
    private static final int SKILL_SLOT_X = 23;
    private static final int SKILL_SLOT_Y = 96;
    private static final int SKILL_SLOT_SIZE = 26;
    private static final int SKILL_ICON_SIZE = 16;
    private static final int SKILL_COUNT = 4;
    /**
     * The tree viewport has the same top-left as the skill bar, which is why the bar is not drawn
     * while the tree is open.
     */
    private static final int TREE_W = 132;
    private static final int TREE_H = 129;
    private static final int TREE_X = 23;
    private static final int TREE_Y = 96;
    private static final int BACK_X = 22;
    private static final int BACK_Y = 87;
    private static final int BACK_W = 27;
    private static final int BACK_H = 7;
    /**
     * Description panel rectangle; the standalone layout uses only its size and places it from the
     * stored standalone fields.
     */
    private static final int DESC_X = 155;
    private static final int DESC_Y = 98;
    private static final int DESC_W = 68;
    private static final int DESC_H = 125;
    /**
     * Button heights shared by drawing and hit testing in renderSkillDescription and the press
     * handler.
     */
    private static final int UPGRADE_BTN_H = 12;
    private static final int BUY_BTN_H = 12;
    /**
     * The 460×360 map is larger than the 132×129 viewport and is panned by mapOffsetX/Y; the root
     * node sits at the map centre (230, 180).
     */
    private static final int MAP_W = 460;
    private static final int MAP_H = 360;
    private static final int MAP_CENTER_X = 230;
    private static final int MAP_CENTER_Y = 180;
    /**
     * Distance between successive nodes on a branch: the node at level n is n*52 px from the root.
     */
    private static final int TREE_NODE_STEP = 52;

    /**
     * Decides which loadout slot a skill may occupy, see isSkillAllowedInSlot.
     */
    private enum SkillKind { NORMAL, PASSIVE, ULTIMATE }

    private static final int SKILLS_VSE_W = 157;
    private static final int SKILLS_VSE_H = 244;
    /**
     * Sphere column inside the bank backdrop; its 238 px height is split into four rows of 238 / 4
     * = 59 px.
     */
    private static final int SPHERE_WIN_X = 138;
    private static final int SPHERE_WIN_Y = 9;
    private static final int SPHERE_WIN_W = 15;
    private static final int SPHERE_WIN_H = 238;
    /**
     * Usable bank area: a cell is drawn or hit-tested only if its 26 px square ends at or before
     * X2/Y2.
     */
    private static final int SKILLS_VSE_INNER_X1 = 9;
    private static final int SKILLS_VSE_INNER_Y1 = 9;
    private static final int SKILLS_VSE_INNER_X2 = 134;
    private static final int SKILLS_VSE_INNER_Y2 = 236;
    /**
     * The grid pitch is 23 px while cells are 26 px, so neighbours overlap by 3 px and hit tests
     * take the first matching list entry. With five columns from x 9, column 4 spans 101 to 127,
     * within 134; rows fit while 9 + 23*row + 26 ≤ 236, i.e. rows 0 to 8, so at most 45 entries
     * show.
     */
    private static final int SKILL_BANK_STEP = 23;
    private static final int SKILL_BANK_COLS = 5;
    /**
     * Slots 0–2 take normal skills, slot 3 the passive and slot 4 the ultimate. Slot k's top is
     * LOADOUT_SLOT_Y + 23k below the panel, and its hit box is 23×23 from LOADOUT_SLOT_X.
     */
    private static final int LOADOUT_SLOT_COUNT = 5;
    private static final int LOADOUT_SLOT_X = 8;
    private static final int LOADOUT_SLOT_Y = 8;
    private static final int LOADOUT_SLOT_STEP_Y = 23;
    private static final int STANDALONE_GAP = 2;
    private static final int STANDALONE_DESC_GAP = 6;

    /**
     * Fill drawn over icons of skills or nodes that are not unlocked.
     */
    private static final int LOCK_OVERLAY_COLOR = 0xB34A4A4A;

    private static final int MODEL_RECT_RIGHT_MARGIN = 21;
    private static final int MODEL_RECT_BOTTOM_OFFSET = 158;
    /**
     * Preview viewport size; the draw method pins its bottom-right corner at (223, 86) relative to
     * the background.
     */
    private static final int MODEL_RECT_W = 50;
    private static final int MODEL_RECT_H = 67;
    /**
     * Multiplies the base scale of 16 (max(8, min(50/3, 67/3))) up to 64 for the preview model.
     */
    private static final int MODEL_SCALE_MULTIPLIER = 4;

    /**
     * Title plus body paragraphs; each paragraph is wrapped on its own and followed by a blank
     * line when drawn.
     */
    private record SkillDesc(Component name, List<Component> lines) {}

    /**
     * Entity whose angle values seed the preview; a null source selects the standalone layout in
     * the two-argument constructor.
     */
    private final PudgeEntity source;
    /**
     * Fixed for the screen's life and checked first by drawing and by every input handler.
     */
    private final boolean standaloneSkillsMenu;
    /**
     * Entity created only for display; it stays null if there was no world or creation returned
     * null, and drawing then skips the model.
     */
    private PudgeEntity preview;

    /**
     * −1 means no skill; otherwise 0..3. The main layout shows the description and tree only when
     * it is ≥ 0, and a standalone bank press sets it.
     */
    private int selectedSkill = -1;
    /**
     * Top-left of the map relative to the tree viewport; after clampMapOffsets both values are ≤
     * 0.
     */
    private int mapOffsetX = 0;
    private int mapOffsetY = 0;
    private boolean draggingMap = false;
    /**
     * Snapshot taken on the press that starts a pan; the drag handler adds the total mouse
     * movement since then, so rounding does not build up across moves.
     */
    private double dragStartMouseX;
    private double dragStartMouseY;
    private int dragStartOffsetX;
    private int dragStartOffsetY;
    /**
     * Gates the main description body; it is set true on skill selection or on any press in the
     * panel and is never set back to false.
     */
    private boolean descriptionExpanded = false;
    /**
     * While true, the bar is hidden, the tree and back button show, the buy button moves into the
     * upgrades button's place and bar presses are ignored.
     */
    private boolean upgradeTreeOpened = false;
    /**
     * Skill id picked in a bank grid, or −1; the next loadout press equips it, while a loadout
     * press with −1 clears that slot.
     */
    private int selectedBankSkill = -1;
    /**
     * Index of the first wrapped line shown in the standalone description.
     */
    private int descriptionScroll = 0;
    /**
     * Written only by renderStandaloneSkillsMenu and read by the standalone press, scroll and
     * release code, so hit tests follow the last drawn frame; before the first frame they are all
     * 0.
     */
    private int standaloneVseX;
    private int standaloneVseY;
    private int standalonePanelX;
    private int standalonePanelY;
    private int standaloneDescX;
    private int standaloneDescY;
    /**
     * Recomputed on each draw; the scroll handler clamps against the value from the previous
     * frame.
     */
    private int descriptionMaxScroll = 0;
    private int mainDescriptionScroll = 0;
    private int mainDescriptionMaxScroll = 0;
    /**
     * Set by a standalone bank press and cleared on release; while set, drag events are consumed
     * and the draw method paints draggedSkill under the cursor.
     */
    private boolean draggingSkillFromBank = false;
    private int draggedSkill = -1;
    /**
     * 0 means no node; hook upgrade nodes are 1..4, hook catch nodes 1..5 and rot nodes 1..4. The
     * hook click handlers clear each other's selection on a hit, and getSkillDesc checks the catch
     * node first.
     */
    private int selectedHookUpgradeNode = 0;
    private int selectedHookCatchNode = 0;
    private int selectedRotUpgradeNode = 0;

    /**
     * Without a source entity the screen uses the standalone layout.
     */
    public HeroPudgeScreen(Component title, PudgeEntity source) {
        this(title, source, source == null);
    }

    public HeroPudgeScreen(Component title, PudgeEntity source, boolean standaloneSkillsMenu) {
        super(title);
        this.source = source;
        this.standaloneSkillsMenu = standaloneSkillsMenu;
    }

    /**
     * Builds the preview entity in f_96541_.f_91073_ and sets it up for display: static animation,
     * forced animation speed 0.25 and preview head tracking. With a source, two angle values and
     * two fields are copied so the preview starts with the same values; without a world or entity,
     * preview stays null and drawing skips the model.
     */
    @Override
    protected void m_7856_() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;

        PudgeEntity created = ModEntities.PUDGE.get().m_20615_(f_96541_.f_91073_);
        if (created != null) {
            created.m_21557_(true);
            created.setForceStaticAnimation(true);
            created.setForcedAnimationSpeed(0.25D);
            created.setPreviewHeadTracking(true);

            if (source != null) {
                created.m_146922_(source.m_146908_());
                created.m_146926_(source.m_146909_());
                created.f_20885_ = source.f_20885_;
                created.f_20883_ = source.f_20883_;
            }
            preview = created;
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws one frame. The standalone layout draws itself and returns; otherwise the background,
     * the loadout panel to its right, then the bar or, with a skill selected, the description and
     * optionally the tree and back button, and last the preview. super is called at the end of
     * both paths, so anything it draws lands on top.
     */
    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg);

        if (isStandaloneSkillsMenu()) {
            renderStandaloneSkillsMenu(gg, mouseX, mouseY);
            super.m_88315_(gg, mouseX, mouseY, partialTick);
            return;
        }

        // Same centring formula as the press and scroll handlers, keeping hit tests aligned with
        // what is drawn.
        int left = (this.f_96543_ - TEX_W) / 2;
        int top  = (this.f_96544_ - TEX_H) / 2;

        gg.m_280163_(BG, left, top, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        renderSkillsPanelRightTextMode(gg, left, top);

        if (!upgradeTreeOpened) {
            renderSkillBar(gg, left, top);
        }
        if (selectedSkill >= 0) {
            renderSkillDescription(gg, left, top);
            if (upgradeTreeOpened) {
                renderSkillTree(gg, left, top);
                renderBackButton(gg, left, top);
            }
        }

        if (preview != null) {
            // f_19797_ is incremented once per drawn frame.
            preview.f_19797_++;

            // With the corner pinned at (223, 86) inclusive: x1 = left + 174, y1 = top + 20, x2 =
            // left + 224, y2 = top + 87. The model centre is shifted right by round(50 × 0.2) = 10
            // to x1 + 35.
            int rectW = MODEL_RECT_W;
            int rectH = MODEL_RECT_H;
            int x2Inclusive = 223;
            int y2Inclusive = 86;
            int x1 = left + (x2Inclusive - rectW + 1);
            int y1 = top + (y2Inclusive - rectH + 1);
            int x2 = x1 + rectW;
            int y2 = y1 + rectH;
            int centerX = x1 + rectW / 2 + Math.round(rectW * 0.20f);
            int centerY = y1 + rectH / 2;
            int baseScale = Math.max(8, Math.min(rectW / 3, rectH / 3));
            int scale = baseScale * MODEL_SCALE_MULTIPLIER;
            // Angles follow the cursor through atan: a cursor 40 px left of centre gives atan(1) =
            // 0.785, so yaw = −19.6. The curve flattens with distance, so yaw stays within about
            // ±39 and pitch within about ±31.
            float yawToMouse = -((float) Math.atan((centerX - mouseX) / 40.0f)) * 25.0f;
            float pitchToMouse = -((float) Math.atan((centerY - mouseY) / 40.0f)) * 20.0f;

            // These overwrite the values copied from source when the preview was built, so after
            // the first frame the pose depends only on the cursor; pitch is stored negated.
            preview.m_146922_(0.0f);
            preview.f_20883_ = 0.0f;
            preview.f_20884_ = 0.0f;

            preview.f_20885_ = yawToMouse;
            preview.f_20886_ = yawToMouse;
            preview.m_146926_(-pitchToMouse);
            preview.f_19860_ = -pitchToMouse;
            preview.setPreviewHeadAngles(yawToMouse, -pitchToMouse);

            // The base point sits 106 px (64 × 1.66, truncated) below the viewport bottom; the
            // model is drawn between m_280588_, given the viewport corners, and m_280618_.
            int baseY = y2 + (int) (scale * 1.66f);
            gg.m_280588_(x1, y1, x2, y2);
            InventoryScreen.m_274545_(gg, centerX, baseY, scale, 0, 0, preview);
            gg.m_280618_();
        }

        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private boolean isStandaloneSkillsMenu() {
        return standaloneSkillsMenu;
    }

    /**
     * Total width 157 + 2 + 37 + 6 + 68 = 270 is centred horizontally, and the top is placed as if
     * the 244 px background were centred; the loadout and description start 96 px lower. Positions
     * are saved in fields for the input handlers, and the dragged ghost is drawn last so it covers
     * everything, centred on the cursor.
     */
    private void renderStandaloneSkillsMenu(GuiGraphics gg, int mouseX, int mouseY) {
        int totalW = SKILLS_VSE_W + STANDALONE_GAP + 37 + STANDALONE_DESC_GAP + DESC_W;
        standaloneVseX = (this.f_96543_ - totalW) / 2;
        standaloneVseY = (this.f_96544_ - TEX_H) / 2;
        standalonePanelX = standaloneVseX + SKILLS_VSE_W + STANDALONE_GAP;
        standalonePanelY = standaloneVseY + SKILL_SLOT_Y;
        standaloneDescX = standalonePanelX + 37 + STANDALONE_DESC_GAP;
        standaloneDescY = standalonePanelY;

        gg.m_280163_(SKILLS_VSE_BG, standaloneVseX, standaloneVseY, 0, 0, SKILLS_VSE_W, SKILLS_VSE_H, SKILLS_VSE_W, SKILLS_VSE_H);
        renderSphereStorage(gg, standaloneVseX, standaloneVseY);
        renderSkillBank(gg, standaloneVseX, standaloneVseY);
        renderStandaloneLoadout(gg, standalonePanelX, standalonePanelY);
        renderStandaloneDescription(gg);
        if (draggingSkillFromBank && draggedSkill >= 0 && draggedSkill < SKILL_COUNT) {
            int x = mouseX - SKILL_SLOT_SIZE / 2;
            int y = mouseY - SKILL_SLOT_SIZE / 2;
            gg.m_280163_(SKILL_ELEMENT, x, y, 0, 0, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE);
            gg.m_280163_(SKILL_ICONS[draggedSkill], x + 5, y + 5, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
        }
    }

    /**
     * Grid position comes from the list index i, not the skill id, so an entry skipped for a bad
     * id still leaves its cell empty. Cells crossing the inner bounds are skipped, not cut. Locked
     * skills get the overlay and the selected bank skill gets a one-pixel frame; if the list holds
     * an id twice, both cells are framed.
     */
    private void renderSkillBank(GuiGraphics gg, int vseX, int vseY) {
        List<Integer> bank = ClientHeroSkillState.getUnlockedSkills();
        for (int i = 0; i < bank.size(); i++) {
            int skill = bank.get(i);
            if (skill < 0 || skill >= SKILL_COUNT) continue;
            int col = i % SKILL_BANK_COLS;
            int row = i / SKILL_BANK_COLS;
            int sx = vseX + SKILLS_VSE_INNER_X1 + col * SKILL_BANK_STEP;
            int sy = vseY + SKILLS_VSE_INNER_Y1 + row * SKILL_BANK_STEP;
            if (sx + SKILL_SLOT_SIZE > vseX + SKILLS_VSE_INNER_X2 || sy + SKILL_SLOT_SIZE > vseY + SKILLS_VSE_INNER_Y2) continue;
            gg.m_280163_(SKILL_ELEMENT, sx, sy, 0, 0, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE);
            int ix = sx + (SKILL_SLOT_SIZE - SKILL_ICON_SIZE) / 2;
            int iy = sy + (SKILL_SLOT_SIZE - SKILL_ICON_SIZE) / 2;
            gg.m_280163_(SKILL_ICONS[skill], ix, iy, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            if (!ClientHeroSkillState.isUnlocked(skill)) {
                gg.m_280509_(ix, iy, ix + SKILL_ICON_SIZE, iy + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
            }
            if (selectedBankSkill == skill) {
                gg.m_280509_(sx, sy, sx + SKILL_SLOT_SIZE, sy + 1, 0xFFDFB77A);
                gg.m_280509_(sx, sy + SKILL_SLOT_SIZE - 1, sx + SKILL_SLOT_SIZE, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
                gg.m_280509_(sx, sy, sx + 1, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
                gg.m_280509_(sx + SKILL_SLOT_SIZE - 1, sy, sx + SKILL_SLOT_SIZE, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
            }
        }
    }

    /**
     * Draws icons only for equipped ids 0..3; other values leave the slot blank. Icons sit 3 px
     * inside the slot at panelX + 11.
     */
    private void renderStandaloneLoadout(GuiGraphics gg, int panelX, int panelY) {
        gg.m_280163_(SKILLS_BG, panelX, panelY, 0, 0, 37, 129, 37, 129);
        for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
            int sy = panelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
            int skill = ClientHeroSkillState.getEquippedSkill(slot);
            if (skill >= 0 && skill < SKILL_COUNT) {
                int ix = panelX + LOADOUT_SLOT_X + 3;
                int iy = sy + 3;
                gg.m_280163_(SKILL_ICONS[skill], ix, iy, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            }
        }
    }

    /**
     * Dark panel with a one-pixel border, then either the click hint when nothing is selected or
     * the title and a scrollable body. Paragraphs are wrapped to 60 px and each is followed by a
     * blank line; (125 − 18) / 9 = 11 lines fit. For example, 15 wrapped lines give a maximum
     * scroll of 4, and a stored scroll above a new, smaller maximum is pulled down before drawing.
     */
    private void renderStandaloneDescription(GuiGraphics gg) {
        int x = standaloneDescX;
        int y = standaloneDescY;
        int x2 = x + DESC_W;
        int y2 = y + DESC_H;
        gg.m_280509_(x, y, x2, y2, 0xCC11151A);
        gg.m_280509_(x, y, x2, y + 1, 0xFF6F5A3A);
        gg.m_280509_(x, y2 - 1, x2, y2, 0xFF6F5A3A);
        gg.m_280509_(x, y, x + 1, y2, 0xFF6F5A3A);
        gg.m_280509_(x2 - 1, y, x2, y2, 0xFF6F5A3A);

        if (selectedSkill < 0) {
            gg.m_280614_(this.f_96547_, Component.m_237115_("screen.cyrator.pudge.click"), x + 4, y + 4, 0xFFBDB39E, false);
            return;
        }

        SkillDesc d = getSkillDesc(selectedSkill);
        gg.m_280614_(this.f_96547_, d.name, x + 4, y + 4, 0xFFE7D8B7, false);
        int textWidth = DESC_W - 8;
        ArrayList<FormattedCharSequence> wrappedAll = new ArrayList<>();
        for (Component line : d.lines) {
            wrappedAll.addAll(this.f_96547_.m_92923_(line, textWidth));
            wrappedAll.add(FormattedCharSequence.m_13714_(" ", Style.f_131099_));
        }
        int visibleLines = Math.max(1, (DESC_H - 18) / 9);
        descriptionMaxScroll = Math.max(0, wrappedAll.size() - visibleLines);
        if (descriptionScroll > descriptionMaxScroll) descriptionScroll = descriptionMaxScroll;
        int yText = y + 16;
        for (int i = descriptionScroll; i < wrappedAll.size() && i - descriptionScroll < visibleLines; i++) {
            gg.m_280649_(this.f_96547_, wrappedAll.get(i), x + 4, yText, 0xFFD6C8AC, false);
            yText += 9;
        }
    }

    /**
     * Shows all four skills in id order whatever the loadout holds, overlaying those not unlocked.
     */
    private void renderSkillBar(GuiGraphics gg, int left, int top) {
        for (int i = 0; i < SKILL_COUNT; i++) {
            int slotX = left + SKILL_SLOT_X + i * SKILL_SLOT_SIZE;
            int slotY = top + SKILL_SLOT_Y;
            gg.m_280163_(SKILL_ELEMENT, slotX, slotY, 0, 0, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE);
            int iconX = slotX + (SKILL_SLOT_SIZE - SKILL_ICON_SIZE) / 2;
            int iconY = slotY + (SKILL_SLOT_SIZE - SKILL_ICON_SIZE) / 2;
            gg.m_280163_(SKILL_ICONS[i], iconX, iconY, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            if (!ClientHeroSkillState.isUnlocked(i)) {
                gg.m_280509_(iconX, iconY, iconX + SKILL_ICON_SIZE, iconY + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
            }
        }
    }

    /**
     * Draws the tree for selectedSkill in the 132×129 viewport, offset by the map pan. Skills 0
     * and 1 get purchasable branches driven by ClientHeroSkillState levels; any other skill gets a
     * grid and three fixed neighbours. m_280588_ gets the viewport before drawing and m_280618_
     * runs before each of the three exits, so a new early return must call it too.
     */
    private void renderSkillTree(GuiGraphics gg, int left, int top) {
        int treeX = left + TREE_X;
        int treeY = top + TREE_Y;
        int treeX2 = treeX + TREE_W;
        int treeY2 = treeY + TREE_H;

        gg.m_280509_(treeX, treeY, treeX2, treeY2, 0xCC11151A);
        gg.m_280509_(treeX, treeY, treeX2, treeY + 1, 0xFF6F5A3A);
        gg.m_280509_(treeX, treeY2 - 1, treeX2, treeY2, 0xFF6F5A3A);
        gg.m_280509_(treeX, treeY, treeX + 1, treeY2, 0xFF6F5A3A);
        gg.m_280509_(treeX2 - 1, treeY, treeX2, treeY2, 0xFF6F5A3A);

        gg.m_280588_(treeX, treeY, treeX2, treeY2);

        int mapX = treeX + mapOffsetX;
        int mapY = treeY + mapOffsetY;

        // Hook: branch 1 (35°, pointing down-right since GUI y grows downward) holds four upgrade
        // nodes, and branch 2 (−35°, up-right) holds five catch nodes. Node i is unlocked when i ≤
        // the matching level; the next node (level + 1) gets a gold frame and the selected node a
        // blue one, and both are drawn when they coincide.
        if (selectedSkill == 0) {
            int centerX = mapX + MAP_CENTER_X;
            int centerY = mapY + MAP_CENTER_Y;
            int level = ClientHeroSkillState.getMeatHookUpgradeLevel();
            int catchLevel = ClientHeroSkillState.getMeatHookCatchLevel();

            drawSequentialBranchLinks(gg, centerX, centerY, 1, 4, true);
            drawSequentialBranchLinks(gg, centerX, centerY, 2, 5, true);
            drawSkillNode(gg, centerX, centerY, SKILL_ICONS[0], true);

            for (int i = 1; i <= 4; i++) {
                // For example, node 1 on branch 1 lands at root + (43, 30): 52·cos35° = 42.6 and
                // 52·sin35° = 29.8, rounded.
                int cx = branchNodeX(centerX, i, 1);
                int cy = branchNodeY(centerY, i, 1);
                boolean unlocked = i <= level;
                drawSkillNode(gg, cx, cy, SKILL_ICONS[0], false);
                if (!unlocked) {
                    int ix = cx - SKILL_ICON_SIZE / 2;
                    int iy = cy - SKILL_ICON_SIZE / 2;
                    gg.m_280509_(ix, iy, ix + SKILL_ICON_SIZE, iy + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
                }
                // At full level 4 no node gets the gold frame, because level + 1 = 5 lies outside
                // the loop.
                if (i == level + 1 && i <= 4) {
                    drawNodeFrame(gg, cx, cy, 0xFFE0C47C);
                }
                if (selectedHookUpgradeNode == i) {
                    drawNodeFrame(gg, cx, cy, 0xFF79B6D9);
                }
                // Cost badge 16 px below the node centre: node 1 costs one common sphere, nodes
                // 2–3 one rare and node 4 two rare. The buy button label and getSkillDesc repeat
                // the same table.
                int iconX = cx - 4;
                int iconY = cy + 16;
                boolean rare = i >= 2;
                gg.m_280163_(rare ? SPHERE_RARE_ICON : SPHERE_COMMON_ICON,
                        iconX, iconY, 0, 0, 8, 8, 16, 16);
                String costText = (i == 4) ? "2" : "1";
                gg.m_280056_(this.f_96547_, costText, iconX + 9, iconY + 1, 0xFFE7D8B7, false);
            }

            for (int i = 1; i <= 5; i++) {
                int cx = branchNodeX(centerX, i, 2);
                int cy = branchNodeY(centerY, i, 2);
                boolean unlocked = i <= catchLevel;
                drawSkillNode(gg, cx, cy, SKILL_ICONS[0], false);
                if (!unlocked) {
                    int ix = cx - SKILL_ICON_SIZE / 2;
                    int iy = cy - SKILL_ICON_SIZE / 2;
                    gg.m_280509_(ix, iy, ix + SKILL_ICON_SIZE, iy + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
                }
                if (i == catchLevel + 1 && i <= 5) {
                    drawNodeFrame(gg, cx, cy, 0xFFE0C47C);
                }
                if (selectedHookCatchNode == i) {
                    drawNodeFrame(gg, cx, cy, 0xFF79B6D9);
                }
                int iconX = cx - 4;
                int iconY = cy + 16;
                // Catch costs: nodes 1–2 common, 3–4 rare, 5 legendary, each a single sphere, as
                // chosen by hookCatchSphereIcon.
                gg.m_280163_(hookCatchSphereIcon(i), iconX, iconY, 0, 0, 8, 8, 16, 16);
                gg.m_280056_(this.f_96547_, "1", iconX + 9, iconY + 1, 0xFFE7D8B7, false);
            }

            gg.m_280618_();
            return;
        }

        // Rot uses branch 0 at angle 0, so every node shares the root's y and drawLink draws
        // straight bars between them.
        if (selectedSkill == 1) {
            int centerX = mapX + MAP_CENTER_X;
            int centerY = mapY + MAP_CENTER_Y;
            int level = ClientHeroSkillState.getRotUpgradeLevel();

            // Linear branch: right side only (4 nodes).
            drawSequentialBranchLinks(gg, centerX, centerY, 0, 4, true);
            drawSkillNode(gg, centerX, centerY, SKILL_ICONS[1], true);

            for (int i = 1; i <= 4; i++) {
                int cx = branchNodeX(centerX, i, 0);
                int cy = branchNodeY(centerY, i, 0);
                boolean unlocked = i <= level;
                drawSkillNode(gg, cx, cy, SKILL_ICONS[1], false);
                if (!unlocked) {
                    int ix = cx - SKILL_ICON_SIZE / 2;
                    int iy = cy - SKILL_ICON_SIZE / 2;
                    gg.m_280509_(ix, iy, ix + SKILL_ICON_SIZE, iy + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
                }
                if (i == level + 1 && i <= 4) {
                    drawNodeFrame(gg, cx, cy, 0xFFE0C47C);
                }
                if (selectedRotUpgradeNode == i) {
                    drawNodeFrame(gg, cx, cy, 0xFF79B6D9);
                }
                // Rot costs: nodes 1–2 common, 3–4 rare, with counts alternating 1, 2, 1, 2.
                int iconX = cx - 4;
                int iconY = cy + 16;
                boolean rare = i >= 3;
                gg.m_280163_(rare ? SPHERE_RARE_ICON : SPHERE_COMMON_ICON, iconX, iconY, 0, 0, 8, 8, 16, 16);
                String costText = (i == 2 || i == 4) ? "2" : "1";
                gg.m_280056_(this.f_96547_, costText, iconX + 9, iconY + 1, 0xFFE7D8B7, false);
            }

            gg.m_280618_();
            return;
        }

        // Сетка
        for (int gx = 0; gx <= MAP_W; gx += 20) {
            // Grid lines every 20 px across the whole 460×360 map: 24 vertical and 19 horizontal.
            int x = mapX + gx;
            gg.m_280509_(x, mapY, x + 1, mapY + MAP_H, 0x332B3642);
        }
        for (int gy = 0; gy <= MAP_H; gy += 20) {
            int y = mapY + gy;
            gg.m_280509_(mapX, y, mapX + MAP_W, y + 1, 0x332B3642);
        }

        int centerX = mapX + MAP_CENTER_X;
        int centerY = mapY + MAP_CENTER_Y;
        drawSkillNode(gg, centerX, centerY, SKILL_ICONS[selectedSkill], true);

        // 3 ветки
        int branchDistance = 40;
        // Neighbour offsets are right (+40, 0), upper-left (−32, −26) and lower-left (−32, +26),
        // with the float products truncated by the int casts.
        int rightX = centerX + branchDistance;
        int rightY = centerY;
        int upLeftX = centerX - (int) (branchDistance * 0.80f);
        int upLeftY = centerY - (int) (branchDistance * 0.65f);
        int downLeftX = centerX - (int) (branchDistance * 0.80f);
        int downLeftY = centerY + (int) (branchDistance * 0.65f);

        // The horizontal link is trimmed 13 px at each end to meet the 26 px slot edges; the
        // diagonal links start 6 px off each centre.
        gg.m_280509_(centerX + 13, centerY - 1, rightX - 13, rightY + 1, 0xAA7C6A4A);
        drawDiagLink(gg, centerX - 6, centerY - 6, upLeftX + 6, upLeftY + 6);
        drawDiagLink(gg, centerX - 6, centerY + 6, downLeftX + 6, downLeftY - 6);

        // Neighbours show the next three ids modulo 4: for skill 2 that is 3 on the right, 0
        // upper-left and 1 lower-left.
        drawSkillNode(gg, rightX, rightY, SKILL_ICONS[(selectedSkill + 1) % SKILL_COUNT], false);
        drawSkillNode(gg, upLeftX, upLeftY, SKILL_ICONS[(selectedSkill + 2) % SKILL_COUNT], false);
        drawSkillNode(gg, downLeftX, downLeftY, SKILL_ICONS[(selectedSkill + 3) % SKILL_COUNT], false);

        gg.m_280618_();
    }

    /**
     * Until descriptionExpanded is set, only two hint lines show. Expanded, it shows a title
     * clipped to 60 px, a scrollable body and the bottom buttons. With the tree closed, buy sits
     * at y2 − 30 above the upgrades button at y2 − 16; with the tree open, buy moves to y2 − 16
     * and the upgrades button is not drawn. The press handler computes the same rectangles, so the
     * two must change together.
     */
    private void renderSkillDescription(GuiGraphics gg, int left, int top) {
        int x = left + DESC_X;
        int y = top + DESC_Y;
        int x2 = x + DESC_W;
        int y2 = y + DESC_H;

        gg.m_280509_(x, y, x2, y2, 0xCC11151A);
        gg.m_280509_(x, y, x2, y + 1, 0xFF6F5A3A);
        gg.m_280509_(x, y2 - 1, x2, y2, 0xFF6F5A3A);
        gg.m_280509_(x, y, x + 1, y2, 0xFF6F5A3A);
        gg.m_280509_(x2 - 1, y, x2, y2, 0xFF6F5A3A);

        if (!descriptionExpanded) {
            gg.m_280614_(this.f_96547_, Component.m_237115_("screen.cyrator.pudge.info"), x + 4, y + 4, 0xFFE7D8B7, false);
            gg.m_280614_(this.f_96547_, Component.m_237115_("screen.cyrator.pudge.click"), x + 4, y + 14, 0xFFBDB39E, false);
            return;
        }

        SkillDesc d = getSkillDesc(selectedSkill);
        String title = clippedText(d.name.getString(), DESC_W - 8);
        gg.m_280056_(this.f_96547_, title, x + 4, y + 4, 0xFFE7D8B7, false);
        int textTop = y + 16;
        // Body height depends on which buttons show: a closed tree reserves 12 + 12 + 12 = 36 px,
        // leaving (125 − 16 − 36) / 9 = 8 lines; an open tree reserves 22 px, leaving 9 lines.
        int reservedBottom = upgradeTreeOpened ? (UPGRADE_BTN_H + 10) : (BUY_BTN_H + UPGRADE_BTN_H + 12);
        int textBottom = y2 - reservedBottom;
        int textWidth = DESC_W - 8;
        ArrayList<FormattedCharSequence> wrappedAll = new ArrayList<>();
        for (Component line : d.lines) {
            wrappedAll.addAll(this.f_96547_.m_92923_(line, textWidth));
            wrappedAll.add(FormattedCharSequence.m_13714_(" ", Style.f_131099_));
        }
        int visibleLines = Math.max(1, (textBottom - textTop) / 9);
        mainDescriptionMaxScroll = Math.max(0, wrappedAll.size() - visibleLines);
        if (mainDescriptionScroll > mainDescriptionMaxScroll) mainDescriptionScroll = mainDescriptionMaxScroll;
        int textY = textTop;
        for (int i = mainDescriptionScroll; i < wrappedAll.size() && i - mainDescriptionScroll < visibleLines; i++) {
            gg.m_280649_(this.f_96547_, wrappedAll.get(i), x + 4, textY, 0xFFD6C8AC, false);
            textY += 9;
        }

        int buyX = x + 4;
        int buyY = upgradeTreeOpened ? (y2 - UPGRADE_BTN_H - 4) : (y2 - UPGRADE_BTN_H - BUY_BTN_H - 6);
        int buyW = DESC_W - 8;
        int buyH = BUY_BTN_H;
        gg.m_280509_(buyX, buyY, buyX + buyW, buyY + buyH, 0xCC1E252E);
        gg.m_280509_(buyX, buyY, buyX + buyW, buyY + 1, 0xFF8A744E);
        gg.m_280509_(buyX, buyY + buyH - 1, buyX + buyW, buyY + buyH, 0xFF8A744E);
        gg.m_280509_(buyX, buyY, buyX + 1, buyY + buyH, 0xFF8A744E);
        gg.m_280509_(buyX + buyW - 1, buyY, buyX + buyW, buyY + buyH, 0xFF8A744E);
        // With a tree node selected, the icon and count mirror that node's cost badge in
        // renderSkillTree; without one, skill 3 shows a count of 2 and the other skills the
        // buy_one label.
        if (upgradeTreeOpened) {
            if (selectedSkill == 0 && selectedHookUpgradeNode >= 1 && selectedHookUpgradeNode <= 4) {
                boolean rare = selectedHookUpgradeNode >= 2;
                int cnt = selectedHookUpgradeNode == 4 ? 2 : 1;
                gg.m_280163_(rare ? SPHERE_RARE_ICON : SPHERE_COMMON_ICON, buyX + 2, buyY + 2, 0, 0, 8, 8, 16, 16);
                String buyLabel = clippedText(Component.m_237110_("screen.cyrator.pudge.buy_count", cnt).getString(), buyW - 14);
                gg.m_280056_(this.f_96547_, buyLabel, buyX + 12, buyY + 2, 0xFFE7D8B7, false);
            } else if (selectedSkill == 0 && selectedHookCatchNode >= 1 && selectedHookCatchNode <= 5) {
                gg.m_280163_(hookCatchSphereIcon(selectedHookCatchNode), buyX + 2, buyY + 2, 0, 0, 8, 8, 16, 16);
                String buyLabel = clippedText(Component.m_237110_("screen.cyrator.pudge.buy_count", 1).getString(), buyW - 14);
                gg.m_280056_(this.f_96547_, buyLabel, buyX + 12, buyY + 2, 0xFFE7D8B7, false);
            } else if (selectedSkill == 1 && selectedRotUpgradeNode >= 1 && selectedRotUpgradeNode <= 4) {
                boolean rare = selectedRotUpgradeNode >= 3;
                int cnt = (selectedRotUpgradeNode == 2 || selectedRotUpgradeNode == 4) ? 2 : 1;
                gg.m_280163_(rare ? SPHERE_RARE_ICON : SPHERE_COMMON_ICON, buyX + 2, buyY + 2, 0, 0, 8, 8, 16, 16);
                String buyLabel = clippedText(Component.m_237110_("screen.cyrator.pudge.buy_count", cnt).getString(), buyW - 14);
                gg.m_280056_(this.f_96547_, buyLabel, buyX + 12, buyY + 2, 0xFFE7D8B7, false);
            } else {
                gg.m_280163_(SPHERE_COMMON_ICON, buyX + 2, buyY + 2, 0, 0, 8, 8, 16, 16);
                String base = selectedSkill == 3
                        ? Component.m_237110_("screen.cyrator.pudge.buy_count", 2).getString()
                        : Component.m_237115_("screen.cyrator.pudge.buy_one").getString();
                String buyLabel = clippedText(base, buyW - 14);
                gg.m_280056_(this.f_96547_, buyLabel, buyX + 12, buyY + 2, 0xFFE7D8B7, false);
            }
        } else {
            gg.m_280163_(SPHERE_COMMON_ICON, buyX + 2, buyY + 2, 0, 0, 8, 8, 16, 16);
            String base = selectedSkill == 3
                    ? Component.m_237110_("screen.cyrator.pudge.buy_count", 2).getString()
                    : Component.m_237115_("screen.cyrator.pudge.buy_one").getString();
            String buyLabel = clippedText(base, buyW - 14);
            gg.m_280056_(this.f_96547_, buyLabel, buyX + 12, buyY + 2, 0xFFE7D8B7, false);
        }

        if (upgradeTreeOpened) {
            // Нет дополнительной кнопки: во вкладке прокачки остается только "Купить".
        } else {
            // The label is clipped to 56 px, then centred using its measured width.
            int bx = x + 4;
            int by = y2 - UPGRADE_BTN_H - 4;
            int bw = DESC_W - 8;
            int bh = UPGRADE_BTN_H;
            gg.m_280509_(bx, by, bx + bw, by + bh, 0xCC1E252E);
            gg.m_280509_(bx, by, bx + bw, by + 1, 0xFF8A744E);
            gg.m_280509_(bx, by + bh - 1, bx + bw, by + bh, 0xFF8A744E);
            gg.m_280509_(bx, by, bx + 1, by + bh, 0xFF8A744E);
            gg.m_280509_(bx + bw - 1, by, bx + bw, by + bh, 0xFF8A744E);
            String label = clippedText(Component.m_237115_("screen.cyrator.pudge.upgrades").getString(), bw - 4);
            int tx = bx + (bw - this.f_96547_.m_92895_(label)) / 2;
            int ty = by + 2;
            gg.m_280056_(this.f_96547_, label, tx, ty, 0xFFE7D8B7, false);
        }
    }

    /**
     * Returns the text unchanged when it fits; otherwise returns a prefix cut by m_92834_ to the
     * width left after "..." plus that suffix. Null gives "", and so does a width too narrow for
     * the suffix alone.
     */
    private String clippedText(String text, int maxWidth) {
        if (text == null) return "";
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
        String suffix = "...";
        int suffixW = this.f_96547_.m_92895_(suffix);
        if (suffixW >= maxWidth) return "";
        String cut = this.f_96547_.m_92834_(text, Math.max(0, maxWidth - suffixW));
        return cut + suffix;
    }

    /**
     * Draws the bank backdrop, sphere column, bank grid and loadout to the right of the main
     * background at left + 246, with the loadout a further 159 px right.
     * handleSkillBankAndLoadoutClick hit-tests this geometry. Unlike renderSkillBank, icons use a
     * fixed 5 px inset and get no lock overlay.
     */
    private void renderSkillsInventoryAndLoadout(GuiGraphics gg, int left, int top) {
        int vseX = left + TEX_W + STANDALONE_GAP;
        int vseY = top;
        gg.m_280163_(SKILLS_VSE_BG, vseX, vseY, 0, 0, SKILLS_VSE_W, SKILLS_VSE_H, SKILLS_VSE_W, SKILLS_VSE_H);

        // Хранилище сфер.
        renderSphereStorage(gg, vseX, vseY);

        List<Integer> bank = ClientHeroSkillState.getUnlockedSkills();
        for (int i = 0; i < bank.size(); i++) {
            int skill = bank.get(i);
            if (skill < 0 || skill >= SKILL_COUNT) continue;
            int col = i % SKILL_BANK_COLS;
            int row = i / SKILL_BANK_COLS;
            int sx = vseX + SKILLS_VSE_INNER_X1 + col * SKILL_BANK_STEP;
            int sy = vseY + SKILLS_VSE_INNER_Y1 + row * SKILL_BANK_STEP;
            if (sx + SKILL_SLOT_SIZE > vseX + SKILLS_VSE_INNER_X2 || sy + SKILL_SLOT_SIZE > vseY + SKILLS_VSE_INNER_Y2) continue;
            gg.m_280163_(SKILL_ELEMENT, sx, sy, 0, 0, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE, SKILL_SLOT_SIZE);
            gg.m_280163_(SKILL_ICONS[skill], sx + 5, sy + 5, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            if (selectedBankSkill == skill) {
                gg.m_280509_(sx, sy, sx + SKILL_SLOT_SIZE, sy + 1, 0xFFDFB77A);
                gg.m_280509_(sx, sy + SKILL_SLOT_SIZE - 1, sx + SKILL_SLOT_SIZE, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
                gg.m_280509_(sx, sy, sx + 1, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
                gg.m_280509_(sx + SKILL_SLOT_SIZE - 1, sy, sx + SKILL_SLOT_SIZE, sy + SKILL_SLOT_SIZE, 0xFFDFB77A);
            }
        }

        int panelX = vseX + SKILLS_VSE_W + STANDALONE_GAP;
        int panelY = vseY + SKILL_SLOT_Y;
        gg.m_280163_(SKILLS_BG, panelX, panelY, 0, 0, 37, 129, 37, 129);
        for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
            int sx = panelX + LOADOUT_SLOT_X;
            int sy = panelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
            int equipped = ClientHeroSkillState.getEquippedSkill(slot);
            if (equipped >= 0 && equipped < SKILL_COUNT) {
                gg.m_280163_(SKILL_ICONS[equipped], sx + 3, sy + 3, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
            }
        }
    }

    /**
     * Loadout column 2 px right of the main background at the bar's height, overlaying equipped
     * skills that are not unlocked.
     */
    private void renderSkillsPanelRightTextMode(GuiGraphics gg, int left, int top) {
        int panelX = left + TEX_W + STANDALONE_GAP;
        int panelY = top + SKILL_SLOT_Y;
        gg.m_280163_(SKILLS_BG, panelX, panelY, 0, 0, 37, 129, 37, 129);

        for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
            int sy = panelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
            int skill = ClientHeroSkillState.getEquippedSkill(slot);
            if (skill >= 0 && skill < SKILL_COUNT) {
                int ix = panelX + LOADOUT_SLOT_X + 3;
                int iy = sy + 3;
                gg.m_280163_(SKILL_ICONS[skill], ix, iy, 0, 0, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE, SKILL_ICON_SIZE);
                if (!ClientHeroSkillState.isUnlocked(skill)) {
                    gg.m_280509_(panelX + LOADOUT_SLOT_X + 3, sy + 3, panelX + LOADOUT_SLOT_X + 3 + SKILL_ICON_SIZE,
                            sy + 3 + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
                }
            }
        }
    }

    /**
     * Each 59 px row holds an 11 px icon, centred with a 2 px inset in the 15 px column and placed
     * 20 px down ((59 − 18) / 2), with the count centred 1 px under it.
     */
    private void renderSphereStorage(GuiGraphics gg, int baseX, int baseY) {
        // 4 зоны: common/rare/mythical/legendary — иконка и счётчик.
        int x = baseX + SPHERE_WIN_X;
        int y = baseY + SPHERE_WIN_Y;
        int w = SPHERE_WIN_W;

        ResourceLocation[] icons = {
                SPHERE_COMMON_ICON,
                SPHERE_RARE_ICON,
                SPHERE_MYTHICAL_ICON,
                SPHERE_LEGENDARY_ICON
        };

        int slots = 4;
        int step = SPHERE_WIN_H / slots;
        for (int i = 0; i < slots; i++) {
            int slotTop = y + i * step;
            int iconSize = 11;
            int ix = x + (w - iconSize) / 2;
            int iy = slotTop + Math.max(0, (step - (8 + 10)) / 2);
            gg.m_280163_(icons[i], ix, iy, 0, 0, iconSize, iconSize, 16, 16);

            long count = getSphereCountSafe(i);
            String countText = compactCount(count);
            int tx = x + (w - this.f_96547_.m_92895_(countText)) / 2;
            int ty = iy + iconSize + 1;
            gg.m_280056_(this.f_96547_, countText, tx, ty, 0xFFE7D8B7, false);
        }
    }

    /**
     * Any throwable from the lookup, including an index error, shows as 0 instead of interrupting
     * the frame.
     */
    private long getSphereCountSafe(int index) {
        try {
            return ClientHeroSkillState.getSphereCount(index);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Truncates to one unit letter: 999 → "999", 1500 → "1K", 2_750_000 → "2M". Values below 1000,
     * negatives included, print in full.
     */
    private String compactCount(long value) {
        if (value < 1000L) return Long.toString(value);
        if (value < 1_000_000L) return (value / 1000L) + "K";
        if (value < 1_000_000_000L) return (value / 1_000_000L) + "M";
        if (value < 1_000_000_000_000L) return (value / 1_000_000_000L) + "B";
        return (value / 1_000_000_000_000L) + "T";
    }

    /**
     * Builds the panel text for a skill id. Skills 0 and 1 compute stats by adding each unlocked
     * level's bonus to a base. While the tree is open with a node selected, the text switches to
     * that node's own increments and cost. Skill 2 and the default (3 and any other id, −1
     * included) are fixed text.
     */
    private SkillDesc getSkillDesc(int skill) {
        return switch (skill) {
            case 0 -> {
                // Level bonuses stack: at level 2, damage is 5 + 10 + 20 = 35, range 31, cooldown
                // 14 and mana 80; level 4 reaches 125, 34, 13 and 170. These increments must match
                // the per-node table further down.
                int lvl = ClientHeroSkillState.getMeatHookUpgradeLevel();
                float damage = 5.0f;
                double range = 25.0d;
                int cd = 18;
                int mana = 30;
                if (lvl >= 1) {
                    damage += 10.0f;
                    range += 3.0d;
                    cd -= 2;
                    mana += 20;
                }
                if (lvl >= 2) {
                    damage += 20.0f;
                    range += 3.0d;
                    cd -= 2;
                    mana += 30;
                }
                if (lvl >= 3) {
                    damage += 40.0f;
                    range += 2.0d;
                    cd -= 1;
                    mana += 40;
                }
                if (lvl >= 4) {
                    damage += 50.0f;
                    range += 1.0d;
                    mana += 50;
                }
                // Catch-node text wins when a catch node and an upgrade node are both selected.
                if (upgradeTreeOpened && selectedHookCatchNode >= 1 && selectedHookCatchNode <= 5) {
                    int n = selectedHookCatchNode;
                    Component bonus = switch (n) {
                        case 1 -> Component.m_237110_("skill.cyrator.pudge.hook_catch.search", 0.10f);
                        case 2 -> Component.m_237110_("skill.cyrator.pudge.hook_catch.search", 0.15f);
                        case 3 -> Component.m_237110_("skill.cyrator.pudge.hook_catch.speed", 0.25f);
                        case 4 -> Component.m_237110_("skill.cyrator.pudge.hook_catch.speed", 0.30f);
                        case 5 -> Component.m_237115_("skill.cyrator.pudge.hook_catch.super");
                        default -> Component.m_237119_();
                    };
                    // Cost key follows the badge tiers: nodes 1–2 common, 3–4 rare, 5 legendary.
                    Component cost = n <= 2
                            ? Component.m_237115_("skill.cyrator.cost.common_one")
                            : (n <= 4
                                ? Component.m_237115_("skill.cyrator.cost.rare_one")
                                : Component.m_237115_("skill.cyrator.cost.legendary_one"));
                    yield new SkillDesc(Component.m_237110_("skill.cyrator.pudge.hook_catch.name", n),
                            Arrays.asList(
                                    bonus,
                                    Component.m_237115_("skill.cyrator.pudge.hook_catch.stack"),
                                    cost
                            ));
                }
                if (upgradeTreeOpened && selectedHookUpgradeNode >= 1 && selectedHookUpgradeNode <= 4) {
                    // Для вкладки прокачки показываем дельты именно конкретного узла,
                    // не накопительный итог "текущий + этот узел".
                    int n = selectedHookUpgradeNode;
                    // Per-node increments only; for example, node 3 gives +40 damage, +2 range, −1
                    // cooldown and +40 mana for one rare sphere.
                    int addDamage = n == 1 ? 10 : n == 2 ? 20 : n == 3 ? 40 : 50;
                    int addRange = n == 1 ? 3 : n == 2 ? 3 : n == 3 ? 2 : 1;
                    int cdRed = n == 1 ? 2 : n == 2 ? 2 : n == 3 ? 1 : 0;
                    int manaAdd = n == 1 ? 20 : n == 2 ? 30 : n == 3 ? 40 : 50;
                    Component cost = n == 1 ? Component.m_237115_("skill.cyrator.cost.common_one")
                            : n == 4 ? Component.m_237115_("skill.cyrator.cost.rare_two")
                            : Component.m_237115_("skill.cyrator.cost.rare_one");
                    yield new SkillDesc(Component.m_237110_("skill.cyrator.pudge.hook_upgrade.name", n), Arrays.asList(
                            Component.m_237110_("skill.cyrator.stat.damage_plus", addDamage),
                            Component.m_237110_("skill.cyrator.stat.range_plus", addRange),
                            Component.m_237110_("skill.cyrator.stat.cooldown_minus", cdRed),
                            Component.m_237110_("skill.cyrator.stat.mana_plus", manaAdd),
                            cost
                    ));
                }
                yield new SkillDesc(Component.m_237115_("skill.cyrator.pudge.mhook.name"), Arrays.asList(
                    Component.m_237115_("skill.cyrator.pudge.mhook.desc"),
                    Component.m_237115_("skill.cyrator.pudge.mhook.ability"),
                    Component.m_237115_("skill.cyrator.pudge.mhook.damage_type"),
                    Component.m_237110_("skill.cyrator.stat.damage", (int) damage),
                    Component.m_237110_("skill.cyrator.stat.cast_range", (int) Math.round(range)),
                    Component.m_237110_("skill.cyrator.stat.cooldown", cd),
                    Component.m_237110_("skill.cyrator.stat.mana_cost", mana),
                    Component.m_237110_("skill.cyrator.stat.upgrade_level", lvl, 4)
                ));
            }
            case 1 -> {
                // Same stacking: level 4 reaches 0.5 + 0.3 + 0.6 + 0.9 + 1.6 = 3.9 for
                // damage_tick, 1.2 for self_tick and 19 for slow. The first two are passed as
                // floats; slow is cast to int.
                int lvl = ClientHeroSkillState.getRotUpgradeLevel();
                float damage = 0.5f;
                float self = 0.1f;
                float slow = 5.0f;
                if (lvl >= 1) {
                    damage += 0.3f;
                    self += 0.1f;
                    slow += 5.0f;
                }
                if (lvl >= 2) {
                    damage += 0.6f;
                    self += 0.2f;
                    slow += 4.0f;
                }
                if (lvl >= 3) {
                    damage += 0.9f;
                    self += 0.3f;
                    slow += 3.0f;
                }
                if (lvl >= 4) {
                    damage += 1.6f;
                    self += 0.5f;
                    slow += 2.0f;
                }
                if (upgradeTreeOpened && selectedRotUpgradeNode >= 1 && selectedRotUpgradeNode <= 4) {
                    int n = selectedRotUpgradeNode;
                    // Node n shows only its own step, the same step added at level n above; costs
                    // run common one, common two, rare one, rare two.
                    float addDmg = n == 1 ? 0.3f : n == 2 ? 0.6f : n == 3 ? 0.9f : 1.6f;
                    float addSelf = n == 1 ? 0.1f : n == 2 ? 0.2f : n == 3 ? 0.3f : 0.5f;
                    int addSlow = n == 1 ? 5 : n == 2 ? 4 : n == 3 ? 3 : 2;
                    Component cost = n == 1 ? Component.m_237115_("skill.cyrator.cost.common_one")
                            : n == 2 ? Component.m_237115_("skill.cyrator.cost.common_two")
                            : n == 3 ? Component.m_237115_("skill.cyrator.cost.rare_one")
                            : Component.m_237115_("skill.cyrator.cost.rare_two");
                    yield new SkillDesc(Component.m_237110_("skill.cyrator.pudge.rot_upgrade.name", n), Arrays.asList(
                            Component.m_237110_("skill.cyrator.stat.damage_tick_plus", addDmg),
                            Component.m_237110_("skill.cyrator.stat.self_tick_plus", addSelf),
                            Component.m_237110_("skill.cyrator.stat.slow_plus", addSlow),
                            cost
                    ));
                }
                yield new SkillDesc(Component.m_237115_("skill.cyrator.pudge.rot.name"), Arrays.asList(
                    Component.m_237115_("skill.cyrator.pudge.rot.desc"),
                    Component.m_237115_("skill.cyrator.pudge.rot.ability"),
                    Component.m_237115_("skill.cyrator.pudge.rot.damage_type"),
                    Component.m_237115_("skill.cyrator.pudge.rot.radius"),
                    Component.m_237110_("skill.cyrator.stat.damage_tick", damage),
                    Component.m_237110_("skill.cyrator.stat.self_tick", self),
                    Component.m_237110_("skill.cyrator.stat.slow", (int) slow),
                    Component.m_237115_("skill.cyrator.pudge.rot.toggle_delay"),
                    Component.m_237110_("skill.cyrator.stat.upgrade_level", lvl, 4)
                ));
            }
            // Skill 2 has a single fixed paragraph.
            case 2 -> new SkillDesc(Component.m_237115_("skill.cyrator.pudge.flesh_heap.name"), List.of(
                    Component.m_237115_("skill.cyrator.pudge.flesh_heap.desc")
            ));
            // Reached for 3 and for any id that is not 0, 1 or 2.
            default -> new SkillDesc(Component.m_237115_("skill.cyrator.pudge.dismember.name"), Arrays.asList(
                    Component.m_237115_("skill.cyrator.pudge.dismember.desc"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.ability"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.damage_type"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.dps"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.str_scale"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.duration"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.range"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.cd"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.mana"),
                    Component.m_237115_("skill.cyrator.pudge.dismember.cost")
            ));
        };
    }

    /**
     * Draws a 26 px frame centred on the point, with the icon at 18 px when selected and 16 px
     * otherwise. The lock overlay depends on whether selectedSkill is unlocked, not on the icon
     * passed, and always covers 16 px from the icon corner.
     */
    private void drawSkillNode(GuiGraphics gg, int centerX, int centerY, ResourceLocation icon, boolean selected) {
        int slot = SKILL_SLOT_SIZE;
        int x = centerX - slot / 2;
        int y = centerY - slot / 2;
        gg.m_280163_(SKILL_ELEMENT, x, y, 0, 0, slot, slot, slot, slot);
        int iconSize = selected ? 18 : SKILL_ICON_SIZE;
        int ix = centerX - iconSize / 2;
        int iy = centerY - iconSize / 2;
        gg.m_280163_(icon, ix, iy, 0, 0, iconSize, iconSize, 16, 16);
        if (selectedSkill >= 0 && !ClientHeroSkillState.isUnlocked(selectedSkill)) {
            gg.m_280509_(ix, iy, ix + SKILL_ICON_SIZE, iy + SKILL_ICON_SIZE, LOCK_OVERLAY_COLOR);
        }
    }

    /**
     * Approximates a line with 19 evenly spaced 2×2 squares at t = 0, 1/18, …, 1, so both
     * endpoints get one. Over a 52 px span the squares are about 2.9 px apart.
     */
    private void drawDiagLink(GuiGraphics gg, int x1, int y1, int x2, int y2) {
        int steps = 18;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            int x = Math.round(x1 + (x2 - x1) * t);
            int y = Math.round(y1 + (y2 - y1) * t);
            gg.m_280509_(x, y, x + 2, y + 2, 0xAA7C6A4A);
        }
    }

    /**
     * Puts the map centre (230, 180) at viewport (66, 64), the middle of the 132×129 window: −164
     * + 230 = 66 and −116 + 180 = 64.
     */
    private void resetMapToCenter() {
        mapOffsetX = -164;
        mapOffsetY = -116;
        clampMapOffsets();
    }

    /**
     * Keeps the offsets between −(460 − 132) = −328 or −(360 − 129) = −231 and 0, so the viewport
     * stays over the map.
     */
    private void clampMapOffsets() {
        int minX = -328;
        int minY = -231;
        mapOffsetX = Math.max(minX, Math.min(0, mapOffsetX));
        mapOffsetY = Math.max(minY, Math.min(0, mapOffsetY));
    }

    /**
     * Half-open test: the right and bottom edges are outside.
     */
    private boolean isInsideTree(double mouseX, double mouseY, int left, int top) {
        int x1 = left + TREE_X;
        int y1 = top + TREE_Y;
        return mouseX >= x1 && mouseX < x1 + TREE_W && mouseY >= y1 && mouseY < y1 + TREE_H;
    }

    private void renderBackButton(GuiGraphics gg, int left, int top) {
        gg.m_280163_(BACK, left + BACK_X, top + BACK_Y, 0, 0, BACK_W, BACK_H, BACK_W, BACK_H);
    }

    private boolean isInsideBackButton(double mouseX, double mouseY, int left, int top) {
        int x1 = left + BACK_X;
        int y1 = top + BACK_Y;
        return mouseX >= x1 && mouseX < x1 + BACK_W && mouseY >= y1 && mouseY < y1 + BACK_H;
    }

    /**
     * Handles a mouse press. A standalone left press goes to handleStandaloneSkillsClick first and
     * falls through to the main-layout logic if nothing consumed it. Left presses are then tried
     * in order: bank and loadout, back button, description panel and its buttons, tree nodes or
     * map pan, skill bar. The first match returns true; other buttons and misses go to super.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (isStandaloneSkillsMenu() && button == 0 && handleStandaloneSkillsClick(mouseX, mouseY)) {
            return true;
        }

        if (button == 0) {
            int left = (this.f_96543_ - TEX_W) / 2;
            int top  = (this.f_96544_ - TEX_H) / 2;
            if (handleSkillBankAndLoadoutClick(mouseX, mouseY, left, top)) return true;

            if (selectedSkill >= 0) {
                // Closing the tree clears only the catch selection; the hook upgrade and rot
                // selections remain until another skill is picked from the bar.
                if (upgradeTreeOpened && isInsideBackButton(mouseX, mouseY, left, top)) {
                    upgradeTreeOpened = false;
                    selectedHookCatchNode = 0;
                    return true;
                }

                int dx1 = left + DESC_X;
                int dy1 = top + DESC_Y;
                // Any press inside the panel expands it and is consumed, even if it misses both
                // buttons.
                if (mouseX >= dx1 && mouseX < dx1 + DESC_W && mouseY >= dy1 && mouseY < dy1 + DESC_H) {
                    descriptionExpanded = true;

                    int buyX = dx1 + 4;
                    int buyY = upgradeTreeOpened
                            ? (dy1 + DESC_H - UPGRADE_BTN_H - 4)
                            : (dy1 + DESC_H - UPGRADE_BTN_H - BUY_BTN_H - 6);
                    int buyW = DESC_W - 8;
                    // In the tree, a purchase is requested only when the selected node is exactly
                    // the next level. With hook level 1, node 2 sends requestUpgradeSkill(0) and
                    // node 3 does nothing. The catch branch sends 4 and rot sends 1; with no node
                    // selected, the press tries to buy the skill itself.
                    if (mouseX >= buyX && mouseX < buyX + buyW && mouseY >= buyY && mouseY < buyY + BUY_BTN_H) {
                        if (upgradeTreeOpened && selectedSkill == 0 && selectedHookUpgradeNode >= 1 && selectedHookUpgradeNode <= 4) {
                            int next = ClientHeroSkillState.getMeatHookUpgradeLevel() + 1;
                            if (selectedHookUpgradeNode == next) {
                                ClientHeroSkillState.requestUpgradeSkill(0);
                            }
                        } else if (upgradeTreeOpened && selectedSkill == 0 && selectedHookCatchNode >= 1 && selectedHookCatchNode <= 5) {
                            int next = ClientHeroSkillState.getMeatHookCatchLevel() + 1;
                            if (selectedHookCatchNode == next) {
                                ClientHeroSkillState.requestUpgradeSkill(4);
                            }
                        } else if (upgradeTreeOpened && selectedSkill == 1 && selectedRotUpgradeNode >= 1 && selectedRotUpgradeNode <= 4) {
                            int next = ClientHeroSkillState.getRotUpgradeLevel() + 1;
                            if (selectedRotUpgradeNode == next) {
                                ClientHeroSkillState.requestUpgradeSkill(1);
                            }
                        } else {
                            tryBuySkill(selectedSkill);
                        }
                        return true;
                    }

                    int ubx = dx1 + 4;
                    int uby = dy1 + DESC_H - UPGRADE_BTN_H - 4;
                    int ubw = DESC_W - 8;
                    // Only active with the tree closed. Opening it preselects the next node
                    // clamped to 1..4: level 0 selects node 1 and level 4 selects node 4.
                    if (!upgradeTreeOpened && mouseX >= ubx && mouseX < ubx + ubw && mouseY >= uby && mouseY < uby + UPGRADE_BTN_H) {
                        upgradeTreeOpened = true;
                        if (selectedSkill == 0) {
                            int next = ClientHeroSkillState.getMeatHookUpgradeLevel() + 1;
                            selectedHookUpgradeNode = Math.max(1, Math.min(4, next));
                            selectedHookCatchNode = 0;
                        } else if (selectedSkill == 1) {
                            int next = ClientHeroSkillState.getRotUpgradeLevel() + 1;
                            selectedRotUpgradeNode = Math.max(1, Math.min(4, next));
                        }
                    }
                    return true;
                }

                // Node hit tests run in order, and each returns false at once for the wrong skill.
                // A press that misses every node starts a pan from the current offset.
                if (upgradeTreeOpened && isInsideTree(mouseX, mouseY, left, top)) {
                    if (tryClickHookUpgradeNode(mouseX, mouseY, left, top)
                            || tryClickHookCatchNode(mouseX, mouseY, left, top)
                            || tryClickRotUpgradeNode(mouseX, mouseY, left, top)) {
                        return true;
                    }
                    draggingMap = true;
                    dragStartMouseX = mouseX;
                    dragStartMouseY = mouseY;
                    dragStartOffsetX = mapOffsetX;
                    dragStartOffsetY = mapOffsetY;
                    return true;
                }
            }

            // Bar presses are ignored while the tree is open. Picking a skill resets the node
            // selections, the body scroll and the map position.
            if (!upgradeTreeOpened) {
                for (int i = 0; i < SKILL_COUNT; i++) {
                    int slotX = left + SKILL_SLOT_X + i * SKILL_SLOT_SIZE;
                    int slotY = top + SKILL_SLOT_Y;
                    if (mouseX >= slotX && mouseX < slotX + SKILL_SLOT_SIZE &&
                            mouseY >= slotY && mouseY < slotY + SKILL_SLOT_SIZE) {
                        selectedSkill = i;
                        descriptionExpanded = true;
                        upgradeTreeOpened = false;
                        selectedHookUpgradeNode = 0;
                        selectedHookCatchNode = 0;
                        selectedRotUpgradeNode = 0;
                        mainDescriptionScroll = 0;
                        resetMapToCenter();
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * A bank press selects the skill for both the bank and the description, resets the scroll and
     * starts a drag that the release handler finishes. A loadout press equips the selected bank
     * skill if the slot kind allows it, after clearing any slot already holding it; with nothing
     * selected, it clears the slot. A panel press is consumed only when a skill is selected.
     */
    private boolean handleStandaloneSkillsClick(double mouseX, double mouseY) {
        List<Integer> bank = ClientHeroSkillState.getUnlockedSkills();
        for (int i = 0; i < bank.size(); i++) {
            int skill = bank.get(i);
            if (skill < 0 || skill >= SKILL_COUNT) continue;
            int col = i % SKILL_BANK_COLS;
            int row = i / SKILL_BANK_COLS;
            int sx = standaloneVseX + SKILLS_VSE_INNER_X1 + col * SKILL_BANK_STEP;
            int sy = standaloneVseY + SKILLS_VSE_INNER_Y1 + row * SKILL_BANK_STEP;
            if (sx + SKILL_SLOT_SIZE > standaloneVseX + SKILLS_VSE_INNER_X2 || sy + SKILL_SLOT_SIZE > standaloneVseY + SKILLS_VSE_INNER_Y2) continue;
            if (mouseX >= sx && mouseX < sx + SKILL_SLOT_SIZE && mouseY >= sy && mouseY < sy + SKILL_SLOT_SIZE) {
                selectedBankSkill = skill;
                selectedSkill = skill;
                descriptionScroll = 0;
                draggingSkillFromBank = true;
                draggedSkill = skill;
                return true;
            }
        }

        for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
            int sx = standalonePanelX + LOADOUT_SLOT_X;
            int sy = standalonePanelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
            if (mouseX >= sx && mouseX < sx + LOADOUT_SLOT_STEP_Y && mouseY >= sy && mouseY < sy + LOADOUT_SLOT_STEP_Y) {
                if (selectedBankSkill >= 0) {
                    // A slot of the wrong kind keeps the bank selection and still consumes the
                    // press.
                    if (isSkillAllowedInSlot(selectedBankSkill, slot)) {
                        for (int i = 0; i < LOADOUT_SLOT_COUNT; i++) {
                            if (ClientHeroSkillState.getEquippedSkill(i) == selectedBankSkill) {
                                ClientHeroSkillState.clearEquippedSkill(i);
                            }
                        }
                        ClientHeroSkillState.setEquippedSkill(slot, selectedBankSkill);
                        selectedBankSkill = -1;
                    }
                } else {
                    ClientHeroSkillState.clearEquippedSkill(slot);
                }
                return true;
            }
        }

        int dx1 = standaloneDescX;
        int dy1 = standaloneDescY;
        return selectedSkill >= 0 && mouseX >= dx1 && mouseX < dx1 + DESC_W && mouseY >= dy1 && mouseY < dy1 + DESC_H;
    }

    /**
     * Each wheel event moves a description body by one wrapped line: a negative delta scrolls down
     * up to the maximum from the last frame, a positive delta scrolls up to 0. In standalone mode
     * the standalone panel is checked first; the main-panel test still runs afterwards with
     * main-layout coordinates.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isStandaloneSkillsMenu()) {
            int x = standaloneDescX;
            int y = standaloneDescY;
            if (mouseX >= x && mouseX < x + DESC_W && mouseY >= y && mouseY < y + DESC_H) {
                if (delta < 0) descriptionScroll = Math.min(descriptionMaxScroll, descriptionScroll + 1);
                else if (delta > 0) descriptionScroll = Math.max(0, descriptionScroll - 1);
                return true;
            }
        }
        int left = (this.f_96543_ - TEX_W) / 2;
        int top = (this.f_96544_ - TEX_H) / 2;
        int x = left + DESC_X;
        int y = top + DESC_Y;
        // Requires a selected skill, since without one the panel holds only hint lines.
        if (mouseX >= x && mouseX < x + DESC_W && mouseY >= y && mouseY < y + DESC_H && selectedSkill >= 0) {
            if (delta < 0) mainDescriptionScroll = Math.min(mainDescriptionMaxScroll, mainDescriptionScroll + 1);
            else if (delta > 0) mainDescriptionScroll = Math.max(0, mainDescriptionScroll - 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Main-layout bank and loadout handling over the geometry of renderSkillsInventoryAndLoadout:
     * bank at left + 246 and loadout 159 px further right. A bank press here only selects and
     * starts no drag; loadout presses equip or clear exactly as in the standalone handler.
     */
    private boolean handleSkillBankAndLoadoutClick(double mouseX, double mouseY, int left, int top) {
        int vseX = left + TEX_W + STANDALONE_GAP;
        int vseY = top;
        List<Integer> bank = ClientHeroSkillState.getUnlockedSkills();
        for (int i = 0; i < bank.size(); i++) {
            int skill = bank.get(i);
            if (skill < 0 || skill >= SKILL_COUNT) continue;
            int col = i % SKILL_BANK_COLS;
            int row = i / SKILL_BANK_COLS;
            int sx = vseX + SKILLS_VSE_INNER_X1 + col * SKILL_BANK_STEP;
            int sy = vseY + SKILLS_VSE_INNER_Y1 + row * SKILL_BANK_STEP;
            if (sx + SKILL_SLOT_SIZE > vseX + SKILLS_VSE_INNER_X2 || sy + SKILL_SLOT_SIZE > vseY + SKILLS_VSE_INNER_Y2) continue;
            if (mouseX >= sx && mouseX < sx + SKILL_SLOT_SIZE && mouseY >= sy && mouseY < sy + SKILL_SLOT_SIZE) {
                selectedBankSkill = skill;
                return true;
            }
        }

        int panelX = vseX + SKILLS_VSE_W + STANDALONE_GAP;
        int panelY = vseY + SKILL_SLOT_Y;
        for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
            int sx = panelX + LOADOUT_SLOT_X;
            int sy = panelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
            if (mouseX >= sx && mouseX < sx + LOADOUT_SLOT_STEP_Y && mouseY >= sy && mouseY < sy + LOADOUT_SLOT_STEP_Y) {
                if (selectedBankSkill >= 0) {
                    if (isSkillAllowedInSlot(selectedBankSkill, slot)) {
                        for (int i = 0; i < LOADOUT_SLOT_COUNT; i++) {
                            if (ClientHeroSkillState.getEquippedSkill(i) == selectedBankSkill) {
                                ClientHeroSkillState.clearEquippedSkill(i);
                            }
                        }
                        ClientHeroSkillState.setEquippedSkill(slot, selectedBankSkill);
                        selectedBankSkill = -1;
                    }
                } else {
                    ClientHeroSkillState.clearEquippedSkill(slot);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 3 accepts only skill 2 and slot 4 only skill 3; every other slot index accepts 0, 1 and
     * any id outside 0..3.
     */
    private boolean isSkillAllowedInSlot(int skill, int slot) {
        SkillKind kind = skillKind(skill);
        if (slot == 3) return kind == SkillKind.PASSIVE;
        if (slot == 4) return kind == SkillKind.ULTIMATE;
        return kind == SkillKind.NORMAL;
    }

    private SkillKind skillKind(int skill) {
        if (skill == 2) return SkillKind.PASSIVE;
        if (skill == 3) return SkillKind.ULTIMATE;
        return SkillKind.NORMAL;
    }

    /**
     * While a bank skill is dragged, moves are consumed and the ghost follows the mouse on the
     * next frame. A map pan sets the offset to its start value plus the total movement, then
     * clamps: a start of −164 moved 30 px right gives −134.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isStandaloneSkillsMenu() && button == 0 && draggingSkillFromBank) {
            return true;
        }
        if (button == 0 && draggingMap && selectedSkill >= 0) {
            mapOffsetX = dragStartOffsetX + (int) Math.round(mouseX - dragStartMouseX);
            mapOffsetY = dragStartOffsetY + (int) Math.round(mouseY - dragStartMouseY);
            clampMapOffsets();
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends a bank drag. A release over a loadout slot of the right kind moves the dragged skill
     * there, clearing its old slot and dropping the bank selection; a release elsewhere or on a
     * wrong slot just cancels. The release is consumed either way. Otherwise a left release ends a
     * map pan.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (isStandaloneSkillsMenu() && button == 0 && draggingSkillFromBank) {
            for (int slot = 0; slot < LOADOUT_SLOT_COUNT; slot++) {
                int sx = standalonePanelX + LOADOUT_SLOT_X;
                int sy = standalonePanelY + LOADOUT_SLOT_Y + slot * LOADOUT_SLOT_STEP_Y;
                if (mouseX >= sx && mouseX < sx + LOADOUT_SLOT_STEP_Y && mouseY >= sy && mouseY < sy + LOADOUT_SLOT_STEP_Y) {
                    if (draggedSkill >= 0 && isSkillAllowedInSlot(draggedSkill, slot)) {
                        for (int i = 0; i < LOADOUT_SLOT_COUNT; i++) {
                            if (ClientHeroSkillState.getEquippedSkill(i) == draggedSkill) {
                                ClientHeroSkillState.clearEquippedSkill(i);
                            }
                        }
                        ClientHeroSkillState.setEquippedSkill(slot, draggedSkill);
                        selectedBankSkill = -1;
                    }
                    break;
                }
            }
            draggingSkillFromBank = false;
            draggedSkill = -1;
            return true;
        }
        if (button == 0 && draggingMap) {
            draggingMap = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Requests a buy only for an id in 0..3 that is not yet unlocked; anything else does nothing.
     */
    private void tryBuySkill(int skillIndex) {
        if (skillIndex < 0 || skillIndex >= SKILL_COUNT) {
            return;
        }
        if (ClientHeroSkillState.isUnlocked(skillIndex)) {
            return;
        }
        ClientHeroSkillState.requestBuySkill(skillIndex);
    }

    /**
     * Nodes 1–2 map to common, 3–4 to rare and anything higher to legendary.
     */
    private ResourceLocation hookCatchSphereIcon(int node) {
        if (node <= 2) return SPHERE_COMMON_ICON;
        if (node <= 4) return SPHERE_RARE_ICON;
        return SPHERE_LEGENDARY_ICON;
    }

    /**
     * The node at level n is n*52 px from the centre along the branch angle, rounded to whole
     * pixels; level 4 on branch 1 is (170, 119) from the root.
     */
    private int branchNodeX(int centerX, int level, int branch) {
        double angle = branchAngleRadians(branch);
        return centerX + (int) Math.round(Math.cos(angle) * (TREE_NODE_STEP * level));
    }

    private int branchNodeY(int centerY, int level, int branch) {
        double angle = branchAngleRadians(branch);
        return centerY + (int) Math.round(Math.sin(angle) * (TREE_NODE_STEP * level));
    }

    /**
     * 0 → 0° (right), 1 → 35°, 2 → −35°, 3 → 180°; any other branch also maps to 0.
     */
    private double branchAngleRadians(int branch) {
        return switch (branch) {
            case 1 -> Math.toRadians(35);
            case 2 -> Math.toRadians(-35);
            case 3 -> Math.toRadians(180);
            default -> 0.0;
        };
    }

    /**
     * Chains links root → level 1 → … → maxLevel so that each segment joins adjacent nodes. The
     * diagonal flag is passed on, but drawLink picks the style only from whether the two ends
     * share a y.
     */
    private void drawSequentialBranchLinks(GuiGraphics gg, int centerX, int centerY, int branch, int maxLevel, boolean diagonal) {
        int prevX = centerX;
        int prevY = centerY;
        for (int level = 1; level <= maxLevel; level++) {
            int nextX = branchNodeX(centerX, level, branch);
            int nextY = branchNodeY(centerY, level, branch);
            drawLink(gg, prevX, prevY, nextX, nextY, diagonal);
            prevX = nextX;
            prevY = nextY;
        }
    }

    /**
     * Equal y gives a 2 px bar trimmed 13 px at both ends to meet the slot edges; any other pair
     * is dotted by drawDiagLink.
     */
    private void drawLink(GuiGraphics gg, int x1, int y1, int x2, int y2, boolean diagonal) {
        if (y1 == y2) {
            int left = Math.min(x1, x2) + 13;
            int right = Math.max(x1, x2) - 13;
            gg.m_280509_(left, y1 - 1, right, y1 + 1, 0xAA7C6A4A);
            return;
        }
        drawDiagLink(gg, x1, y1, x2, y2);
    }

    /**
     * One-pixel frame 28 px square around the centre, just outside the 26 px slot.
     */
    private void drawNodeFrame(GuiGraphics gg, int cx, int cy, int color) {
        gg.m_280509_(cx - 14, cy - 14, cx + 14, cy - 13, color);
        gg.m_280509_(cx - 14, cy + 13, cx + 14, cy + 14, color);
        gg.m_280509_(cx - 14, cy - 14, cx - 13, cy + 14, color);
        gg.m_280509_(cx + 13, cy - 14, cx + 14, cy + 14, color);
    }

    /**
     * The hit area is the 26 px square around each node at the current map offset, and a hit also
     * clears the catch selection. On a miss, the selection falls back to the next node (level + 1)
     * when that is 1..4, and false lets the caller try other branches. tryClickHookCatchNode then
     * does the same for its own branch, so a miss on both leaves both selections set, and
     * getSkillDesc shows the catch node.
     */
    private boolean tryClickHookUpgradeNode(double mouseX, double mouseY, int left, int top) {
        if (selectedSkill != 0) return false;
        int treeX = left + TREE_X;
        int treeY = top + TREE_Y;
        int mapX = treeX + mapOffsetX;
        int mapY = treeY + mapOffsetY;
        int centerX = mapX + MAP_CENTER_X;
        int centerY = mapY + MAP_CENTER_Y;
        int level = ClientHeroSkillState.getMeatHookUpgradeLevel();
        int targetNode = level + 1;

        for (int node = 1; node <= 4; node++) {
            int cx = branchNodeX(centerX, node, 1);
            int cy = branchNodeY(centerY, node, 1);
            int half = 13;
            if (mouseX >= cx - half && mouseX < cx + half && mouseY >= cy - half && mouseY < cy + half) {
                selectedHookUpgradeNode = node;
                selectedHookCatchNode = 0;
                return true;
            }
        }

        if (targetNode >= 1 && targetNode <= 4) {
            selectedHookUpgradeNode = targetNode;
        }
        return false;
    }

    /**
     * Same scheme on branch 2 with five nodes; a hit clears the hook upgrade selection, and at
     * catch level 5 a miss leaves the selection as it was.
     */
    private boolean tryClickHookCatchNode(double mouseX, double mouseY, int left, int top) {
        if (selectedSkill != 0) return false;
        int treeX = left + TREE_X;
        int treeY = top + TREE_Y;
        int mapX = treeX + mapOffsetX;
        int mapY = treeY + mapOffsetY;
        int centerX = mapX + MAP_CENTER_X;
        int centerY = mapY + MAP_CENTER_Y;
        int level = ClientHeroSkillState.getMeatHookCatchLevel();
        int targetNode = level + 1;

        for (int node = 1; node <= 5; node++) {
            int cx = branchNodeX(centerX, node, 2);
            int cy = branchNodeY(centerY, node, 2);
            int half = 13;
            if (mouseX >= cx - half && mouseX < cx + half && mouseY >= cy - half && mouseY < cy + half) {
                selectedHookCatchNode = node;
                selectedHookUpgradeNode = 0;
                return true;
            }
        }

        if (targetNode >= 1 && targetNode <= 5) {
            selectedHookCatchNode = targetNode;
        }
        return false;
    }

    /**
     * Same scheme on branch 0 with four rot nodes; at rot level 4 the fallback target 5 is out of
     * range, so a miss leaves the selection unchanged.
     */
    private boolean tryClickRotUpgradeNode(double mouseX, double mouseY, int left, int top) {
        if (selectedSkill != 1) return false;
        int treeX = left + TREE_X;
        int treeY = top + TREE_Y;
        int mapX = treeX + mapOffsetX;
        int mapY = treeY + mapOffsetY;
        int centerX = mapX + MAP_CENTER_X;
        int centerY = mapY + MAP_CENTER_Y;
        int level = ClientHeroSkillState.getRotUpgradeLevel();
        int targetNode = level + 1;

        for (int node = 1; node <= 4; node++) {
            int cx = branchNodeX(centerX, node, 0);
            int cy = branchNodeY(centerY, node, 0);
            int half = 13;
            if (mouseX >= cx - half && mouseX < cx + half && mouseY >= cy - half && mouseY < cy + half) {
                selectedRotUpgradeNode = node;
                return true;
            }
        }

        if (targetNode >= 1 && targetNode <= 4) {
            selectedRotUpgradeNode = targetNode;
        }
        return false;
    }
}
