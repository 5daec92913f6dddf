package cyrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyrator.inventory.CustomInventoryCapabilities;
import cyrator.inventory.CustomInventoryEvents;
import cyrator.network.HeroSkillSyncPacket;
import cyrator.rpg.HeroSkillData;
import cyrator.rpg.RpgRegistry;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 39: the registered skill and active-slot keys send their packets when pressed in game. */
class ClientInputTest extends GameTest {
    private void press(int key) {
        game.minecraft.f_91068_.keyPress(key, true);
        game.minecraft.f_91068_.keyPress(key, false);
    }

    @Test
    void skillKeyCastsEquippedSkillAndZUsesFirstActiveSlot() {
        HeroSkillData.unlock(player, 0);
        HeroSkillData.setEquipped(player, 0, 0);
        HeroSkillSyncPacket.syncTo(player);
        player.getCapability(CustomInventoryCapabilities.CUSTOM_INVENTORY).ifPresent(inv -> inv.setSlot(15, new ItemStack(RpgRegistry.CLARITY_ITEM.get())));
        CustomInventoryEvents.syncToClient(player);
        game.tick();
        game.minecraft.f_91074_.m_150109_().f_35977_ = 3;

        press(GLFW.GLFW_KEY_1);
        game.tick(2);
        assertEquals("meat_hook", player.getPersistentData().m_128461_("d2w_cast_bar_id"), "key 1 sent CastHeroSkillPacket(0, hook)");
        assertEquals(3, game.minecraft.f_91074_.m_150109_().f_35977_, "key 1 no longer picks a hotbar slot");

        press(GLFW.GLFW_KEY_Z);
        game.tick(2);
        assertTrue(player.getPersistentData().m_128454_("d2w_clarity_end") > level().m_46467_(), "Z sent ActiveHotbarUseNowPacket(0)");
    }
}
