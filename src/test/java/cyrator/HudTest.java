/*
 * Sets up server state for every HUD element: exp, gold, a hurt, a cast bar, a buff end time in
 * persistent data, an equipped skill, and items in passive slot 0 and active slot 15. It syncs all
 * of it, waits 21 ticks so the client states are filled, then renders one frame into the
 * launcher's recording GuiGraphics. The asserts inspect the recorded text strings and draw ops
 * (kind plus detail) rather than pixels.
 */
package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.network.HeroSkillSyncPacket;
import cyrator.rpg.CastBarServer;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgEvents;
import cyrator.rpg.RpgRegistry;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** One HUD pass draws pools, level ring, gold panel, cast bar, buff timer, skill strip and active bar from synced states. */
class HudTest extends GameTest {
    @Test
    void hudDrawsWhatTheServerSynced() {
        // 250 exp brings the player to level 2, which the level ring must show.
        RpgEvents.giveExp(player, 250);
        RpgEvents.giveGold(player, 137);
        // Five damage puts health below max, so the health text differs from a full pool.
        player.m_6469_(player.m_269291_().m_269425_(), 5.0F);
        long now = level().m_46467_();
        // The cast bar runs 40 ticks from now, so it is still active at the frame after 21 ticks.
        CastBarServer.begin(player, "test", "Channel", now, now + 40);
        // The buff ends 400 ticks from now. It is drawn as the Parasma item icon, which the buff
        // timer check looks for.
        player.getPersistentData().m_128356_("d2w_parasma_end", now + 400);
        HeroSkillData.unlock(player, 0);
        HeroSkillData.setEquipped(player, 0, 0);
        HeroSkillSyncPacket.syncTo(player);
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> {
            inv.setSlot(0, new ItemStack(RpgRegistry.TALISMAN_EVASION_ITEM.get()));
            inv.setSlot(15, new ItemStack(RpgRegistry.CLARITY_ITEM.get()));
        });
        CustomInventoryEvents.syncToClient(player);
        game.tick(21);

        GuiGraphics gg = game.minecraft.frame(0.5F, 0, 0);
        List<String> texts = gg.texts();
        // 137 is the gold given above; "Evasion: 15%" comes from the talisman in slot 0.
        assertTrue(texts.contains("137") && texts.contains("Evasion: 15%"), texts.toString());
        assertTrue(texts.contains(String.format("%.1f/%.1f", player.m_21223_(), player.m_21233_())), texts.toString());
        // A pool-format string that does not start with the health value can only be the mana
        // pool.
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\d+\\.\\d/\\d+\\.\\d") && !t.startsWith(String.format("%.1f", player.m_21223_()))), "mana pool");
        assertTrue(texts.contains("2"), "level ring");
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("Channel ")), "cast bar");
        assertTrue(drew(gg, "item", new ItemStack(RpgRegistry.PARASMA_ITEM.get()).m_41786_().getString()), "buff timer");
        assertTrue(drew(gg, "item", new ItemStack(RpgRegistry.CLARITY_ITEM.get()).m_41786_().getString()), "active bar");
        assertTrue(drew(gg, "blit", "cyrator:textures/skills/butcher/mhook.png"), "skill strip");
        // No op may use the host icons texture, which proves the vanilla hearts are not drawn.
        assertEquals(0, gg.ops.stream().filter(o -> o.detail().endsWith("gui/icons.png")).count(), "vanilla hearts hidden");
    }

    /**
     * True when any recorded op matches both kind and detail exactly.
     */
    static boolean drew(GuiGraphics gg, String kind, String detail) {
        return gg.ops.stream().anyMatch(o -> o.kind().equals(kind) && o.detail().equals(detail));
    }
}
