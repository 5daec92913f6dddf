/*
 * Works screens the way a player does: it places blocks and right-clicks them, presses keys, and
 * clicks at positions taken from the op list that a rendered frame records. Each op carries a
 * kind, a detail (text or texture) and a box. After each click the test asserts which screen is
 * open, and server effects are read only after a tick or two, once the packets have been handled.
 * The placed field remembers any block set down so the after-each hook can put air back.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.HeroPudgeScreen;
import cyrator.client.HeroSelectScreen;
import cyrator.client.InvocationScreen;
import cyrator.entity.BossPudgeEntity;
import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.network.InvocationActionPacket;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgRegistry;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The inventory screen's panels and the screen openers (the trader's is TradeTest's): each screen opens from what opens it in game, draws, and its buttons act. */
class ScreensTest extends GameTest {
    private final Minecraft mc = game.minecraft;

    /**
     * Stays null in tests that place nothing, and clearPlacedBlock then does nothing.
     */
    private BlockPos placed;

    @AfterEach
    void clearPlacedBlock() {
        // Writes air back at the placed spot after each test that used useBlockAhead.
        if (placed != null) level().m_7731_(placed, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Puts the block in front of the player's eyes and right-clicks it. */
    private void useBlockAhead(Block block) {
        // The offset (0, 1, 2) from the player's block puts it at eye height two blocks ahead,
        // where the use click aims.
        placed = player.m_20183_().m_7918_(0, 1, 2);
        level().m_7731_(placed, block.m_49966_(), 3);
        // The tick lets the client see the new block before the click.
        game.tick();
        // In GLFW numbering button 1 is the right mouse button, the use action.
        click(0, 0, 1);
        game.tick();
    }

    private void click(double x, double y, int button) {
        mc.f_91067_.press(x, y, button);
        mc.f_91067_.release(x, y, button);
    }

    /** Clicks the middle of the topmost thing this frame drew whose text or texture matches (a label, an icon). */
    private void clickDrawn(String regex) {
        // Ops are kept in draw order, so reduce((a, b) -> b) keeps the last match, which is the
        // one drawn on top; orElseThrow fails the test if nothing matches.
        GuiGraphics.Op op = mc.frame(0.5F, 0, 0).ops.stream().filter(o -> o.detail().matches(regex)).reduce((a, b) -> b).orElseThrow();
        // Aims at the centre of the op's box, e.g. x 40, w 16 gives 48.0.
        click(op.x() + op.w() / 2.0, op.y() + op.h() / 2.0, 0);
    }

    @Test
    void slernOpensHeroSelectThenPudgeScreenWhoseBuyButtonUnlocksTheHook() {
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_COMMON_ITEM.get()));
        useBlockAhead(RpgRegistry.SLERN_BLOCK.get());
        assertInstanceOf(HeroSelectScreen.class, mc.f_91080_);
        clickDrawn(".*/pudge_ico\\.png");
        assertInstanceOf(HeroPudgeScreen.class, mc.f_91080_);
        // Selects the hook icon first, so the Buy that follows applies to the hook.
        clickDrawn(".*/mhook\\.png");
        clickDrawn("Buy.*");
        game.tick(2);
        // Skill 0 is the hook unlocked by Buy; two ticks give the packet time to be handled.
        assertTrue(HeroSkillData.isUnlocked(player, 0), "HeroSkillActionPacket(buy, hook) reached the server");
    }

    /** The figure in row dy of the stats panel left of the inventory (strength at 18, armour at 122, attack speed at 174). */
    private static String panel(GuiGraphics gg, InventoryScreen screen, int dy) {
        // The column sits 137 + 8 - 66 = 79 pixels left of guiLeft; with guiLeft 100 that is x 21.
        // Rows count down from guiTop + 18.
        int x = screen.getGuiLeft() - 137 - 8 + 66, y = screen.getGuiTop() + 18 + dy;
        // Needs an exact coordinate match and takes the first text there; a missing row throws
        // instead of returning null.
        return gg.ops.stream().filter(o -> o.kind().equals("text") && o.x() == x && o.y() == y).findFirst().orElseThrow().detail();
    }

