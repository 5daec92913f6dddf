/*
 * Puts a Claymore in custom slot 0 and legendary spheres into the player's bank. Then it either
 * drives UptoolScreen through clicks on drawn ops or sends UpgradeItemQualityPacket directly.
 * spheres() adds the bank and the inventory, so the counts hold whether or not the spheres were
 * absorbed. ClientUptoolUpgradeResultState.sequence() rises once for each result the client gets,
 * and comparing it before and after shows whether the server answered. The placed uptool block is
 * cleared after each test.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.client.ClientUptoolUpgradeResultState;
import cyrator.client.UptoolScreen;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.items.ItemQualityUpgrade;
import cyrator.network.RpgNetwork;
import cyrator.network.UpgradeItemQualityPacket;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.ItemStatHelper;
import cyrator.rpg.RpgRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The uptool block opens UptoolScreen; UpgradeItemQualityPacket spends spheres and stores the quality level, which scales the item's stats and colours its name. */
class UptoolTest extends GameTest {
    private final Minecraft mc = game.minecraft;

    /** A Claymore in custom slot 0 and legendary spheres in the bank (absorbed from the inventory). */
    private void setUp(int spheres) {
        inv().setSlot(0, new ItemStack(RpgRegistry.CLAYMORE_ITEM.get()));
        // The sync lets the client-side screen list the Claymore in slot 0.
        CustomInventoryEvents.syncToClient(player);
        player.m_150109_().m_36054_(new ItemStack(RpgRegistry.SPHERE_LEGENDARY_ITEM.get(), spheres));
        // The tick lets the spheres move from the inventory into the bank.
        game.tick();
    }

    private long spheres() {
        return HeroSkillData.getSphereCount(player, RpgRegistry.SPHERE_LEGENDARY_ITEM.get())
                + player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(RpgRegistry.SPHERE_LEGENDARY_ITEM.get())).mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Returns the last matching op, the one drawn on top, and names the missing label if there is
     * none.
     */
    private GuiGraphics.Op drawn(GuiGraphics gg, String kind, String name) {
        return gg.ops.stream().filter(o -> o.kind().equals(kind) && o.detail().equals(name)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError(name + " not drawn"));
    }

    /**
     * fx is the fraction of the op's width to click at: 0.5 hits the middle, 0.997 the far end of
     * the slider.
     */
    private void click(GuiGraphics.Op op, double fx) {
        mc.f_91067_.press(op.x() + op.w() * fx, op.y() + op.h() / 2.0, 0);
        mc.f_91067_.release(op.x() + op.w() * fx, op.y() + op.h() / 2.0, 0);
    }

    private BlockPos pos;

    @AfterEach
    void clearBlock() {
        if (pos != null) level().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void uptoolScreenUpgradesTheChosenItemWithSpheresAndItsStatsScale() {
        setUp(1000);
        // Before any upgrade the Claymore's 20 damage counts unscaled.
        assertEquals(20, ItemStatHelper.bonuses(player).damage);
        pos = player.m_20183_().m_7918_(0, 1, 2); // at eye height, two blocks ahead
        level().m_7731_(pos, RpgRegistry.UPTOOL_BLOCK.get().m_49966_(), 3);
        game.tick();
        mc.f_91067_.press(0, 0, 1);
        mc.f_91067_.release(0, 0, 1);
        game.tick();
        assertInstanceOf(UptoolScreen.class, mc.f_91080_);

        GuiGraphics gg = mc.frame(0, 0, 0);
        click(drawn(gg, "item", "Claymore"), 0.5);
        click(drawn(gg, "text", "Legendary"), 0.5);
        // The slider track is picked out as the 172 by 2 fill.
        GuiGraphics.Op track = gg.ops.stream().filter(o -> o.kind().equals("fill") && o.w() == 172 && o.h() == 2).findFirst().orElseThrow();
        click(track, 0.997); // the slider's far end: the most spheres one attempt takes (100)
        int tries = 0, seq = ClientUptoolUpgradeResultState.sequence();
        // The tries == 0 term forces at least one attempt, even if a success is still recorded
        // from before; the loop stops at the first success.
        while (!ClientUptoolUpgradeResultState.success() || tries == 0) {
            assertTrue(tries < 12, "no success in 12 tries at 80%");
            click(drawn(mc.frame(0, 0, 0), "text", "Upgrade"), 0.5);
            game.tick();
            tries++;
            // Each click must bring back exactly one result, success or not.
            assertEquals(seq + tries, ClientUptoolUpgradeResultState.sequence(), "a result comes back for each attempt");
        }
        // Each attempt spends 100 spheres, so three tries leave 1000 - 300 = 700.
        assertEquals(1000 - 100L * tries, spheres());
        assertEquals(1, ItemQualityUpgrade.getLevel(inv().getSlot(0), ItemQualityUpgrade.TIER_LEGENDARY));
        assertTrue(mc.frame(0, 0, 0).texts().contains("Success! (80%)"));
        assertTrue(mc.frame(0, 0, 0).texts().contains("Total bonus: +22.5%"));
        // 20 × 1.225 = 24.5, counted as 25.
        assertEquals(25, ItemStatHelper.bonuses(player).damage, "Claymore's 20 damage at +22.5% rounds to 25");
        // The upgraded name takes the tier colour 0x55FF55.
        assertEquals(TextColor.m_131266_(0x55FF55), inv().getSlot(0).m_41786_().m_7383_().m_131135_(), "the tier colour");
    }

    @Test
    void upgradeRefusedForWantOfSpheres() {
        // 49 spheres against a request for 50.
        setUp(49);
        int seq = ClientUptoolUpgradeResultState.sequence();
        RpgNetwork.CHANNEL.sendToServer(new UpgradeItemQualityPacket(0, ItemQualityUpgrade.TIER_LEGENDARY, 50));
        game.tick();
        assertEquals(49, spheres());
        assertEquals(0, ItemQualityUpgrade.getLevel(inv().getSlot(0), ItemQualityUpgrade.TIER_LEGENDARY));
        // A refusal sends no result back, only the chat message.
        assertEquals(seq, ClientUptoolUpgradeResultState.sequence());
        assertTrue(messages(player).contains("Not enough spheres."), messages(player));
    }
}