    @Test
    void inventoryScreenShowsPanelStatsDecorationsTooltipAndOpensSkillsMenu() {
        // Press and release are both sent, as a real key tap would, and the assert below checks
        // that the inventory opened.
        mc.f_91068_.keyPress(GLFW.GLFW_KEY_E, true);
        mc.f_91068_.keyPress(GLFW.GLFW_KEY_E, false);
        game.tick();
        InventoryScreen screen = assertInstanceOf(InventoryScreen.class, mc.f_91080_);
        // The custom panel lies right of the inventory; slot 0 is drawn at dx + 10, which is also
        // where the mouse is put below for the tooltip.
        int dx = screen.getGuiLeft() + 182, dy = screen.getGuiTop() + 28;
        // Read before the items are equipped, so the later check compares against the player's own
        // base value.
        int strengthBefore = Integer.parseInt(panel(mc.frame(0.5F, 0, 0), screen, 18));

        ItemStack raindrop = new ItemStack(RpgRegistry.RAINDROP_ITEM.get());
        // Three raindrop charges should show as the text "3" on slot 1.
        raindrop.m_41784_().m_128405_("d2w_raindrop_charges", 3);
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            inv.setSlot(0, new ItemStack(RpgRegistry.GAUNTLETS_ITEM.get()));
            inv.setSlot(1, raindrop);
            inv.setSlot(2, new ItemStack(RpgRegistry.RING_PROTECTION_ITEM.get()));
            inv.setSlot(3, new ItemStack(RpgRegistry.GLOVES_HASTE_ITEM.get()));
        });
        // syncToClient pushes the custom slots at once, while the stats only arrive with the
        // periodic resend that the next ticks wait for.
        CustomInventoryEvents.syncToClient(player);
        game.tick(21); // stats are resent every second
        // The mouse at dx + 10, dy + 10 hovers slot 0, so this frame also records the Gauntlets
        // tooltip.
        GuiGraphics gg = mc.frame(0.5F, dx + 10, dy + 10);
        String gauntlets = new ItemStack(RpgRegistry.GAUNTLETS_ITEM.get()).m_41786_().getString();
        assertTrue(gg.ops.stream().anyMatch(o -> o.kind().equals("item") && o.detail().equals(gauntlets) && o.x() == dx + 10), "panel slot 0");
        // Slot 1 starts at dx + 33, and the count sits 6 pixels in from the right edge of the
        // 16-pixel icon: dx + 43.
        assertTrue(gg.ops.stream().anyMatch(o -> o.kind().equals("text") && o.detail().equals("3") && o.x() == dx + 33 + 16 - 6), "raindrop charges");
        assertTrue(gg.ops.stream().anyMatch(o -> o.kind().equals("tooltip") && o.detail().startsWith(gauntlets + "\n")), "tooltip words");
        // The Gauntlets add 3 strength, and the panel only shows it once the server's stats are
        // resent.
        assertEquals(strengthBefore + 3, Integer.parseInt(panel(gg, screen, 18)), "stats panel");
        // Locale.US fixes the decimal point, so one-decimal figures such as "2.0" match the panel
        // text for the server's attribute value.
        assertEquals(String.format(Locale.US, "%.1f", player.m_21133_(Attributes.f_22284_)), panel(gg, screen, 122), "the server's armour");
        assertEquals(String.format(Locale.US, "%.1f", player.m_21133_(Attributes.f_22283_)), panel(gg, screen, 174), "the server's attack speed");
        clickDrawn(".*/gui/skill_element\\.png"); // the skills-menu button over the panel
        assertInstanceOf(HeroPudgeScreen.class, mc.f_91080_);
    }

    @Test
    void invocationBlockOpensScreenWhoseConfirmAsksForTheGold() {
        useBlockAhead(RpgRegistry.INVOCATION_BLOCK.get());
        assertInstanceOf(InvocationScreen.class, mc.f_91080_);
        clickDrawn("Призыв");
        clickDrawn("Подтвердить");
        game.tick(2);
        // The confirm reached the server and was refused: the message carries the cost computed
        // for the placed block, and no boss appears within 20 blocks of it.
        assertTrue(messages(player).contains("Not enough gold: need " + InvocationActionPacket.computeSummonGoldCost(placed)), messages(player));
        assertTrue(level().m_6443_(BossPudgeEntity.class, new AABB(placed).m_82400_(20), e -> true).isEmpty());
    }
}
